package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the backend stand-in (see BackendServer): the seed data (stubs/server/seed.json) and the
 * state kept while the server runs: SMS codes sent, each employee's sign-in state, the devices
 * on which an employee has confirmed a login by SMS code, each employee's push client id and push
 * switch, the messages sent, avatars and WeChat bindings.
 */
public class Store {

    /** An SMS code stays valid this long. */
    private static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

    private final JSONObject seed;
    private final LocalDate started = LocalDate.now();
    private final Random random = new SecureRandom();
    /** mobile + "/" + sType -> {code, time} */
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** empGuid -> {ptyGuid, depGuid, postGuids, signTime} while signed in */
    private final Map<String, JSONObject> signIns = new HashMap<>();
    /** empGuid + "/" + imei */
    private final Set<String> confirmedDevices = new HashSet<>();
    /** empGuid -> push client id */
    private final Map<String, String> pushClientIds = new HashMap<>();

    /** Files served by GET: stubs/server/www/ beside the seed file. */
    private final java.nio.file.Path wwwDir;
    /** URL path -> bytes of a file uploaded while the server runs */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int uploadCount;
    /** URL paths whose server takes no Range header: they are always sent whole */
    private final Set<String> wholeFiles = new HashSet<>();

    private Store(JSONObject seed, java.nio.file.Path wwwDir) {
        this.seed = seed;
        this.wwwDir = wwwDir;
        for (JSONObject signIn : rows(seed.getJSONArray("signIns"))) {
            signIns.put(signIn.getString("empGuid"), signIn);
        }
    }

