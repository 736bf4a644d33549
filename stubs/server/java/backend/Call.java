package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.PrintStream;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): one request as a handler sees it, with the
 * reply codes the app reads.
 */
public class Call {

    /** Success. */
    public static final String OK = "000000";
    /** Login needs an SMS code first (LoginActivity shows the code overlay). */
    public static final String NEED_CODE = "222222";
    /**
     * The empGuid sent is not a known employee, or its session was ended (AccountEndpoints): the
     * app posts its login-failure event.
     */
    public static final String RELOGIN = "999999";
    /** Sign-out while not signed in: LoginActivity keeps this one quiet. */
    public static final String NOT_SIGNED_IN = "017777";
    /** Any other refusal; "content" says why. */
    public static final String FAILED = "100001";

    public final JSONObject body;
    /** The file parts of a multipart request by field name; empty for a JSON request. */
    public final Map<String, byte[]> files;
    public final Store store;
    public final String baseUrl;
    public final PrintStream out;

    Call(JSONObject body, Map<String, byte[]> files, Store store, String baseUrl, PrintStream out) {
        this.body = body;
        this.files = files;
        this.store = store;
        this.baseUrl = baseUrl;
        this.out = out;
    }

    /**
     * A request parameter as text; "" when absent.
     */
    public String param(String key) {
        String value = body.getString(key);
        return value == null ? "" : value.trim();
    }

    /**
     * The employee of the common field empGuid, or null.
     */
    public JSONObject employee() {
        return store.employeeByGuid(param("empGuid"));
    }

    public JSONObject reply(String code, String content) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("content", content);
        return reply;
    }

    public JSONObject ok(String content) {
        return reply(OK, content);
    }

    public JSONObject fail(String content) {
        return reply(FAILED, content);
    }

    /**
     * A path from the data ("/files/a.png") as a full URL on this server; full URLs stay.
     */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + path;
    }
}
