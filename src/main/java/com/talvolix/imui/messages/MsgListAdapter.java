/*
 * Keeps messages newest-first and binds each row. The message type picks the sent or received
 * layout when a holder is created. Binding then fills the time, avatar, name and send status,
 * shows one content area and picks the bubble background. Optional listeners get avatar taps,
 * bubble clicks, long presses and failed-status taps. A bubble click on a voice row first goes
 * through one shared MediaPlayer, whose current message id is kept in mPlayingId.
 */
package com.talvolix.imui.messages;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvolix.R;
import com.talvolix.imui.commons.ImageLoader;
import com.talvolix.imui.commons.models.IMessage;
import com.talvolix.imui.commons.models.IUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的 adapter。位置 0 为最新的消息，配合 MessageList 的反向布局显示在最下方
 */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.MsgHolder> {

    private final HoldersConfig mHolders;
    /**
     * Must be non-null, because binding calls it without a check.
     */
    private final ImageLoader mImageLoader;
    /**
     * getMessageList exposes this list directly, so any outside edit needs a matching notify call.
     */
    private final List<MESSAGE> mItems = new ArrayList<>();
    // 语音消息共用的播放器
    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Msg id of the voice last started, or null when idle; playVoice compares against it to detect
     * a second tap on the playing row.
     */
    private String mPlayingId;
    /**
     * Null until MessageList.setAdapter supplies it; until then addToStart skips scrolling.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Row handlers read these fields at click time, so setting a listener later also affects rows
     * that are already bound.
     */
    private OnMsgClickListener<MESSAGE> mMsgClickListener;
    private OnMsgLongClickListener<MESSAGE> mMsgLongClickListener;
    private OnAvatarClickListener<MESSAGE> mAvatarClickListener;
    private OnMsgStatusViewClickListener<MESSAGE> mStatusViewClickListener;

    /**
     * @param senderId 当前用户 id；发送或接收已由消息类型区分，布局不依赖它
     */
    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        mHolders = holders;
        mImageLoader = imageLoader;
    }

    /**
     * 各类消息的布局：发送的消息（头像在右）与接收的消息（头像在左）
     */
    public static class HoldersConfig {
        /**
         * Both layouts must hold every id that MsgHolder looks up, except that the name view and
         * the status views may be missing.
         */
        int mSendLayout = R.layout.chat_item_send;
        int mReceiveLayout = R.layout.chat_item_receive;
    }

    public interface OnMsgClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMsgLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(View view, MESSAGE message);
    }

    public interface OnAvatarClickListener<MESSAGE extends IMessage> {
        void onAvatarClick(MESSAGE message);
    }

    public interface OnMsgStatusViewClickListener<MESSAGE extends IMessage> {
        void onStatusViewClick(MESSAGE message);
    }

    public void setOnMsgClickListener(OnMsgClickListener<MESSAGE> listener) {
        mMsgClickListener = listener;
    }

    public void setMsgLongClickListener(OnMsgLongClickListener<MESSAGE> listener) {
        mMsgLongClickListener = listener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener<MESSAGE> listener) {
        mAvatarClickListener = listener;
    }

    public void setMsgStatusViewClickListener(OnMsgStatusViewClickListener<MESSAGE> listener) {
        mStatusViewClickListener = listener;
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     * Outside calls on the player bypass mPlayingId. Because playVoice also checks isPlaying,
     * stopping playback from outside makes the next tap on that row play it again.
     */
    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * 当前列表中的消息（不是副本），位置 0 为最新
     */
    public List<MESSAGE> getMessageList() {
        return mItems;
    }

    /**
     * 在最新处（最下方）加入一条消息
     *
     * @param scrollToBottom 是否滚动到最新的消息
     */
    public void addToStart(MESSAGE message, boolean scrollToBottom) {
        mItems.add(0, message);
        notifyItemInserted(0);
        // Skipped silently when no layout manager has been supplied yet.
        if (scrollToBottom && mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    /**
     * 在最旧处（最上方）加入更早的消息，list 由新到旧
     */
    public void addToEnd(List<MESSAGE> messages) {
        // Older messages go at the tail, which the reversed layout draws at the top. For example,
        // with 20 rows and 10 older messages, positions 20 to 29 are announced.
        int start = mItems.size();
        mItems.addAll(messages);
        notifyItemRangeInserted(start, messages.size());
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the MessageType ordinal, so getType must be 0 to 11; any other value
        // throws in values()[type].
        return mItems.get(position).getType();
    }

    private static boolean isSend(int type) {
        // Side is decided by the constant's name prefix: type 2, SEND_IMAGE, goes right and type
        // 3, RECEIVE_IMAGE, goes left.
        return IMessage.MessageType.values()[type].name().startsWith("SEND_");
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holders are pooled per full type, so a recycled holder is reused only for the same
        // MessageType.
        int layout = isSend(viewType) ? mHolders.mSendLayout : mHolders.mReceiveLayout;
        return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder holder, int position) {
        MESSAGE message = mItems.get(position);
        IMessage.MessageType type = IMessage.MessageType.values()[message.getType()];

        String time = message.getTimeString();
        // setText still runs when the time is empty, so a recycled row never keeps an old time.
        holder.tvTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
        holder.tvTime.setText(time);

        IUser user = message.getFromUser();
        // Cleared first so a recycled row does not keep the previous avatar when this sender has
        // none.
        holder.ivAvatar.setImageDrawable(null);
        if (user != null && user.getAvatar() != null) {
            mImageLoader.loadAvatarImage(holder.ivAvatar, user.getAvatar());
        }
        // A null sender shows an empty name.
        if (holder.tvName != null) {
            holder.tvName.setText(user == null ? "" : user.getDisplayName());
        }
        holder.ivAvatar.setOnClickListener(v -> {
            if (mAvatarClickListener != null) mAvatarClickListener.onAvatarClick(message);
        });

        // 状态：发送中显示进度，发送失败显示 "!"
        IMessage.MessageStatus status = message.getMessageStatus();
        // If tvFailed exists, pbSending is assumed to exist too. Statuses other than SEND_GOING
        // and SEND_FAILED hide both views.
        if (holder.tvFailed != null) {
            holder.pbSending.setVisibility(status == IMessage.MessageStatus.SEND_GOING ? View.VISIBLE : View.GONE);
            holder.tvFailed.setVisibility(status == IMessage.MessageStatus.SEND_FAILED ? View.VISIBLE : View.GONE);
            holder.tvFailed.setOnClickListener(v -> {
                if (mStatusViewClickListener != null) mStatusViewClickListener.onStatusViewClick(message);
            });
        }

        // Every content area and the text colour are reset first, because the holder may have
        // shown another message of the same type.
        holder.tvText.setVisibility(View.GONE);
        holder.flMedia.setVisibility(View.GONE);
        holder.tvPlay.setVisibility(View.GONE);
        holder.tvText.setTextColor(0xFF222222);
        // Default bubble for the side; the switch overrides it, and 0 removes the background for
        // pictures and video.
        int bubble = isSend(message.getType()) ? R.drawable.chat_bubble_send : R.drawable.chat_bubble_receive;
        switch (type) {
            case SEND_IMAGE:
            case RECEIVE_IMAGE:
                holder.flMedia.setVisibility(View.VISIBLE);
                mImageLoader.loadImage(holder.ivImage, message.getMediaFilePath());
                bubble = 0;
                break;
            case SEND_VIDEO:
            case RECEIVE_VIDEO:
                holder.flMedia.setVisibility(View.VISIBLE);
                holder.tvPlay.setVisibility(View.VISIBLE);
                mImageLoader.loadVideo(holder.ivImage, message.getMediaFilePath());
                bubble = 0;
                break;
            case SEND_VOICE:
            case RECEIVE_VOICE:
                // The duration is followed by two apostrophes, e.g. 5 ends the label with 5''.
                showText(holder, "\uD83D\uDD0A " + message.getDuration() + "''");
                break;
            case SEND_RP:
            case RECEIVE_RP:
                // A null text, unparsable JSON or a missing key all yield null here, and the fixed
                // greeting is shown instead.
                String remarks = jsonString(message.getText(), "remarks");
                showText(holder, "\uD83E\uDDE7 " + (TextUtils.isEmpty(remarks) ? "恭喜发财，大吉大利" : remarks) + "\n红包");
                holder.tvText.setTextColor(Color.WHITE);
                bubble = R.drawable.chat_bubble_rp;
                break;
            case SEND_BOX:
            case RECEIVE_BOX:
                showText(holder, "\uD83C\uDF81 盒子");
                holder.tvText.setTextColor(Color.WHITE);
                bubble = R.drawable.chat_bubble_box;
                break;
            default:
                // Only SEND_TEXT and RECEIVE_TEXT reach this branch.
                showText(holder, message.getText());
                break;
        }
        holder.llBubble.setBackgroundResource(bubble);
        // Listeners are set again on every bind so that they capture this row's message.
        holder.llBubble.setOnClickListener(v -> {
            // On voice rows, playback runs first and the click listener still fires afterwards.
            if (type == IMessage.MessageType.SEND_VOICE || type == IMessage.MessageType.RECEIVE_VOICE) {
                playVoice(message);
            }
            if (mMsgClickListener != null) mMsgClickListener.onMessageClick(message);
        });
        holder.llBubble.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) mMsgLongClickListener.onMessageLongClick(v, message);
            // Returning true consumes the press even with no listener set, so a long press never
            // also counts as a click.
            return true;
        });
    }

    private static void showText(MsgHolder holder, String text) {
        holder.tvText.setVisibility(View.VISIBLE);
        holder.tvText.setText(text);
    }

    /**
     * Returns null for any parse failure or non-object JSON instead of throwing.
     */
    private static String jsonString(String json, String key) {
        try {
            JSONObject object = JSON.parseObject(json);
            return object == null ? null : object.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 用共用的播放器播放语音；再次点击正在播放的语音则停止
     */
    private void playVoice(MESSAGE message) {
        // A null id never counts as the same message.
        boolean same = message.getMsgId() != null && message.getMsgId().equals(mPlayingId);
        boolean playing = mMediaPlayer.isPlaying();
        // The reset comes before the early return. A tap on another row therefore stops the
        // current voice before the new one starts.
        mMediaPlayer.reset();
        mPlayingId = null;
        // Stops only if this row is playing right now. After a clip finishes, the completion
        // handler clears mPlayingId, so the next tap replays it. A tap during preparation sees
        // isPlaying as false and restarts the clip.
        if ((playing && same) || TextUtils.isEmpty(message.getMediaFilePath())) {
            return;
        }
        try {
            // The stream type has to be set before the player is prepared.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            mMediaPlayer.setDataSource(message.getMediaFilePath());
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mMediaPlayer.setOnCompletionListener(mp -> {
                mp.reset();
                mPlayingId = null;
            });
            mMediaPlayer.prepareAsync();
            // Assigned last, so an exception above leaves mPlayingId null.
            mPlayingId = message.getMsgId();
        } catch (Exception e) {
            Log.e("MsgListAdapter", "语音播放失败 " + e.getMessage());
            // Returns the player to idle so the next tap can set it up again.
            mMediaPlayer.reset();
        }
    }

    /**
     * Views are looked up once per holder, and an id missing from the inflated layout yields null.
     */
    static class MsgHolder extends RecyclerView.ViewHolder {
        final TextView tvTime, tvName, tvText, tvFailed, tvPlay;
        final ImageView ivAvatar, ivImage;
        final View llBubble, flMedia, pbSending;

        MsgHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.chat_tv_time);
            tvName = itemView.findViewById(R.id.chat_tv_name);
            ivAvatar = itemView.findViewById(R.id.chat_iv_avatar);
            llBubble = itemView.findViewById(R.id.chat_ll_bubble);
            tvText = itemView.findViewById(R.id.chat_tv_text);
            flMedia = itemView.findViewById(R.id.chat_fl_media);
            ivImage = itemView.findViewById(R.id.chat_iv_image);
            tvPlay = itemView.findViewById(R.id.chat_tv_play);
            pbSending = itemView.findViewById(R.id.chat_pb_sending);
            tvFailed = itemView.findViewById(R.id.chat_tv_failed);
        }
    }
}
