/*
 * Drives a MessageList and MsgListAdapter under Robolectric with three messages: a received text,
 * a sending image and an older received red packet. A recording ImageLoader stands in for image
 * loading, and a click listener collects tapped messages. The test checks three things: position 0
 * holds the newest message and sits lowest on screen, each type binds its own fields, and a tap on
 * the red-packet bubble hands that message back.
 */
package com.talvolix.imui.messages;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.talvolix.R;
import com.talvolix.imui.commons.ImageLoader;
import com.talvolix.imui.commons.models.IMessage;
import com.talvolix.imui.commons.models.IUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 最新的消息在位置 0、显示在最下方；各类消息交给 ImageLoader 和点击回调 */
@RunWith(RobolectricTestRunner.class)
public class MsgListAdapterTest {

    /**
     * Fixed test message: each instance reports the same sender, time and duration, and only id,
     * type, text, media path and status vary.
     */
    static class Msg implements IMessage {
        final String id, text, path; final int type; final MessageStatus status;
        Msg(String id, MessageType type, String text, String path, MessageStatus status) {
            // getType returns an int, so the enum's ordinal is stored; the adapter picks the
            // holder layout from this number.
            this.id = id; this.type = type.ordinal(); this.text = text; this.path = path; this.status = status;
        }
        public String getMsgId() { return id; }
        /**
         * A single sender with one avatar URL means one "avatar" entry in the loader record proves
         * the avatar was loaded.
         */
        public IUser getFromUser() {
            return new IUser() {
                public String getId() { return "u1"; }
                public String getDisplayName() { return "小明"; }
                public String getAvatar() { return "http://a/1.png"; }
            };
        }
        public String getTimeString() { return "12:30"; }
        public int getType() { return type; }
        public MessageStatus getMessageStatus() { return status; }
        public String getText() { return text; }
        public String getMediaFilePath() { return path; }
        public long getDuration() { return 3; }
    }

    @Test
    public void newestAtBottomAndEachTypeBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> loaded = new ArrayList<>();
        // Records each load request as "kind path" instead of loading, so the asserts can check
        // which path each holder passed.
        ImageLoader loader = new ImageLoader() {
            public void loadAvatarImage(ImageView v, String s) { loaded.add("avatar " + s); }
            public void loadImage(ImageView v, String s) { loaded.add("image " + s); }
            public void loadVideo(ImageView v, String s) { loaded.add("video " + s); }
        };
        MessageList list = new MessageList(activity);
        activity.setContentView(list);
        MsgListAdapter<Msg> adapter = new MsgListAdapter<>("0", new MsgListAdapter.HoldersConfig(), loader);
        list.setAdapter(adapter);
        // A reverse layout draws adapter position 0 at the bottom, which is how the newest message
        // ends up last on screen.
        assertTrue(((LinearLayoutManager) adapter.getLayoutManager()).getReverseLayout());

        List<Msg> clicked = new ArrayList<>();
        adapter.setOnMsgClickListener(clicked::add);
        // addToStart puts each message at position 0, so after these two calls the order is 2, 1;
        // addToEnd then appends the older message, giving 2, 1, 0.
        adapter.addToStart(new Msg("1", IMessage.MessageType.RECEIVE_TEXT, "你好", null, IMessage.MessageStatus.RECEIVE_SUCCEED), true);
        adapter.addToStart(new Msg("2", IMessage.MessageType.SEND_IMAGE, null, "/sdcard/a.jpg", IMessage.MessageStatus.SEND_GOING), true);
        List<Msg> older = new ArrayList<>();
        older.add(new Msg("0", IMessage.MessageType.RECEIVE_RP, "{\"id\":\"9\",\"remarks\":\"新年快乐\"}", null, IMessage.MessageStatus.RECEIVE_SUCCEED));
        adapter.addToEnd(older);
        // Forces a measure and layout pass at a fixed 1080 by 4000 size, so the holders for
        // positions 0 to 2 are created and bound before they are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        assertEquals("2", adapter.getMessageList().get(0).getMsgId());
        View image = list.findViewHolderForAdapterPosition(0).itemView;
        View text = list.findViewHolderForAdapterPosition(1).itemView;
        View rp = list.findViewHolderForAdapterPosition(2).itemView;
        // Because of the reverse layout, a larger top means lower on screen: the image at position
        // 0 lies below the text, and the text lies below the red packet.
        assertTrue(image.getTop() > text.getTop() && text.getTop() > rp.getTop());
        assertTrue(loaded.contains("image /sdcard/a.jpg"));
        assertTrue(loaded.contains("avatar http://a/1.png"));
        // A SEND_GOING status is expected to show the sending progress bar.
        assertEquals(View.VISIBLE, image.findViewById(R.id.chat_pb_sending).getVisibility());
        assertEquals("你好", ((TextView) text.findViewById(R.id.chat_tv_text)).getText().toString());
        assertEquals("小明", ((TextView) text.findViewById(R.id.chat_tv_name)).getText().toString());
        // The red packet's text is JSON; its remarks value only needs to appear somewhere in the
        // bubble text, so contains is used.
        assertTrue(((TextView) rp.findViewById(R.id.chat_tv_text)).getText().toString().contains("新年快乐"));

        // Tapping the bubble passes the bound message itself to the listener, so the older message
        // with id "0" comes back.
        rp.findViewById(R.id.chat_ll_bubble).performClick();
        assertEquals("0", clicked.get(0).getMsgId());
    }
}
