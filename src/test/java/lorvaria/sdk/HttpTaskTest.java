/*
 * Tests HttpUtils post, get and postLogin against canned replies. The shared listener turns each
 * callback into a string in heard, in the order they arrive; post and get set a canned answer,
 * clear heard, send, wait for the end, stop the canned answer and return a copy of what was heard.
 */
package lorvaria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.http.LoginTask;

import org.json.JSONObject;
import org.junit.Test;

public class HttpTaskTest extends SdkTestBase {
    private final List<String> heard = new ArrayList<>();
    private final HttpListener listener = new HttpListener() {
        @Override
        public void onSuccess(JSONObject result, String info) {
            heard.add("success " + info);
        }

        @Override
        public void onFailure(String code, String info) {
            heard.add("failure " + code + " " + info);
        }

        @Override
        public void onExcetion(String info) {
            heard.add("exception " + info);
        }

        @Override
        public void onFinish() {
            heard.add("finish");
        }
    };

    private List<String> post(int code, String reply) throws Exception {
        answerEverything(code, reply);
        heard.clear();
        HttpUtils.post("http://api.example/any", new HashMap<>(), listener);
        waitFor(() -> heard.contains("finish"));
        stopCanned();
        return new ArrayList<>(heard);
    }

    private List<String> get(int code, String reply) throws Exception {
        answerEverything(code, reply);
        heard.clear();
        HttpUtils.get("http://api.example/any", listener);
        // A reply of the cancel text ends with failure 100 and no finish, so the wait accepts that
        // too.
        waitFor(() -> heard.contains("finish") || heard.contains("failure 100 用户取消操作"));
        stopCanned();
        return new ArrayList<>(heard);
    }

    @Test
    public void postRepliesByStatusOrCode() throws Exception {
        initSdk();
        // status 1 gives success with msg; a body starting with a byte order mark and code 1 gives
        // success with info; status 0 beats code 1 and fails with msg; an empty body or a 500
        // gives the exception with a trailing space, non-JSON text the one without.
        assertEquals(Arrays.asList("success ok", "finish"), post(200, "{\"status\":1,\"msg\":\"ok\"}"));
        assertEquals(Arrays.asList("success 信息", "finish"), post(200, "\ufeff{\"code\":1,\"info\":\"信息\"}"));
        assertEquals(Arrays.asList("failure 0 错了", "finish"), post(200, "{\"status\":0,\"code\":1,\"info\":\"x\",\"msg\":\"错了\"}"));
        assertEquals(Arrays.asList("exception 网络异常，请稍后再试 ", "finish"), post(200, ""));
        assertEquals(Arrays.asList("exception 网络异常，请稍后再试 ", "finish"), post(500, "{\"status\":1}"));
        assertEquals(Arrays.asList("exception 网络异常，请稍后再试", "finish"), post(200, "<html>"));
        assertEquals(Arrays.asList("failure 100 用户取消操作"), get(200, "取消操作"));
    }

    @Test
    public void getHandsOnAnyJson() throws Exception {
        initSdk();
        // get treats any JSON object, even status 0, as success and reports a fixed text instead
        // of its fields.
        assertEquals(Arrays.asList("success 成功", "finish"), get(200, "\ufeff{\"status\":0}"));
        assertEquals(Arrays.asList("exception 网络异常，请稍后再试 ", "finish"), get(404, ""));
        assertTrue(get(200, "not json").get(0).startsWith("exception "));
    }

    @Test
    public void loginTaskMarksTheButtonAndCanBeCancelled() throws Exception {
        initSdk();
        Button button = new Button(game);
        answerEverything(200, "{\"status\":1,\"msg\":\"欢迎\"}");
        HttpUtils.postLogin("http://login.example/index/login", new HashMap<>(), listener, button);
        waitFor(() -> heard.contains("finish"));
        // The success info is the fixed text, not the reply's msg, and the button text is changed
        // to mark the connection.
        assertEquals(Arrays.asList("success 成功", "finish"), heard);
        assertEquals("成功连接", button.getText().toString());

        heard.clear();
        LoginTask task = HttpUtils.postLogin("http://login.example/index/login", new HashMap<>(), listener, button);
        // Marked cancelled and cancelled before it ends, the task reports nothing within a second.
        task.setCancle(true);
        task.cancel(true);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(heard.isEmpty());
        stopCanned();

        answerEverything(200, "{\"status\":0}");
        HttpUtils.postLogin("http://login.example/index/login", new HashMap<>(), listener, button);
        waitFor(() -> heard.contains("finish"));
        // status 0 fails with code 0 and the fixed network message rather than any msg.
        assertEquals(Arrays.asList("failure 0 网络异常，请稍后再试", "finish"), heard);
    }
}
