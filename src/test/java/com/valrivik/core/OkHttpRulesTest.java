/*
 * Runs a local HttpServer on StandIns.IP and sends BaseRequest subclasses through OkHttpUtils.post
 * from a live TopViewBaseActivity. It checks the URL and JSON body the server receives, the type
 * the answer arrives as, which outcomes come back as failures, and that the wait dialog opens and
 * closes. The server's handler shares state with the tests: answer and code set the reply, seen
 * logs each request, and release holds back any path under /slow until a test or teardown counts
 * it down.
 */
package com.valrivik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valrivik.AppTestBase;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.domain.LoginData;
import com.valrivik.request.BaseRequest;
import com.valrivik.stubs.StandIns;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.WaitDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** OkHttpUtils with BaseRequest: what reaches the server, how answers and failures come back, and that a finished screen gets none. */
public class OkHttpRulesTest extends AppTestBase {

    private HttpServer server;
    /**
     * The server thread appends while the test thread reads, hence a thread-safe list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * One-shot: once counted down, every later /slow request also passes straight through.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set on the test thread and read on the server's handler thread; a test must set it before
     * sending, as the handler calls getBytes on it.
     */
    private volatile String answer;
    private volatile int code = 200;
    private ActivityController<TopViewBaseActivity> screen;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which Req reads back from server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(StandIns.IP), 0), 0);
        server.createContext("/", ex -> {
            // Each entry is the URI and body joined by a space, for example "/api/login?x=1
            // {"phone":"13800000001"}".
            seen.add(ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                if (ex.getRequestURI().getPath().startsWith("/slow")) release.await();
            } catch (InterruptedException ignored) {
            }
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        screen = Robolectric.buildActivity(TopViewBaseActivity.class).setup();
    }

    @After
    public void stop() {
        // Releases any handler still blocked on a /slow path before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    class Req extends BaseRequest {
        final String url;

        Req(String path) {
            // Built from the server's actual port, so a Req can only be made after serve() has
            // run.
            url = "http://" + StandIns.IP + ":" + server.getAddress().getPort() + path;
        }

        @Override
        public void setParams() {
            try {
                // JSONObject.put declares a checked JSONException, wrapped here so the override
                // keeps its signature.
                requestJson.put("phone", "13800000001");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void setUrl() {
            requestUrl = url;
        }
    }

    /**
     * Tests subclass it anonymously, as in new Got<String>() {}, so the type argument is kept in
     * the class at run time; the tests then check the answer arrives as that type.
     */
    abstract static class Got<T> extends OkHttpUtils.ResultCallback<T> {
        /**
         * Holds the converted answer or the Exception, and stays null until a callback runs, which
         * is what the polling waits on.
         */
        volatile Object got;

        @Override
        public void onSuccess(T response) {
            got = response;
        }

        @Override
        public void onFailure(Exception e) {
            got = e;
        }
    }

    private Object send(Got<?> cb, String path, WaitDialog wait) {
        OkHttpUtils.post(screen.get(), wait, cb, new Req(path));
        waitFor(() -> cb.got != null);
        return cb.got;
    }

    @Test
    public void bodyAndUrlReachTheServerAndTheAnswerComesAsTheCallbacksType() {
        answer = "{\"status\":\"0000\",\"data\":{\"customerId\":1001}}";
        WaitDialog wait = DialogHelp.getWaitDialog(screen.get());
        Got<String> text = new Got<String>() {};
        OkHttpUtils.post(screen.get(), wait, text, new Req("/api/login?x=1"));
        // The dialog is already up when post returns, before any answer.
        assertTrue(wait.isShowing());
        waitFor(() -> text.got != null);
        assertFalse(wait.isShowing());
        assertEquals(answer, text.got);
        assertEquals("/api/login?x=1 {\"phone\":\"13800000001\"}", seen.get(0));

        // The same answer text comes back parsed as a JSONObject, then as LoginData with its
        // nested data.customerId.
        Object json = send(new Got<JSONObject>() {}, "/j", null);
        assertEquals(1001, ((JSONObject) json).optJSONObject("data").optInt("customerId"));
        Object typed = send(new Got<LoginData>() {}, "/t", null);
        assertEquals(1001, ((LoginData) typed).data.customerId);
    }

    @Test
    public void aRefusedStatusAnHttpErrorAndNoServerAreFailures() throws IOException {
        answer = "{\"status\":\"1001\",\"msg\":\"Wrong verification code\"}";
        // A status other than "0000" arrives as a failure whose message is the reply's msg.
        assertEquals("Wrong verification code", ((Exception) send(new Got<String>() {}, "/s", null)).getMessage());

        // An HTTP 500 with an empty body arrives as an IOException.
        code = 500;
        answer = "";
        assertTrue(send(new Got<String>() {}, "/e", null) instanceof IOException);

        int closed;
        // Binds a socket only to learn a free port, then closes it at the end of the try, so a
        // connection there is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(StandIns.IP))) {
            closed = s.getLocalPort();
        }
        WaitDialog wait = DialogHelp.getWaitDialog(screen.get());
        Got<String> refused = new Got<String>() {};
        OkHttpUtils.post(screen.get(), wait, refused, new BaseRequest() {
            public void setParams() {
            }

            public void setUrl() {
                requestUrl = "http://" + StandIns.IP + ":" + closed + "/";
            }
        });
        waitFor(() -> refused.got != null);
        assertTrue(refused.got instanceof IOException);
        // The dialog is dismissed on failure as well as on success.
        assertFalse(wait.isShowing());
    }

    @Test
    public void noAnswerReachesAFinishedScreen() {
        answer = "{\"status\":\"0000\"}";
        WaitDialog wait = DialogHelp.getWaitDialog(screen.get());
        Got<String> late = new Got<String>() {};
        OkHttpUtils.post(screen.get(), wait, late, new Req("/slow/a"));
        // Waits until the server holds the request, so the screen finishes while the answer is
        // still held back.
        waitFor(() -> seen.size() == 1);
        screen.get().finish();
        release.countDown();
        waitFor(() -> !wait.isShowing());
        // Even though the dialog was closed, onSuccess never ran for the finished screen.
        assertNull(late.got);
    }
}
