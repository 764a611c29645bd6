/*
 * Hosts the chat screen: a titled message list with pull-to-refresh, an input bar with voice,
 * emoji, add and send buttons, a function panel, a timed red-package list and an @-mention list.
 * initModule must run after the layout is inflated, because it binds every child view, creates
 * both backing lists and adapters, and wires clicks to the FunctionListener it is given. After
 * that, the host feeds data through setTimeRpData/addTimeRpData, setAtMesData/addAtMesData and
 * setOnLineData. The two lists are shared between those setters, their adapters and the click
 * callbacks. Voice playback reuses the MediaPlayer handed to setAtMesData.
 */
package com.talvolix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talvolix.BrowserImageActivity;
import com.talvolix.R;
import com.talvolix.VideoActivity;
import com.talvolix.imui.emoji.Constants;
import com.talvolix.imui.emoji.EmojiBean;
import com.talvolix.imui.emoji.EmojiView;
import com.talvolix.imui.emoji.SimpleCommonUtils;
import com.talvolix.imui.emoji.data.EmoticonEntity;
import com.talvolix.imui.emoji.listener.EmoticonClickListener;
import com.talvolix.imui.messages.MessageList;
import com.talvolix.imui.messages.MsgListAdapter;
import com.talvolix.models.NoticeRP;
import com.talvolix.socket.AtMsgBean;
import com.talvolix.socket.DoReadMsgListener;
import com.talvolix.socket.OnlineData;
import com.talvolix.socket.PushMsgData;
import com.talvolix.utils.AnimUtil;
import com.talvolix.utils.ChatUtils;
import com.talvolix.utils.KeyBoardUtils;
import com.talvolix.utils.atuser.AtUserHelper;
import com.talvolix.utils.atuser.SelectionEditText;
import com.talvolix.utils.qmui.QMUITouchableSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout that the host inflates and then drives; most public methods are thin pass-throughs to
 * child views, so the host controls panels, focus and data from outside.
 */
public class ChatView extends RelativeLayout {

    private TextView mTitle;

    /**
     * Returned by getPtrLayout so the host can attach its own refresh handling; nothing here
     * reacts to a pull.
     */
    private SwipeRefreshLayout mPtrLayout;

    private TextView tvOnlineNum;

    private ImageView ivOnline1, ivOnline2, ivOnline3;

    /**
     * Only the view lives here; its adapter and layout manager come from the host through
     * setAdapter and setLayoutManager.
     */
    private MessageList mMsgList;

    SelectionEditText inputEt;

    ImageView btnVoice;

    ImageView btnEmoji;

    private TextView btnSend;

    ImageView btnAdd;

    EmojiView emojiView;

    /**
     * llFunctionContainer is the panel opened by btnAdd, holding the image, video and red-package
     * buttons.
     */
    LinearLayout llFunctionContainer, fBtnImg, fBtnVideo, fBtnRedPackage;

    AudioRecorderButton btnDoSpeak;

    LinearLayout llLottery;

    ImageView lotteryClose;

    LinearLayout llMoreAt;

    ImageView moreAtClose;

    RecyclerView atMsgRec, rpMsgRec;

