/*
 * Stand-in for the group chat backend (the WebSocket server at the wsHost the chat screen is given),
 * which can't be had here. It speaks the protocol com.talvolix.socket.WsManager speaks: requests
 * {"reqId","action","params"}, replies {"reqId","data":{"code","msg","data"}}, pushes {"m","d"}.
 * The room starts from a data file (stubs/data/chat-room.json: users and their tokens, messages,
 * red packets, boxes, timed system red packets) and keeps everything else in memory.
 * Payment (applyRecharge), WeChat authorisation (isAuthWechat) and withdrawal (sendMoney) are
 * billing and sign-in services: here an order stays unpaid, no one is authorised and withdrawal is
 * refused.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=stubs.server.ChatServer -Dexec.args="PORT"
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a group chat room in memory over WebSocket. The constructor loads users and seed messages
 * from the data file. The handshake ties each connection to a user through its token. onMessage
 * hands every request to handle, which dispatches on the action name to the message, mention,
 * online, red packet and payment helpers. Once built, the room's maps and lists change only under
 * the lock on this, which onMessage and the timer thread's announceTimed both take. One counter,
 * seq, gives the ids of messages, mentions, packets, grab logs and orders. A sent message is
 * pushed to the other connections as m:1, and a timed system red packet to all of them as m:2.
 */
public class ChatServer extends WebSocketServer {
    /**
     * Page size for both the history list and the online-user list.
     */
    static final int PAGE = 20;

    static class User { String uid, nickname, avatar; }
    /**
     * ms is the message time in epoch milliseconds. atIds maps each mentioned user's uid to the id
     * of that user's mention.
     */
    static class Msg { String id, uid, type, content; long ms; Map<String, Integer> atIds = new HashMap<>(); }
    /**
     * One mention of one user in one message; read is set by userRead and hides it from the unread
     * list.
     */
    static class At { int id; String uid; Msg msg; boolean read; }
    static class Grab { String logId, uid; long amount, ms; }
    static class Packet {
        /**
         * Amounts are in cents; left and leftCount shrink with each grab. startMs and forecast
         * (seconds) are set only for timed system packets.
         */
        String id, remarks; long amount, left, createdMs, startMs, endMs, forecast; int number, leftCount; boolean timed;
        Map<String, Grab> grabs = new LinkedHashMap<>();
    }
    /**
     * Attached to its connection at handshake; joinedMs orders and pages the online list.
     */
    static class Session { User user; long joinedMs; }

    /**
     * The parsed data file, read again later for rules, send config, admin and timed entries.
     */
    private final JSONObject room;
    private final Map<String, User> byToken = new HashMap<>(), byUid = new HashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<At> ats = new ArrayList<>();
    private final Map<String, Packet> packets = new LinkedHashMap<>();
    /**
     * Every grab of every packet by its log id; used for the daily limit and for isAuthWechat.
     */
    private final Map<String, Grab> logs = new HashMap<>();
    /**
     * A box id that is absent counts as not valid in checkBox.
     */
    private final Map<Integer, Long> boxes = new HashMap<>();   // box id -> valid until (ms)
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Random random = new Random();
    /**
     * A daemon thread, so pending timed packets do not keep the JVM alive after the server stops.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-timed-rp");
        t.setDaemon(true);
        return t;
    });
    /**
     * Counted down at the end of onStart, so start() can return only after the timed packets are
     * scheduled.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Pre-incremented at each use, so the first id handed out is 101.
     */
    private int seq = 100;
    /**
     * The last message time handed out; addMsg keeps message times strictly increasing from it.
     */
    private long lastMs;

