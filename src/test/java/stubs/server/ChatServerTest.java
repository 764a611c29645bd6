package stubs.server;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the chat stand-in over loopback as WsManager does (nv-websocket-client, same URL and frames). */
public class ChatServerTest {
    ChatServer server;
    final List<Client> clients = new ArrayList<>();

    class Client extends WebSocketAdapter {
        final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>(), pushes = new LinkedBlockingQueue<>();
        final WebSocket ws;

        Client(String token) throws Exception {
            ws = new WebSocketFactory().createSocket("ws://127.0.0.1:" + server.getPort() + "/chat?Client-Debug=0&Client-Token=" + token
                    + "&Client-LatLng=null&Client-Plat=android&Client-DeviceId=d&Client-Os=1", 5000).addListener(this).connect();
            clients.add(this);
        }

        @Override
        public void onTextMessage(WebSocket w, String text) {
            JSONObject o = JSON.parseObject(text);
            (o.containsKey("m") ? pushes : replies).add(o);
        }

        /** Sends a request and returns the reply's {code,msg,data}. */
        JSONObject call(String reqId, String action, Object... kv) throws Exception {
            Map<String, Object> req = new HashMap<>(), params = new HashMap<>();
            for (int i = 0; i < kv.length; i += 2) params.put((String) kv[i], kv[i + 1]);
            req.put("reqId", reqId);
            req.put("action", action);
            if (kv.length > 0) req.put("params", params);
            ws.sendText(JSON.toJSONString(req));
            JSONObject r = replies.poll(5, TimeUnit.SECONDS);
            assertEquals(reqId, r.getString("reqId"));
            return JSON.parseObject(r.getString("data"));
        }

        JSONObject push() throws Exception { return pushes.poll(5, TimeUnit.SECONDS); }
    }

    static String content(Object c) { return JSON.toJSONString(Map.of("content", c, "duration", 0)); }

    @Before
    public void start() throws Exception {
        server = ChatServer.start("127.0.0.1", 0, Paths.get("stubs/data/chat-room.json"));
    }

    @After
    public void stop() throws Exception {
        for (Client c : clients) c.ws.disconnect();
        server.stop();
    }

    @Test
    public void historyPagesAreOlderThanPrevTimeAndLoseNothing() throws Exception {
        Client a = new Client("token-1001");
        Set<String> sent = new HashSet<>();
        for (int i = 0; i < 25; i++) sent.add(a.call("send" + i, "message.message.send", "type", 1, "content", content("m" + i)).getJSONObject("data").getString("id"));
        Set<String> seen = new HashSet<>();
        String prev = "";
        for (JSONArray page; !(page = a.call("his", "message.message.getList", prev.isEmpty() ? new Object[0] : new Object[]{"prevTime", prev})
                .getJSONObject("data").getJSONArray("list")).isEmpty(); ) {
            assertTrue(page.size() <= ChatServer.PAGE);
            for (int i = 0; i < page.size(); i++) {
                JSONObject row = page.getJSONObject(i);
                if (!prev.isEmpty()) assertTrue(new java.math.BigDecimal(row.getString("sendAt")).compareTo(new java.math.BigDecimal(prev)) < 0);
                assertTrue(seen.add(row.getString("id")));
                assertEquals(row.getString("uid").equals("1001") ? "1" : "0", row.getString("self"));
                if (row.getString("content").contains("@海风")) assertTrue(row.getIntValue("isAt") > 0);
                prev = row.getString("sendAt");
            }
        }
        assertTrue(seen.containsAll(sent));
        assertEquals(25 + 7, seen.size());
    }

    @Test
    public void sendPushesToOthersWithIsAtForTheMentionedUser() throws Exception {
        Client a = new Client("token-1001"), b = new Client("token-1002"), c = new Client("token-1003");
        JSONObject r = a.call("send-7", "message.message.send", "type", 1, "content", content("@小禾 来拆盒子"));
        assertEquals(0, r.getIntValue("code"));
        JSONObject pb = b.push().getJSONObject("d"), pc = c.push().getJSONObject("d");
        assertEquals(r.getJSONObject("data").getString("id"), pb.getString("id"));
        assertEquals(r.getJSONObject("data").getString("sendAt"), pb.getString("send_at"));
        assertEquals("1001", pb.getString("uid"));
        int at = pb.getIntValue("is_at");
        assertTrue(at > 0);
        assertEquals(0, pc.getIntValue("is_at"));
        assertNull(a.pushes.poll(300, TimeUnit.MILLISECONDS));

        JSONArray unread = b.call("userHasUnreadList", "message.message.getUserUnreadList").getJSONArray("data");
        assertEquals(at, unread.getJSONObject(0).getIntValue("id"));
        assertEquals("海风", unread.getJSONObject(0).getString("fromNickname"));
        b.call("userRead", "message.message.userRead", "ids", new int[]{at});
        assertTrue(b.call("userHasUnreadList", "message.message.getUserUnreadList").getJSONArray("data").isEmpty());

        assertNotEquals(0, a.call("send-8", "message.message.send", "type", 5, "content", content("x")).getIntValue("code"));
        JSONObject online = a.call("onlineData", "message.message.onlineData").getJSONObject("data");
        assertEquals(3, online.getIntValue("count"));
        try {
            new Client("no-such-token");
            fail();
        } catch (OpeningHandshakeException e) {
            assertEquals(500, e.getStatusLine().getStatusCode());
        }
    }

