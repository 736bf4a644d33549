package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the employee's sent-message log and push
 * settings. The messages themselves are sent by Store.sendMessage, which also addresses the push.
 */
class MessageEndpoints {

    /**
     * /getMessageList.shtml: pageSize and startRow (text) page the messages of the request's
     * employee, newest first; a startDate ("yyyy-MM-dd...", "" for all) keeps those sent since.
     */
    static JSONObject messageList(Call call) {
        List<JSONObject> messages = call.store.messages(call.param("empGuid"), call.param("startDate"));
        JSONObject reply = call.ok("");
        reply.put("sentLogs", page(messages, call.body.getIntValue("startRow"), call.body.getIntValue("pageSize")));
        return reply;
    }

    /**
     * Rows from start, at most size of them; an empty list past the end.
     */
    static List<JSONObject> page(List<JSONObject> rows, int start, int size) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0)));
    }

    /**
     * /getEmpPushState.shtml: openState 1 when the employee receives pushes, -1 when switched off.
     */
    static JSONObject pushState(Call call) {
        JSONObject reply = call.ok("");
        reply.put("openState", call.store.isPushOpen(call.param("empGuid")) ? 1 : -1);
        return reply;
    }

    /**
     * /pushOpenOrClose.shtml: openState "1" switches the employee's pushes on, "-1" off.
     */
    static JSONObject pushOpenOrClose(Call call) {
        String state = call.param("openState");
        if (!"1".equals(state) && !"-1".equals(state)) {
            return call.fail("推送状态错误");
        }
        call.store.setPushOpen(call.param("empGuid"), "1".equals(state));
        return call.ok("1".equals(state) ? "已开启推送" : "已关闭推送");
    }
}
