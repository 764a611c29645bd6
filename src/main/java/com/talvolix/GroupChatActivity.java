/*
 * Runs a group chat screen. It reads the user and socket settings from the launching intent, shows
 * messages stored in a local SQLite helper, and keeps that store in step with a shared websocket
 * manager whose callbacks arrive through the inner MsgListener and are moved onto the UI thread. A
 * main-thread handler runs work by message code: 1 polls online data, 2 waits for the socket
 * before requesting history, 5 rebuilds the list from the database, and 6 pages older rows in.
 * Text goes straight to the socket, while media is compressed, uploaded through a presigned PUT,
 * and only then sent and stored. The isRefreshList and isStop flags let onStop and onResume skip a
 * full reload when the user only visited a screen opened from here.
 */
package com.talvolix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talvolix.imui.commons.ImageLoader;
import com.talvolix.imui.commons.models.IMessage;
import com.talvolix.imui.messages.MsgListAdapter;
import com.talvolix.models.BoxBean;
import com.talvolix.models.DBMsgData;
import com.talvolix.models.DefaultUser;
import com.talvolix.models.MyMessage;
import com.talvolix.models.NoticeRP;
import com.talvolix.models.OSSBean;
import com.talvolix.models.RpBean;
import com.talvolix.socket.AtMsgBean;
import com.talvolix.socket.CheckBoxBase;
import com.talvolix.socket.DoReadMsgListener;
import com.talvolix.socket.HisListBean;
import com.talvolix.socket.HisListData;
import com.talvolix.socket.OnlineData;
import com.talvolix.socket.PushMsgData;
import com.talvolix.socket.RPConfigBean;
import com.talvolix.socket.RPMsgBean;
import com.talvolix.socket.SysNoticeListBean;
import com.talvolix.socket.WsManager;
import com.talvolix.socket.WsMsgListener;
import com.talvolix.sqliteparser.DBHelper;
import com.talvolix.utils.ChatUtils;
import com.talvolix.utils.FileUtil;
import com.talvolix.utils.GlideUtils;
import com.talvolix.utils.KeyBoardUtils;
import com.talvolix.utils.OKHttpUtils;
import com.talvolix.utils.TitleBarUtil;
import com.talvolix.utils.loading.CustomProgressDialog;
import com.talvolix.view.AtDialogUtils;
import com.talvolix.view.ChatView;
import com.talvolix.view.RPDialog;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GroupChatActivity extends Activity implements View.OnTouchListener, EasyPermissions.PermissionCallbacks {

    /**
     * Log tag prefix shared by most log calls in this class; a few calls use literal tags instead.
     */
    private final String TAG = "Chat:" + getClass().getSimpleName();
    private ChatView mChatView;
    private MsgListAdapter<MyMessage> mAdapter;
    /**
     * Request codes passed to EasyPermissions so a permission result can be matched to the feature
     * that asked for it; image and video picking both use RC_PHOTO.
     */
    private final int RC_RECORD_VOICE = 0x0001;
    private final int RC_CAMERA = 0x0002;
    private final int RC_PHOTO = 0x0003;
    /**
     * Request code for the album picker; onActivityResult handles both image and video picks under
     * it.
     */
    public static final int CHOOSE_PHOTO = 136;
    private InputMethodManager mImm;
    private Window mWindow;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * mPathList and mMsgIdList are parallel lists, where index i of one pairs with index i of the
     * other. Every image message that is loaded, pushed or sent appends to both, and both are
     * handed to BrowserImageActivity. They are cleared only when handler case 5 rebuilds the list.
     */
    private ArrayList<String> mPathList = new ArrayList<>();
    private ArrayList<String> mMsgIdList = new ArrayList<>();
    /**
     * The one open red packet dialog, if any. Each opener hides and replaces it, and the red
     * packet socket responses write their results into whichever dialog is current.
     */
    RPDialog rpDialog;
    /**
     * Own identity and socket settings taken from intent extras in onCreate; each stays "" when
     * its extra is absent.
     */
    String ownId = "";
    String ownNike = "";
    String ownAvatar = "";
    String wsHost = "";
    String wsDebug = "";
    String wsToken = "";
    String wsPlat = "";
    String deviceId = "";
    String chatTitle = "";
    String latLng = "";
    /**
     * Shared instance from WsManager.getInstance; onCreate points its listener at this activity's
     * MsgListener.
     */
    WsManager wsManager;
    /**
     * True while the emoji panel is shown; the input touch handler, onTouch and the voice toggle
     * reset it to false.
     */
    AtomicBoolean showEmoji = new AtomicBoolean(false);
    DBHelper dbHelper;
    private SwipeRefreshLayout refreshLayout;
    private OkHttpClient okHttpClient;

    /**
     * Built during field initialisation on the main thread, so every case below runs on the UI
     * thread and may touch the adapter directly. Returning false lets the Handler's own empty
     * handleMessage run after this callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // Online-count poll that reschedules itself every 10 s; onResume starts it
                    // after 3 s, and onStop and onDestroy remove it.
                    wsManager.getOnlineData();
                    handler.sendEmptyMessageDelayed(1, 10000);
                    break;
                case 2:
                    // Retries every 500 ms until the socket reports connected, then asks for
                    // notices, history and unread data once. prevTime is reset so history paging
                    // starts again from an empty cursor.
                    if(wsManager.isConnected()){
                        prevTime = "";
                        wsManager.sysNoticeList();
                        wsManager.getMsgHis("");
                        wsManager.getUserUnreadList();
                    }else {
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                    break;
                // Full rebuild from the database. The adapter and both image lists are cleared
                // first so nothing is duplicated, and preload is cleared so the scroll listener
                // may page again.
                case 5:
                    List item;
                    mAdapter.clear();
                    mPathList.clear();
                    mMsgIdList.clear();
                    preload = false;
                    // Rows are added with addToStart one after another, so row 0 ends up farthest
                    // from position 0. Its sendAt becomes the cursor for loading older rows. When
                    // the store has no rows, preload stays true, which blocks paging because there
                    // is nothing older to load.
                    item = dbHelper.queryMsg(ownId);
                    if(item.size()>0){
                        dbSentAt = ((DBMsgData)item.get(0)).getSendAt();
                    }else{
                        preload = true;
                    }
                    for(int i=0;i<item.size();i++){
                        DBMsgData data = (DBMsgData) item.get(i);
                        MyMessage msg = makeMsg(data.getContent(), data.getType(), data.getUid().equals(ownId), data.getUid(), data.getNickname(), data.getAvatar(), data.getSendAt(), true, data.getIsAt()>0);
                        if(msg.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || msg.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()){
                            mMsgIdList.add(msg.getMsgId());
                            mPathList.add(msg.getMediaFilePath());
                        }
                        mAdapter.addToStart(msg, true);
                    }
                    // Blanks the time label on each message whose label repeats the one before it.
                    makeTimeList();
                    break;
                case 6:
                    // Paging step posted by the scroll listener. An empty dbSentAt means nothing
                    // was loaded from the store, so no page is read. When a page comes back empty,
                    // preload stays true and no further page is requested until case 5 resets it.
                    if(!dbSentAt.isEmpty()){
                        List msgs = dbHelper.queryMsg(ownId, dbSentAt);
                        Log.e(">>>>>", "加载更多"+dbSentAt+">>>>>数量"+msgs.size());
                        List<MyMessage> list = new ArrayList<>();
                        if(msgs.size()>0){
                            // The last row of the page becomes the new cursor, because addToEnd
                            // places the whole page beyond the messages already shown, on the
                            // older side.
                            dbSentAt = ((DBMsgData)msgs.get(msgs.size()-1)).getSendAt();
                            for(int i=0;i<msgs.size();i++){
                                DBMsgData data = (DBMsgData) msgs.get(i);
                                MyMessage msg = makeMsg(data.getContent(), data.getType(), data.getUid().equals(ownId), data.getUid(), data.getNickname(), data.getAvatar(), data.getSendAt(), true, data.getIsAt()>0);
                                if(msg.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || msg.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()){
                                    mMsgIdList.add(msg.getMsgId());
                                    mPathList.add(msg.getMediaFilePath());
                                }
                                list.add(msg);
                            }
                            mAdapter.addToEnd(list);
                            makeTimeList();
                            preload = false;
                        }
                    }
                    break;
            }
            return false;
        }
    });

    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //在setContentView()之前请求在屏幕上增加以下模式
        //requestFeature()必须在setContentView()之前调用
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        TitleBarUtil.transparencyBar(this);
        TitleBarUtil.setAndroidNativeLightStatusBar(this,true);
        setContentView(R.layout.activity_group_chat_d);
        // The spinner shown while a socket request is pending; the listener callbacks dismiss it
        // when a response or error arrives.
        progressDialog = CustomProgressDialog.createDialog(this);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWindow = getWindow();
        //初始化感应器
        registerProximitySensorListener();
        // ownId must be set before dbHelper.deleteAnotherDayData and the handler queries run,
        // because every store call is keyed by it.
        Intent ownInfoIntent = getIntent();
        // All three identity extras are required. finish() only schedules the close, so the rest
        // of onCreate still runs with the empty defaults.
        if(ownInfoIntent.hasExtra("id") && ownInfoIntent.hasExtra("nike") && ownInfoIntent.hasExtra("avatar")){
            ownId = ownInfoIntent.getStringExtra("id");
            ownNike = ownInfoIntent.getStringExtra("nike");
            ownAvatar = ownInfoIntent.getStringExtra("avatar");
        }else{
            Toast.makeText(getApplicationContext(), "参数异常", Toast.LENGTH_SHORT).show();
            finish();
        }
        Intent wsInfoIntent = getIntent();
        if(wsInfoIntent.hasExtra("wsHost") && wsInfoIntent.hasExtra("wsDebug") && wsInfoIntent.hasExtra("wsToken")){
            wsHost = wsInfoIntent.getStringExtra("wsHost");
            wsDebug = wsInfoIntent.getStringExtra("wsDebug");
            wsToken = wsInfoIntent.getStringExtra("wsToken");
        }else{
            Toast.makeText(getApplicationContext(), "参数异常2", Toast.LENGTH_SHORT).show();
            finish();
        }
        // These extras are optional and keep their "" default when absent.
        if(wsInfoIntent.hasExtra("wsPlat")){
            wsPlat = wsInfoIntent.getStringExtra("wsPlat");
        }
        if(wsInfoIntent.hasExtra("deviceId")){
            deviceId = wsInfoIntent.getStringExtra("deviceId");
        }
        if(wsInfoIntent.hasExtra("chatTitle")){
            chatTitle = wsInfoIntent.getStringExtra("chatTitle");
        }

        // A missing LatLng only shows a toast; latLng stays "" and is still passed to
        // wsManager.init at the end of onCreate.
        if(getIntent().hasExtra("LatLng")){
            latLng = wsInfoIntent.getStringExtra("LatLng");
        }else {
            Toast.makeText(getApplicationContext(), "定位参数异常", Toast.LENGTH_SHORT).show();
        }
        //创建 sqlite 工具并配置数据库
        dbHelper = new DBHelper(getApplicationContext());
        //删除前一天的数据
        dbHelper.deleteAnotherDayData(ownId);

        //init WS
        wsManager = WsManager.getInstance();
        // Routes the shared manager's callbacks to this screen; init is called last in onCreate,
        // after the views and adapter exist.
        wsManager.setMsgListener(new MsgListener());
        mChatView = findViewById(R.id.chat_view);
        // The ChatView calls back into these methods from its buttons, red packet banners and back
        // action.
        mChatView.initModule(new ChatView.FunctionListener() {
            // Asks for camera and storage permission first. When permission is missing, the picker
            // is not opened by this call, because onPermissionsGranted does nothing.
            @Override
            public void selectImg() {
                String rationale = "App 需要访问相册来选择图片";
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(GroupChatActivity.this, perms)) {
                    EasyPermissions.requestPermissions(GroupChatActivity.this,
                            rationale, RC_PHOTO, perms);
                } else {
                    openAlbum("image/*");
                }
            }

            @Override
            public void selectVideo() {
                String rationale = "App 需要访问相册来选择视频";
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(GroupChatActivity.this, perms)) {
                    EasyPermissions.requestPermissions(GroupChatActivity.this,
                            rationale, RC_PHOTO, perms);
                } else {
                    openAlbum("video/*");
                }
            }

            // Clearing isRefreshList makes the coming onStop and onResume skip the reload while
            // the red packet input screen, which configRPResponse opens, is in front. The spinner
            // stays up until configRPResponse or errToast dismisses it.
            @Override
            public void selectRedPackage() {
                isRefreshList = false;
                progressDialog.show();
                wsManager.getUserSendRedPacketConfig();
            }

            // Toggles between the text box and the hold-to-talk button. If the text box is visible
            // it is hidden and the keyboard closed; otherwise the text box returns with focus and
            // keyboard. The emoji panel is always closed first.
            @Override
            public void selectVoice() {
                String rationale = "App 需要访问麦克风来使用录音";
                String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!EasyPermissions.hasPermissions(GroupChatActivity.this, perms)) {
                    EasyPermissions.requestPermissions(GroupChatActivity.this,
                            rationale, RC_RECORD_VOICE, perms);
                } else {
                    showEmoji.set(false);
                    mChatView.hideEmoji(true);
                    if(mChatView.getInputEt().getVisibility()==View.VISIBLE){
                        KeyBoardUtils.closeKeybord(mChatView.getInputEt(), GroupChatActivity.this);
                        mChatView.showEtOrVoice(false);
                        mChatView.setBtnVoiceImage(R.drawable.ic_input_et);
                    }else{
                        mChatView.showEtOrVoice(true);
                        mChatView.setFocusInput();
                        KeyBoardUtils.openKeybord(mChatView.getInputEt(), GroupChatActivity.this);
                        mChatView.setBtnVoiceImage(R.drawable.ic_input_voice);
                    }
                    scrollToBottom();
                }
            }

            // hideEmoji receives the current flag. When the panel is open (true) it is hidden and
            // the keyboard opens; when closed it is shown and the keyboard closes. The flag is
            // then flipped to match.
            @Override
            public void selectEmoji() {
                //切换键盘
                mChatView.setBtnVoiceImage(R.drawable.ic_input_voice);
                mChatView.showEtOrVoice(true);
                mChatView.hideEmoji(showEmoji.get());
                if(showEmoji.get()){
                    KeyBoardUtils.openKeybord(mChatView.getInputEt(), GroupChatActivity.this);
                }else{
                    KeyBoardUtils.closeKeybord(mChatView.getInputEt(), GroupChatActivity.this);
                }
                showEmoji.set(!showEmoji.get());
                scrollToBottom();
            }

            // Blank detection uses trim, so "   " is rejected, but non-blank text is sent
            // untrimmed; for example " hi " goes out with its spaces.
            @Override
            public void selectSend() {
                EditText input = mChatView.getInputEt();
                String text = input.getText().toString();
                Log.e(TAG + "最终发送:", text);
                if (text.trim().length() == 0) {
                    Toast.makeText(GroupChatActivity.this, "不能发送空白信息", Toast.LENGTH_SHORT).show();
                    input.setText("");
                } else {
                    input.setText("");

                    // The message is shown at once as SEND_GOING. sendMsgResponse later finds it
                    // by message.getId() and switches it to succeeded or failed.
                    final MyMessage message = new MyMessage(text, IMessage.MessageType.SEND_TEXT.ordinal());
                    message.setUserInfo(new DefaultUser(ownId, ownNike, ownAvatar));
                    makeShowTime(message);
                    message.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
                    mAdapter.addToStart(message, true);

                    Map map = new HashMap();
                    map.put("content", message.getText());
                    map.put("duration", 0L);
                    // Stored as type "1" with JSON {"content":text,"duration":0}, the same shape
                    // makeMsg parses back. On success, sendMsgResponse later passes this same
                    // message to updateSendMsg with the server id and sendAt.
                    dbHelper.insertSendMsg(message ,"1", ownId, JSON.toJSONString(map));
                    wsManager.sendMsg(1, text, message.getId());
                }
            }

            @Override
            public void pageFinish() {
                finish();
            }

            // Opens a red packet from the banner. The previous dialog is hidden before the new one
            // replaces it, then reqRPStatus asks for the packet state, which redPacketResponse
            // writes into this dialog. The button click sends receiveRP with the id parsed from
            // content as an RpBean.
            @Override
            public void RPOpen(String content, String nike, String avatar) {
                if (rpDialog != null) {
                    rpDialog.hideRpDialog();
                    rpDialog = null;
                }
                rpDialog = new RPDialog();
                rpDialog.showDialog(false, GroupChatActivity.this, content, nike, avatar, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = JSON.parseObject(content, RpBean.class).getId();
                        //上传红包id
                        wsManager.receiveRP(id);
                    }
                });
                progressDialog.show();
                wsManager.reqRPStatus(JSON.parseObject(content, RpBean.class).getId());
            }

            // Builds an RpBean from the timed notice with number "1" and shows the timed dialog
            // with the notice start time and the server's now. Unlike RPOpen, no status request is
            // sent and no spinner is shown.
            @Override
            public void RPTimeOpen(long now, NoticeRP rp) {
                RpBean rpBean = new RpBean();
                rpBean.setAmount(rp.getAmount());
                rpBean.setId(rp.getId());
                rpBean.setNumber("1");
                rpBean.setForecastDuration(rp.getForecastDuration());
                rpBean.setRemarks(rp.getRemarks());
                if (rpDialog != null) {
                    rpDialog.hideRpDialog();
                    rpDialog = null;
                }
                rpDialog = new RPDialog();
                String content = JSON.toJSONString(rpBean);
                rpDialog.showTimeDialog(true, GroupChatActivity.this, content, "系统管理员", "http://cdn.example/group-admin-avatar.png", rp.getStartTime(), now, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //上传红包id
                        wsManager.receiveRP(rpBean.getId());
                    }
                });
            }
        });
        // chatTitle is "" when the extra was absent.
        mChatView.setTitle(chatTitle);
        initMsgAdapter();
        mChatView.setOnTouchListener(this);
        // Touching the input closes the emoji panel. Returning false lets the EditText still take
        // focus and place the cursor.
        mChatView.getInputEt().setOnTouchListener((view, motionEvent) -> {
            //切换键盘
            showEmoji.set(false);
            mChatView.hideEmoji(true);
            scrollToBottom();
            return false;
        });
        // A finished recording becomes a SEND_GOING voice message and is uploaded as recorded.
        // Voice skips the compression step that compressorFile applies to images and video.
        mChatView.getBtnDoSpeak().setAudioFinishRecorderListener((seconds, filePath) -> {
            //send
            MyMessage msg = new MyMessage(null, IMessage.MessageType.SEND_VOICE.ordinal());
            msg.setUserInfo(new DefaultUser(ownId, ownNike, ownAvatar));
            makeShowTime(msg);
            msg.setDuration((long) seconds);
            msg.setMediaFilePath(filePath);
            msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
            mAdapter.addToStart(msg, true);
            getUploadInfo(filePath, msg.getId());
        });

        // Requests the full user list with a null argument; getOnLinesResponse then opens the
        // dialog, because that response's reqId does not end with "More".
        mChatView.getTvOnlineNum().setOnClickListener(v -> {
            //弹出用户列表，点击用户头像往输入法塞一个@
            AtDialogUtils.hideUserListDialog();
            wsManager.getOnlineUsers(null);
        });
        // Read receipts from the view are forwarded to the socket by message id.
        mChatView.setDoReadMsgListener(new DoReadMsgListener() {
            @Override
            public void readReqWs(int id) {
                wsManager.setUserRead(id);
            }
        });
        // Pages older history from the store while scrolling.
        mChatView.getMessageListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy < 0 limits paging to one scroll direction. size counts items past the last
                // visible position; for example, with 50 messages and last visible index 48, size
                // is 2, so case 6 is posted. preload is set before posting so further scroll
                // events do not queue duplicate pages.
                if(dy < 0 && !preload && mAdapter.getLayoutManager()!=null && mAdapter.getLayoutManager() instanceof LinearLayoutManager){
                    LinearLayoutManager layoutManager = (LinearLayoutManager)mAdapter.getLayoutManager();
                    int size = mAdapter.getMessageList().size() - layoutManager.findLastVisibleItemPosition();
                    if(size<3 && !preload){
                        preload = true;
                        handler.sendEmptyMessage(6);
                    }
                }
            }
        });
        // Called last, after the listener, views and adapter are ready to receive callbacks.
        wsManager.init(getApplicationContext(), wsHost, wsDebug, wsToken, latLng, wsPlat, deviceId);
    }

    /**
     * False means the next onStop and onResume skip their bookkeeping and the list reload;
     * onResume sets it back to true.
     */
    private boolean isRefreshList = true;  //是否刷新列表

    /**
     * Clears isRefreshList so returning from the picker keeps the current list instead of
     * rebuilding it.
     */
    private void openAlbum(String mime) {
        isRefreshList = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(mime);
        startActivityForResult(intent, CHOOSE_PHOTO); // 打开相册
    }

    /**
     * CHOOSE_PHOTO results are sorted by the content resolver's MIME type: image/ goes to sendFile
     * with duration 0, and video/ with the duration FileUtil reports, parsed as a long. A URI that
     * cannot be turned into a file path is dropped silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // "content://com.android.providers.media.documents/document/video%3A131087"
                    Uri uri = data.getData();
                    Log.e(TAG + "选择", "" + uri);
                    String filePathByUri = FileUtil.getFilePathByUri(this, uri);
                    if (filePathByUri == null) {
                        return;
                    }
                    String type = getContentResolver().getType(uri);
                    if (type.startsWith("image/")) {
                        sendFile(IMessage.MessageType.SEND_IMAGE.ordinal(), filePathByUri, 0);
                    } else if (type.startsWith("video/")) {
                        String duration = FileUtil.getVideoDuration(filePathByUri);
                        long d = Long.parseLong(duration);
                        sendFile(IMessage.MessageType.SEND_VIDEO.ordinal(), filePathByUri, d);
                    }

                }
                break;
            // Returns a ChatResult JSON such as {"method":1,"red_packet_log_id":...} to the
            // caller, then closes the chat.
            case 0x111:
                //红包详情
                if (resultCode == RESULT_OK) {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    Map map = new HashMap();
                    map.put("method", 1);
                    map.put("red_packet_log_id", data.getStringExtra("red_packet_log_id"));
                    Log.e("授权 ChatResult:", JSON.toJSONString(map));
                    intent.putExtra("ChatResult", JSON.toJSONString(map));
                    this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Obtains a proximity wake lock and the proximity sensor, and sets audio to normal mode with
     * the speakerphone on. Any exception is only printed, which leaves the later fields null.
     */
    private void registerProximitySensorListener() {
        try {
            mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 权限封装到方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把操作权限回调转给easypermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Opens the app settings dialog only when a permission was denied permanently; an ordinary
     * denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Builds the message adapter with an image loader that sizes media to a fixed height, and
     * wires click, long-press and avatar actions. It ends by attaching the adapter and scrolling
     * to position 0, where new messages are inserted.
     */
    private void initMsgAdapter() {
        ImageLoader imageLoader = new ImageLoader() {
            // A value containing "R.drawable" is treated as a local resource name; for example
            // "R.drawable.ic_x" looks up "ic_x". getIdentifier returns 0 for an unknown name.
            // Other values are loaded by Glide, and any failure is only logged.
            @Override
            public void loadAvatarImage(ImageView avatarImageView, String string) {
                if (string.contains("R.drawable")) {
                    Integer resId = getResources().getIdentifier(string.replace("R.drawable.", ""), "drawable", getPackageName());
                    avatarImageView.setImageResource(resId);
                } else {
                    try {
                        avatarImageView.setTag(string);
                        Glide.with(GroupChatActivity.this.getApplication()).load(string).apply(GlideUtils.getHeaderOptions()).into(avatarImageView);
                    } catch (Exception e) {
                        Log.e(TAG + "Glide 失败1", e.getMessage());
                    }
                }
            }

            // The view is first reset to the fixed placeholder size, then tagged with the URL. A
            // bitmap that arrives after the view was reused for another URL fails the tag check
            // and is dropped. Loading into a SimpleTarget keeps Glide off the view tag, so the tag
            // can hold the URL.
            @Override
            public void loadImage(ImageView imageView, String string) {
                setNormalListImage(imageView);
                imageView.setTag(string);
                try {
                    Glide.with(GroupChatActivity.this.getApplication()).asBitmap().load(string).apply(new RequestOptions().fitCenter().placeholder(R.drawable.aurora_picture_not_found)).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if(!imageView.getTag().equals(string)){
                                Log.e(">>>>>>>>>", "不同");
                                return;
                            }
                            float width = resource.getWidth();
                            float height = resource.getHeight();
                            Log.d(TAG, "Image width " + width + " height: " + height);
                            // Height is fixed at 140 dp, and width keeps the aspect ratio. At 3 px
                            // per dp, maxHeight is 420; a 800x600 bitmap gives imgRatio 0.7 and
                            // maxWidth 560, so the view becomes 560x420. Both matrix scales equal
                            // 0.7.
                            float maxHeight = ChatUtils.dp2px(getApplicationContext(), 140);
                            float imgRatio = maxHeight/height;
                            float maxWidth = imgRatio*width;
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = (int)maxWidth;
                            params.height = (int)maxHeight;
                            imageView.setLayoutParams(params);
                            Matrix matrix = new Matrix();
                            matrix.postScale(maxWidth/width,imgRatio);
                            imageView.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, (int)width, (int)height, matrix,true));
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Shows the placeholder while the load is running.
                            imageView.setImageResource(R.drawable.aurora_picture_not_found);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG + "Glide 失败2", e.getMessage());
                }
            }

            // Remote videos load a snapshot image through query parameters appended to the URL and
            // use the same staleness check and 140 dp scaling as loadImage. Local files load the
            // frame at 3000000 µs (3 s), sized to 200x400. Failures are only logged.
            @Override
            public void loadVideo(ImageView imageCover, String uri) {
                setNormalListImage(imageCover);
                imageCover.setTag(uri);
                try {
                    if (uri.startsWith("http")) {
                        Glide.with(imageCover).asBitmap().load(uri+"?spm=qipa250&x-oss-process=video/snapshot,t_3000,f_jpg,w_200,h_400,m_fast")
                                .apply(new RequestOptions().fitCenter().placeholder(R.drawable.aurora_picture_not_found)).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if(!imageCover.getTag().equals(uri)){
                                            Log.e(">>>>>>>>>", "不同");
                                            return;
                                        }
                                        float width = resource.getWidth();
                                        float height = resource.getHeight();
                                        float maxHeight = ChatUtils.dp2px(getApplicationContext(), 140);
                                        float imgRatio = maxHeight/height;
                                        float maxWidth = imgRatio*width;
                                        ViewGroup.LayoutParams params = imageCover.getLayoutParams();
                                        params.width = (int)maxWidth;
                                        params.height = (int)maxHeight;
                                        imageCover.setLayoutParams(params);
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(maxWidth/width,imgRatio);
                                        imageCover.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, (int)width, (int)height, matrix,true));
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        imageCover.setImageResource(R.drawable.aurora_picture_not_found);
                                    }
                                });
                    } else {
                        Glide.with(imageCover).asBitmap().load(uri).apply(new RequestOptions().frame(3000000L).override(200, 400)).into(imageCover);
                    }
                } catch (Exception e) {
                    Log.e(TAG + "Glide 失败3", e.getMessage());
                }
            }
        };

        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        mAdapter = new MsgListAdapter<>("0", holdersConfig, imageLoader);
        //红包、盒子点击事件
        mAdapter.setOnMsgClickListener(message -> {
            //盒子
            if(message.getType() == IMessage.MessageType.RECEIVE_BOX.ordinal() ||
                    message.getType() == IMessage.MessageType.SEND_BOX.ordinal()){
                // Box and red packet messages parse their text again as JSON, which is why makeMsg
                // leaves @ prefixes off those types. Each type check is a separate if, and at most
                // one matches.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // The spinner stays up until the checkBox callback or errToast dismisses it.
                BoxBean boxBean = JSON.parseObject(message.getText(), BoxBean.class);
                wsManager.checkBox(boxBean.getId());
            }

            //红包
            if(message.getType() == IMessage.MessageType.RECEIVE_RP.ordinal() || message.getType() == IMessage.MessageType.SEND_RP.ordinal()){
                // Same flow as RPOpen, except the spinner is shown before the dialog and the
                // sender's name and avatar come from the message.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
                if (rpDialog != null) {
                    rpDialog.hideRpDialog();
                    rpDialog = null;
                }
                rpDialog = new RPDialog();
                rpDialog.showDialog(false, GroupChatActivity.this, message.getText(), message.getFromUser().getDisplayName(), message.getFromUser().getAvatar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //上传红包id
                        wsManager.receiveRP(JSON.parseObject(message.getText(), RpBean.class).getId());
                    }
                });
                wsManager.reqRPStatus(JSON.parseObject(message.getText(), RpBean.class).getId());
            }
            //视频
            if (message.getType() == IMessage.MessageType.RECEIVE_VIDEO.ordinal() || message.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()) {
                // A video without a path does nothing; when there is one, isRefreshList is cleared
                // so returning from the player keeps the list.
                if (!TextUtils.isEmpty(message.getMediaFilePath())) {
                    isRefreshList = false;
                    Intent intent = new Intent(GroupChatActivity.this, VideoActivity.class);
                    intent.putExtra("VIDEO_PATH", message.getMediaFilePath());
                    startActivity(intent);
                }
            }
            //图片
            if (message.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal() || message.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()) {
                // The viewer gets every image path and id collected so far, plus the clicked
                // msgId, so it can start at the matching entry.
                isRefreshList = false;
                Intent intent = new Intent(this, BrowserImageActivity.class);
                intent.putExtra("msgId", message.getMsgId());
                intent.putStringArrayListExtra("pathList", mPathList);
                intent.putStringArrayListExtra("idList", mMsgIdList);
                startActivity(intent);
            }
        });
        // Only text messages are copied on long press; other types ignore it.
        mAdapter.setMsgLongClickListener((view, message) -> {
            if (message.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal() || message.getType() == IMessage.MessageType.SEND_TEXT.ordinal()) {
                ChatUtils.copyContentToClipboard(message.getText(), getApplicationContext());
            }
        });
        // Writes "@" into the input, lets the view record the user's id and name for the mention,
        // then adds a separating space.
        mAdapter.setOnAvatarClickListener(message -> {
            DefaultUser user = (DefaultUser)message.getFromUser();
            Log.e(TAG + "头像点击", JSON.toJSONString(user));
            mChatView.getInputEt().append("@");
            mChatView.AtUserInput(user.getId(), user.getDisplayName());
            mChatView.getInputEt().append(" ");
        });
        mAdapter.setMsgStatusViewClickListener(message -> {
        });
        // Pull-to-refresh is disabled; older messages load through the scroll listener instead.
        refreshLayout = mChatView.getPtrLayout();
        refreshLayout.setOnRefreshListener(() -> {

        });
        refreshLayout.setEnabled(false);
        mChatView.setAdapter(mAdapter);
        mAdapter.getLayoutManager().scrollToPosition(0);
    }

    /**
     * Resets a recycled media view to the placeholder box before a load: 140 dp high and 183/300
     * of that wide. At 420 px high the width is 420/300*183 = 256.2, truncated to 256. Without
     * this reset, a reused view would keep the previous image's size until its load finished.
     */
    private void setNormalListImage(ImageView imageView) {
        float maxHeight = ChatUtils.dp2px(getApplicationContext(), 140);
        float maxWidth = maxHeight/300.0f*183.0f;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = (int)maxWidth;
        params.height = (int)maxHeight;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.aurora_picture_not_found);
    }

    /**
     * Position 0 holds the newest message, the one addToStart inserts. The scroll runs 100 ms
     * later on a new main-thread Handler, after the current insert or keyboard change.
     */
    private void scrollToBottom() {
        new Handler().postDelayed(() -> {
            mChatView.getMessageListView().smoothScrollToPosition(0);
        }, 100);
    }

    /**
     * Attached to the chat view. A press hides the keyboard of the focused view, and a release
     * closes the emoji panel and keyboard and calls performClick. Returning false lets the view
     * keep handling the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    View v = getCurrentFocus();
                    if (mImm != null && v != null) {
                        mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        view.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case MotionEvent.ACTION_UP:
                //切换键盘
                showEmoji.set(false);
                mChatView.hideEmoji(true);
                KeyBoardUtils.closeKeybord(mChatView.getInputEt(), GroupChatActivity.this);
                view.performClick();
                break;
        }
        return false;
    }

    /**
     * Tells the manager this screen is finished, then removes the poll (1) and connect-wait (2)
     * messages so they do not run after destruction. The database is closed last, after every use
     * above. Glide errors during cleanup are ignored.
     */
    @Override
    protected void onDestroy() {
        wsManager.setWsOwnFinish();
        KeyBoardUtils.closeKeybord(mChatView.getInputEt(), this);
        if(handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        if(handler.hasMessages(2)){
            handler.removeMessages(2);
        }
        try {
            // Clears both Glide caches, so media is downloaded again next time. The disk cache
            // must be cleared off the main thread.
            Glide.get(getApplication()).clearMemory();
            new Thread(() -> Glide.get(getApplication()).clearDiskCache()).start();
            Glide.with(getApplication()).onDestroy();
        }catch (Exception e){

        }

        dbHelper.close();
        super.onDestroy();
    }

    /**
     * True until the first onResume triggers a reload; onStop sets it back only when isRefreshList
     * is true.
     */
    private boolean isStop = true;
    /**
     * sendAt of the oldest row loaded from the store, used as the paging cursor; "" means no rows
     * were loaded.
     */
    String dbSentAt = "";
    /**
     * Smallest sendAt from the server history pages received so far; getMsgListResponse passes it
     * to getMsgHis to request the next page.
     */
    String prevTime = ""; //记录服务器上次返回时间搓
    /**
     * True while a store page is pending or when nothing older is left; it blocks the scroll
     * listener from posting case 6.
     */
    Boolean preload = false;
    /**
     * One-shot flag: the first history response after a reload posts case 5 once, if the store
     * holds any rows.
     */
    boolean loadInit = true;//加载首次全部完成后关闭
    @Override
    protected void onResume() {
        super.onResume();
        mChatView.getInputEt().clearFocus();
        handler.sendEmptyMessageDelayed(1, 3000);
        if(isRefreshList && isStop){
            isStop = false;
            loadInit = true;
            handler.sendEmptyMessage(5);
            // When the socket is not connected yet, handler case 2 keeps retrying every 500 ms and
            // then sends the same three requests.
            if(wsManager.isConnected()){
                prevTime = "";
                wsManager.getMsgHis("");
                wsManager.getUserUnreadList();
                wsManager.sysNoticeList();
            }else {
                handler.sendEmptyMessageDelayed(2, 500);
            }
        }else {
            isRefreshList = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(handler.hasMessages(1)){
            handler.removeMessages(1);
        }
        if(isRefreshList){
            isStop = true;
            AtDialogUtils.hideUserListDialog();
            mChatView.removeTimeRpData();//移除红包
            if(handler.hasMessages(2)){
                handler.removeMessages(2);
            }
        }
    }

    /**
     * Receives socket callbacks. Each body runs through runOnUiThread, so views and the adapter
     * are touched only on the main thread, whichever thread calls in.
     */
    public class MsgListener implements WsMsgListener{
        /**
         * Dismisses the spinner so a failed request does not leave it showing; the duration
         * argument is passed straight to Toast.
         */
        @Override
        public void errToast(String msg, int during) {
            runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(GroupChatActivity.this, msg, during).show();
            });
        }

        /**
         * Statuses "2", "3" and "4" clear isRefreshList, so the next stop and resume keep the
         * list. The result goes to the current dialog, if one is open.
         */
        @Override
        public void redPacketResponse(RPMsgBean body){
            runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (body != null) {
                    if (body.getStatus().equals("2") || body.getStatus().equals("3") || body.getStatus().equals("4")) {
                        isRefreshList = false;
                    }
                    if (rpDialog != null) {
                        rpDialog.setRPResult(GroupChatActivity.this, body);
                    }
                }
            });
        }

        /**
         * Only status "2" clears isRefreshList here; the result goes to the open dialog, if any.
         */
        @Override
        public void receiveRPResponse(RPMsgBean body){
            runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (body != null) {
                    if (body.getStatus().equals("2")) {
                        isRefreshList = false;
                    }
                    if (rpDialog != null) {
                        rpDialog.setRPResult(GroupChatActivity.this, body);
                    }
                }
            });
        }

        /**
         * Opens the red packet input screen with the config as an extra. isRefreshList is cleared
         * so coming back does not rebuild the list.
         */
        @Override
        public void configRPResponse(RPConfigBean body) {
            runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (body != null) {
                    isRefreshList = false;
                    Intent intent = new Intent(GroupChatActivity.this, InputRedPackageActivity.class);
                    intent.putExtra("config", body);
                    startActivity(intent);
                }
            });
        }

        /**
         * A null body clears the timed red packet banner data; otherwise the list and the server's
         * now are passed for countdowns.
         */
        @Override
        public void SysNoticeRPResponse(SysNoticeListBean body) {
            runOnUiThread(() -> {
                if(body==null){
                    mChatView.setTimeRpData(null, null);
                }else{
                    mChatView.setTimeRpData(body.getList(), body.getNow());
                }
            });
        }

        /**
         * A new timed packet is added to the banner, stored, and shown as a received message from
         * uid "-1". It is then placed at the newest end, time labels are deduplicated, and the
         * list scrolls down.
         */
        @Override
        public void SysNoticeRPResponse2(NoticeRP body) {
            runOnUiThread(() -> {
                if(body!=null){
                    mChatView.addTimeRpData(body);
                    dbHelper.insertNoticeMsg(body, ownId);
                    final MyMessage message = makeMsg(body.getContent(), body.getType(), false, "-1", body.getNickname(), body.getAvatar(), body.getSend_at(), true, false);
                    mAdapter.addToStart(message, true);
                    makeTimeList();
                    scrollToBottom();
                }
            });

        }

        /**
         * A valid box returns ChatResult {"method":2,"box_id":id} to the caller and closes the
         * chat; an invalid one shows a toast.
         */
        @Override
        public void checkBox(CheckBoxBase body) {
            runOnUiThread(() -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (body.getValid()) {
                    Intent intent = new Intent();
                    Map map = new HashMap();
                    map.put("method", 2);
                    map.put("box_id", body.getId());
                    Log.e("盒子 ChatResult:", JSON.toJSONString(map));
                    intent.putExtra("ChatResult", JSON.toJSONString(map));
                    GroupChatActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(GroupChatActivity.this, "链接已失效", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Finds the optimistic message by its local id with a linear search. If it is no longer in
         * the list, nothing changes and the store is not touched. On failure, the server text is
         * shown if non-empty and the row is marked failed.
         */
        @Override
        public void sendMsgResponse(long msgId, boolean isOk, String msgStr, String body) {
            runOnUiThread(() -> {
                int index = -1;
                List list = mAdapter.getMessageList();
                for (int i = 0; i < list.size(); i++) {
                    if (((MyMessage) list.get(i)).getId() == msgId) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }

                if (!isOk && msgStr!=null && !msgStr.isEmpty()) {
                    Toast.makeText(GroupChatActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                }
                mAdapter.getMessageList().get(index).setMessageStatus(
                        isOk? IMessage.MessageStatus.SEND_SUCCEED : IMessage.MessageStatus.SEND_FAILED);
                //更新本地消息
                MyMessage msg = mAdapter.getMessageList().get(index);
                msg.setMessageStatus(isOk? IMessage.MessageStatus.SEND_SUCCEED : IMessage.MessageStatus.SEND_FAILED);
                if (!isOk) {
                    mAdapter.notifyItemChanged(index);
                    return;
                }
                // On success the body must be JSON carrying id and sendAt; these are written to
                // the stored row through updateSendMsg.
                JSONObject data = JSON.parseObject(body);
                String msgServerId = data.getString("id");
                String sendAt = data.getString("sendAt");
                dbHelper.updateSendMsg(msg, msgServerId, sendAt);
                mAdapter.notifyItemChanged(index);
            });
        }

        /**
         * Stores each history page. When insertMsg succeeds, the page's smallest sendAt, compared
         * with BigDecimal, becomes the next cursor. For example, with prevTime "" and sendAt
         * values "120.5" and "80.25", time becomes "80.25" and the next page is requested. Paging
         * stops when that value repeats, a page is empty, or the insert fails.
         */
        @Override
        public void getMsgListResponse(String reqId, HisListData body) {
            runOnUiThread(() -> {
                if(body!=null && body.getList()!=null&&body.getList().size()>0){
                    List<HisListBean> list = body.getList();
                    if(dbHelper.insertMsg(list ,ownId)){
                        String time = prevTime;
                        HisListBean data;
                        for(int i=0;i<list.size();i++){
                            data = list.get(i);
                            if(time.isEmpty() || new BigDecimal(time).compareTo(new BigDecimal(data.getSendAt()))==1){
                                time = data.getSendAt();
                            }
                        }
                        if(!time.equals(prevTime)){
                            prevTime = time;
                            wsManager.getMsgHis(prevTime);
                        }
                    }
                }
                // Runs even for an empty page, so the first response after a reload redraws from
                // the store once it holds any rows.
                if(loadInit && dbHelper.getCount()>0){
                    loadInit = false;
                    handler.sendEmptyMessage(5);
                }
            });
        }

        @Override
        public void getOnLineResponse(String reqId, OnlineData body) {
            runOnUiThread(() -> {
                mChatView.setOnLineData(body);
            });
        }

        /**
         * A reqId ending in "More" is a further page: the dialog is not reopened, and addDatas
         * receives false instead of true.
         */
        @Override
        public void getOnLinesResponse(String reqId, OnlineData body) {
            runOnUiThread(() -> {
                if(!reqId.endsWith("More")){
                    AtDialogUtils.showUserListDialog(GroupChatActivity.this);
                }
                AtDialogUtils.addDatas(!reqId.endsWith("More"), body.getList());
            });
        }

        /**
         * Each pushed message is stored first. Mentions also go to the view's @ bar. isSend
         * compares ownId with the uid as a string. Animation runs only while the user is at the
         * newest end (first visible <= 0), and only received text triggers the scroll down.
         */
        @Override
        public void getPushMsg(PushMsgData body) {
            runOnUiThread(() -> {
                dbHelper.insertMsgPush(body, ownId);
                if(body.getIs_at()>0){
                    mChatView.addAtMesData(body);
                }
                final MyMessage msg = makeMsg(body.getContent(), body.getType(), ownId.equals(""+body.getUid()), body.getUid(), body.getNickname(), body.getAvatar(), body.getSend_at(), false, body.getIs_at()>0);
                if(msg.getType() == IMessage.MessageType.SEND_IMAGE.ordinal() || msg.getType() == IMessage.MessageType.RECEIVE_IMAGE.ordinal()){
                    mMsgIdList.add(msg.getMsgId());
                    mPathList.add(msg.getMediaFilePath());
                }
                if(mAdapter.getLayoutManager()!=null && mAdapter.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mAdapter.getLayoutManager();
                    boolean animation = layoutManager.findFirstVisibleItemPosition() > 0 ? false : true;
                    mAdapter.addToStart(msg, animation);
                    if(msg.getType() == IMessage.MessageType.RECEIVE_TEXT.ordinal() && layoutManager.findFirstVisibleItemPosition()<=0){
                        scrollToBottom();
                    }
                }
            });
        }

        /**
         * Passes the adapter's media player along with the @ list.
         */
        @Override
        public void atMsgResponse(List<AtMsgBean> list){
            runOnUiThread(() -> {
                mChatView.setAtMesData(list, mAdapter.getMediaPlayer());
            });
        }
    }

    /**
     * Turns stored or pushed content into a MyMessage. Type "1" is text, "2" image, "3" video, "4"
     * voice, "5" red packet and "6" box; any other type gets null text and stays RECEIVE_TEXT.
     * Content that is not JSON is wrapped as {"content":msg,"duration":0}, so a raw "hello" still
     * shows as "hello".
     */
    private MyMessage makeMsg(String msg ,String type, boolean isSend,String uid,String nike, String avatar, String timeStr, boolean isInsterOrAdd, boolean isAt){
        String timeShow = "";
        int msgType = IMessage.MessageType.RECEIVE_TEXT.ordinal();
        JSONObject data;
        long duration = 0;
        String text = msg;
        String path= null;
        try {
            data = JSON.parseObject(msg);
            if(type.equals("5") || type.equals("6")){
               // For red packets and boxes, the text is the inner content string, which the click
               // handlers parse again.
               text = data.getString("content");
            }else {
                // Red packet ("5") and box ("6") content is JSON that the click handlers parse
                // again, and 2-4 hold media URLs, so the "@nick " prefix is added only to text.
                text = (isAt&&type.equals("1")?"@"+ownNike+" ":"")+data.getString("content");
            }
        }catch (Exception e){
            Log.e("脏数据", msg);
            Map map = new HashMap();
            map.put("content", msg);
            map.put("duration", 0L);
            data = JSON.parseObject(JSON.toJSONString(map));
        }
        switch (type){
            case "1":
                //文本
                msgType = isSend ? IMessage.MessageType.SEND_TEXT.ordinal() : IMessage.MessageType.RECEIVE_TEXT.ordinal();
                break;
            case "2":
                //图片
                path = text;
                // For media types the content is the file path or URL, so it moves to path and the
                // text is cleared.
                text = null;
                msgType = isSend ? IMessage.MessageType.SEND_IMAGE.ordinal() : IMessage.MessageType.RECEIVE_IMAGE.ordinal();
                break;
            case "3":
                //视频
                path = text;
                text = null;
                duration = data.getLong("duration");
                msgType = isSend ? IMessage.MessageType.SEND_VIDEO.ordinal() : IMessage.MessageType.RECEIVE_VIDEO.ordinal();
                break;
            case "4":
                //语音
                path = text;
                text = null;
                duration = data.getLong("duration");
                msgType = isSend ? IMessage.MessageType.SEND_VOICE.ordinal() : IMessage.MessageType.RECEIVE_VOICE.ordinal();
                break;
            case "5":
                //红包
                duration = data.getLong("duration");
                msgType = isSend ? IMessage.MessageType.SEND_RP.ordinal() : IMessage.MessageType.RECEIVE_RP.ordinal();
                break;
            case "6":
                //盒子
                msgType = isSend ? IMessage.MessageType.SEND_BOX.ordinal() : IMessage.MessageType.RECEIVE_BOX.ordinal();
                break;
            default:
                text = null;
                break;
        }
        final MyMessage message = new MyMessage(text, msgType);
        // Sent and received are told apart only by isSend.
        message.setUserInfo(new DefaultUser(uid, nike, avatar));
        message.setDuration(duration);
        // sendAt is in seconds, possibly with a fraction; only the part before "." is used. For
        // example, "1200.75" becomes 1200 s, or 1200000 ms, then formatted as HH:mm in the device
        // zone.
        Long sendAt = Long.parseLong(timeStr.split("\\.")[0]);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String date = format.format(new Date(sendAt*1000));
        // Messages from the store and notices always get a label, and makeTimeList blanks the
        // repeats afterwards. Pushed messages instead compare with the first non-empty label in
        // the list: the same minute gives "", a different one keeps the time.
        if(isInsterOrAdd){
            message.setTimeString(date);
        }else{
            List<MyMessage> list = mAdapter.getMessageList();
            // 列表中没有带时间的消息时显示时间
            timeShow = date;
            for (int i=0;i<list.size();i++){
                if(list.get(i).getTimeString().equals("")){
                    continue;
                }
                if(list.get(i).getTimeString().equals(date)){
                    timeShow = "";
                    break;
                }else {
                    message.setTimeString(date);
                    break;
                }
            }
            if(message.getTimeString()==null){
                message.setTimeString(timeShow);
            }
        }
        if(path!=null){
            message.setMediaFilePath(path);
        }
        message.setMessageStatus(isSend ? IMessage.MessageStatus.SEND_SUCCEED : IMessage.MessageStatus.RECEIVE_SUCCEED);
        return message;
    }

    /**
     * Same rule as the push branch of makeMsg, but using the current clock for locally sent
     * messages. If the nearest labelled message reads "10:05" and now is 10:05, the label is
     * blank; at 10:06 it reads "10:06".
     */
    private void makeShowTime(MyMessage msg){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String date = format.format(new Date());
        List<MyMessage> list = mAdapter.getMessageList();
        for (int i=0;i<list.size();i++){
            if(list.get(i).getTimeString().equals("")){
                continue;
            }else{
                if(list.get(i).getTimeString().equals(date)){
                    date = "";
                    break;
                }else {
                    msg.setTimeString(date);
                    break;
                }
            }
        }
        if(msg.getTimeString()==null){
            msg.setTimeString(date);
        }
    }

    /**
     * Walks from the last index (oldest) down to 0 (newest) and blanks each label equal to the
     * last non-empty one kept. Labels "10:01", "10:01", "10:02" from oldest to newest become
     * "10:01", "", "10:02". A full refresh follows, because any row may have changed.
     */
    private void makeTimeList(){
        List<MyMessage> list = mAdapter.getMessageList();
        String staVal = "";
        for(int x=list.size()-1;x>=0;x--){
            if(x==list.size()-1){
                staVal = list.get(x).getTimeString();
            }else{
                if(list.get(x).getTimeString().equals(staVal)){
                    list.get(x).setTimeString("");
                }else if (!list.get(x).getTimeString().isEmpty()) {
                    staVal = list.get(x).getTimeString();
                }
            }
        }
        mAdapter .notifyDataSetChanged();
    }

    /**
     * Only images and videos are compressed; the callback uploads the compressed file under the
     * same local message id. Other types are ignored.
     */
    private void compressorFile(int type, String filePath, long msgId){
        if(type == IMessage.MessageType.SEND_IMAGE.ordinal()){
            FileUtil.imageCompressor(this, filePath, compressedPath -> {
                getUploadInfo(compressedPath, msgId);
            });
        }else if(type == IMessage.MessageType.SEND_VIDEO.ordinal()){
            FileUtil.videoCompressor(this, filePath, compressedPath -> {
                getUploadInfo(compressedPath, msgId);
            });
        }
    }

    /**
     * Shows the media at once as SEND_GOING with its local path, adds images to the viewer lists,
     * then compresses and uploads. The local id ties later status updates back to this row.
     */
    private void sendFile(int type, String filePath, long duration) {
        MyMessage msg = new MyMessage(null, type);
        msg.setUserInfo(new DefaultUser(ownId, ownNike, ownAvatar));
        makeShowTime(msg);
        msg.setMediaFilePath(filePath);
        msg.setDuration(duration);
        msg.setMessageStatus(IMessage.MessageStatus.SEND_GOING);
        mAdapter.addToStart(msg, true);
        if (type == IMessage.MessageType.SEND_IMAGE.ordinal()) {
            mMsgIdList.add(msg.getMsgId());
            mPathList.add(msg.getMediaFilePath());
        }
        compressorFile(type, filePath, msg.getId());
    }

    /**
     * First step of an upload: asks for a presigned upload URL and an access URL for the file
     * name. Code 0 continues to putOssFile, while a network failure, another code or an unparsable
     * body marks the message failed. OkHttp runs these callbacks off the main thread, which is why
     * sendStatusUpdate posts to the UI.
     */
    private void getUploadInfo(String filePath, long msgId){
        if(okHttpClient == null){
            okHttpClient = new OkHttpClient();
        }
        Map<String, String> map = new HashMap<>();
        map.put("file_key", new File(filePath).getName());
        map.put("ContentType", "multipart/form-data");
        OKHttpUtils.doPostRequest("https://api.example/adminapi/tools/oss/getPresignedUrl.do", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                sendStatusUpdate(msgId, false, filePath);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject jsonObject = JSON.parseObject(body);
                    int code = jsonObject.getInteger("code");
                    if(code==0){
                        OSSBean ossBean = JSON.parseObject(jsonObject.getJSONObject("data").toJSONString(), OSSBean.class);
                        Log.e(TAG+"getUploadInfo", JSON.toJSONString(ossBean));
                        putOssFile(ossBean.getUploadUrl(), filePath, msgId, ossBean.getAccessUrl());
                    }else {
                        sendStatusUpdate(msgId, false, filePath);
                    }
                }catch (Exception e){
                    sendStatusUpdate(msgId, false, filePath);
                }
            }
        });
    }

    /**
     * Finds the message by local id on the UI thread; a missing message is ignored and a failure
     * marks it failed. On success the socket message and stored row use type codes 2, 4 and 3 for
     * image, voice and video, matching makeMsg. The content is filePath, which putOssFile sets to
     * the access URL. Status stays SEND_GOING until sendMsgResponse.
     */
    private void sendStatusUpdate(long msgId, boolean isOk, String filePath){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                List list = mAdapter.getMessageList();
                for (int i = 0; i < list.size(); i++) {
                    if (((MyMessage) list.get(i)).getId() == msgId) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }
                if(!isOk){
                    mAdapter.getMessageList().get(index).setMessageStatus(IMessage.MessageStatus.SEND_FAILED);
                    mAdapter.notifyItemChanged(index);
                    return;
                }
                MyMessage msg = mAdapter.getMessageList().get(index);
                Map map = new HashMap();
                map.put("content", filePath);
                if(msg.getType() == IMessage.MessageType.SEND_IMAGE.ordinal()){
                    wsManager.sendFileMsg(2, filePath, msg.getId(), 0);
                    map.put("duration", 0L);
                    dbHelper.insertSendMsg(msg ,"2", ownId, JSON.toJSONString(map));
                }else if(msg.getType() == IMessage.MessageType.SEND_VOICE.ordinal()){
                    wsManager.sendFileMsg(4, filePath, msg.getId(), msg.getDuration());
                    map.put("duration", msg.getDuration());
                    dbHelper.insertSendMsg(msg ,"4", ownId, JSON.toJSONString(map));
                }else if(msg.getType() == IMessage.MessageType.SEND_VIDEO.ordinal()){
                    wsManager.sendFileMsg(3, filePath, msg.getId(), msg.getDuration());
                    map.put("duration", msg.getDuration());
                    dbHelper.insertSendMsg(msg ,"3", ownId, JSON.toJSONString(map));
                }
            }
        });
    }

    /**
     * Second step: PUTs the file to the presigned URL. Any 2xx response counts as success, and the
     * access URL replaces the local path in the message that is sent and stored. The response body
     * is read only for the log line.
     */
    private void putOssFile(String url, String filePath, long msgId, String accessUrl){
        OKHttpUtils.doPutOss(url,filePath,new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Put onResponse", "error------> " + e.getMessage());
                sendStatusUpdate(msgId, false, filePath);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                sendStatusUpdate(msgId, response.isSuccessful(), accessUrl);
                try {
                    Log.e(TAG+"Put onResponse", "success---->" + response.body().string());
                } catch (IOException e) {
                    Log.e(TAG+"Put onResponse", "success ???");
                    e.printStackTrace();
                }
            }
        });
    }
}
