package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the backend stand-in (see BackendServer): login, SMS codes and the push client id.
 * The SMS factor: an employee flagged smsCheck in the data confirms each new device (the common
 * field imei) once with a login code (sType "3"); the server remembers confirmed devices while it runs.
 */
class LoginEndpoints {

    /**
     * /empCheckLogin.shtml: userName, userPwd (md5), checkCode.
     */
    static JSONObject checkLogin(Call call) {
        JSONObject employee = call.store.employeeByMobile(call.param("userName"));
        JSONObject refusal = checkPassword(call, employee);
        if (refusal != null) {
            return refusal;
        }
        String empGuid = employee.getString("empGuid");
        String imei = call.param("imei");
        if (employee.getBooleanValue("smsCheck") && !call.store.isDeviceConfirmed(empGuid, imei)) {
            String code = call.param("checkCode");
            if (code.isEmpty()) {
                return call.reply(Call.NEED_CODE, "新设备登录，请输入短信验证码");
            }
            if (!call.store.takeSms(employee.getString("empMobile"), "3", code)) {
                return call.fail("验证码错误或已过期");
            }
            call.store.confirmDevice(empGuid, imei);
        }
        return loginReply(call, employee);
    }

    /**
     * /empLogin.shtml: userName, userPwd (md5); password alone.
     */
    static JSONObject login(Call call) {
        JSONObject employee = call.store.employeeByMobile(call.param("userName"));
        JSONObject refusal = checkPassword(call, employee);
        return refusal != null ? refusal : loginReply(call, employee);
    }

    /**
     * /sentSms.shtml: sMobile, sContent, sType ("2" register or new phone, "3" login, "4" password
     * reset). Makes a code and prints it as the SMS.
     */
    static JSONObject sendSms(Call call) {
        String mobile = call.param("sMobile");
        String type = call.param("sType");
        if (!mobile.matches("\\d{11}")) {
            return call.fail("手机号格式不正确");
        }
        boolean registered = call.store.employeeByMobile(mobile) != null;
        if ("2".equals(type)) {
            if (registered) {
                return call.fail("该手机号已注册");
            }
        } else if ("3".equals(type) || "4".equals(type)) {
            if (!registered) {
                return call.fail("该手机号未注册");
            }
        } else {
            return call.fail("短信类型错误");
        }
        call.store.sendSms(mobile, type, call.out);
        return call.ok("验证码已发送");
    }

    /**
     * /savePushInfo.shtml: purClientid, the push client id of the employee's device; the server
     * keeps the last one of each employee while it runs, and each id under one employee only.
     */
    static JSONObject savePushInfo(Call call) {
        String clientId = call.param("purClientid");
        if (clientId.isEmpty()) {
            return call.fail("推送ID为空");
        }
        String previous = call.store.setPushClientId(call.param("empGuid"), clientId);
        return call.ok(clientId.equals(previous) ? "推送ID未变" : "推送ID已保存");
    }

    private static JSONObject checkPassword(Call call, JSONObject employee) {
        if (employee == null) {
            return call.fail("该手机号未注册");
        }
        if (!employee.getString("empPwd").equalsIgnoreCase(call.param("userPwd"))) {
            return call.fail("密码错误");
        }
        return null;
    }

    /**
     * The LoginEntityWrapper fields: the employee's record without password and server flags. The
     * login starts the employee's session on this device (see AccountEndpoints).
     */
    private static JSONObject loginReply(Call call, JSONObject employee) {
        JSONObject reply = call.ok("登录成功");
        String[] keys = {"empGuid", "empName", "empMobile"};
        for (String key : keys) {
            reply.put(key, employee.getString(key));
        }
        reply.put("empFaceImgUrl", call.url(employee.getString("empFaceImgUrl")));
        call.store.startSession(employee.getString("empGuid"), call.param("imei"));
        if (AccountEndpoints.passwordExpired(employee)) {
            reply.put("outOfDateModPwd", true);
        }
        return reply;
    }
}
