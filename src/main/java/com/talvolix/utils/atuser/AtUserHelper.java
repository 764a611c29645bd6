/*
 * Keeps each mention in an EditText as one coloured AtUserSpan over its text. appendChooseUser
 * creates the span, the selection listener pushes the caret out of a span, and isRemoveAt deletes
 * a span's remaining text once part of it has been erased. Text watchers are removed around each
 * programmatic edit so the helper's own changes do not re-enter them.
 */
package com.talvolix.utils.atuser;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

/**
 * 输入框里的 "@昵称"：整体着色、带用户 id，光标不进入其中，删除时整体删除
 */
public class AtUserHelper {

    /**
     * 一个 @ 用户：覆盖 "@昵称" 这段文字
     */
    public static class AtUserSpan extends ForegroundColorSpan {
        public final String id;
        /**
         * The exact text covered at creation; isRemoveAt compares the current span text against it
         * to spot a partial deletion.
         */
        public final String text;

        AtUserSpan(int color, String id, String text) {
            super(color);
            this.id = id;
            this.text = text;
        }
    }

    //光标落在 @ 中间时移到它的末尾
    public static void addSelectionChangeListener(SelectionEditText editText) {
        editText.setOnSelectionChangeListener((selStart, selEnd) -> {
            Editable text = editText.getText();
            for (AtUserSpan span : text.getSpans(0, text.length(), AtUserSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                // Example: with a span over 3..8, a caret at 5 moves to 8; a caret at 3 or 8
                // stays, since both bounds are excluded.
                int newStart = selStart > start && selStart < end ? end : selStart;
                int newEnd = selEnd > start && selEnd < end ? end : selEnd;
                if (newStart != selStart || newEnd != selEnd) {
                    // Setting the selection fires this listener again; the new positions sit on
                    // span edges, so the second pass changes nothing.
                    editText.setSelection(newStart, newEnd);
                    return;
                }
            }
        });
    }

    //在末尾接上昵称，和前面已输入的 "@" 一起成为一个 @
    public static void appendChooseUser(EditText editText, String id, String nickname, TextWatcher watcher, int color) {
        editText.removeTextChangedListener(watcher);
        Editable text = editText.getText();
        int at = text.length();
        text.append(nickname);
        // Example: text "hi @" plus "Ann" gives at 4, start 3 and end 7, so the span covers
        // "@Ann".
        int start = at > 0 && text.charAt(at - 1) == '@' ? at - 1 : at;
        int end = at + nickname.length();
        // Exclusive on both ends so characters typed at either edge stay outside the mention.
        text.setSpan(new AtUserSpan(color, id, text.subSequence(start, end).toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(end);
        editText.addTextChangedListener(watcher);
    }

    //删除时碰到了某个 @，就把这个 @ 剩下的部分也删掉
    public static void isRemoveAt(EditText editText, TextWatcher watcher, SpannableStringBuilder before, SpannableStringBuilder after,
                                  Editable s, int beforeSelStart, int beforeSelEnd) {
        // Runs only when the text got shorter; insertions and equal-length edits are ignored.
        if (before == null || after == null || after.length() >= before.length()) {
            return;
        }
        editText.removeTextChangedListener(watcher);
        for (AtUserSpan span : s.getSpans(0, s.length(), AtUserSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // A span whose text no longer matches was partly erased, so its remaining characters
            // are deleted along with it.
            if (!s.subSequence(start, end).toString().equals(span.text)) {
                s.removeSpan(span);
                s.delete(start, end);
            }
        }
        editText.addTextChangedListener(watcher);
    }
}
