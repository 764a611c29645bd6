/*
 * Runs the group chat end to end against a local ChatServer, seeded from a room data file, and a
 * local UploadServer whose address is published in the api.example system property. open() calls
 * openGroupChatUI with a user's parameters and builds GroupChatActivity from the intent that call
 * starts. Peer is a second WebSocket client in the same room that sends requests and collects
 * pushes. Socket callbacks arrive on other threads, so await() alternates main-looper idling with
 * short real sleeps until a condition holds. Results the activity hands back reach results through
 * handBack(), and stop() tears the activity, peers and servers down after each test.
 */
package com.talvolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braredex.haihe.example.HostExample;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.sun.net.httpserver.HttpServer;
import com.talvolix.imui.commons.models.IMessage;
import com.talvolix.imui.messages.MessageList;
import com.talvolix.imui.messages.MsgListAdapter;
import com.talvolix.models.MyMessage;
import com.talvolix.sqliteparser.DBHelper;
import com.talvolix.utils.AudioManager;
import com.talvolix.utils.atuser.AtUserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import io.dcloud.feature.uniapp.UniSDKInstance;
import stubs.server.ChatServer;
import stubs.server.UploadServer;

/** 群聊（任务 11、12）：真实的客户端类连到本机的聊天与上传服务，房间里另有一个客户端 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {

    /**
     * Both servers are started fresh in start() for every test, on ports chosen by the system.
     */
    private ChatServer server;
    private UploadServer upload;
    private final List<Peer> peers = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private ChatPlugInManager module;
    /**
     * Set by open(). stop() dereferences chat, so every test has to call open().
     */
    private ActivityController<GroupChatActivity> controller;
    private GroupChatActivity chat;

    /** 房间里的另一个客户端：与 WsManager 说同样的协议 */
    class Peer extends WebSocketAdapter {
        /**
         * Frames that carry an "m" key are pushes; all others are replies to call(). Both queues
         * fill on the socket thread and drain on the test thread.
         */
        final BlockingQueue<JSONObject> pushes = new LinkedBlockingQueue<>(), replies = new LinkedBlockingQueue<>();
        final WebSocket ws;

        /**
         * The token goes in the Client-Token query parameter. Adding this peer to peers lets
         * stop() disconnect it.
         */
        Peer(String token) throws Exception {
            ws = new WebSocketFactory().createSocket("ws://127.0.0.1:" + server.getPort() + "/chat?Client-Token=" + token, 5000)
                    .addListener(this).connect();
            peers.add(this);
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            JSONObject o = JSON.parseObject(text);
            (o.containsKey("m") ? pushes : replies).add(o);
        }

        /**
         * Every request uses reqId "r", so one call should be in flight at a time. The reply's
         * "data" is itself a JSON string and is parsed again. With no reply within 5 s, poll
         * returns null and the call throws.
         */
        JSONObject call(String action, Object params) throws Exception {
            ws.sendText(new JSONObject().fluentPut("reqId", "r").fluentPut("action", action).fluentPut("params", params).toJSONString());
            return JSON.parseObject(replies.poll(5, TimeUnit.SECONDS).getString("data"));
        }

        void say(String text) throws Exception {
            // Type 1 is a text message; its content is a JSON string holding the text and a zero
            // duration, the same shape the app's own sends reach the peer in.
            call("message.message.send", new JSONObject().fluentPut("type", 1).fluentPut("content", "{\"content\":\"" + text + "\",\"duration\":0}"));
        }

        JSONObject push() throws Exception {
            // Returns the "d" object of the next push, waiting up to 5 s before the null poll
            // makes it throw.
            return pushes.poll(5, TimeUnit.SECONDS).getJSONObject("d");
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getPort() reads back the one in use.
        server = ChatServer.start("127.0.0.1", 0, Paths.get("stubs/data/chat-room.json"));
        upload = new UploadServer("127.0.0.1", 0).start();
        System.setProperty("api.example", "http://127.0.0.1:" + upload.getPort());
    }

    @After
    public void stop() throws Exception {
        // The activity lifecycle is only wound down when the test left the activity alive.
        if (!chat.isDestroyed()) controller.pause().stop().destroy();
        for (Peer p : peers) p.ws.disconnect();
        server.stop();
        upload.stop();
        System.clearProperty("api.example");
    }

    /**
     * The token is "token-" plus the uid, the same form Peer tokens use, so Peer("token-1001")
     * connects as the user opened by open("1001", ...).
     */
    private void open(String uid, String nick) {
        module = new ChatPlugInManager();
        HostExample.HostPageActivity host = Robolectric.setupActivity(HostExample.HostPageActivity.class);
        module.mUniSDKInstance = new UniSDKInstance(host);
        module.openGroupChatUI(JSON.parseObject("{\"wsHost\":\"ws://127.0.0.1:" + server.getPort() + "/chat\",\"wsDebug\":\"0\","
                + "\"wsToken\":\"token-" + uid + "\",\"userId\":\"" + uid + "\",\"userNike\":\"" + nick + "\","
                + "\"userAvatar\":\"R.drawable.aurora_headicon_default\",\"latLng\":\"0,0\",\"wsPlat\":\"android\",\"deviceId\":\"d1\"}"), "聊天室", results::add);
        controller = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        chat = controller.get();
    }

    /** 主线程与网络线程轮流走，直到条件成立 */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline overall. Each turn runs 50 ms of looper time, then sleeps 20 ms of real
        // time so socket and upload threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private MsgListAdapter<MyMessage> adapter() {
        return (MsgListAdapter<MyMessage>) list().getAdapter();
    }

    private MessageList list() {
        return chat.findViewById(R.id.msg_list);
    }

    /**
     * A fresh DBHelper on the activity context is opened and closed on every count, so the test
     * holds no database handle between checks.
     */
    private int rows() {
        DBHelper db = new DBHelper(chat);
        int n = db.getCount();
        db.close();
        return n;
    }

    private MyMessage newest() {
        // The adapter keeps the newest message at index 0.
        return adapter().getMessageList().get(0);
    }

    /** 列表里第一条符合的消息的气泡（先滚到它） */
    private View bubble(Predicate<MyMessage> which) {
        // Scrolls to the match first, because findViewHolderForAdapterPosition returns null for a
        // row that is not laid out.
        List<MyMessage> items = adapter().getMessageList();
        for (int i = 0; i < items.size(); i++) {
            if (which.test(items.get(i))) {
                list().scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.chat_ll_bubble);
            }
        }
        throw new AssertionError("no such message");
    }

    private static Predicate<MyMessage> type(IMessage.MessageType t) {
        // Matches the stored int type against the enum ordinal, so reordering MessageType changes
        // what this finds.
        return m -> m.getType() == t.ordinal();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 画面退出时把结果交回页面，页面交给模块，模块回调脚本 */
    private void handBack() {
        // Request code 2222, together with the result code and intent the chat activity set.
        module.onActivityResult(2222, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
    }

    @Test
    public void joinPagesHistoryReceivesSendsCopiesMentionsAndOpensABox() throws Exception {
        // The peer joins and sends its 20 messages before the user opens the chat, so all of them
        // arrive as history.
        Peer peer = new Peer("token-1002");
        for (int i = 0; i < 20; i++) peer.say("m" + i);
        open("1001", "海风");
        // 27 条历史分两页进入 SQLite，列表先显示最新的 15 条，往上滑再从库里翻 10 条
        await(() -> adapter().getItemCount() == 15 && rows() == 27);
        assertEquals("m19", newest().getText());
        // Scrolls up at most 10 times, stopping once older messages load: 15 + 10 = 25.
        for (int i = 0; i < 10 && adapter().getItemCount() == 15; i++) {
            list().scrollBy(0, -3000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(25, adapter().getItemCount());

        // 另一个客户端的消息推来；@ 我的消息进入 @ 提示
        assertTrue(chat.findViewById(R.id.llMoreAt).isShown());
        peer.say("@海风 晚上见");
        await(() -> newest().getText().endsWith("晚上见"));
        peer.say("你好");
        await(() -> "你好".equals(newest().getText()));

        // 表情加文字发出去，对方收到，长按复制
        chat.findViewById(R.id.btnEmoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.GridView) chat.findViewById(R.id.aurora_rl_emoji_container)).getChildAt(0).performClick();
        ((TextView) chat.findViewById(R.id.inputEt)).append("大家好");
        chat.findViewById(R.id.btnSend).performClick();
        await(() -> newest().getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED);
        // The peer receives the same JSON content shape that say() sends.
        assertEquals("{\"content\":\"\uD83D\uDE00大家好\",\"duration\":0}", peer.push().getString("content"));
        bubble(m -> "\uD83D\uDE00大家好".equals(m.getText())).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("\uD83D\uDE00大家好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // @ 提示：展开两条，逐条关掉，服务端不再有未读
        chat.findViewById(R.id.llMoreAt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView ats = chat.findViewById(R.id.atMsgRec);
        // Two mentions are listed: the one from the starting history and the peer's.
        assertEquals(2, ats.getAdapter().getItemCount());
        // Closes the top item until the list hides; the server is then polled through a second
        // connection under the user's own token.
        while (ats.isShown()) {
            ats.getChildAt(0).findViewById(R.id.ivClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Peer me = new Peer("token-1001");
        await(() -> {
            try {
                return me.call("message.message.getUserUnreadList", null).getJSONArray("data").isEmpty();
            } catch (Exception e) {
                // Wraps the checked exception, because BooleanSupplier cannot throw one.
                throw new IllegalStateException(e);
            }
        });

        // 在线人数；从在线列表选人 @ 他，他收到带 is_at 的推送
        await(() -> text(chat, R.id.tvOnlineNum).equals("2人在线"));
        chat.findViewById(R.id.tvOnlineNum).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() == 2);
        AlertDialog online = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The online list order is not fixed, so the entry is picked by name.
        int at = "小禾".equals(online.getListView().getItemAtPosition(0)) ? 0 : 1;
        shadowOf(online.getListView()).performItemClick(at);
        // Picking a user writes "@name " with a trailing space into the input.
        assertEquals("@小禾 ", text(chat, R.id.inputEt));
        ((TextView) chat.findViewById(R.id.inputEt)).append("来拆盒子");
        chat.findViewById(R.id.btnSend).performClick();
        JSONObject mention = peer.push();
        // The push for a message that mentions someone carries a positive is_at.
        assertTrue(mention.getIntValue("is_at") > 0);

        // 重新进入：从库里重建，推来的普通消息不被当成 @
        controller.pause().stop();
        controller.restart().resume();
        await(() -> adapter().getItemCount() == 15 && "@小禾 来拆盒子".equals(newest().getText()));
        // 点库里读回的消息的头像：@ 的是发消息人的 id
        View hello = bubble(m -> "你好".equals(m.getText()));
        while (hello.getParent() != list()) hello = (View) hello.getParent();
        hello.findViewById(R.id.chat_iv_avatar).performClick();
        // The span over the start of the input carries the sender's id, 1002, the peer's uid, even
        // though the message was read back from the database.
        assertEquals("1002", ((Spanned) ((TextView) chat.findViewById(R.id.inputEt)).getText()).getSpans(0, 9, AtUserHelper.AtUserSpan.class)[0].id);

        // 盒子：过期的提示失效，有效的把 {"method":2,...} 交回回调
        for (int i = 0; i < 10 && adapter().getItemCount() < 27; i++) {
            list().scrollBy(0, -3000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Box 8 only gives the expired toast; box 7 finishes the activity with a result.
        bubble(m -> "{\"id\":8}".equals(m.getText())).performClick();
        await(() -> "链接已失效".equals(ShadowToast.getTextOfLatestToast()));
        bubble(m -> "{\"id\":7}".equals(m.getText())).performClick();
        await(chat::isFinishing);
        handBack();
        // handBack delivers that result, and the callback gets box_id 7 with method 2.
        assertEquals("{\"box_id\":7,\"method\":2}", results.get(0));
    }

    /** 从相册选一个文件（相册应用的那一半） */
    private void pick(int button, File file) {
        pick(button, Uri.parse("content://pick" + file.getPath()));
    }

    private void pick(int button, Uri uri) {
        // Mimics a trip to a gallery app: the click starts ACTION_PICK for a result, then the
        // activity is stopped, receives the picked URI, and resumes.
        chat.findViewById(button).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        controller.pause().stop().restart();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
    }

    /** 对方收到的推送，其中的地址从上传服务取回 */
    private static byte[] fetch(JSONObject push) throws Exception {
        // The push content is a JSON string whose "content" is the uploaded URL, which is fetched
        // back from the upload server.
        try (InputStream in = new URL(JSON.parseObject(push.getString("content")).getString("content")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void imageVideoAndVoiceAreUploadedSentShownAndPlayed() throws Exception {
        Peer peer = new Peer("token-1002");
        // Granted up front so the camera, storage and recording paths run without a permission
        // prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Registers the Album provider under authority "pick" so the URIs built by pick(File)
        // resolve.
        Robolectric.setupContentProvider(HostExample.Album.class, "pick");
        open("1001", "海风");
        await(() -> adapter().getItemCount() == 7);

        // 图片：大于 200 KB 的先压缩，再预签名、PUT，然后发到房间
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // Random pixels barely compress, so an 800×600 RGB image (1.44 MB raw) stays well over 200
        // KB as PNG and must be shrunk; the later size check relies on this.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 600; y++) for (int x = 0; x < 800; x++) img.setRGB(x, y, random.nextInt());
        javax.imageio.ImageIO.write(img, "png", png);
        pick(R.id.fBtnImg, png);
        await(() -> newest().getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED);
        JSONObject image = peer.push();
        assertEquals("2", image.getString("type"));
        byte[] sent = fetch(image);
        assertTrue(sent.length > 0 && sent.length < png.length());

        // 视频：时长与方向取自媒体信息，压缩后上传发送
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 4096 zero bytes plus shadowed metadata (3000 ms, 720×1280) stand in for the video; the
        // upload fetched back below still has all 4096 bytes.
        Files.write(mp4.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        pick(R.id.fBtnVideo, mp4);
        await(() -> newest().getType() == IMessage.MessageType.SEND_VIDEO.ordinal() && newest().getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED);
        JSONObject video = peer.push();
        assertEquals("3", video.getString("type"));
        assertEquals(4096, fetch(video).length);
        // 从"下载"选的文件，新系统的文档 id 不是数字：取不到路径就不发
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Resolving the downloads documents authority makes the next URI a document URI. Its id
        // "msf%3A12" is not numeric, so no path is found and newest() stays the video.
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        pick(R.id.fBtnImg, Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A12"));
        assertEquals(IMessage.MessageType.SEND_VIDEO.ordinal(), newest().getType());

        // 语音：按住录音 2 秒（麦克风写下的文件），松开后上传发送
        chat.findViewById(R.id.btnVoice).performClick();
        View speak = chat.findViewById(R.id.btnDoSpeak);
        assertTrue(speak.isShown());
        // ACTION_DOWN starts recording. The test then writes 2000 bytes where the recorder is
        // writing and lets 2 s pass, so ACTION_UP sends a 2-second clip.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        Files.write(Paths.get(AudioManager.getInstance(null).getCurrentFilePath()), new byte[2000]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> newest().getType() == IMessage.MessageType.SEND_VOICE.ordinal() && newest().getMessageStatus() == IMessage.MessageStatus.SEND_SUCCEED);
        JSONObject voice = peer.push();
        assertEquals("4", voice.getString("type"));
        assertEquals(2, JSON.parseObject(voice.getString("content")).getIntValue("duration"));
        assertEquals(2000, fetch(voice).length);

        // 重新进入后从库里重建：看图（图片列表不重复）、放视频、放语音
        controller.pause().stop();
        controller.restart().resume();
        // 10 = the 7 starting messages plus image, video and voice; the downloads pick added
        // nothing. The wait also covers the local path being replaced by the http upload URL.
        await(() -> adapter().getItemCount() == 10 && newest().getMediaFilePath() != null && newest().getMediaFilePath().startsWith("http"));
        bubble(type(IMessage.MessageType.SEND_IMAGE)).performClick();
        Intent browse = shadowOf(chat).getNextStartedActivity();
        // Only one image exists in the chat, so the browser gets a single path even though the
        // list was rebuilt.
        assertEquals(1, browse.getStringArrayListExtra("pathList").size());
        Activity browser = Robolectric.buildActivity(BrowserImageActivity.class, browse).setup().get();
        assertFalse(browser.isFinishing());
        bubble(type(IMessage.MessageType.SEND_VIDEO)).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        // The video is played from the uploaded URL the peer received.
        assertEquals(JSON.parseObject(video.getString("content")).getString("content"), play.getStringExtra("VIDEO_PATH"));
        Robolectric.buildActivity(VideoActivity.class, play).setup();
        String voiceUrl = newest().getMediaFilePath();
        // Tells the shadow player this URL lasts 2000 ms with no preparation delay, so playback
        // can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(2000, 0));
        bubble(type(IMessage.MessageType.SEND_VOICE)).performClick();
        await(() -> adapter().getMediaPlayer().isPlaying());

        // 上传被拒（PUT 403）的图片不发到房间
        HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String oss = "http://127.0.0.1:" + upload.getPort() + "/oss/chat/x.png";
        forged.createContext("/", ex -> {
            byte[] b = ("{\"code\":0,\"data\":{\"uploadUrl\":\"" + oss + "?Signature=forged\",\"accessUrl\":\"" + oss + "\"}}").getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        forged.start();
        // Switches the API base mid-test; stop() clears the property afterwards.
        System.setProperty("api.example", "http://127.0.0.1:" + forged.getAddress().getPort());
        pick(R.id.fBtnImg, png);
        await(() -> newest().getMessageStatus() == IMessage.MessageStatus.SEND_FAILED);
        forged.stop(0);
        assertNull(peer.pushes.poll(300, TimeUnit.MILLISECONDS));

        // 断线时发出的文字：重连失败后标为失败，再进入时照样从库里读回
        server.stop();
        // Stopping the chat server drops the client's socket.
        await(() -> !com.talvolix.socket.WsManager.getInstance().isConnected());
        // Leaves the voice mode entered earlier so the text input is usable again.
        chat.findViewById(R.id.btnVoice).performClick();
        ((TextView) chat.findViewById(R.id.inputEt)).setText("在吗");
        chat.findViewById(R.id.btnSend).performClick();
        await(() -> newest().getMessageStatus() == IMessage.MessageStatus.SEND_FAILED);
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed message was stored anyway, so it returns after the rebuild.
        assertEquals("在吗", newest().getText());
    }

    private Intent started(Activity from) throws InterruptedException {
        // The one-slot array lets the lambda keep the intent it polled.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** 红包对话框里的"开"出现后点它，转完后打开详情页 */
    private OutputRedPackageActivity openAndGrab() throws InterruptedException {
        // Waits for the open button to appear, after any countdown, before clicking it.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        Intent detail = started(chat);
        // The detail page is opened with rpStatus "2" for a packet that was grabbed.
        assertEquals("2", detail.getStringExtra("rpStatus"));
        return Robolectric.buildActivity(OutputRedPackageActivity.class, detail).setup().get();
    }

    @Test
    public void redPacketsAreSentGrabbedTimedAndWithdrawNeedsWeChat() throws Exception {
        open("1001", "海风");
        await(() -> adapter().getItemCount() == 7);

        // 发红包：服务端配置 → 填表 → 充值 → 支付页（订单不会付款）
        chat.findViewById(R.id.fBtnRedPackage).performClick();
        // started(chat) waits for the form to open, which happens only after the server config
        // arrives.
        Activity form = Robolectric.buildActivity(InputRedPackageActivity.class, started(chat)).setup().get();
        ((TextView) form.findViewById(R.id.etRPNum)).setText("2");
        ((TextView) form.findViewById(R.id.etRPPrice)).setText("3");
        form.findViewById(R.id.btnRPSend).performClick();
        Activity pay = Robolectric.buildActivity(WActivity.class, started(form)).setup().get();
        assertTrue(form.isFinishing());
        // Count 2 and amount 3 appear on the payment page as "¥3.00" and "2".
        assertTrue(shadowOf((android.webkit.WebView) pay.findViewById(R.id.webview)).getLastLoadData().data.contains("金额 ¥3.00，共 2 个"));

        // 过期的红包：手慢了
        bubble(m -> m.getText() != null && m.getText().contains("早到的红包")).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tvSlowTxt).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();

        // 定时的系统红包：推来后倒计时，到点开抢，进详情页（动画只随时钟走）
        ShadowChoreographer.setPaused(true);
        server.announceTimed(888, 5, "整点红包", 4);
        androidx.recyclerview.widget.RecyclerView timed = chat.findViewById(R.id.rpMsgRec);
        // Waits for the pushed timed packet to appear as the single row of rpMsgRec.
        await(() -> timed.getChildCount() == 1);
        // 2 秒后这一行再绑定一次：倒计时接着走，不从头开始
        Thread.sleep(2000);
        // Rebinding after 2 s of real time must show less than 00:04, so the countdown follows a
        // fixed start time rather than restarting at bind. The comparison works because mm:ss is
        // zero-padded.
        timed.getAdapter().bindViewHolder(timed.findViewHolderForAdapterPosition(0), 0);
        assertTrue(text(chat, R.id.tvRpStartTime).compareTo("00:04") < 0);
        timed.getChildAt(0).findViewById(R.id.llRpTime).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tvDuration).isShown());
        // Two more seconds let the start time pass, so the open button can appear.
        Thread.sleep(2000);
        OutputRedPackageActivity detail = openAndGrab();
        ShadowChoreographer.setPaused(false);
        assertEquals("系统管理员发出的红包", text(detail, R.id.tvRPTitle));
        detail.findViewById(R.id.title_back).performClick();
        assertTrue(detail.isFinishing());

        // 抢群里的红包：状态 → 领取 → 详情页；提现要先授权微信，{"method":1,...} 交回回调
        bubble(m -> m.getText() != null && m.getText().contains("恭喜发财")).performClick();
        detail = openAndGrab();
        assertEquals("小禾发出的红包", text(detail, R.id.tvRPTitle));
        // Withdraw is enabled on the grabbed packet's detail page.
        assertTrue(detail.findViewById(R.id.btnRPWithdraw).isEnabled());
        detail.findViewById(R.id.btnRPWithdraw).performClick();
        // Without WeChat authorisation, withdraw shows a toast and a dialog whose positive button
        // finishes the detail page.
        await(() -> "微信未授权".equals(ShadowToast.getTextOfLatestToast()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // Forwards the detail page's result to the chat activity, which finishes so that handBack
        // can pass it on.
        shadowOf(chat).receiveResult(new Intent(chat, OutputRedPackageActivity.class), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(chat.isFinishing());
        handBack();
        // The callback gets method 1 together with the red_packet_log_id that the detail page put
        // in its result intent.
        assertEquals("{\"method\":1,\"red_packet_log_id\":\"" + shadowOf(detail).getResultIntent().getStringExtra("red_packet_log_id") + "\"}", results.get(0));
    }
}