    public ChatServer(String host, int port, Path dataFile) throws java.io.IOException {
        super(new InetSocketAddress(host, port));
        setReuseAddr(true);
        // Users are loaded before messages because addMsg looks up the sender in byUid.
        room = JSON.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        for (Object o : room.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.uid = j.getString("uid");
            u.nickname = j.getString("nickname");
            u.avatar = j.getString("avatar");
            byToken.put(j.getString("token"), u);
            byUid.put(u.uid, u);
        }
        long now = System.currentTimeMillis();
        for (Object o : room.getJSONArray("messages")) {
            JSONObject j = (JSONObject) o;
            // ago is in seconds before start: ago 90 gives a time 90 000 ms before now. Seed
            // messages should be listed oldest first, because addMsg moves a time that is not
            // later than the previous one to 1 ms after it.
            long ms = now - j.getLongValue("ago") * 1000;
            Object inner;
            if (j.getIntValue("type") == 5) {
                Packet p = newPacket(j.getLongValue("amount"), j.getIntValue("number"), j.getString("remarks"), ms);
                // validFor, in seconds, replaces the default lifetime from rules.packetValidFor.
                if (j.containsKey("validFor")) p.endMs = ms + j.getLongValue("validFor") * 1000;
                // The packet's JSON becomes the inner content as text, so the stored content holds
                // JSON text inside JSON.
                inner = rpBean(p).toJSONString();
            } else if (j.getIntValue("type") == 6) {
                boxes.put(j.getInteger("box"), ms + j.getLongValue("validFor") * 1000);
                inner = new JSONObject().fluentPut("id", j.getInteger("box")).toJSONString();
            } else {
                inner = j.getString("text");
            }
            // The type stays the string from the file. Seed messages of type "1" are scanned for
            // mentions too.
            addMsg(byUid.get(j.getString("uid")), j.getString("type"), content(inner, 0), ms);
        }
    }

    /** Starts on host:port (0 picks a free port) and returns once it listens. */
    public static ChatServer start(String host, int port, Path dataFile) throws Exception {
        ChatServer s = new ChatServer(host, port, dataFile);
        s.start();
        // Waits at most 10 s for the latch; the result of the wait is not checked.
        s.started.await(10, TimeUnit.SECONDS);
        return s;
    }

    @Override
    public void stop() throws InterruptedException {
        // The timer is stopped first, so no timed packet is announced while the sockets close.
        timer.shutdownNow();
        super.stop();
    }

    public static void main(String[] args) throws Exception {
        // Arguments are the port (default 8090) and the data file path.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data/chat-room.json");
        ChatServer s = start("0.0.0.0", port, data);
        System.out.println("ChatServer: ws://127.0.0.1:" + s.getPort() + "/chat (tokens in " + data + ")");
        // Blocks the main thread for good; the server runs on its own threads.
        Thread.currentThread().join();
    }