    /**
     * 构造方法
     */
    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 初始化组件
     */
    public void initModule(FunctionListener functionListener) {
        // The listener must be stored first, because every click lambda below reads it through
        // this field when clicked, not when wired.
        this.functionListener = functionListener;

        // Every data setter reads these two lists and the adapters built by the Init calls below,
        // so no setter may run before this method.
        atMsgBeans = new ArrayList<>();
        timeRpBeans = new ArrayList<>();

        mTitleContainer = findViewById(R.id.title_container);
        mTitle = findViewById(R.id.title_tv);
        mTitle.setOnClickListener(v -> this.functionListener.pageFinish());
        tvOnlineNum = findViewById(R.id.tvOnlineNum);
        ivOnline1 = findViewById(R.id.ivOnline1);
        ivOnline2 = findViewById(R.id.ivOnline2);
        ivOnline3 = findViewById(R.id.ivOnline3);
        mMsgList = findViewById(R.id.msg_list);
        mPtrLayout = findViewById(R.id.pull_to_refresh_layout);

        llChat = findViewById(R.id.llChat);
        inputEt = findViewById(R.id.inputEt);
        btnDoSpeak = findViewById(R.id.btnDoSpeak);
        btnVoice = findViewById(R.id.btnVoice);
        btnVoice.setOnClickListener(v -> this.functionListener.selectVoice());
        btnEmoji = findViewById(R.id.btnEmoji);
        btnEmoji.setOnClickListener(v -> this.functionListener.selectEmoji());
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(v -> this.functionListener.selectSend());
        emojiView = findViewById(R.id.aurora_rl_emoji_container);
        llFunctionContainer = findViewById(R.id.ll_function_container);
        fBtnImg = findViewById(R.id.fBtnImg);
        fBtnVideo = findViewById(R.id.fBtnVideo);
        fBtnRedPackage = findViewById(R.id.fBtnRedPackage);
        fBtnImg.setOnClickListener(v -> this.functionListener.selectImg());
        fBtnVideo.setOnClickListener(v -> this.functionListener.selectVideo());
        fBtnRedPackage.setOnClickListener(v -> this.functionListener.selectRedPackage());
        btnAdd = findViewById(R.id.btnAdd);
        // Hides the emoji panel first, so the emoji panel and the function panel are not both open
        // after this button. If the panel was hidden, focus is dropped and the keyboard closed
        // before showing it; otherwise the keyboard comes back and the panel hides.
        btnAdd.setOnClickListener(view -> {
            if (emojiView.getVisibility() == VISIBLE) {
                btnEmoji.setImageResource(R.drawable.aurora_menuitem_emoji);
                emojiView.setVisibility(GONE);
            }
            if (llFunctionContainer.getVisibility() == GONE) {
                inputEt.clearFocus();
                KeyBoardUtils.closeKeybord(inputEt, getContext());
                llFunctionContainer.setVisibility(VISIBLE);
            } else {
                inputEt.requestFocus();
                KeyBoardUtils.openKeybord(inputEt, getContext());
                llFunctionContainer.setVisibility(GONE);
            }
        });

        inputEt.addTextChangedListener(mTextWatcher);
        AtUserHelper.addSelectionChangeListener(inputEt);

        llLottery = findViewById(R.id.llLottery);
        lotteryClose = findViewById(R.id.lotteryClose);
        lotteryClose.setOnClickListener(view -> {
            llLottery.setVisibility(GONE);
        });
        // Builds a list of ten entries, each the string ".", and hands it to the lottery dialog.
        findViewById(R.id.tvSeeLottery).setOnClickListener(view -> {
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                stringList.add(".");
            }
            LotteryDialogUtils.getInstance().showLotteryDialog(getContext(), stringList);
        });

        llMoreAt = findViewById(R.id.llMoreAt);
        moreAtClose = findViewById(R.id.moreAtClose);
        moreAtClose.setOnClickListener(view -> {
            llMoreAt.setVisibility(GONE);
        });

        atMsgRec = findViewById(R.id.atMsgRec);
        // Clicking the collapsed "more @" bar swaps it for the full mention list and refreshes it,
        // so items added by addAtMesData while the bar was showing appear now.
        llMoreAt.setOnClickListener(view -> {
            //点击后关闭自身,显示列表
            llMoreAt.setVisibility(GONE);
            atMsgRec.setVisibility(VISIBLE);
            atMsgAdapter.notifyDataSetChanged();
        });
        atMsgRecInit();

        rpMsgRec = findViewById(R.id.rpMsgRec);
        rpMsgRecInit();

        // Both banners start hidden; showLottery, setLlLotteryData and setAtMesData reveal them
        // later.
        llLottery.setVisibility(GONE);
        llMoreAt.setVisibility(GONE);

