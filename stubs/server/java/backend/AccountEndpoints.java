package backend;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): registration with its company, project,
 * department and post lists, password reset and change, and the session rules of the routes that
 * need a login. A login starts the employee's session on the device of the request (the common
 * field imei); a login on another device ends it on the first one (777777, for requests that name
 * their device: uploads send only their own JSON), and a password reset or change ends it
 * everywhere (999999). A password whose pwdModDate is more than PASSWORD_DAYS old has expired:
 * the login reply carries outOfDateModPwd and nothing else is served until the password is reset.
 */
class AccountEndpoints {

    static final int PASSWORD_DAYS = 90;
    /** The session was taken over by a login on another device: the app forces a new login. */
    static final String LOGGED_IN_ELSEWHERE = "777777";

    /**
     * The refusal of a route that needs a login, or null when the request may go on.
     */
    static JSONObject sessionRefusal(Call call) {
        JSONObject employee = call.employee();
        String device = employee == null ? "" : call.store.sessionDevice(employee.getString("empGuid"));
        if (device != null && device.isEmpty()) {
            return call.reply(Call.RELOGIN, "登录已失效，请重新登录");
        }
        if (device != null && !call.param("imei").isEmpty() && !device.equals(call.param("imei"))) {
            return call.reply(LOGGED_IN_ELSEWHERE, "您的账号已在其他设备登录，请重新登录");
        }
        if (passwordExpired(employee)) {
            return call.fail("密码已过期，请先重置密码");
        }
        return null;
    }

    static boolean passwordExpired(JSONObject employee) {
        String changed = employee.getString("pwdModDate");
        return changed != null && LocalDate.parse(changed).isBefore(LocalDate.now().minusDays(PASSWORD_DAYS));
    }

    /**
     * /getCompanyList.shtml: the companies (ptyType 2) as companys {ptyGuid, ptyName}.
     */
    static JSONObject companies(Call call) {
        return list(call, "companys", properties(call, 2, null), "ptyGuid", "ptyName");
    }

    /**
     * /getProjectListByPGuid.shtml: parentGuid, a company; its projects (ptyType 4).
     */
    static JSONObject projects(Call call) {
        JSONObject company = call.store.property(call.param("parentGuid"));
        if (company == null || company.getIntValue("ptyType") != 2) {
            return call.fail("请选择城市");
        }
        List<JSONObject> projects = properties(call, 4, company.getString("ptyGuid"));
        if (projects.isEmpty()) {
            return call.fail("该城市暂无项目");
        }
        return list(call, "projects", projects, "ptyGuid", "ptyName");
    }

    private static List<JSONObject> properties(Call call, int type, String parentGuid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : call.store.table("properties")) {
            if (row.getIntValue("ptyType") == type && (parentGuid == null || parentGuid.equals(row.getString("ptyParentGuid")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * /getDepartmentList.shtml: projectGuid; the departments, which every project shares.
     */
    static JSONObject departments(Call call) {
        JSONObject project = call.store.property(call.param("projectGuid"));
        if (project == null || project.getIntValue("ptyType") != 4) {
            return call.fail("请选择项目");
        }
        return list(call, "departments", call.store.baseTable("departments"), "depGuid", "depName");
    }

    /**
     * /getLevel.shtml: depGuid; the posts of that department as levels {LGuid, LName, LOrder}.
     */
    static JSONObject levels(Call call) {
        if (Store.find(call.store.baseTable("departments"), "depGuid", call.param("depGuid")) == null) {
            return call.fail("请选择部门");
        }
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : call.store.baseTable("pmPosts")) {
            if (post.getString("PDepGuid").equals(call.param("depGuid"))) {
                posts.add(post);
            }
        }
        return list(call, "levels", posts, "PGuid>LGuid", "PName>LName", "POrder>LOrder");
    }

    /**
     * A reply listing the rows under key, each with only the given fields ("from>to" renames one).
     */
    private static JSONObject list(Call call, String key, Iterable<JSONObject> rows, String... fields) {
        List<JSONObject> beans = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject bean = new JSONObject(true);
            for (String field : fields) {
                String[] names = field.split(">");
                bean.put(names[names.length - 1], row.get(names[0]));
            }
            beans.add(bean);
        }
        JSONObject reply = call.ok("");
        reply.put(key, beans);
        return reply;
    }

    /**
     * /empRegister.shtml: empName, empMobile, checkCode (an SMS code of sType "2"), empPwd (md5),
     * empComGuid, empProjectGuid, empDepGuid, empDepPostGuid. The new employee can log in at once.
     */
    static JSONObject register(Call call) {
        String mobile = call.param("empMobile");
        if (call.param("empName").isEmpty() || !mobile.matches("\\d{11}") || call.param("empPwd").isEmpty()) {
            return call.fail("请填写姓名、手机号和密码");
        }
        if (call.store.employeeByMobile(mobile) != null) {
            return call.fail("该手机号已注册");
        }
        JSONObject project = call.store.property(call.param("empProjectGuid"));
        JSONObject post = Store.find(call.store.baseTable("pmPosts"), "PGuid", call.param("empDepPostGuid"));
        if (project == null || !project.getString("ptyParentGuid").equals(call.param("empComGuid"))
                || post == null || !post.getString("PDepGuid").equals(call.param("empDepGuid"))) {
            return call.fail("所选城市、项目、部门或岗位有误");
        }
        if (!call.store.takeSms(mobile, "2", call.param("checkCode"))) {
            return call.fail("验证码错误或已过期");
        }
        JSONObject employee = new JSONObject(true);
        employee.put("empName", call.param("empName"));
        employee.put("empMobile", mobile);
        employee.put("empPwd", call.param("empPwd"));
        employee.put("empFaceImgUrl", "");
        employee.put("manageProjects", new ArrayList<>(java.util.Collections.singletonList(project.getString("ptyGuid"))));
        employee.put("pwdModDate", LocalDate.now().toString());
        call.store.addEmployee(employee);
        return call.ok("注册成功");
    }

    /**
     * /findPwd.shtml: checkCode (an SMS code of sType "4"), password (md5), empMoblie.
     */
    static JSONObject findPassword(Call call) {
        JSONObject employee = call.store.employeeByMobile(call.param("empMoblie"));
        if (employee == null) {
            return call.fail("该手机号未注册");
        }
        if (!call.store.takeSms(employee.getString("empMobile"), "4", call.param("checkCode"))) {
            return call.fail("验证码错误或已过期");
        }
        return setPassword(call, employee, call.param("password"), "密码重置成功，请使用新密码登录");
    }

    /**
     * /empModifyPwd.shtml: oldPwd, newPwd (md5), for the employee of the request.
     */
    static JSONObject modifyPassword(Call call) {
        JSONObject employee = call.employee();
        if (!employee.getString("empPwd").equalsIgnoreCase(call.param("oldPwd"))) {
            return call.fail("原密码错误");
        }
        return setPassword(call, employee, call.param("newPwd"), "密码修改成功，请重新登录");
    }

    private static JSONObject setPassword(Call call, JSONObject employee, String password, String done) {
        if (password.isEmpty()) {
            return call.fail("请输入新密码");
        }
        employee.put("empPwd", password);
        employee.put("pwdModDate", LocalDate.now().toString());
        call.store.endSession(employee.getString("empGuid"));
        return call.ok(done);
    }
}