    // ---- connection: the token in the URL WsManager builds names the user ----

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder b = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        // The token comes from the query parameter Client-Token of the request path, taken as is
        // without URL-decoding.
        String token = query(request.getResourceDescriptor()).get("Client-Token");
        User u = token == null ? null : byToken.get(token);
        // the library answers a RuntimeException here with HTTP 500, which the client takes as refused
        if (u == null) throw new IllegalStateException("Client-Token invalid");
        Session s = new Session();
        s.user = u;
        s.joinedMs = System.currentTimeMillis();
        // onMessage reads the user from this attachment, and online uses it for the join time.
        conn.setAttachment(s);
        return b;
    }

    /**
     * Splits the text after the first '?' on '&'. Pairs without '=' or with an empty key are
     * dropped, and a later duplicate key wins: "/chat?Client-Token=abc&x" gives
     * {Client-Token=abc}.
     */
    static Map<String, String> query(String resource) {
        Map<String, String> m = new HashMap<>();
        int q = resource.indexOf('?');
        if (q < 0) return m;
        for (String kv : resource.substring(q + 1).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(kv.substring(0, e), kv.substring(e + 1));
        }
        return m;
    }

    @Override
    public void onStart() {
        // Each entry's announceIn and every are in seconds. Without a positive every, the packet
        // is announced once.
        JSONArray timed = room.getJSONArray("timed");
        for (int i = 0; timed != null && i < timed.size(); i++) {
            JSONObject t = timed.getJSONObject(i);
            Runnable r = () -> announceTimed(t.getLongValue("amount"), t.getIntValue("number"), t.getString("remarks"), t.getLongValue("forecastDuration"));
            if (t.getLongValue("every") > 0) {
                timer.scheduleAtFixedRate(r, t.getLongValue("announceIn"), t.getLongValue("every"), TimeUnit.SECONDS);
            } else {
                timer.schedule(r, t.getLongValue("announceIn"), TimeUnit.SECONDS);
            }
        }
        started.countDown();
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
    @Override public void onError(WebSocket conn, Exception ex) { System.err.println("ChatServer: " + ex); }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject req = JSON.parseObject(text);
        // Missing params are treated as an empty object, so handlers can call p.getString freely.
        JSONObject params = req.getJSONObject("params") == null ? new JSONObject() : req.getJSONObject("params");
        JSONObject reply;
        // Holds the same lock as announceTimed, so requests from socket threads and the timer's
        // packets never change the room at the same time.
        synchronized (this) {
            reply = handle(conn, ((Session) conn.getAttachment()).user, req.getString("action"), params);
        }
        // The reqId is echoed so the client can match the reply to its request.
        conn.send(new JSONObject().fluentPut("reqId", req.getString("reqId")).fluentPut("data", reply).toJSONString());
    }

    static JSONObject ok(Object data) { return new JSONObject().fluentPut("code", 0).fluentPut("msg", "").fluentPut("data", data); }
    /**
     * data is an empty object rather than null, so a client can parse it the same way on failure.
     */
    static JSONObject err(int code, String msg) { return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("data", new JSONObject()); }

    JSONObject handle(WebSocket conn, User me, String action, JSONObject p) {
        // A missing action becomes "null" through String.valueOf and falls to the 404 default.
        switch (String.valueOf(action)) {
            case "message.message.getList": return ok(new JSONObject().fluentPut("list", history(me, p.getString("prevTime"))));
            case "message.message.send": return send(conn, me, p);
            case "message.message.onlineData": return ok(online(null));
            case "message.message.onlineUsers": return ok(online(p.getString("prevTime")));
            case "message.message.getUserUnreadList": return ok(unreadAts(me));
            // status is 1 when this user has any unread mention, otherwise 0.
            case "message.message.getUserHasUnread": return ok(new JSONObject().fluentPut("status", unreadAts(me).isEmpty() ? 0 : 1));
            case "message.message.userRead": {
                int n = 0;
                for (At a : ats) {
                    // Only this user's unread mentions are marked. ids are compared by Integer
                    // equality, so they match when sent as JSON numbers. count is the number newly
                    // marked.
                    if (a.uid.equals(me.uid) && !a.read && p.getJSONArray("ids") != null && p.getJSONArray("ids").contains(a.id)) {
                        a.read = true;
                        n++;
                    }
                }
                return ok(new JSONObject().fluentPut("count", n));
            }
            case "message.message.checkBox": {
                Integer id = p.getInteger("boxId");
                Long until = boxes.get(id);
                // Valid only strictly before the stored time; an unknown or missing boxId gives
                // false.
                boolean valid = until != null && System.currentTimeMillis() < until;
                // valid and id sit both at the top and under data: the client parses this payload into CheckBoxBase
                return ok(new JSONObject().fluentPut("valid", valid).fluentPut("id", id)).fluentPut("valid", valid).fluentPut("id", id);
            }
            case "message.redPacket.info": return redPacket(me, p.getString("id"), false);
            case "message.redPacket.receive": return redPacket(me, p.getString("id"), true);
            // The send config from the data file is returned as it is; applyRecharge checks
            // against the same object.
            case "message.redPacket.getUserSendRedPacketConfig": return ok(room.getJSONObject("send"));
            case "message.redPacket.sysNoticeList": {
                JSONArray list = new JSONArray();
                long now = System.currentTimeMillis();
                for (Packet k : packets.values()) {
                    // Lists only timed packets whose grab window is still open and that have
                    // shares left.
                    if (k.timed && now < k.endMs && k.leftCount > 0) list.add(notice(k));
                }
                // now is in whole seconds, the same unit as startTime in each notice.
                return ok(new JSONObject().fluentPut("list", list).fluentPut("now", String.valueOf(now / 1000)));
            }
            case "wechat.wechat.applyRecharge": return applyRecharge(me, p);
            case "wechat.wechat.isAuthWechat": {
                Grab g = logs.get(p.getString("red_packet_log_id"));
                // The grab log must exist and belong to the caller.
                if (g == null || !g.uid.equals(me.uid)) return err(1, "红包记录不存在");
                return ok(new JSONObject().fluentPut("auth", 0));   // no WeChat sign-in service here
            }
            case "wechat.wechat.sendMoney": return err(1, "微信未授权，无法提现");
            default: return err(404, "unknown action " + action);
        }
    }

    // ---- messages ----

    static String sec(long ms) { return BigDecimal.valueOf(ms, 3).toPlainString(); }
    /**
     * An ordered JSONObject, so content comes before duration in the text.
     */
    static String content(Object inner, long duration) { return new JSONObject(true).fluentPut("content", inner).fluentPut("duration", duration).toJSONString(); }

    Msg addMsg(User from, String type, String content, long ms) {
        Msg m = new Msg();
        m.id = String.valueOf(++seq);
        m.uid = from.uid;
        m.type = type;
        m.content = content;
        // Equal or earlier times are bumped: two messages at 5000 ms get 5000 and 5001. Paging by
        // time therefore never skips a message that shares another's time.
        m.ms = lastMs = Math.max(ms, lastMs + 1);   // strictly increasing, so paging by time loses none
        msgs.add(m);
        msgs.sort(Comparator.comparingLong(x -> x.ms));
        // Only text messages (type "1") raise mentions.
        if (type.equals("1")) {
            String text = JSON.parseObject(content).getString("content");
            for (User u : byUid.values()) {
                // A plain substring test: "@Li" inside "@Lily" mentions both Li and Lily. The
                // sender is never mentioned, and each mentioned user gets a mention with its own
                // id.
                if (!u.uid.equals(from.uid) && text.contains("@" + u.nickname)) {
                    At a = new At();
                    a.id = ++seq;
                    a.uid = u.uid;
                    a.msg = m;
                    ats.add(a);
                    m.atIds.put(u.uid, a.id);
                }
            }
        }
        return m;
    }

    JSONArray history(User me, String prevTime) {
        JSONArray list = new JSONArray();
        // Walks from the newest message back and stops at PAGE entries, so the list is newest
        // first.
        for (int i = msgs.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            Msg m = msgs.get(i);
            // prevTime is decimal seconds. "12.345" skips the message at 12 345 ms and every later
            // one. A null or empty prevTime gives the newest page.
            if (prevTime != null && !prevTime.isEmpty() && BigDecimal.valueOf(m.ms, 3).compareTo(new BigDecimal(prevTime)) >= 0) continue;
            User u = byUid.get(m.uid);
            // self is "1" for the caller's own messages. isAt is the caller's mention id in that
            // message, or 0.
            list.add(new JSONObject(true).fluentPut("id", m.id).fluentPut("uid", m.uid).fluentPut("self", m.uid.equals(me.uid) ? "1" : "0")
                    .fluentPut("nickname", u.nickname).fluentPut("avatar", u.avatar).fluentPut("type", m.type)
                    .fluentPut("content", m.content).fluentPut("sendAt", sec(m.ms)).fluentPut("isAt", m.atIds.getOrDefault(me.uid, 0)));
        }
        return list;
    }

    JSONObject send(WebSocket conn, User me, JSONObject p) {
        int type = p.getIntValue("type");
        // Only types 1 to 4 can be sent; red packets and boxes enter only from the data file.
        if (type < 1 || type > 4) return err(1, "不支持的消息类型");
        JSONObject c;
        try {
            c = JSON.parseObject(p.getString("content"));
        } catch (Exception e) {
            c = null;
        }
        // content must be JSON text with a content field that is not blank; unparseable text is
        // rejected the same way.
        if (c == null || c.getString("content") == null || c.getString("content").trim().isEmpty()) return err(1, "消息内容为空");
        // A missing duration becomes 0.
        Msg m = addMsg(me, String.valueOf(type), content(c.getString("content"), c.getLongValue("duration")), System.currentTimeMillis());
        for (WebSocket other : getConnections()) {
            // Skips only the sending connection, so the sender's other open connections still get
            // the push.
            if (other == conn || other.getAttachment() == null || !other.isOpen()) continue;
            User to = ((Session) other.getAttachment()).user;
            // The push names its fields send_at and is_at, where history uses sendAt and isAt.
            // is_at is the receiver's mention id, or 0.
            JSONObject d = new JSONObject(true).fluentPut("id", m.id).fluentPut("uid", me.uid).fluentPut("nickname", me.nickname)
                    .fluentPut("avatar", me.avatar).fluentPut("type", m.type).fluentPut("content", m.content)
                    .fluentPut("send_at", sec(m.ms)).fluentPut("is_at", m.atIds.getOrDefault(to.uid, 0));
            other.send(new JSONObject().fluentPut("m", 1).fluentPut("d", d).toJSONString());
        }
        return ok(new JSONObject().fluentPut("id", m.id).fluentPut("sendAt", sec(m.ms)));
    }

    JSONObject online(String prevTime) {
        Map<String, Session> first = new LinkedHashMap<>();
        for (WebSocket c : getConnections()) {
            Session s = c.getAttachment();
            // Keeps one session per user, the earliest joined among that user's open connections.
            if (s != null && c.isOpen() && (!first.containsKey(s.user.uid) || first.get(s.user.uid).joinedMs > s.joinedMs)) first.put(s.user.uid, s);
        }
        List<Session> all = new ArrayList<>(first.values());
        all.sort((a, b) -> Long.compare(b.joinedMs, a.joinedMs));   // newest first; prevTime pages older ones
        JSONArray list = new JSONArray();
        for (Session s : all) {
            if (list.size() == PAGE) break;
            // Pages like history: only users who joined before prevTime seconds. onlineData passes
            // null and gets the newest page.
            if (prevTime != null && BigDecimal.valueOf(s.joinedMs, 3).compareTo(new BigDecimal(prevTime)) >= 0) continue;
            list.add(new JSONObject(true).fluentPut("id", s.user.uid).fluentPut("nickname", s.user.nickname)
                    .fluentPut("avatar", s.user.avatar).fluentPut("joinTime", sec(s.joinedMs)));
        }
        // count is every online user, not only those on this page.
        return new JSONObject().fluentPut("count", all.size()).fluentPut("list", list);
    }

    JSONArray unreadAts(User me) {
        JSONArray list = new JSONArray();
        // Newest mention first. isRead is always 0 here because read mentions are skipped.
        for (int i = ats.size() - 1; i >= 0; i--) {
            At a = ats.get(i);
            if (!a.uid.equals(me.uid) || a.read) continue;
            User from = byUid.get(a.msg.uid);
            list.add(new JSONObject(true).fluentPut("id", a.id).fluentPut("fromNickname", from.nickname).fluentPut("fromAvatar", from.avatar)
                    .fluentPut("content", a.msg.content).fluentPut("type", a.msg.type).fluentPut("isRead", 0));
        }
        return list;
    }

    // ---- red packets ----

    Packet newPacket(long amount, int number, String remarks, long ms) {
        Packet p = new Packet();
        p.id = String.valueOf(++seq);
        p.amount = p.left = amount;
        p.number = p.leftCount = number;
        p.remarks = remarks;
        p.createdMs = ms;
        // Default lifetime from rules.packetValidFor seconds; a validFor in the data file or a
        // timed announcement overrides it.
        p.endMs = ms + room.getJSONObject("rules").getLongValue("packetValidFor") * 1000;
        packets.put(p.id, p);
        return p;
    }

    JSONObject rpBean(Packet p) {
        // Numbers are sent as strings; forecastDuration is "0" for packets that are not timed.
        return new JSONObject(true).fluentPut("id", p.id).fluentPut("amount", String.valueOf(p.amount)).fluentPut("remarks", p.remarks)
                .fluentPut("forecastDuration", String.valueOf(p.forecast)).fluentPut("number", String.valueOf(p.number));
    }

    JSONObject notice(Packet p) {
        JSONObject admin = room.getJSONObject("admin");
        // The room admin from the data file is named as the sender; startTime is whole seconds,
        // send_at is decimal seconds.
        return new JSONObject(true).fluentPut("id", p.id).fluentPut("nickname", admin.getString("nickname")).fluentPut("avatar", admin.getString("avatar"))
                .fluentPut("type", "5").fluentPut("content", content(rpBean(p).toJSONString(), 0)).fluentPut("send_at", sec(p.createdMs))
                .fluentPut("startTime", String.valueOf(p.startMs / 1000)).fluentPut("amount", String.valueOf(p.amount))
                .fluentPut("forecastDuration", String.valueOf(p.forecast)).fluentPut("remarks", p.remarks);
    }

    /** A system red packet that opens forecastDuration seconds from now, pushed (m:2) to everyone. */
    public synchronized String announceTimed(long amount, int number, String remarks, long forecastDuration) {
        Packet p = newPacket(amount, number, remarks, System.currentTimeMillis());
        p.timed = true;
        p.forecast = forecastDuration;
        // With forecast 60 and rules.timedGrabWindow 300, the packet opens 60 s after its creation
        // and closes 360 s after it.
        p.startMs = p.createdMs + forecastDuration * 1000;
        p.endMs = p.startMs + room.getJSONObject("rules").getLongValue("timedGrabWindow") * 1000;
        // The server's time in seconds goes along, so clients can count down to startTime on the
        // server's clock.
        JSONObject d = notice(p).fluentPut("now", String.valueOf(System.currentTimeMillis() / 1000));
        broadcast(new JSONObject().fluentPut("m", 2).fluentPut("d", d).toJSONString());
        return p.id;
    }

    /**
     * Status as the client's screens read it: 0 can be opened (timed: also before its start),
     * 1 none left for this user (all taken, timed window over or expired: "too slow"), 5 the user's
     * daily grab limit is reached; for a packet this user has grabbed, the state of that share as
     * the detail screen reads it: 2 not withdrawn, 3 withdrawn, 4 being paid (withdrawal is refused
     * here, so always 2). A user grabs a packet once.
     */
    JSONObject redPacket(User me, String id, boolean receive) {
        Packet p = packets.get(id);
        if (p == null) return err(1, "红包不存在");
        Grab g = p.grabs.get(me.uid);
        long now = System.currentTimeMillis();
        String status;
        // The order of these checks matters. A user who has grabbed sees 2 even after the packet
        // runs out or expires. A timed packet shows 0 before its start ahead of any other check.
        // The daily limit is checked only while shares are left.
        if (g != null) status = "2";
        else if (p.timed && now < p.startMs) status = "0";
        else if (p.leftCount == 0 || now >= p.endMs) status = "1";
        else if (grabsToday(me) >= room.getJSONObject("rules").getIntValue("dailyGrabLimit")) status = "5";
        else status = "0";
        // Only receive fails on the daily limit; info reports status 5.
        if (status.equals("5") && receive) return err(2, "单日红包领取已达上限");
        // A receive on a timed packet before its start grabs nothing and returns status 0 with an
        // empty id.
        if (receive && status.equals("0") && (!p.timed || now >= p.startMs)) {
            g = new Grab();
            g.logId = String.valueOf(++seq);
            g.uid = me.uid;
            g.ms = now;
            g.amount = share(p);
            p.left -= g.amount;
            p.leftCount--;
            p.grabs.put(me.uid, g);
            logs.put(g.logId, g);
            status = "2";
        }
        // id is the grab log id, which isAuthWechat takes as red_packet_log_id. Without a grab, it
        // is "" with amount "0".
        return ok(new JSONObject(true).fluentPut("id", g == null ? "" : g.logId).fluentPut("status", status)
                .fluentPut("amount", String.valueOf(g == null ? 0 : g.amount)));
    }

    /** A random share of what is left, at least 1 cent each, at most twice the mean; the last takes the rest. */
    long share(Packet p) {
        if (p.leftCount == 1) return p.left;
        // The cap leaves at least 1 cent for each later share. With left 100 and leftCount 4, max
        // = min(97, 49) = 49, and the share is 1 to 49.
        long max = Math.min(p.left - (p.leftCount - 1), Math.max(1, 2 * p.left / p.leftCount - 1));
        // nextDouble is below 1, so the result runs from 1 to max inclusive.
        return 1 + (long) (random.nextDouble() * max);
    }

    int grabsToday(User me) {
        // Local midnight in the system time zone; grabs in every packet count.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int n = 0;
        for (Grab g : logs.values()) if (g.uid.equals(me.uid) && g.ms >= midnight) n++;
        return n;
    }

    /** The order is recorded and stays unpaid: its page names it and offers no way to pay. */
    JSONObject applyRecharge(User me, JSONObject p) {
        JSONObject send = room.getJSONObject("send");
        // amount is in cents, shown through BigDecimal with scale 2: 990 reads "9.90".
        int amount = p.getIntValue("amount"), number = p.getIntValue("number");
        String method = p.getString("pay_method");
        // The count must lie within sendCount min and max, both inclusive.
        if (number < send.getJSONObject("sendCount").getIntValue("min") || number > send.getJSONObject("sendCount").getIntValue("max")) return err(1, "红包个数不符合要求");
        // amount >= number lets each share get at least 1 cent.
        if (amount < send.getIntValue("sendMinAmount") || amount < number) return err(1, "红包金额不足");
        if (!send.getJSONArray("paymentMethod").contains(method)) return err(1, "不支持的支付方式");
        String orderId = String.valueOf(++seq);
        orders.put(orderId, new JSONObject().fluentPut("uid", me.uid).fluentPut("params", p).fluentPut("paid", false));
        String page = "<head><meta charset=\"utf-8\"></head><body><h3>红包订单 " + orderId + "</h3><p>金额 ¥"
                + BigDecimal.valueOf(amount, 2).toPlainString() + "，共 " + number + " 个，支付方式 " + method
                + "</p><p>等待支付：此处没有支付服务，订单不会完成。</p></body>";
        // payUrl carries the HTML page itself, not a link to it.
        return ok(new JSONObject(true).fluentPut("isNativePayment", "1").fluentPut("payUrl", page));
    }
}
