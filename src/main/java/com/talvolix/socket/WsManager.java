/*
 * Keeps one process-wide WebSocket connection to a chat server, turns each outgoing request into a
 * JSON text frame tagged with a reqId, and routes server frames back to the registered listener
 * objects. Callers get the singleton through getInstance and must call init before any request,
 * because init creates the socket and sets the URL and the Context used for toasts and
 * connectivity checks. An incoming frame either carries an "m" field (a server push) or a reqId
 * whose prefix picks the reply handler, so each request method and its reply branch must use the
 * same prefix. Connection events pass through wsHandler, which reports pending sends as failed and
 * schedules delayed reconnects with a growing interval; setWsOwnFinish stops that cycle and drops
 * the singleton.
 */
package com.talvolix.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvolix.models.NoticeRP;
import com.talvolix.models.WaitSendParam;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsManager {
    private final String TAG = "Chat:" + getClass().getSimpleName();
    /**
     * Passed to the client library as its outgoing frame queue size, for both the first socket and
     * every reconnect socket.
     */
    private static final int FRAME_QUEUE_SIZE = 5;
    /**
     * Connect timeout in milliseconds, used both in init and in mReconnectTask.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Replaced by a new socket on every reconnect, so code should read this field each time rather
     * than keep its own reference.
     */
    private WebSocket ws;
    private String url;
    /**
     * Null until init runs; the toast fallbacks and isNetConnect both dereference it.
     */
    private Context appContext;
    private static WsManager mInstance;
    //后面就是几个回调接口，根据需要进行相应的回调
    private WsMsgListener msgListener;
    /**
     * Receives the sendMoney and isAuthWechat replies; msgListener never sees those.
     */
    private WsWithDrawListener withDrawListener;
    private WsApplyRechargeListener applyRechargeListener;
    /**
     * A single listener instance is attached to the first socket and to every socket that
     * mReconnectTask creates, so they all route into the same callbacks.
     */
    WsListener wsListener;
    /**
     * Only read by reconnect, where CONNECTING blocks scheduling another attempt.
     */
    private WsStatus mStatus;
    /**
     * Sends that are still waiting for a server reply, keyed by their "send<id>" reqId. Entries
     * are added in sendMsg and sendFileMsg, removed when the matching reply arrives, and flushed
     * as failures by sendErrMsg.
     */
    private List<WaitSendParam> sendParam;

    /**
     * Relays connection events from the socket callbacks: what 1 means a failure or disconnect,
     * and what 2 means a successful connection. A Handler built without a Looper binds to the
     * Looper of the thread that constructs the singleton, so status changes and reconnect
     * scheduling run on that thread.
     */
    private Handler wsHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                // Failure path: pending sends are reported failed first, then the status is set to
                // CONNECT_FAIL so that the CONNECTING check in reconnect does not block this new
                // attempt.
                case 1:
                    Log.e(">>>>", "重连接");
                    sendErrMsg();
                    setStatus(WsStatus.CONNECT_FAIL);
                    reconnect(); //重连接
                    break;

                // Success path: flushes any waiting sends as failures, marks the connection up,
                // and resets the backoff count while removing any reconnect still pending.
                case 2:
                    sendErrMsg();
                    setStatus(WsStatus.CONNECT_SUCCESS);
                    cancelReconnect();
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing here.
            return false;
        }
    });


    /**
     * Limits handshake error toasts to two between successful connections. onConnectError counts
     * it down and onConnected resets it to 2.
     */
    int errToast = 2;
    /**
     * The content and send_at of the last accepted push message. The duplicate check in
     * onTextMessage compares only against this one previous message.
     */
    String pushContent = "";
    String pushSendAt = "";
    //双重检查锁生成单例
    public static WsManager getInstance() {
        // Double-checked creation: the outer check skips the lock once an instance exists, and the
        // inner check stops two threads that both saw null from each creating one. After
        // setWsOwnFinish sets this to null, the next call builds a fresh manager.
        if (mInstance == null) {
            synchronized (WsManager.class) {
                if (mInstance == null) {
                    mInstance = new WsManager();
                }
            }
        }
        return mInstance;
    }

    // 外部显式调用ws 的实例化方法
    public void init(Context context, String wsUrl, String isDebug, String token, String latLng, String plat, String deviceId) {
        // Must run before any request method. It resets ownFinish so reconnects are allowed again
        // on a manager whose finish flag was set.
        appContext = context;
        ownFinish = false;
        // A new list drops any pending entries from an earlier init without reporting them.
        sendParam = new ArrayList<>();
        try {
            wsListener = new WsListener();                                //在这个地方实现监听函数
            //拼接token等连接参数
            url = wsUrl + "?Client-Debug=" + isDebug + "&Client-Token=" + token + "&Client-LatLng=" + latLng + "&Client-Plat=" + plat + "&Client-DeviceId=" + deviceId + "&Client-Os=1";
            // Builds the socket with a 12000 ms ping interval (60000 / 5).
            // setMissingCloseFrameAllowed(false) makes the library treat a close without a close
            // frame as an error. connectAsynchronously returns at once, and the outcome arrives
            // later through onConnected or onConnectError.
            ws = new WebSocketFactory()                                     //之后的近三行，为官方开源库的使用方法，这里不做细述
                .createSocket(url, CONNECT_TIMEOUT)
                .setFrameQueueSize(FRAME_QUEUE_SIZE)
                .setMissingCloseFrameAllowed(false)
                .addListener(wsListener)
                .setPingInterval(60000 / 5)
                .connectAsynchronously();
            // Marks the socket as connecting so that reconnect() does not schedule an attempt
            // while this one is in flight.
            setStatus(WsStatus.CONNECTING);
            Log.e(TAG, "第一次连接");
        }catch (IOException e) {
            // If createSocket throws, ws keeps its previous value (null on a first init) and the
            // status is not set, so every request method shows the failure toast.
            e.printStackTrace();
        }
    }

    //websocket 监听器
    class WsListener extends WebSocketAdapter {

        /**
         * Routes each text frame. When "m" is present, d is the payload of a server push.
         * Otherwise reqId and the "data" string carry the reply to a request this class sent.
         * Callbacks run on the socket library's thread, not through wsHandler.
         */
        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            Log.e(TAG, "WS返回:" + text);
            JSONObject serMsg = JSON.parseObject(text);
            //服务端推送的消息
            if (serMsg.get("m") != null) {
                JSONObject d = serMsg.getJSONObject("d");
                // m = 1 is a chat push and m = 2 a timed red packet notice; any other value is
                // dropped.
                int methodInt = serMsg.getInteger("m");

                switch (methodInt) {
                    //服务端推送的消息
                    case 1:
                        // A push whose send_at and content both equal the previous push is treated
                        // as a repeat and skipped. Only the last one is remembered, so for A, B, A
                        // the third message is still delivered.
                        PushMsgData pushMsgBean = JSON.parseObject(d.toJSONString(), PushMsgData.class);
                        //过滤重复消息
                        if(pushMsgBean.getSend_at().equals(pushSendAt)&&
                                pushMsgBean.getContent().equals(pushContent)) {
                            Log.e("TAG", "重复消息");
                            return;
                        }
                        pushContent = pushMsgBean.getContent();
                        pushSendAt = pushMsgBean.getSend_at();
                        // A positive is_at value is sent back straight away as the id to mark
                        // read, before the listener sees the message.
                        if (pushMsgBean.getIs_at()>0){
                            //发送已读
                            setUserRead(pushMsgBean.getIs_at());
                        }
                        if (msgListener != null) {
                            msgListener.getPushMsg(pushMsgBean);
                        }
                        return;
                    // The d object is serialised and parsed again into NoticeRP, then handed to
                    // SysNoticeRPResponse2.
                    case 2:
                        Log.e("定时红包", JSON.toJSONString(d));
                        NoticeRP noticeRP = JSON.parseObject(JSON.toJSONString(d),NoticeRP.class);
                        if (msgListener!=null){
                            msgListener.SysNoticeRPResponse2(noticeRP);
                        }
                        return;
                    default:
                        return;
                }
            }
            //请求其他方法的返回消息
            String reqId = serMsg.get("reqId").toString();
            // The reply body is read as a string, and each branch parses it again into its own
            // type.
            String dataContent = serMsg.getString("data");
            //reqId以"send"开头为发送消息的返回
            if (reqId.startsWith("sendMoney")) {
                // This check must stay before the "send" branch, because startsWith("send") also
                // matches "sendMoney…" and would treat a withdrawal reply as a chat send. A code
                // of 0 is reported as success along with the server msg.
                if (withDrawListener != null) {
                    int code = JSON.parseObject(dataContent).getInteger("code");
                   String msg= JSON.parseObject(dataContent).getString("msg");
                    withDrawListener.sendMoneySuccess(code==0,msg);
                }
            } else if (reqId.startsWith("send")) {
                // Removes the first pending entry with the same reqId, then reports the numeric
                // id. For example, reqId "send1700" becomes "1700" and then 1700L. The pending
                // entry is removed only when msgListener is set.
                MsgBase sendBean = JSON.parseObject(dataContent, MsgBase.class);
                if (msgListener != null) {
                    if (sendParam != null && sendParam.size() > 0) {
                        for (int i = 0; i < sendParam.size(); i++) {
                            if (sendParam.get(i).getSendId().equals(reqId)) {
                                sendParam.remove(i);
                                break;
                            }
                        }
                    }
                    msgListener.sendMsgResponse(Long.parseLong(reqId.replace("send","")), sendBean.getCode() == 0, sendBean.getMsg(), sendBean.getData());
                }
            }
            //reqId以"his"开头为获取历史消息列表的返回
            else if (reqId.startsWith("his")) {
                // Only code 0 is forwarded, so a failed history request gives no callback.
                HisListBase hisListBean = JSON.parseObject(dataContent, HisListBase.class);
                if (hisListBean.getCode() == 0) {
                    if (msgListener != null) {
                        msgListener.getMsgListResponse(reqId, hisListBean.getData());
                    }
                }
            }
            //onlineDatas/onlineDatasMore...获取在线用户列表的返回
            else if (reqId.startsWith("onlineDatas")) {
                // This must come before the "onlineData" branch, since "onlineDatas" and
                // "onlineDatasMore" also start with "onlineData". Both variants sent by
                // getOnlineUsers land here.
                OnlineBase onlineBean = JSON.parseObject(dataContent, OnlineBase.class);
                if (onlineBean.getCode() == 0) {
                    if (msgListener != null) {
                        msgListener.getOnLinesResponse(reqId, onlineBean.getData());
                    }
                }
            }
            //onlineData...reqId以"onlineData"开头为获取在线人数的返回
            else if (reqId.startsWith("onlineData")) {
                // Reply to getOnlineData; like the other list branches, it forwards only code 0.
                OnlineBase onlineBean = JSON.parseObject(dataContent, OnlineBase.class);
                if (onlineBean.getCode() == 0) {
                    if (msgListener != null) {
                        msgListener.getOnLineResponse(reqId, onlineBean.getData());
                    }
                }
            }
            //userHasUnreadList...id以"userHasUnreadList"开头为获取@消息列表的返回
            else if (reqId.startsWith("userHasUnreadList")) {
                // This must come before the "userHasUnread" branch, which is a prefix of
                // "userHasUnreadList".
                AtMsgBase atMsgsBase = JSON.parseObject(dataContent, AtMsgBase.class);
                if (atMsgsBase.getCode() == 0) {
                    if (msgListener != null) {
                        msgListener.atMsgResponse(atMsgsBase.getData());
                    }
                }
            }
            // userHasUnread...reqId以"userHasUnread"开头为获取系统@消息的返回
            else if (reqId.startsWith("userHasUnread")) {
               // The status is read on success but not passed to any listener.
               JSONObject jsonObject = JSON.parseObject(dataContent);
                if (jsonObject.getIntValue("code")==0){
                    jsonObject.getJSONObject("data").getString("status");
                }
            }
            // userRead...标记已读的返回，不做处理
            else if (reqId.startsWith("userRead")) {
            }
            //reqRPStatus...reqId以"reqRP"开头为获取红包信息的返回
            else if (reqId.startsWith("reqRPStatus")) {
                // With code 0 and status "5", the listener gets the fixed daily-limit toast
                // instead of redPacketResponse. A non-zero code shows the server msg as a toast.
                RPMsgBase rpMsgsBase = JSON.parseObject(dataContent, RPMsgBase.class);
                if (msgListener != null) {
                    if (rpMsgsBase.getCode() == 0) {
                        if (rpMsgsBase.getData().getStatus().equals("5")) {
                            msgListener.errToast("单日红包领取已达上线", 0);
                        } else {
                            msgListener.redPacketResponse(rpMsgsBase.getData());
                        }
                    } else {
                        msgListener.errToast(rpMsgsBase.getMsg(), 0);
                    }
                }
            }////receiveRP...reqId以"receiveRP"开头为收到红包的返回
            else if (reqId.startsWith("receiveRP")) {
                // A failure toast joins msg and code with a colon, for example "msg:3".
                RPMsgBase rpMsgsBase = JSON.parseObject(dataContent, RPMsgBase.class);
                if (msgListener != null) {
                    if (rpMsgsBase.getCode() == 0) {
                        msgListener.receiveRPResponse(rpMsgsBase.getData());
                    } else {
                        msgListener.errToast(rpMsgsBase.getMsg()+":"+rpMsgsBase.getCode(), 0);
                    }
                }
            }
            //getUserSendRedPacketConfig 打开发送红包页面配置信息
            else if (reqId.equals("getUserSendRedPacketConfig")) {
                // Matched with equals because getUserSendRedPacketConfig sends this exact reqId
                // with no suffix.
                RPConfigBase rpConfigBase = JSON.parseObject(dataContent, RPConfigBase.class);
                if (msgListener != null) {
                    if (rpConfigBase.getCode() == 0) {
                        msgListener.configRPResponse(rpConfigBase.getData());
                    } else {
                        msgListener.errToast(rpConfigBase.getMsg()+":"+rpConfigBase.getCode(), 0);
                    }
                }
            }
            //判断微信是否被授权
            else if (reqId.startsWith("isAuthWechat")) {
                // On code 0, data.auth is turned into a boolean, where any non-zero value means
                // authorised. Otherwise the server msg goes to errAuth.
                if (withDrawListener != null) {
                   if (JSON.parseObject(dataContent).getInteger("code")==0){
                       int auth = JSON.parseObject(dataContent).getJSONObject("data").getIntValue("auth");
                       withDrawListener.hasAuth(auth!=0);
                   }else {
                       withDrawListener.errAuth(JSON.parseObject(dataContent).getString("msg"));
                   }
                }
            }
            //系统通知列表
           else if (reqId.equals("sysNoticeList")) {
                // On failure the listener gets null instead of the data list.
                SysNoticeListBase sysNoticeListBase = JSON.parseObject(dataContent, SysNoticeListBase.class);
                if (msgListener != null) {
                    msgListener.SysNoticeRPResponse(sysNoticeListBase.getCode() == 0?sysNoticeListBase.getData():null);
                }
            }
            //申请充值到秒付
            else if (reqId.equals("applyRecharge")) {
                // Exactly one of the two arguments carries content: data with an empty message on
                // code 0, or null data with the server msg on failure.
                ApplyRechargeBase applyRechargeBase = JSON.parseObject(dataContent, ApplyRechargeBase.class);
                if (applyRechargeListener != null) {
                    applyRechargeListener.applyRecharge(applyRechargeBase.getCode() == 0?applyRechargeBase.getData():null, applyRechargeBase.getCode() != 0?applyRechargeBase.getMsg():"");
                }
            }
            //查看信箱
            else if (reqId.startsWith("checkBox")) {
                // The whole parsed reply, including its code, is passed on, so the listener
                // decides how to treat failures.
                CheckBoxBase checkBoxBase = JSON.parseObject(dataContent, CheckBoxBase.class);
                if (msgListener != null) {
                    msgListener.checkBox(checkBoxBase);
                }
            }

        }


        /**
         * Resets the toast allowance, then hands the success path to wsHandler.
         */
        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            errToast = 2;
            Log.e(TAG, "连接成功" );
            wsHandler.sendEmptyMessage(2);
        }

        /**
         * For handshake failures, shows the status code and the Handshake-Message header values
         * while toasts remain. A 401 or 500 in that case returns without posting message 1, so no
         * reconnect is scheduled. Once the allowance is used up, or for any other error, it falls
         * through to the reconnect path.
         */
        @Override
        public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
            super.onConnectError(websocket, exception);
            Log.e(TAG, "连接错误");
            if (exception instanceof OpeningHandshakeException) {
                OpeningHandshakeException handshakeException = (OpeningHandshakeException) exception;
                if (msgListener != null && errToast > 0) {
                    errToast--;
                    List<String> listStr = handshakeException.getHeaders().get("Handshake-Message");
                    msgListener.errToast("net code:" + handshakeException.getStatusLine().getStatusCode() + JSON.toJSONString(listStr), 1);
                    if (handshakeException.getStatusLine().getStatusCode() == 401 || handshakeException.getStatusLine().getStatusCode() == 500) {
                        return;
                    }
                }
            }
            wsHandler.sendEmptyMessage(1);
        }

        /**
         * Posts the failure path whether the server or the client closed the socket.
         * setWsOwnFinish clears the listeners before disconnecting, so a deliberate shutdown does
         * not reach this method.
         */
        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            Log.e(TAG, "断开连接");
            wsHandler.sendEmptyMessage(1);
        }

        /**
         * Pongs answer the 12-second pings and are only logged.
         */
        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            Log.e(TAG, "Pong");
        }
    }

    /**
     * Holds a single message listener; a later call replaces the previous one. Every reply branch
     * checks it for null before calling it.
     */
    public void setMsgListener(WsMsgListener msgListener) {
        if(this.msgListener!=null&&ws!=null){
            ws.removeListener(wsListener);
        }
        this.msgListener = msgListener;
    }

    //注册提现的监听
    public void setWithDrawListener(WsWithDrawListener listener) {
        this.withDrawListener = listener;
    }

    //注册充值的监听
    public void setApplyRechargeListener(WsApplyRechargeListener listener){
        this.applyRechargeListener=listener;
    }


    /**
     * id以"userHasUnreadList"开头为获取@消息列表
     */
    public void getUserUnreadList() {
        //{"reqId": "userHasUnreadList","action": "message.message.getUserUnreadList"}

        Map reqMap = new HashMap();
        // The fixed reqId means two overlapping calls cannot be told apart when the replies
        // arrive.
        reqMap.put("reqId", "userHasUnreadList");
        reqMap.put("action", "message.message.getUserUnreadList");

        // This check, like the same one in every request method, only catches a socket that was
        // never created; it does not consult isConnected.
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }

    /**
     * id以"userHasUnread"获取系统@消息
     */
    public void getUserHasUnread() {
        //{"reqId": "userHasUnread","action": "message.message.getUserHasUnread"}

        Map reqMap = new HashMap();
        reqMap.put("reqId", "userHasUnread");
        reqMap.put("action", "message.message.getUserHasUnread");

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }

    /**
     * 标记为已读{"reqId":"userRead","action":"message.message.userRead","params":{"ids":[1]}}
     */
    public void setUserRead(int msgId) {
        // Sends a one-element ids array, for example {"params":{"ids":[7]}} for msgId 7. The
        // "userRead" reply is ignored by the listener.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "userRead");
        reqMap.put("action", "message.message.userRead");
        Map paramsMap = new HashMap();
        int[] ids = {msgId};
        paramsMap.put("ids", ids);
        reqMap.put("params", paramsMap);

        Log.e(TAG + "setUserRead", JSON.toJSONString(reqMap));

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }


    /**
     * 在线用户列表
     */
    public void getOnlineUsers(String prevTime) {
        // A null prevTime asks for the first page with reqId "onlineDatas" and no params. Any
        // other value asks for the next page with "onlineDatasMore" and sends prevTime as the
        // param. Both replies go to getOnLinesResponse with the reqId, so the listener can tell
        // the two apart.
        Map reqMap = new HashMap();
        if (prevTime != null) {
            reqMap.put("reqId", "onlineDatasMore");
        } else {
            reqMap.put("reqId", "onlineDatas");
        }
        reqMap.put("action", "message.message.onlineUsers");
        if (prevTime != null) {
            Map prevTimeParamsMap = new HashMap();
            prevTimeParamsMap.put("prevTime", prevTime);
            reqMap.put("params", prevTimeParamsMap);
        }

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }

    /**
     * 请求当前有多少在线人数
     * {"reqId":"onlineData","action":"message.message.onlineData"}
     */
    public void getOnlineData() {
        // The reply is routed by the "onlineData" prefix to getOnLineResponse.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "onlineData");
        reqMap.put("action", "message.message.onlineData");

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }

    /**
     * 加载历史消息
     * @param prevTime=1564997680
     *
     *     {"reqId":"his","action":"message.message.getList","params":{"prevTime":"1564997680"}}
     * */
    public void getMsgHis(String prevTime) {
        // An empty prevTime leaves out params and requests the latest page. A value such as
        // "1564997680" requests messages before that time.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "his");
        reqMap.put("action", "message.message.getList");
        if (!prevTime.isEmpty()) {
            Map prevTimeParamsMap = new HashMap();
            prevTimeParamsMap.put("prevTime", prevTime);
            reqMap.put("params", prevTimeParamsMap);
        }
        Log.e(TAG + "getMsgHis", JSON.toJSONString(reqMap));

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(JSON.toJSONString(reqMap));
        }
    }

    /**
     * 发送文件消息
     *
     * @param type     消息类型
     * @param content  消息内容
     * @param sendId   消息发送id
     * @param duration 消息时长
     *                 {"reqId":"send_1","action":"message.message.send","params":{"type":1,"content":"{\"content\":\"http://41.jpg\",\"duration\":0}"}}
     */
    public void sendFileMsg(int type, String content, long sendId, long duration) {
        // The content and duration are packed into a nested JSON string inside params, so the
        // server receives a string field, not an object. The reqId "send" + sendId is what ties
        // the reply and any failure report back to this call.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "send" + sendId);
        reqMap.put("action", "message.message.send");
        Map paramsMap = new HashMap();
        paramsMap.put("type", type);
        Map contentMap = new HashMap();
        contentMap.put("content", content);
        contentMap.put("duration", duration);
        paramsMap.put("content", JSON.toJSONString(contentMap));
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);
        Log.e(TAG + "sendFileMsg", sendStr);
        // A pending entry is recorded only when a socket exists. With no socket the caller gets
        // the toast but never a sendMsgResponse for this id.
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            //等待发送的消息数据
            sendParam.add(new WaitSendParam("send" + sendId, sendStr));
            ws.sendText(sendStr);
        }
    }

    /**
     * 发送消息
     *
     * @param type    消息类型
     * @param content 消息内容
     * @param sendId  消息发送id
     */
    public void sendMsg(int type, String content, long sendId) {

        // Builds the same frame as sendFileMsg with the duration fixed at 0, and tracks the
        // pending send the same way.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "send" + sendId);
        reqMap.put("action", "message.message.send");
        Map paramsMap = new HashMap();
        paramsMap.put("type", type);
        Map contentMap = new HashMap();
        contentMap.put("content", content);
        contentMap.put("duration", 0L);
        paramsMap.put("content", JSON.toJSONString(contentMap));
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);
        Log.e(TAG + "sendMsg", sendStr);
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            //等待发送的消息数据
            sendParam.add(new WaitSendParam("send" + sendId, sendStr));

            ws.sendText(sendStr);
        }
    }

    /**
     * 请求红包信息
     */
    public void reqRPStatus(String rp_id) {
        // Appending the id keeps replies for different packets separate. For example, rp_id "42"
        // gives reqId "reqRPStatus42", which the reply handler matches by prefix.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "reqRPStatus" + rp_id);
        reqMap.put("action", "message.redPacket.info");
        Map paramsMap = new HashMap();
        paramsMap.put("id", rp_id);
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);

        Log.e(TAG + "reqRP", sendStr);

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 打开发送红包页面获取配置信息
     * {"reqId":"getUserSendRedPacketConfig","action":"message.redPacket.getUserSendRedPacketConfig"}
     */
    public void getUserSendRedPacketConfig() {
        // The reply handler matches this reqId exactly, so a suffix must not be added here.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "getUserSendRedPacketConfig");
        reqMap.put("action", "message.redPacket.getUserSendRedPacketConfig");

        String sendStr = JSON.toJSONString(reqMap);

        Log.e(TAG + "获取红包配置", sendStr);

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 领取红包
     */
    public void receiveRP(String rp_id) {
        // Uses the same id suffix scheme as reqRPStatus. A failed reply is shown as a toast with
        // its code.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "receiveRP" + rp_id);
        reqMap.put("action", "message.redPacket.receive");
        Map paramsMap = new HashMap();
        paramsMap.put("id", rp_id);
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);

        Log.e(TAG + "receiveRP", sendStr);

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }
    /**
     * 判断微信是否被授权
     * */
    public void isAuthWechat(String red_packet_log_id) {
        // The reply reaches withDrawListener as hasAuth or errAuth, not msgListener.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "isAuthWechat"+red_packet_log_id);
        reqMap.put("action", "wechat.wechat.isAuthWechat");
        Map paramsMap = new HashMap();
        paramsMap.put("red_packet_log_id", red_packet_log_id);
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);
        Log.e(TAG + "isAuthWechat", sendStr);
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 提现到微信
     * */
    public void sendMoney(String redPacketLogId) {
        // Its reqId begins with "sendMoney", which the reply handler checks before the generic
        // "send" prefix. This keeps withdrawal replies out of the pending chat-send list.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "sendMoney"+redPacketLogId);
        reqMap.put("action", "wechat.wechat.sendMoney");
        Map paramsMap = new HashMap();
        paramsMap.put("red_packet_log_id", redPacketLogId);
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);
        Log.e(TAG + "sendMoney", sendStr);
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 查看信箱
     */
    public void checkBox(int boxId) {
        // The reply goes to msgListener.checkBox without any code filtering.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "checkBox"+boxId);
        reqMap.put("action", "message.message.checkBox");
        Map paramsMap = new HashMap();
        paramsMap.put("boxId", boxId);
        reqMap.put("params", paramsMap);
        String sendStr = JSON.toJSONString(reqMap);
        Log.e(TAG + "checkBox", sendStr);
        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }
    /**
     * 系统通知列表
     */
    public void sysNoticeList() {
        //{"reqId":"sysNoticeList","action":"message.redPacket.sysNoticeList"}
        Map reqMap = new HashMap();
        // The reply is matched by exact equals on this reqId.
        reqMap.put("reqId", "sysNoticeList");
        reqMap.put("action", "message.redPacket.sysNoticeList");

        String sendStr = JSON.toJSONString(reqMap);

        Log.e(TAG + "sysNoticeList", sendStr);

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 申请充值到秒付
     * @param amount 金额
     * @param number 订单数量
     * @param remark 付款备注
     * @param pay_method 支付方式
     */
    public void applyRecharge(int amount,int number,String remark,String pay_method) {
        // The fixed reqId means that overlapping recharge requests cannot be matched to their own
        // replies.
        Map reqMap = new HashMap();
        reqMap.put("reqId", "applyRecharge");
        reqMap.put("action", "wechat.wechat.applyRecharge");
        Map paramsMap = new HashMap();
        paramsMap.put("amount", amount);
        paramsMap.put("number", number);
        paramsMap.put("remark", remark);
        paramsMap.put("pay_method", pay_method);
        reqMap.put("params", paramsMap);

        String sendStr = JSON.toJSONString(reqMap);

        Log.e(TAG + "applyRecharge", sendStr);

        if (ws == null) {
            Toast.makeText(appContext, "websocket 连接失败", Toast.LENGTH_LONG).show();
        } else {
            ws.sendText(sendStr);
        }
    }

    /**
     * 将所有待发送的消息回调为发送失败
     */
    private void sendErrMsg() {

        // Reports every waiting send to the listener as failed, with an empty message and null
        // data, decoding the id as in the reply handler. The list is cleared only when a listener
        // exists, so without one the entries stay and are reported at a later flush.
        if (sendParam != null && sendParam.size() > 0) {
            for (int i = 0; i < sendParam.size(); i++) {
                WaitSendParam wsParam = sendParam.get(i);
                if (msgListener != null) {
                     msgListener.sendMsgResponse(Long.parseLong(wsParam.getSendId().replace("send","")), false, "", null);
                }
            }
            if (msgListener != null) {
                sendParam.clear();
            }
        }
    }

    private void setStatus(WsStatus status) {
        mStatus = status;
    }

    private WsStatus getStatus() {
        return mStatus;
    }

    /**
     * A separate Handler used only for mReconnectTask, so that cancelReconnect and setWsOwnFinish
     * can remove a pending attempt with removeCallbacks.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts consecutive attempts for the backoff. It is reset by a successful connection, by
     * setWsOwnFinish and when the network is down.
     */
    private int reconnectCount = 0;
    /**
     * Base and cap of the reconnect delay in milliseconds.
     */
    private long minInterval = 3000;
    private long maxInterval = 10000;
    /**
     * Once set, reconnect schedules nothing more. Only init sets it back to false.
     */
    private boolean ownFinish = false;

    /**
     * Removes any pending reconnect, sets the finish flag, and clears listeners before
     * disconnecting, so the disconnect produces no callback that could schedule a new attempt.
     * Setting mInstance to null makes the next getInstance build a new manager.
     */
    public void setWsOwnFinish(){
        mHandler.removeCallbacks(mReconnectTask);
        ownFinish = true;
        reconnectCount = 0;
        if(mInstance!=null) {
            if (ws != null) {
                ws.clearListeners();
                ws.disconnect();
            }
            Log.e("WS FINISH","Socket实例:"+mInstance);
            mInstance = null;
        }
    }

    /**
     * The network check does not return. It only resets the count, so the attempt that follows
     * uses the shortest delay.
     */
    public void reconnect() {
        if(!isNetConnect()){
            reconnectCount = 0;
            Log.e(TAG,"重连失败网络不可用");
        }
        Log.e("Chat>>>>>>",ownFinish+"");
        // Proceeds only when a socket exists, it is not open, no attempt is marked in progress,
        // and shutdown was not requested. The old socket is detached from the shared listener and
        // disconnected so that it does not report again.
        if (ws != null && !ws.isOpen() && getStatus() != WsStatus.CONNECTING&&!ownFinish) {
            if(wsListener!=null) {
                ws.removeListener(wsListener);
                ws.disconnect();
            }
            reconnectCount++;
            setStatus(WsStatus.CONNECTING);
            // The delay stays at 3000 ms for attempts 1 to 3 and then grows by minInterval ×
            // (count − 2): attempt 4 waits 6000, attempt 5 waits 9000, and attempt 6 would be
            // 12000 but is capped at 10000.
            long delay = minInterval;
            if(reconnectCount>3) {
                delay = minInterval*(reconnectCount-2);
                if(delay>maxInterval){
                    delay = maxInterval;
                }
            }
            Log.e(TAG,String.format("准备开始第%d次重连,重连间隔%d",reconnectCount,delay));
            mHandler.postDelayed(mReconnectTask, delay);
        }
    }

    /**
     * Rebuilds the socket with the same URL, settings and shared listener as init, replacing ws.
     * If createSocket throws, no new callback arrives, so nothing schedules a further attempt.
     */
    private Runnable mReconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                ws = new WebSocketFactory()
                        .createSocket(url, CONNECT_TIMEOUT)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(false)
                        .addListener(wsListener)
                        .setPingInterval(60000 / 5)
                        .connectAsynchronously();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets the backoff count and drops any pending attempt. Called by the success path of
     * wsHandler.
     */
    private void cancelReconnect() {
        reconnectCount = 0;
        mHandler.removeCallbacks(mReconnectTask);
    }

    /**
     * Returns true only when an active network exists and is both connected and in the CONNECTED
     * state. It returns false when there is no connectivity service or no active network.
     */
    private boolean isNetConnect() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected() && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    /**
     * 获取连接状态
     */
    public boolean isConnected() {
        // True only when a socket exists and the library reports it open.
        return null != ws && ws.isOpen();
    }
}
