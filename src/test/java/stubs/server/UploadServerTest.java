package stubs.server;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;

/** Presign, PUT and GET over loopback with OkHttp, as the chat screen uploads media. */
public class UploadServerTest {
    @Test
    public void putToThePresignedUrlThenGetTheAccessUrl() throws Exception {
        UploadServer server = new UploadServer("127.0.0.1", 0).start();
        OkHttpClient http = new OkHttpClient();
        try {
            String base = "http://127.0.0.1:" + server.getPort();
            Request presign = new Request.Builder().url(base + "/adminapi/tools/oss/getPresignedUrl.do")
                    .post(new FormBody.Builder().add("file_key", "voice 1.mp3").add("ContentType", "multipart/form-data").build()).build();
            JSONObject r;
            try (Response res = http.newCall(presign).execute()) {
                r = JSON.parseObject(res.body().string());
            }
            assertEquals(0, r.getIntValue("code"));
            String upload = r.getJSONObject("data").getString("uploadUrl"), access = r.getJSONObject("data").getString("accessUrl");
            assertTrue(access.startsWith(base + "/oss/"));
            byte[] file = {1, 2, 3, 4, 5};
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            try (Response res = http.newCall(new Request.Builder().url(upload.replaceAll("Signature=\\w+", "Signature=bad")).put(body).build()).execute()) {
                assertEquals(403, res.code());
            }
            try (Response res = http.newCall(new Request.Builder().url(upload).put(body).build()).execute()) {
                assertEquals(200, res.code());
            }
            try (Response res = http.newCall(new Request.Builder().url(access).build()).execute()) {
                assertArrayEquals(file, res.body().bytes());
            }
            try (Response res = http.newCall(new Request.Builder().url(upload).put(body).build()).execute()) {
                assertEquals(403, res.code());   // a presigned URL takes one upload
            }
        } finally {
            server.stop();
        }
    }
}