    String packet(Client c, String remarks) throws Exception {
        JSONArray list = c.call("his", "message.message.getList").getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < list.size(); i++) {
            if (!list.getJSONObject(i).getString("type").equals("5")) continue;
            JSONObject rp = JSON.parseObject(JSON.parseObject(list.getJSONObject(i).getString("content")).getString("content"));
            if (rp.getString("remarks").equals(remarks)) return rp.getString("id");
        }
        throw new AssertionError(remarks);
    }

    @Test
    public void redPacketIsSharedOutOnceEachWithItsStatuses() throws Exception {
        Client[] u = {new Client("token-1001"), new Client("token-1002"), new Client("token-1003"), new Client("token-1004")};
        String id = packet(u[0], "恭喜发财，大吉大利");   // 1000 cents in 3
        assertEquals("0", u[0].call("reqRPStatus" + id, "message.redPacket.info", "id", id).getJSONObject("data").getString("status"));
        long sum = 0;
        Map<String, String> logs = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            JSONObject g = u[i].call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data");
            assertEquals("4", g.getString("status"));
            assertTrue(g.getLongValue("amount") >= 1);
            sum += g.getLongValue("amount");
            logs.put(g.getString("id"), g.getString("amount"));
            JSONObject again = u[i].call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data");
            assertEquals(g.getString("amount"), again.getString("amount"));
            assertEquals(g.getString("id"), again.getString("id"));
        }
        assertEquals(1000, sum);
        assertEquals(3, logs.size());
        assertEquals("2", u[3].call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data").getString("status"));
        String old = packet(u[3], "早到的红包");
        assertEquals("3", u[3].call("reqRPStatus" + old, "message.redPacket.info", "id", old).getJSONObject("data").getString("status"));

        String log = logs.keySet().iterator().next();
        JSONObject auth = u[0].call("isAuthWechat" + log, "wechat.wechat.isAuthWechat", "red_packet_log_id", log);
        assertTrue(auth.getIntValue("code") != 0 || auth.getJSONObject("data").getIntValue("auth") == 0);
        assertNotEquals(0, u[0].call("sendMoney" + log, "wechat.wechat.sendMoney", "red_packet_log_id", log).getIntValue("code"));
        JSONObject pay = u[0].call("applyRecharge", "wechat.wechat.applyRecharge", "amount", 500, "number", 2, "remark", "r", "pay_method", "weixin");
        assertTrue(pay.getJSONObject("data").getString("payUrl").contains("¥5.00"));
        assertNotEquals(0, u[0].call("applyRecharge", "wechat.wechat.applyRecharge", "amount", 500, "number", 0, "remark", "r", "pay_method", "weixin").getIntValue("code"));
    }

    @Test
    public void timedRedPacketIsPushedWithNowAndOpensAtItsStart() throws Exception {
        Client a = new Client("token-1001"), b = new Client("token-1002"), c = new Client("token-1003");
        String id = server.announceTimed(300, 2, "整点红包", 1);
        JSONObject d = a.push().getJSONObject("d");
        assertEquals(id, d.getString("id"));
        assertEquals(1, d.getLongValue("startTime") - d.getLongValue("now"), 1);
        assertEquals("0", a.call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data").getString("status"));
        JSONObject notices = a.call("sysNoticeList", "message.redPacket.sysNoticeList").getJSONObject("data");
        assertEquals(id, notices.getJSONArray("list").getJSONObject(0).getString("id"));
        assertNotNull(notices.getString("now"));
        Thread.sleep(1100);
        long sum = 0;
        for (Client x : new Client[]{a, b}) {
            JSONObject g = x.call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data");
            assertEquals("4", g.getString("status"));
            sum += g.getLongValue("amount");
        }
        assertEquals(300, sum);
        assertEquals("1", c.call("receiveRP" + id, "message.redPacket.receive", "id", id).getJSONObject("data").getString("status"));
    }
}