    public static Store load(String file) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(text, Feature.OrderedField), Paths.get(file).toAbsolutePath().getParent().resolve("www"));
    }

    /**
     * The rows of a top-level list of the seed ("employees", "properties", ...).
     */
    public Iterable<JSONObject> table(String name) {
        return rows(seed.getJSONArray(name));
    }

    /**
     * The lists that getAllBaseInfo returns, under their reply keys.
     */
    public JSONObject baseTables() {
        return seed.getJSONObject("baseTables");
    }

    public Iterable<JSONObject> baseTable(String name) {
        return rows(baseTables().getJSONArray(name));
    }

    private static List<JSONObject> rows(JSONArray array) {
        return array == null ? new ArrayList<JSONObject>() : array.toJavaList(JSONObject.class);
    }

    /**
     * The first row whose key holds value, or null.
     */
    public static JSONObject find(Iterable<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (value != null && value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    public JSONObject employeeByGuid(String empGuid) {
        return find(table("employees"), "empGuid", empGuid);
    }

    public JSONObject employeeByMobile(String mobile) {
        return find(table("employees"), "empMobile", mobile);
    }

    public JSONObject property(String ptyGuid) {
        return find(table("properties"), "ptyGuid", ptyGuid);
    }

    /**
     * The rows under a project (ptyType 5 and above), which the app keeps apart in PM_Property.
     */
    public List<JSONObject> projectProperties(String projectGuid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table("properties")) {
            if (row.getIntValue("ptyType") >= 5 && row.getString("ptyProjectGuid").equals(projectGuid)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The PM_Property_PropertyType rows of these properties.
     */
    public List<JSONObject> propertyTypeLinks(List<JSONObject> properties) {
        List<JSONObject> links = new ArrayList<>();
        for (JSONObject link : table("propertyPropertyTypes")) {
            if (find(properties, "ptyGuid", link.getString("ptyPtPtyGuid")) != null) {
                links.add(link);
            }
        }
        return links;
    }

    /**
     * Makes a random 6-digit code for this phone and purpose and prints it as the SMS.
     */
    public void sendSms(String mobile, String type, PrintStream out) {
        String code = String.format("%06d", random.nextInt(1000000));
        JSONObject sms = new JSONObject();
        sms.put("code", code);
        sms.put("time", System.currentTimeMillis());
        smsCodes.put(mobile + "/" + type, sms);
        out.println("SMS to " + mobile + ": " + code + " (sType " + type + ")");
    }

    /**
     * True when code is the last one sent to this phone for this purpose and still valid; a code
     * that matches is used up.
     */
    public boolean takeSms(String mobile, String type, String code) {
        JSONObject sms = smsCodes.get(mobile + "/" + type);
        if (sms == null || !sms.getString("code").equals(code)
                || System.currentTimeMillis() - sms.getLongValue("time") > SMS_VALID_MILLIS) {
            return false;
        }
        smsCodes.remove(mobile + "/" + type);
        return true;
    }

    public boolean isDeviceConfirmed(String empGuid, String imei) {
        return confirmedDevices.contains(empGuid + "/" + imei);
    }

    public void confirmDevice(String empGuid, String imei) {
        confirmedDevices.add(empGuid + "/" + imei);
    }

    /**
     * Keeps the push client id of this employee, moved from whoever held it (one id is one device);
     * returns the one this employee had before, or null.
     */
    public String setPushClientId(String empGuid, String clientId) {
        String previous = pushClientIds.get(empGuid);
        pushClientIds.values().remove(clientId);
        pushClientIds.put(empGuid, clientId);
        return previous;
    }

    /**
     * The sign-in of this employee, or null when signed out.
     */
    public JSONObject signIn(String empGuid) {
        return signIns.get(empGuid);
    }

    public void setSignIn(String empGuid, JSONObject signIn) {
        if (signIn == null) {
            signIns.remove(empGuid);
        } else {
            signIns.put(empGuid, signIn);
        }
    }

    /**
     * A task's date: its daysAgo counted back from the day the server started.
     */
    public LocalDate taskDate(JSONObject task) {
        return started.minusDays(task.getIntValue("daysAgo"));
    }

    /**
     * The bytes served at this URL path: a file uploaded while running, else the file under www/;
     * null when there is none.
     */
    public byte[] file(String path) {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        java.nio.file.Path file = wwwDir.resolve(path.replaceFirst("^/+", "")).normalize();
        try {
            return file.startsWith(wwwDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Keeps an uploaded file; it is served at the returned URL path from then on.
     */
    public String putFile(String dir, String name, byte[] data) {
        String path = "/files/" + dir + "/" + uploadCount++ + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(path, data);
        return path;
    }

    // Accounts: sessions, registrations (AccountEndpoints)

    /** empGuid -> imei of the device of its last login; "" once a password change ended it */
    private final Map<String, String> sessions = new HashMap<>();

    /**
     * The device of this employee's session, "" when it was ended, null when there was no login
     * since the server started.
     */
    public String sessionDevice(String empGuid) {
        return sessions.get(empGuid);
    }

    public void startSession(String empGuid, String imei) {
        sessions.put(empGuid, imei);
    }

    public void endSession(String empGuid) {
        sessions.put(empGuid, "");
    }

    /**
     * Adds a registered employee under the next free empGuid; it can log in from then on.
     */
    public void addEmployee(JSONObject employee) {
        JSONArray employees = seed.getJSONArray("employees");
        employee.put("empGuid", String.format("emp-%04d", employees.size() + 1));
        employees.add(employee);
    }

    // Messages and push (MessageEndpoints): the sent-message log and whom the server pushes to

    /** The seed's messages, then those sent while running. */
    private List<JSONObject> messages;
    /** empGuid of each employee who switched pushes off */
    private final Set<String> pushOff = new HashSet<>();

    private List<JSONObject> messages() {
        if (messages == null) {
            messages = rows(seed.getJSONArray("messages"));
        }
        return messages;
    }

    /**
     * The messages sent to this employee since startDate ("" for all), newest first.
     */
    public List<JSONObject> messages(String empGuid, String startDate) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject message : messages()) {
            if (message.getString("msgEmpGuid").equals(empGuid) && message.getString("msgAddTime").compareTo(startDate) >= 0) {
                rows.add(message);
            }
        }
        rows.sort((a, b) -> b.getString("msgAddTime").compareTo(a.getString("msgAddTime")));
        return rows;
    }

    public boolean isPushOpen(String empGuid) {
        return !pushOff.contains(empGuid);
    }

    public void setPushOpen(String empGuid, boolean open) {
        if (open) {
            pushOff.remove(empGuid);
        } else {
            pushOff.add(empGuid);
        }
    }

    /**
     * Sends a message to an employee: it joins the employee's log, and when the employee has a
     * push client id and pushes on, the push for it is printed and returned ({clientId, title,
     * text, payload} that the push service hands to that device); else null.
     */
    public JSONObject sendMessage(String empGuid, String title, String text, String payload) {
        JSONObject message = new JSONObject(true);
        message.put("msgAutoId", messages().size() + 1);
        message.put("msgGuid", "msg-" + (messages().size() + 1));
        message.put("msgEmpGuid", empGuid);
        message.put("msgTitle", title);
        message.put("msgContent", text);
        message.put("msgAddTime", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        messages().add(message);
        String clientId = pushClientIds.get(empGuid);
        if (clientId == null || !isPushOpen(empGuid)) {
            return null;
        }
        JSONObject push = new JSONObject(true);
        push.put("clientId", clientId);
        push.put("title", title);
        push.put("text", text);
        push.put("payload", payload);
        return push;
    }

    // Me pages and WeChat binding (MeEndpoints, WeChatEndpoints): the seed's wxUsers rows as the bindings kept while the server runs.

    /**
     * The WeChat user bound to this employee, or null.
     */
    public JSONObject wxUser(String empGuid) {
        return find(table("wxUsers"), "empGuid", empGuid);
    }

    public void unbindWx(String empGuid) {
        seed.getJSONArray("wxUsers").remove(wxUser(empGuid));
    }

    /**
     * Serves these bytes at this URL path from then on.
     */
    public void putFileAt(String path, byte[] data) {
        uploads.put(path, data);
    }

    /**
     * Serves this URL path from then on as a server without range support does: whole (200),
     * whatever Range the request asks for.
     */
    public void serveWhole(String path) {
        wholeFiles.add(path);
    }

    public boolean servedWhole(String path) {
        return wholeFiles.contains(path);
    }
}