        mMsgList.setHasFixedSize(true);
        // The emoji grid inserts into inputEt through emoticonClickListener, so the edit text is
        // prepared for emoticons before the adapter is attached.
        SimpleCommonUtils.initEmoticonsEditText(inputEt);
        emojiView.setAdapter(SimpleCommonUtils.getCommonAdapter(getContext(), emoticonClickListener));
        emojiView.setVisibility(GONE);
    }

    /**
     * Timed red-package rows in display order; filled by setTimeRpData and addTimeRpData, shrunk
     * when a countdown ends.
     */
    List<NoticeRP> timeRpBeans;
    RecyclerView.Adapter rpMsgAdapter;
    // The local clock minus the server's now, in seconds, taken when now arrives.
    long timeDiff;

    private void rpMsgRecInit() {
        rpMsgRec.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Each row shows a countdown to its startTime, and removes itself when that countdown
        // ends.
        rpMsgAdapter = new RecyclerView.Adapter<RpMsgHolder>() {

            @Override
            public RpMsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RpMsgHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_rp_msg_d, null));
            }

            @Override
            public void onBindViewHolder(RpMsgHolder holder, int position) {
                // Shake runs again on every bind, including when a recycled holder is reused for
                // another row.
                AnimUtil.startShakeByPropertyAnim(holder.ivICON, 0.9f, 1.1f, 2f, 1000);
                NoticeRP timeRpBean = timeRpBeans.get(position);
                // offset is the local clock minus the server's now, in seconds, as taken when now
                // arrived. For example, local 1000 and now 990 give offset = 10. The value is kept
                // so that RPTimeOpen receives the same offset.
                long offset = timeDiff;
                // time is what is left until startTime by the server's clock, so a row bound again
                // later counts on from where it was. With offset = 10, local 1010 and startTime
                // 1100, time is 100. startTime must be a decimal second string, or parseLong throws
                // during bind.
                int time = (int) (Long.parseLong(timeRpBean.getStartTime()) - (System.currentTimeMillis() / 1000 - offset));
                if (time > 0) {
                    //开始倒计时
                    ChatUtils.startCountDown(false, time, holder.tvRpStartTime, timeRpBean.getId(), id -> {
                        // The row is looked up by id rather than by bind position, because earlier
                        // removals may have shifted its index by the time the countdown finishes.
                        for (int i = 0; i < timeRpBeans.size(); i++) {
                            if (timeRpBeans.get(i).getId().equals(id)) {
                                holder.tvRpStartTime.clearAnimation();
                                timeRpBeans.remove(i);
                                notifyItemRemoved(i);
                                break;
                            }
                        }


                    });
                } else {
                    // A start time already reached by the server clock shows zero and starts no
                    // countdown, so that row stays until the data is replaced.
                    holder.tvRpStartTime.setText("00:00:00");
                }
                // offset and timeRpBean are captured at bind time, so a click reports the values
                // from the last bind of this row.
                holder.llRpTime.setOnClickListener(view -> functionListener.RPTimeOpen(offset, timeRpBean));
            }

            @Override
            public int getItemCount() {
                // The null check keeps the count at zero if the adapter is queried before the list
                // exists.
                return timeRpBeans == null ? 0 : timeRpBeans.size();
            }
        };
        rpMsgRec.setAdapter(rpMsgAdapter);
    }

    private void atMsgRecInit() {
        atMsgRec.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        atMsgAdapter = new RecyclerView.Adapter<AtMesHolder>() {

            @Override
            public AtMesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AtMesHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_at_msg_d, null));
            }

            @Override
            public void onBindViewHolder(AtMesHolder holder, int position) {
                AtMsgBean atMsgBean = atMsgBeans.get(position);
                // Closing a row reports it as read only when it is unread (isRead 0) and a
                // listener is set. Rows built by addAtMesData carry isRead 1, so closing them
                // sends nothing.
                holder.ivClose.setOnClickListener(view -> {
                    //删除当前数据,若有回调,调消息已读
                    if (atMsgBean.getIsRead() == 0 && doReadMsgListener != null) {
                        doReadMsgListener.readReqWs(atMsgBean.getId());
                    }

                    // Removal uses the holder's current adapter position, not the position from
                    // bind, so the right entry is removed after earlier rows were closed. An empty
                    // list hides the whole list.
                    atMsgBeans.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                    if (atMsgBeans.size() == 0) {
                        atMsgRec.setVisibility(GONE);
                    }
                });
                // Content may be a JSON object whose "content" field is the text or media path; if
                // parsing throws, the raw string is kept.
                String chatContent = atMsgBean.getContent();
                try {
                    JSONObject jsonObject = JSON.parseObject(chatContent);
                    chatContent = jsonObject.getString("content");
                } catch (Exception ignored) {
                }
                String s = "";
                // Type "1" shows the plain text. Types "2" to "5" show a fixed label, which
                // generateSp makes clickable, and LinkMovementMethod is set so the span receives
                // the tap.
                switch (atMsgBean.getType()) {
                    case "1":
                        s = atMsgBean.getFromNickname() + "@了你: " + chatContent;
                        holder.tvMsg.setText(s);
                        break;
                    case "2":
                        s = atMsgBean.getFromNickname() + "@了你: [图片]点击查看";
                        holder.tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.tvMsg.setText(generateSp(s, holder.getAdapterPosition()));
                        break;
                    case "3":
                        s = atMsgBean.getFromNickname() + "@了你: [视频]点击播放";
                        holder.tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.tvMsg.setText(generateSp(s, holder.getAdapterPosition()));
                        break;
                    case "4":
                        s = atMsgBean.getFromNickname() + "@了你: [语音]点击播放";
                        holder.tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.tvMsg.setText(generateSp(s, holder.getAdapterPosition()));
                        break;
                    case "5":
                        s = atMsgBean.getFromNickname() + "@了你: [红包]点击打开";
                        holder.tvMsg.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.tvMsg.setText(generateSp(s, holder.getAdapterPosition()));
                        break;
                }

            }

            @Override
            public int getItemCount() {
                return atMsgBeans.size();
            }
        };
        atMsgRec.setAdapter(atMsgAdapter);
        // The mention list starts hidden; setAtMesData or addAtMesData decides when it appears.
        atMsgRec.setVisibility(GONE);
    }

    /**
     * 隐藏或显示表情按钮
     *
     * @param visibility 是否显示表情按钮
     */
    public void hideEmoji(boolean visibility) {
        // true hides the emoji panel and shows the emoji icon; false opens the panel and switches
        // the icon to the keyboard one. In both cases the function panel is closed, so the two
        // panels never show together through this call.
        emojiView.setVisibility(visibility ? GONE : VISIBLE);
        llFunctionContainer.setVisibility(GONE);
        btnEmoji.setImageResource(visibility ? R.drawable.aurora_menuitem_emoji : R.drawable.ic_input_et);
    }

    /**
     * Handles taps on the emoji grid: the delete key removes from inputEt, and other taps insert
     * emoji text at the cursor.
     */
    EmoticonClickListener emoticonClickListener = (o, actionType, isDelBtn) -> {

        if (isDelBtn) {
            SimpleCommonUtils.delClick(inputEt);
        } else {
            if (o == null) {
                return;
            }
            // Big-image emoticons are ignored here, as is a tap whose text is null or empty.
            if (actionType != Constants.EMOTICON_CLICK_BIGIMAGE) {
                String content = null;
                if (o instanceof EmojiBean) {
                    content = ((EmojiBean) o).emoji;
                } else if (o instanceof EmoticonEntity) {
                    if (((EmoticonEntity) o).getContent() != null)
                        content = ((EmoticonEntity) o).getContent();
                }

                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Inserts at the cursor start, so any selected text stays and the emoji goes
                // before it.
                int index = inputEt.getSelectionStart();//获取光标所在位置
                Editable editable = inputEt.getText();
                editable.insert(index, content);//光标所在位置插入文字
            }
        }
    };

    /**
     * 功能按钮的回调接口
     */
    FunctionListener functionListener;

    /**
     * Callbacks that the host implements. The views wire them in initModule, and the at-message
     * and red-package rows call them.
     */
    public interface FunctionListener {
        void pageFinish();

        void selectImg();

        void selectVideo();

        void selectRedPackage();

        void RPOpen(String rpId, String nickname, String avatar);

        /**
         * Gets the clock offset in seconds captured at bind time, with the row's data, so the host
         * can convert server times to local time.
         */
        void RPTimeOpen(long timeDiff, NoticeRP timeRpBean);

        void selectVoice();

        void selectEmoji();

        void selectSend();
    }


    /**
     * Mention rows shown in atMsgRec; replaced by setAtMesData, appended by addAtMesData, shrunk
     * by the close button.
     */
    List<AtMsgBean> atMsgBeans;
    RecyclerView.Adapter atMsgAdapter;

    /**
     * Optional; when null, closing an unread mention sends no read report.
     */
    DoReadMsgListener doReadMsgListener;

    public void setDoReadMsgListener(DoReadMsgListener doReadMsgListener) {
        this.doReadMsgListener = doReadMsgListener;
    }

    public void setLlLotteryData() {
        llLottery.setVisibility(VISIBLE);
    }

    private RelativeLayout mTitleContainer;

    LinearLayout llChat;

    /**
     * 设置定时红包数据
     */
    public void setTimeRpData(List<NoticeRP> timeRpBeans, String now) {
        // Clears first, so even a null or empty list leaves no stale rows. The offset is only
        // recomputed when there are rows, and now must parse as a long: local 5000 and now 5003
        // give timeDiff = -3.
        removeTimeRpData();
        if (timeRpBeans == null || timeRpBeans.size() <= 0) {
            return;
        }
        timeDiff = System.currentTimeMillis() / 1000 - Long.parseLong(now);
        this.timeRpBeans.addAll(timeRpBeans);
        rpMsgAdapter.notifyDataSetChanged();
    }

    public void removeTimeRpData() {
        timeRpBeans.clear();
        rpMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the item. Its now field must hold a numeric value, from which the clock offset is
     * taken.
     */
    public void addTimeRpData(NoticeRP timeRpBean) {
        // Overwrites the shared offset, so rows bound after this use the newest now.
        timeDiff = System.currentTimeMillis() / 1000 - Long.parseLong(timeRpBean.getNow());
        timeRpBeans.add(timeRpBean);
        // Notifies only the new last index, so existing rows keep their running countdowns.
        rpMsgAdapter.notifyItemInserted(timeRpBeans.size() - 1);
    }

    /**
     * Owned by the caller of setAtMesData; playVoice relies on it being set there first.
     */
    MediaPlayer mMediaPlayer;

    public void setAtMesData(List<AtMsgBean> atMsgBeans, MediaPlayer mMediaPlayer) {
        // The old rows are dropped and the adapter notified before the early return, so null or
        // empty input empties the list. The player is stored even in that case.
        this.atMsgBeans.clear();
        atMsgAdapter.notifyDataSetChanged();

        this.mMediaPlayer = mMediaPlayer;
        if (atMsgBeans == null || atMsgBeans.size() <= 0) {
            return;
        }
        this.atMsgBeans.addAll(atMsgBeans);
        // Two or more mentions open the list directly. A single one shows only the collapsed "more
        // @" bar, and the row appears once the bar is clicked.
        if (this.atMsgBeans.size() > 1) {
            atMsgRec.setVisibility(VISIBLE);
            llMoreAt.setVisibility(GONE);
            atMsgAdapter.notifyDataSetChanged();
        } else {
            atMsgRec.setVisibility(GONE);
            llMoreAt.setVisibility(VISIBLE);
        }
    }

    public void addAtMesData(PushMsgData data) {
        // Builds a mention from a pushed message, using its is_at value as the id, and marks it
        // read (1) so closing it sends no read report.
        AtMsgBean atMsgBean = new AtMsgBean();
        atMsgBean.setFromNickname(data.getNickname());
        atMsgBean.setContent(data.getContent());
        atMsgBean.setType(data.getType());
        atMsgBean.setId(data.getIs_at());
        atMsgBean.setIsRead(1);
        atMsgBeans.add(atMsgBean);
        //插入最后一条,item+1,直接显示,更新显示
        if (atMsgRec.getVisibility() == VISIBLE) {
            atMsgAdapter.notifyDataSetChanged();
        } else if (atMsgRec.getVisibility() == GONE && (llMoreAt.getVisibility() == GONE)) {
            atMsgRec.setVisibility(VISIBLE);
            atMsgAdapter.notifyDataSetChanged();
        }
    }


    /**
     * RecyclerView的ViewHolder内部类
     */
    private class RpMsgHolder extends RecyclerView.ViewHolder {
        /**
         * Binds one timed red-package row: the shaking icon, the clickable container and the
         * countdown text.
         */
        private ImageView ivICON;
        private LinearLayout llRpTime;
        private TextView tvRpStartTime;

        public RpMsgHolder(View itemView) {
            super(itemView);
            ivICON = itemView.findViewById(R.id.ivICON);
            llRpTime = itemView.findViewById(R.id.llRpTime);
            tvRpStartTime = itemView.findViewById(R.id.tvRpStartTime);
        }
    }

    public void showLottery() {
        llLottery.setVisibility(VISIBLE);
    }

    public LinearLayout getLlMoreAt() {
        return llMoreAt;
    }

    public ImageView getMoreAtClose() {
        return moreAtClose;
    }

    /**
     * Adds a mention of this user to the input through AtUserHelper, coloured blue. The watcher is
     * passed so the helper can work with the same watcher that tracks edits.
     */
    public void AtUserInput(String id, String nickname) {
        AtUserHelper.appendChooseUser(inputEt, id, nickname, mTextWatcher, Color.BLUE);
    }

    public void setBtnVoiceImage(int resId) {
        btnVoice.setImageResource(resId);
    }

    /**
     * Swaps the text field and the hold-to-talk button, so exactly one of them is visible.
     */
    public void showEtOrVoice(boolean isEt) {
        if (isEt) {
            inputEt.setVisibility(VISIBLE);
            btnDoSpeak.setVisibility(GONE);
        } else {
            inputEt.setVisibility(GONE);
            btnDoSpeak.setVisibility(VISIBLE);
        }
    }

    public SwipeRefreshLayout getPtrLayout() {
        return mPtrLayout;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }


    public void setAdapter(MsgListAdapter adapter) {
        mMsgList.setAdapter(adapter);
    }


    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mMsgList.setLayoutManager(layout);
    }


    public SelectionEditText getInputEt() {
        return inputEt;
    }

    /**
     * Makes the field focusable in both touch and non-touch modes before asking for focus, so the
     * request is not refused.
     */
    public void setFocusInput() {
        inputEt.setFocusable(true);
        inputEt.setFocusableInTouchMode(true);
        inputEt.requestFocus();
        inputEt.requestFocusFromTouch();
    }


    /**
     * Touch listeners set on this layout go to the message list instead, so the host can react to
     * touches on the messages, for example to close panels.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mMsgList.setOnTouchListener(onTouchListener);
    }

    public AudioRecorderButton getBtnDoSpeak() {
        return btnDoSpeak;
    }

    public TextView getTvOnlineNum() {
        return tvOnlineNum;
    }

    public void setOnLineData(OnlineData data) {
        tvOnlineNum.setVisibility(VISIBLE);
        tvOnlineNum.setText(data.getCount() + "人在线");

        // Uses at most three avatars: index 0, 1 and 2 go to ivOnline1, ivOnline2 and ivOnline3.
        // With five users, the last two are skipped. With one user, ivOnline2 and ivOnline3 keep
        // whatever they showed before.
        ImageView avatarView = ivOnline1;
        for (int i = 0; i < data.getList().size(); i++) {
            if (i == 0) {
                avatarView = ivOnline1;
            } else if (i == 1) {
                avatarView = ivOnline2;
            } else if (i == 2) {
                avatarView = ivOnline3;
            }
            if (i < 3) {
                Glide.with(this)
                        .load(data.getList().get(i).getAvatar())
                        .placeholder(R.drawable.aurora_headicon_default)
                        .into(avatarView);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled after the default handling.
        super.performClick();
        return true;
    }

    public MessageList getMessageListView() {
        return mMsgList;
    }

    /**
     * 监听输入框的变化
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Snapshots of the text and selection before and after each edit, which AtUserHelper
        // compares to detect a partly deleted mention.
        private int beforeEditStart;
        private int beforeEditEnd;
        private SpannableStringBuilder beforeText;
        private SpannableStringBuilder afterText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //保存改变之前的数据
            beforeText = new SpannableStringBuilder(s);
            //保存改变之前的光标位置
            beforeEditStart = inputEt.getSelectionStart();
            beforeEditEnd = inputEt.getSelectionEnd();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            afterText = new SpannableStringBuilder(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Mention handling runs before the buttons are updated, so the length checked below is
            // the text after any change made by the helper.
            AtUserHelper.isRemoveAt(inputEt, mTextWatcher, beforeText, afterText, s, beforeEditStart, beforeEditEnd);
            // Non-empty text shows send and hides add; clearing the field brings add back. Typing
            // "a" shows send, and deleting it shows add again.
            btnSend.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            btnAdd.setVisibility(s.length() > 0 ? GONE : VISIBLE);
        }
    };

    /**
     * Attaches a clickable span to every occurrence of each of the four media labels in text,
     * including one inside the nickname. position is captured so a tap looks up the row's bean in
     * atMsgBeans. For "Tom@了你: [图片]点击查看", the label starts at index 8 and the span covers 8 to 16.
     */
    private SpannableString generateSp(String text, int position) {
        SpannableString sp = new SpannableString(text);
        int start = 0;
        String target = "[图片]点击查看";
        // Each search resumes after the previous match, so the loop ends after the last
        // occurrence.
        while (true) {
            int index = text.indexOf(target, start);
            if (index <= -1) {
                break;
            }
            int end = index + target.length();
            QMUITouchableSpan span = new QMUITouchableSpan(Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE) {
                @Override
                public void onSpanClick(View ds) {
                    // The bean is read at tap time, from the position recorded when the row was
                    // bound.
                    AtMsgBean bean = atMsgBeans.get(position);
                    String chatContent = bean.getContent();
                    try {
                        JSONObject jsonObject = JSON.parseObject(chatContent);
                        chatContent = jsonObject.getString("content");
                    } catch (Exception ignored) {
                    }
                    ArrayList<String> pathList = new ArrayList<>();
                    ArrayList<String> idList = new ArrayList<>();
                    pathList.add(chatContent);
                    // The image viewer receives the decoded content as a one-entry path list, with
                    // the id "00000" as msgId and as the only id.
                    idList.add("00000");
                    Intent imgIntent = new Intent(getContext(), BrowserImageActivity.class);
                    imgIntent.putExtra("msgId", "00000");
                    imgIntent.putStringArrayListExtra("pathList", pathList);
                    imgIntent.putStringArrayListExtra("idList", idList);
                    getContext().startActivity(imgIntent);
                }
            };
            sp.setSpan(span, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = index + target.length();
        }
        start = 0;
        target = "[视频]点击播放";
        while (true) {
            int index = text.indexOf(target, start);
            if (index <= -1) {
                break;
            }
            int end = index + target.length();
            // Video taps open VideoActivity with the decoded content as VIDEO_PATH.
            QMUITouchableSpan span = new QMUITouchableSpan(Color.BLUE, Color.BLUE, Color.WHITE, Color.WHITE) {
                @Override
                public void onSpanClick(View ds) {
                    AtMsgBean bean = atMsgBeans.get(position);
                    String chatContent = bean.getContent();
                    try {
                        JSONObject jsonObject = JSON.parseObject(chatContent);
                        chatContent = jsonObject.getString("content");
                    } catch (Exception ignored) {
                    }
                    Intent videoIntent = new Intent(getContext(), VideoActivity.class);
                    videoIntent.putExtra("VIDEO_PATH", chatContent);
                    getContext().startActivity(videoIntent);
                }
            };
            sp.setSpan(span, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = index + target.length();
        }
        start = 0;
        target = "[语音]点击播放";
        while (true) {
            int index = text.indexOf(target, start);
            if (index <= -1) {
                break;
            }
            int end = index + target.length();
            QMUITouchableSpan span = new QMUITouchableSpan(Color.BLUE, Color.BLUE, Color.WHITE, Color.WHITE) {
                @Override
                public void onSpanClick(View ds) {
                    AtMsgBean bean = atMsgBeans.get(position);
                    String chatContent = bean.getContent();
                    try {
                        JSONObject jsonObject = JSON.parseObject(chatContent);
                        chatContent = jsonObject.getString("content");
                    } catch (Exception ignored) {
                    }
                    // Voice taps play the decoded content through the shared player.
                    playVoice(chatContent);
                }
            };
            sp.setSpan(span, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = index + target.length();
        }
        start = 0;
        target = "[红包]点击打开";
        while (true) {
            int index = text.indexOf(target, start);
            if (index <= -1) {
                break;
            }
            int end = index + target.length();
            QMUITouchableSpan span = new QMUITouchableSpan(Color.BLUE, Color.BLUE, Color.WHITE, Color.WHITE) {
                @Override
                public void onSpanClick(View ds) {
                    AtMsgBean bean = atMsgBeans.get(position);
                    String chatContent = bean.getContent();
                    // Unlike the other labels, this one parses the content without a fallback. The
                    // "content" field is passed to RPOpen as the red-package id, together with the
                    // sender's name and avatar.
                    chatContent = JSON.parseObject(chatContent).getString("content");
                    //打开红包
                    functionListener.RPOpen(chatContent, bean.getFromNickname(), bean.getFromAvatar());
                }
            };
            sp.setSpan(span, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            start = index + target.length();
        }
        return sp;
    }

    /**
     * 播放语音
     *
     * @param path 地址
     */
    public void playVoice(String path) {
        try {
            // Reset first, so the player can be reused whatever state an earlier playback left it
            // in.
            mMediaPlayer.reset();
            // A source is only set, routed to the voice-call audio stream and prepared
            // asynchronously when the path starts with "http". For any other path nothing is
            // prepared, so nothing plays.
            if (path.startsWith("http")) {
                mMediaPlayer.setDataSource(path);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mMediaPlayer.prepareAsync();
            }
            // Prepared: show a toast and start playback. Completion: show a toast and reset, so
            // the next playVoice starts from a clean player.
            mMediaPlayer.setOnPreparedListener(mp -> {
                Toast.makeText(getContext(), "开始播放", Toast.LENGTH_SHORT).show();
                mp.start();
            });
            mMediaPlayer.setOnCompletionListener(mp -> {
                Toast.makeText(getContext(), "播放完成", Toast.LENGTH_SHORT).show();
                mp.reset();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one mention row: the message text, which may hold clickable spans, and the close icon.
     */
    private class AtMesHolder extends RecyclerView.ViewHolder {
        private TextView tvMsg;
        private ImageView ivClose;

        public AtMesHolder(View itemView) {
            super(itemView);
            tvMsg = itemView.findViewById(R.id.tvMsg);
            ivClose = itemView.findViewById(R.id.ivClose);
        }
    }
}
