package com.dy.sdk.utils;

import android.app.Application;

import com.dy.sdk.bean.ActionRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.cny.awf.net.http.H;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * UploadLearnData posts the actions CollectActionTool recorded, with the token, and the records
 * are dropped only when the server answers code 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadLearnDataTest {

    private HttpServer server;
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<String[]>(4);
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        H.CTX = RuntimeEnvironment.getApplication();
        CollectActionTool.init(RuntimeEnvironment.getApplication());
        CollectActionTool.clear();
        UploadLearnData.mFailTimes = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/learn", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    requests.offer(new String[]{exchange.getRequestURI().getRawQuery(), body.toString("UTF-8")});
                    byte[] out = answer.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, out.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(out);
                    os.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/learn";
    }

    private void record() {
        CollectActionTool.add(new ActionRecord("course", "rcp.host", "u1", 5000));
        CollectActionTool.add(new ActionRecord("course", "rcp.host", "u1", "video", "v9", 3000));
    }

    @Test
    public void recordedActionsAreUploadedAndClearedOnCodeZero() throws Exception {
        answer = "{\"code\":0}";
        record();

        UploadLearnData.uploadLearnData(url(), "tk1");

        String[] request = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing was posted", request);
        assertTrue(request[0], request[0].contains("token=tk1"));
        JSONArray beans = new JSONArray(request[1]);
        long used = 0;
        boolean hasAction = false;
        for (int i = 0; i < beans.length(); i++) {
            JSONObject bean = beans.getJSONObject(i);
            assertEquals("course", bean.getString("key"));
            assertEquals("rcp.host", bean.getString("host"));
            assertEquals("u1", bean.getString("uid"));
            used += bean.optLong("used");
            JSONObject user = bean.optJSONObject("user");
            if (user != null) {
                JSONObject video = user.getJSONArray("video").getJSONObject(0);
                assertEquals("v9", video.getString("val"));
                assertEquals(3000, video.getLong("used"));
                hasAction = true;
            }
        }
        assertEquals(5000, used);
        assertTrue(hasAction);
        waitUntilCleared();
        assertEquals(0, UploadLearnData.mFailTimes);
    }

    @Test
    public void recordsAreKeptWhenTheServerRefuses() throws Exception {
        answer = "{\"code\":1}";
        record();

        UploadLearnData.uploadLearnData(url(), "tk1");

        assertNotNull(requests.poll(10, TimeUnit.SECONDS));
        long end = System.currentTimeMillis() + 10000;
        while (UploadLearnData.mFailTimes == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, UploadLearnData.mFailTimes);
        assertNotNull(CollectActionTool.getJsonNow());
    }

    @Test
    public void nothingIsSentWithoutToken() throws Exception {
        answer = "{\"code\":0}";
        record();

        UploadLearnData.uploadLearnData(url(), "");

        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
        assertNotNull(CollectActionTool.getJsonNow());
    }

    private void waitUntilCleared() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (CollectActionTool.getJsonNow() != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(CollectActionTool.getJsonNow());
    }
}
