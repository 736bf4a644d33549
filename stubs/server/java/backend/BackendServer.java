package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend server, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1. The app POSTs a JSON body to
 * UrlConfig.apiBaseUrl + "/xxx.shtml"; each path has one handler in the table of the constructor,
 * and every reply is computed from the request and the seed data plus the state kept while the
 * server runs (Store). Replies carry "code" ("000000" success) and "content"; the JDK server adds
 * the Date header that the app keeps as App.signCode. A GET of any other path serves a file (see
 * Store.file: an uploaded one, or one under stubs/server/www/), by range when asked; unknown paths
 * answer 404.
 *
 * In-process: BackendServer server = BackendServer.start(0, "stubs/server/seed.json");
 * UrlConfig.apiBaseUrl = server.getBaseUrl(); ... server.stop();
 * Command line: java backend.BackendServer PORT [SEED_FILE] (port 0 picks a free port).
 */
public class BackendServer {

    /**
     * One endpoint: computes the reply of one path.
     */
    public interface Endpoint {
        JSONObject handle(Call call);
    }

    private static class Route {
        final boolean needsLogin;
        final Endpoint endpoint;

        Route(boolean needsLogin, Endpoint endpoint) {
            this.needsLogin = needsLogin;
            this.endpoint = endpoint;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final Store store;
    private final PrintStream out;

    private BackendServer(int port, Store store, PrintStream out) throws IOException {
        this.store = store;
        this.out = out;
        // 登录、验证码
        route("/empCheckLogin.shtml", false, LoginEndpoints::checkLogin);
        route("/empLogin.shtml", false, LoginEndpoints::login);
        route("/sentSms.shtml", false, LoginEndpoints::sendSms);
        route("/savePushInfo.shtml", true, LoginEndpoints::savePushInfo);
        // 启动、基础数据
        route("/getVersion.shtml", false, BaseEndpoints::version);
        route("/getAppAD.shtml", false, BaseEndpoints::ads);
        route("/getAllBaseInfo.shtml", true, BaseEndpoints::allBaseInfo);
        // 首页各页
        route("/empSignIn.shtml", true, HomeEndpoints::signIn);
        route("/getSignInfo.shtml", true, HomeEndpoints::signInfo);
        route("/getPendingReport.shtml", true, HomeEndpoints::pendingReport);
        route("/getPersonAllReport.shtml", true, HomeEndpoints::personAllReport);
        route("/getProjectRole.shtml", true, HomeEndpoints::projectRole);
        route("/getCheckRole.shtml", true, HomeEndpoints::checkRole);
        route("/getCsRole.shtml", true, HomeEndpoints::csRole);
        route("/getMyIntegral.shtml", true, HomeEndpoints::integral);
        // 签到：门禁二维码
        route("/getGuardCode.shtml", true, HomeEndpoints::guardCode);
        // 注册、找回与修改密码
        route("/getCompanyList.shtml", false, AccountEndpoints::companies);
        route("/getProjectListByPGuid.shtml", false, AccountEndpoints::projects);
        route("/getDepartmentList.shtml", false, AccountEndpoints::departments);
        route("/getLevel.shtml", false, AccountEndpoints::levels);
        route("/empRegister.shtml", false, AccountEndpoints::register);
        route("/findPwd.shtml", false, AccountEndpoints::findPassword);
        route("/empModifyPwd.shtml", true, AccountEndpoints::modifyPassword);
        // 消息、通讯录、推送开关
        route("/getMessageList.shtml", true, MessageEndpoints::messageList);
        route("/getEmpPushState.shtml", true, MessageEndpoints::pushState);
        route("/pushOpenOrClose.shtml", true, MessageEndpoints::pushOpenOrClose);
        route("/getAddressBook.shtml", true, AddressBookEndpoints::addressBook);
        // React Native 区：任务同步、离线上传
        route("/getRTaskList.shtml", true, TaskEndpoints::rTasks);
        route("/getMyQCheckTaskList.shtml", true, TaskEndpoints::checkTasks);
        route("/getDsSysTaskList.shtml", true, TaskEndpoints::dsTasks);
        route("/getDpSysTaskList.shtml", true, TaskEndpoints::dpTasks);
        route("/getMyQTaskList.shtml", true, TaskEndpoints::qTasks);
        route("/uploadFiles.shtml", false, TaskEndpoints::upload);
        // 我的：个人信息、微信绑定、邀请合作伙伴
        route("/getShareRegUrl.shtml", true, MeEndpoints::shareRegUrl);
        route("/editEmpLogo.shtml", true, MeEndpoints::editLogo);
        route("/getWxUserinfo.shtml", true, WeChatEndpoints::userInfo);
        route("/setWxBindingState.shtml", true, WeChatEndpoints::setPushState);
        route("/closeWxBinding.shtml", true, WeChatEndpoints::unbind);
        route("/getRecommendUrl.shtml", true, WeChatEndpoints::recommendUrl);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    private void route(String path, boolean needsLogin, Endpoint endpoint) {
        routes.put(path, new Route(needsLogin, endpoint));
    }

    public static BackendServer start(int port, String seedFile) throws IOException {
        return start(port, seedFile, System.out);
    }

    /**
     * Starts on the given port (0 = a free one); SMS texts and the request log go to out.
     */
    public static BackendServer start(int port, String seedFile, PrintStream out) throws IOException {
        BackendServer server = new BackendServer(port, Store.load(seedFile), out);
        server.http.start();
        server.store.putFileAt(MeEndpoints.APP_QR_PATH, MeEndpoints.appQrCode(server.store, server.getBaseUrl()));
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The value for UrlConfig.apiBaseUrl.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The data and state, for what the server does on its own (Store.sendMessage) and for a run
     * that changes them (e.g. publishes a version).
     */
    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        try {
            if (route == null && "GET".equals(exchange.getRequestMethod()) && store.file(path) != null) {
                sendFile(exchange, path, store.file(path));
                return;
            }
            if (route == null) {
                out.println(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "{\"code\":\"404\",\"content\":\"not found\"}");
                return;
            }
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new java.util.LinkedHashMap<>();
            String text = type != null && type.startsWith("multipart/")
                    ? multipart(raw, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), files)
                    : new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            Call call = new Call(body, files, store, getBaseUrl(), out);
            JSONObject reply = route.needsLogin ? AccountEndpoints.sessionRefusal(call) : null;
            if (reply == null) {
                reply = route.endpoint.handle(call);
            }
            out.println("POST " + path + " -> " + reply.getString("code"));
            send(exchange, 200, reply.toJSONString());
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            send(exchange, 500, "{\"code\":\"500\",\"content\":\"server error\"}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /**
     * Splits a multipart/form-data body: file parts (those with a filename) go into files by their
     * field name; the text of the "parameters" part (the request's JSON) is returned, "" if none.
     */
    private static String multipart(byte[] raw, String boundary, Map<String, byte[]> files) {
        String latin = new String(raw, StandardCharsets.ISO_8859_1);
        String parameters = "";
        for (String part : latin.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            if (head.contains("filename=")) {
                files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
            } else if ("parameters".equals(name.group(1))) {
                parameters = new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
            }
        }
        return parameters;
    }

    /**
     * A file, whole or from the start of a "Range: bytes=N-" or "bytes=N-M" header (206); whole
     * when the store serves its path without ranges.
     */
    private void sendFile(HttpExchange exchange, String path, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = data.length - 1;
        int status = 200;
        if (range != null && range.startsWith("bytes=") && !store.servedWhole(path)) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        String type = java.net.URLConnection.guessContentTypeFromName(path.replaceFirst("\\.shtml$", ".html"));
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.getResponseHeaders().set("Accept-Ranges", store.servedWhole(path) ? "none" : "bytes");
        out.println("GET " + path + " -> " + status + " (" + (to - from + 1) + " bytes)");
        exchange.sendResponseHeaders(status, to - from + 1);
        OutputStream os = exchange.getResponseBody();
        os.write(data, from, to - from + 1);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.out.println("usage: BackendServer PORT [SEED_FILE]");
            return;
        }
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        BackendServer server = start(Integer.parseInt(args[0]), seed);
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
    }
}
