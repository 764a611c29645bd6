/*
 * Builds the emoji panel's grid data from a fixed table of code points plus one trailing delete
 * cell. It also wraps delete-key handling for the input field. The adapter turns each code point
 * into a string on demand and renders every cell as a centered text view. Clicks go to the given
 * listener with the text action type, and the delete cell is flagged through isDelBtn.
 */
package com.talvolix.imui.emoji;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talvolix.imui.emoji.listener.EmoticonClickListener;

/**
 * 表情面板与输入框的工具方法
 */
public class SimpleCommonUtils {

    /**
     * 面板中的 emoji，最后一格为删除键
     */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C, 0x1F61D, 0x1F622,
            0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F914,
            0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F91D, 0x1F389, 0x1F381,
            0x1F9E7, 0x1F4B0, 0x2764, 0x1F494, 0x1F339, 0x1F37A, 0x1F382};
    /**
     * Label for the delete cell, which sits one position past the end of EMOJI.
     */
    private static final String DEL = "\u232B";

    /**
     * emoji 以 unicode 文字输入，由系统字体显示，输入框无需另加处理
     */
    public static void initEmoticonsEditText(EditText editText) {
    }

    /**
     * 表情面板的数据：每个 emoji 点击时以 EmojiBean 回调，删除键以 isDelBtn=true 回调
     */
    public static ListAdapter getCommonAdapter(Context context, EmoticonClickListener listener) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra slot holds the delete cell: the 39 code points give 40 cells, which is
                // five full rows in the eight-column EmojiView.
                return EMOJI.length + 1;
            }

            @Override
            public Object getItem(int position) {
                // Character.toChars yields a surrogate pair for code points above 0xFFFF and a
                // single char otherwise. A new bean is built on every call, and the delete
                // position returns null.
                return position < EMOJI.length ? new EmojiBean(new String(Character.toChars(EMOJI[position]))) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled TextView when one is given, so all styling below is applied
                // again on each call.
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // Converts 8dp to pixels, e.g. 16 px at density 2.0.
                int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
                tv.setPadding(0, pad, 0, pad);
                EmojiBean bean = (EmojiBean) getItem(position);
                // A null bean marks the delete cell.
                tv.setText(bean == null ? DEL : bean.emoji);
                tv.setOnClickListener(v -> {
                    if (listener != null) {
                        // The delete cell reports a null item with isDelBtn true, and both kinds
                        // of cell use the text action type.
                        listener.onEmoticonClick(bean, Constants.EMOTICON_CLICK_TEXT, bean == null);
                    }
                });
                return tv;
            }
        };
    }

    /**
     * 删除光标前的一个字符或 emoji（有选中文字时删除选中部分），与按下删除键相同
     */
    public static void delClick(EditText editText) {
        // Only the key-down event is dispatched; the EditText's own delete-key handling performs
        // the removal.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
