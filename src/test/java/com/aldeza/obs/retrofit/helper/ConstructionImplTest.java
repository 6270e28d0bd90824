/*
 * Checks under Robolectric that a proxy built with ConstructionImpl.Build, after
 * KxDomainHelper.initBuild, turns annotated methods into the right HTTP requests and callbacks.
 * setUp starts an HttpServer on a free local port that records each request in mRequests and
 * answers with mStatus and mResponse, then points the "course" and "order" domains at it. Each
 * test sets the answer, runs one call through run, which pumps the main looper until onComplete,
 * and checks the recorded request or the Result fields.
 */
package com.aldeza.obs.retrofit.helper;

import android.app.Application;
import android.os.Looper;

import com.aldeza.file.helper.D;
import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.anno.Get;
import com.aldeza.obs.retrofit.anno.JsonBody;
import com.aldeza.obs.retrofit.anno.Param;
import com.aldeza.obs.retrofit.anno.Post;
import com.aldeza.obs.retrofit.anno.Url;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.help.KxDomainHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API proxy as the app builds it (KxDomainHelper.initBuild), against a local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConstructionImplTest {

    /**
     * Field names match the JSON keys the tests send and expect; also used as a JSON request body.
     */
    public static class Course {
        int code;
        String name;
    }

    public interface TestApi {
        /**
         * {course} is replaced by the "course" domain set in setUp; the braces of the cmds value
         * come back unchanged once the recorded URI is decoded.
         */
        @Get("{course}/pub/api/loadCourse?cmds={\"text\":{\"count\":{}}}")
        HttpDataGet<Course> loadCourse(@Param("cid") String cid);

        @Post("{order}/usr/api/cancelOrder")
        HttpDataGet<String> cancelOrder(@Param("ono") String ono, @Param("token") String token);

        @Post
        HttpDataGet<String> sendReply(@Url String url, @Param("token") String token, @JsonBody Object body);
    }

    /**
     * One request as the server saw it; uri is URL-decoded so tests can compare plain text.
     */
    static class Recorded {
        String method;
        String uri;
        String contentType;
        String body;
    }

    /**
     * Records which callbacks ran and with what; completed is the flag run waits for.
     */
    static class Result<T> extends ObserverAdapter<T> {
        boolean begun;
        boolean completed;
        T data;
        Integer errorCode;
        String errorMsg;

        @Override
        public void onBegin() {
            begun = true;
        }

        @Override
        public void onNext(T t) {
            data = t;
        }

        @Override
        public void onError(int code, String msg) {
            errorCode = code;
            errorMsg = msg;
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }

    private HttpServer mServer;
    private final List<Recorded> mRequests = new ArrayList<>();
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile int mStatus = 200;
    private volatile String mResponse = "{}";
    private String mBase;
    private TestApi mApi;

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Recorded r = new Recorded();
                r.method = exchange.getRequestMethod();
                r.uri = URLDecoder.decode(exchange.getRequestURI().toString(), "UTF-8");
                r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                r.body = read(exchange.getRequestBody());
                // The handler thread adds while run reads on the test thread, so both lock the
                // list.
                synchronized (mRequests) {
                    mRequests.add(r);
                }
                byte[] bytes = mResponse.getBytes(StandardCharsets.UTF_8);
                // The exact body length is sent, so the client reads a fixed-length answer.
                exchange.sendResponseHeaders(mStatus, bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();

        D.init(RuntimeEnvironment.getApplication());
        // Both domains lead to the same server but under different prefixes, which lets tests tell
        // from the recorded URI which key was used.
        KxDomainHelper.getHostDomainData().put("course", mBase + "/course");
        KxDomainHelper.getHostDomainData().put("order", mBase + "/order");
        ConstructionImpl.Build build = new ConstructionImpl.Build();
        // initBuild is applied to the builder before build(), so the proxy is configured as in the
        // app; the tests expect source=ANDROID on calls.
        KxDomainHelper.initBuild(build);
        mApi = build.build().create(TestApi.class);
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges, freeing the port for the next test.
        mServer.stop(0);
    }

    @Test
    public void getFillsPathKeyAndPutsParamsInQuery() {
        mResponse = "{\"code\":0,\"name\":\"语文\"}";
        Recorded r = run(mApi.loadCourse("c1"), new Result<Course>());

        assertEquals("GET", r.method);
        // The literal cmds query comes first, then '&' and the added parameters, whose order the
        // test leaves open.
        assertTrue(r.uri, r.uri.startsWith("/course/pub/api/loadCourse?cmds={\"text\":{\"count\":{}}}&"));
        assertTrue(r.uri, r.uri.contains("&cid=c1"));
        assertTrue(r.uri, r.uri.contains("&source=ANDROID"));
    }

    @Test
    public void postPutsParamsAndDefaultsInForm() {
        Recorded r = run(mApi.cancelOrder("o9", "t1"), new Result<String>());

        assertEquals("POST", r.method);
        assertEquals("/order/usr/api/cancelOrder", r.uri);
        assertTrue(r.contentType, r.contentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(r.body, r.body.contains("ono=o9"));
        assertTrue(r.body, r.body.contains("token=t1"));
        assertTrue(r.body, r.body.contains("source=ANDROID"));
    }

    @Test
    public void jsonBodyIsSentAsJsonToTheUrlParameterWithParamsInQuery() {
        Course body = new Course();
        body.name = "回复";
        Recorded r = run(mApi.sendReply(mBase + "/bbs/usr/api/reply", "t1", body), new Result<String>());

        assertEquals("POST", r.method);
        // With the body taken by the JSON object, the @Param values go into the query string.
        assertTrue(r.uri, r.uri.startsWith("/bbs/usr/api/reply?"));
        assertTrue(r.uri, r.uri.contains("token=t1"));
        assertTrue(r.contentType, r.contentType.startsWith("application/json"));
        // The whole Course is serialized: code is sent as 0 though the test never set it.
        assertEquals("{\"code\":0,\"name\":\"回复\"}", r.body);
    }

    @Test
    public void bodyIsParsedIntoTheReturnType() {
        mResponse = "{\"code\":0,\"name\":\"语文\"}";
        Result<Course> result = new Result<>();
        run(mApi.loadCourse("c1"), result);

        assertEquals("语文", result.data.name);
        assertEquals(null, result.errorCode);
        assertTrue(result.begun);
        assertTrue(result.completed);
    }

    @Test
    public void stringReturnTypeGetsTheRawBody() {
        mResponse = "{\"code\":301,\"msg\":\"未登录\"}";
        Result<String> result = new Result<>();
        run(mApi.cancelOrder("o9", "t1"), result);

        // Although code 301 is non-zero, a String return type receives the raw body text in
        // onNext.
        assertEquals(mResponse, result.data);
    }

    @Test
    public void nonZeroCodeGoesToOnErrorWithTheServerMessage() {
        mResponse = "{\"code\":10,\"msg\":\"密码错误\"}";
        Result<Course> result = new Result<>();
        run(mApi.loadCourse("c1"), result);

        // For a typed result a non-zero code goes to onError with the server's code and msg, and
        // onNext is not called.
        assertEquals(Integer.valueOf(10), result.errorCode);
        assertEquals("密码错误", result.errorMsg);
        assertEquals(null, result.data);
    }

    @Test
    public void httpErrorGoesToOnErrorThenOnComplete() {
        mStatus = 500;
        mResponse = "oops";
        Result<Course> result = new Result<>();
        run(mApi.loadCourse("c1"), result);

        // The HTTP status becomes the error code, and onComplete still follows the error.
        assertEquals(Integer.valueOf(500), result.errorCode);
        assertEquals(null, result.data);
        assertTrue(result.completed);
    }

    @Test
    public void cancelledCallIsNotDelivered() {
        Result<Course> result = new Result<>();
        HttpDataGet<Course> dataGet = mApi.loadCourse("c1");
        dataGet.register(result);
        dataGet.execute();
        // cancel comes before the main looper is pumped; idleFor then pumps for 500 ms so any late
        // delivery would show in the asserts.
        dataGet.cancel();
        idleFor(500);

        assertTrue(result.begun);
        // onBegin is still expected, but onComplete must not arrive after a cancel.
        assertFalse(result.completed);
    }

    /**
     * Executes, waits for the callbacks on the main looper (at most five minutes, far more than a
     * slow, busy machine needs) and returns the request the server saw.
     */
    private <T> Recorded run(HttpDataGet<T> dataGet, Result<T> result) {
        dataGet.register(result);
        dataGet.execute();
        long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
        while (!result.completed && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, where the callbacks arrive; the sleep
            // gives the other threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Fails the test when the time ran out without onComplete.
        assertTrue("no callback", result.completed);
        synchronized (mRequests) {
            // The latest request, or null when the server saw none.
            return mRequests.isEmpty() ? null : mRequests.get(mRequests.size() - 1);
        }
    }

    private void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the interruption is not lost.
            Thread.currentThread().interrupt();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Reads to the end of the stream before decoding, so a body split over several reads is
        // joined whole as UTF-8.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
