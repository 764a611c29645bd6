/*
 * Stand-in for the shop API (https://api.shop.example), which cannot be reached here. Answers
 * GET /api/product/detail/{id} from the goods in stubs/data/shop_products.json, in the reply shape
 * the plug-ins parse: {"status":200,"msg":"ok","data":{storeInfo, productAttr, productValue,
 * nowMoney}}; an unknown id gets HTTP 404 with {"status":404,"msg":...}.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=stubs.server.ShopServer -Dexec.args="8081"
 * and point the plug-ins at it with -Dapi.shop.example=http://127.0.0.1:8081
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The goods detail endpoint of the shop API, on 127.0.0.1. */
public class ShopServer {

    private static final String PREFIX = "/api/product/detail/";

    private final HttpServer server;
    private final JSONObject products;

    /** Port 0 takes a free port (see {@link #port()}). */
    public ShopServer(int port) throws IOException {
        products = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/shop_products.json")), StandardCharsets.UTF_8),
                Feature.OrderedField);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply = new JSONObject(true);
        int code;
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX)) {
            code = 404;
            reply.put("status", code);
            reply.put("msg", "接口不存在");
        } else if (products.containsKey(path.substring(PREFIX.length()))) {
            code = 200;
            reply.put("status", code);
            reply.put("msg", "ok");
            reply.put("data", products.get(path.substring(PREFIX.length())));
        } else {
            code = 404;
            reply.put("status", code);
            reply.put("msg", "商品不存在或已下架");
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("shop API stand-in on http://127.0.0.1:" + shop.port());
    }
}
