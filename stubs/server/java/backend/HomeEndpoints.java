package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): sign-in state and what the four home tabs load
 * for the employee of the request's empGuid.
 */
class HomeEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * /empSignIn.shtml: onJobType "1" signs out; "0" signs in at ptyGuid (a project) with depGuid and
     * postGuids, and with isDownLoad "1" also returns the rows under that project.
     */
    static JSONObject signIn(Call call) {
        String empGuid = call.param("empGuid");
        String jobType = call.param("onJobType");
        if ("1".equals(jobType)) {
            if (call.store.signIn(empGuid) == null) {
                return call.reply(Call.NOT_SIGNED_IN, "当前未签到，无需签退");
            }
            call.store.setSignIn(empGuid, null);
            return call.ok("签退成功");
        }
        if (!"0".equals(jobType)) {
            return call.fail("签到类型错误");
        }
        JSONObject project = call.store.property(call.param("ptyGuid"));
        if (project == null || project.getIntValue("ptyType") != 4) {
            return call.fail("请选择签到项目");
        }
        String depGuid = call.param("depGuid");
        if (Store.find(call.store.baseTable("departments"), "depGuid", depGuid) == null) {
            return call.fail("请选择部门");
        }
        List<String> postGuids = postGuids(call.body.get("postGuids"));
        if (postGuids.isEmpty()) {
            return call.fail("请选择岗位");
        }
        for (String postGuid : postGuids) {
            JSONObject post = Store.find(call.store.baseTable("pmPosts"), "PGuid", postGuid);
            if (post == null || !depGuid.equals(post.getString("PDepGuid"))) {
                return call.fail("岗位不属于所选部门");
            }
        }
        JSONObject signIn = new JSONObject(true);
        signIn.put("ptyGuid", project.getString("ptyGuid"));
        signIn.put("depGuid", depGuid);
        signIn.put("postGuids", postGuids);
        signIn.put("signTime", LocalDateTime.now().format(TIME));
        call.store.setSignIn(empGuid, signIn);
        JSONObject reply = call.ok("签到成功");
        if ("1".equals(call.param("isDownLoad"))) {
            List<JSONObject> properties = call.store.projectProperties(project.getString("ptyGuid"));
            reply.put("propertys", properties);
            reply.put("propertyTypes", call.store.propertyTypeLinks(properties));
        }
        return reply;
    }

    private static List<String> postGuids(Object value) {
        List<String> guids = new ArrayList<>();
        if (value instanceof List) {
            for (Object guid : (List<?>) value) {
                guids.add(String.valueOf(guid));
            }
        } else if (value != null && !value.toString().trim().isEmpty()) {
            guids.addAll(Arrays.asList(value.toString().split(",")));
        }
        return guids;
    }

    /**
     * /getSignInfo.shtml: signType 0 with the place and posts while signed in, else signType 1.
     */
    static JSONObject signInfo(Call call) {
        JSONObject signIn = call.store.signIn(call.param("empGuid"));
        JSONObject reply = call.ok("");
        List<JSONObject> posts = new ArrayList<>();
        if (signIn == null) {
            reply.put("signType", 1);
            reply.put("ptyGuid", "");
        } else {
            JSONObject project = call.store.property(signIn.getString("ptyGuid"));
            reply.put("signType", 0);
            reply.put("ptyGuid", project.getString("ptyGuid"));
            reply.put("ptyName", project.getString("ptyName"));
            reply.put("signName", project.getString("ptyName"));
            reply.put("signTime", signIn.getString("signTime"));
            JSONObject department = Store.find(call.store.baseTable("departments"), "depGuid", signIn.getString("depGuid"));
            for (String postGuid : postGuids(signIn.get("postGuids"))) {
                JSONObject post = Store.find(call.store.baseTable("pmPosts"), "PGuid", postGuid);
                JSONObject bean = new JSONObject(true);
                bean.put("depGuid", department.getString("depGuid"));
                bean.put("depName", department.getString("depName"));
                bean.put("postGuid", postGuid);
                bean.put("postName", post.getString("PName"));
                posts.add(bean);
            }
        }
        reply.put("signPosts", posts);
        return reply;
    }

    /**
     * /getGuardCode.shtml: ptyGuid. A new entrance-guard QR content (project, employee, time of issue
     * and a random part) for the project the employee is signed in at; refused elsewhere.
     */
    static JSONObject guardCode(Call call) {
        JSONObject signIn = call.store.signIn(call.param("empGuid"));
        if (signIn == null || !signIn.getString("ptyGuid").equals(call.param("ptyGuid"))) {
            return call.fail("未在该项目签到，无法获取门禁二维码");
        }
        JSONObject data = new JSONObject(true);
        data.put("content", "GUARD|" + signIn.getString("ptyGuid") + "|" + call.param("empGuid") + "|"
                + LocalDateTime.now().format(TIME) + "|" + java.util.UUID.randomUUID().toString().substring(0, 8));
        JSONObject reply = call.ok("");
        reply.put("data", data);
        return reply;
    }

    /**
     * /getPendingReport.shtml: the employee's unfinished tasks counted by sysCode, for each sysCode
     * the employee has tasks under (0 once all of them are finished).
     */
    static JSONObject pendingReport(Call call) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject task : call.store.table("tasks")) {
            if (task.getString("empGuid").equals(call.param("empGuid"))) {
                String sysCode = task.getString("sysCode");
                counts.put(sysCode, counts.getOrDefault(sysCode, 0) + (task.getBooleanValue("finished") ? 0 : 1));
            }
        }
        List<JSONObject> datas = new ArrayList<>();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JSONObject data = new JSONObject(true);
            data.put("sysCode", count.getKey());
            data.put("count", count.getValue());
            datas.add(data);
        }
        JSONObject reply = call.ok("");
        reply.put("datas", datas);
        return reply;
    }

    /**
     * /getPersonAllReport.shtml: year, month. The employee's tasks of that month: inspections
     * (WYGJ, WYHC) as qTaskTotalBean, work orders (GDGJ) as rTaskTotalBean, customer service
     * (KFGJ, YWBL) as cusTotalBean.
     */
    static JSONObject personAllReport(Call call) {
        int year;
        int month;
        try {
            year = Integer.parseInt(call.param("year"));
            month = Integer.parseInt(call.param("month"));
        } catch (NumberFormatException e) {
            return call.fail("请选择年月");
        }
        List<JSONObject> inspections = new ArrayList<>();
        List<JSONObject> orders = new ArrayList<>();
        List<JSONObject> services = new ArrayList<>();
        for (JSONObject task : call.store.table("tasks")) {
            LocalDate date = call.store.taskDate(task);
            if (!task.getString("empGuid").equals(call.param("empGuid")) || date.getYear() != year
                    || date.getMonthValue() != month) {
                continue;
            }
            String sysCode = task.getString("sysCode");
            if ("WYGJ".equals(sysCode) || "WYHC".equals(sysCode)) {
                inspections.add(task);
            } else if ("GDGJ".equals(sysCode)) {
                orders.add(task);
            } else if ("KFGJ".equals(sysCode) || "YWBL".equals(sysCode)) {
                services.add(task);
            }
        }
        int finished = count(inspections, "finished");
        int problems = count(inspections, "problem");
        JSONObject qTotal = new JSONObject(true);
        qTotal.put("finishRate", percent(finished, inspections.size()));
        qTotal.put("problemRate", percent(problems, inspections.size()));
        qTotal.put("rectificationRate", percent(count(inspections, "rectified"), problems));
        JSONObject reply = call.ok("");
        reply.put("qTaskTotalBean", qTotal);
        reply.put("rTaskTotalBean", orderTotal(orders));
        reply.put("cusTotalBean", orderTotal(services));
        return reply;
    }

    private static JSONObject orderTotal(List<JSONObject> tasks) {
        double hours = 0;
        for (JSONObject task : tasks) {
            hours += task.getDoubleValue("workHours");
        }
        int finished = count(tasks, "finished");
        JSONObject total = new JSONObject(true);
        total.put("receiveCount", tasks.size());
        total.put("finishCount", finished);
        total.put("satisfactionRate", percent(count(tasks, "satisfied"), finished));
        total.put("workTime", number(hours));
        return total;
    }

    private static int count(List<JSONObject> tasks, String flag) {
        int n = 0;
        for (JSONObject task : tasks) {
            if (task.getBooleanValue(flag)) {
                n++;
            }
        }
        return n;
    }

    private static String percent(int part, int whole) {
        return whole == 0 ? "0%" : number(Math.round(part * 1000.0 / whole) / 10.0) + "%";
    }

    private static String number(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * /getProjectRole.shtml: the projects the employee manages.
     */
    static JSONObject projectRole(Call call) {
        List<JSONObject> projects = new ArrayList<>();
        JSONArray guids = call.employee().getJSONArray("manageProjects");
        for (int i = 0; guids != null && i < guids.size(); i++) {
            JSONObject project = call.store.property(guids.getString(i));
            JSONObject bean = new JSONObject(true);
            bean.put("ptyGuid", project.getString("ptyGuid"));
            bean.put("ptyName", project.getString("ptyName"));
            projects.add(bean);
        }
        JSONObject reply = call.ok("");
        reply.put("projects", projects);
        return reply;
    }

    /**
     * /getCheckRole.shtml: role 1 = the employee also checks inspections.
     */
    static JSONObject checkRole(Call call) {
        JSONObject reply = call.ok("");
        reply.put("role", call.employee().getIntValue("checkRole"));
        return reply;
    }

    /**
     * /getCsRole.shtml: the employee's customer-service role type.
     */
    static JSONObject csRole(Call call) {
        JSONObject reply = call.ok("");
        reply.put("type", call.employee().getIntValue("csType"));
        return reply;
    }

    /**
     * /getMyIntegral.shtml: the employee's points.
     */
    static JSONObject integral(Call call) {
        JSONObject reply = call.ok("");
        reply.put("integral", call.employee().getIntValue("integral"));
        return reply;
    }
}
