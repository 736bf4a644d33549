package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): the task lists that the React Native screens
 * sync into the local database (the request employee's own rows of the seed lists rTasks,
 * qCheckTasks, dsTasks, dpTasks and qTasks; a row's "details" are sent as the reply's detail list),
 * and the uploads of offline work and media, which JS sends to a path of its choosing.
 */
class TaskEndpoints {

    /** /getRTaskList.shtml: repair tasks with their details. */
    static JSONObject rTasks(Call call) {
        return list(call, "rTasks", "tskEmpGuid", "taskBeans", "detailBeans");
    }

    /** /getMyQCheckTaskList.shtml: quality-check tasks with their items. */
    static JSONObject checkTasks(Call call) {
        return list(call, "qCheckTasks", "TEmpGuid", "qTasks", "details");
    }

    /** /getDsSysTaskList.shtml: device inspection tasks. */
    static JSONObject dsTasks(Call call) {
        return list(call, "dsTasks", "tskEmpGuid", "stasks", null);
    }

    /** /getDpSysTaskList.shtml: device maintenance tasks. */
    static JSONObject dpTasks(Call call) {
        return list(call, "dpTasks", "tskEmpGuid", "ptasks", null);
    }

    /** /getMyQTaskList.shtml: property to-do tasks with their items. */
    static JSONObject qTasks(Call call) {
        return list(call, "qTasks", "tskEmpGuid", "qTasks", "details");
    }

    private static JSONObject list(Call call, String table, String empKey, String taskKey, String detailKey) {
        List<JSONObject> tasks = new ArrayList<>();
        List<JSONObject> details = new ArrayList<>();
        for (JSONObject row : call.store.table(table)) {
            if (call.param("empGuid").equals(row.getString(empKey))) {
                JSONObject task = new JSONObject(new java.util.LinkedHashMap<>(row));
                JSONArray own = (JSONArray) task.remove("details");
                if (own != null) {
                    details.addAll(own.toJavaList(JSONObject.class));
                }
                tasks.add(task);
            }
        }
        JSONObject reply = call.ok("共" + tasks.size() + "条任务");
        reply.put(taskKey, tasks);
        if (detailKey != null) {
            reply.put(detailKey, details);
        }
        return reply;
    }

    /**
     * /uploadFiles.shtml: the body (the "parameters" part of a multipart request) is the JSON that
     * JS made; where it names a task (tskGuid of qTasks, TGuid of qCheckTasks), that task must
     * exist. Each file part is kept (served by GET from then on) and listed with its size and URL.
     */
    static JSONObject upload(Call call) {
        if (!known(call, "qTasks", "tskGuid") || !known(call, "qCheckTasks", "TGuid")) {
            return call.fail("任务不存在");
        }
        JSONArray files = new JSONArray();
        for (Map.Entry<String, byte[]> part : call.files.entrySet()) {
            JSONObject file = new JSONObject(true);
            file.put("name", part.getKey());
            file.put("size", part.getValue().length);
            file.put("url", call.url(call.store.putFile("task", part.getKey(), part.getValue())));
            files.add(file);
        }
        JSONObject reply = call.ok("已收到" + files.size() + "个文件");
        reply.put("files", files);
        return reply;
    }

    private static boolean known(Call call, String table, String key) {
        String guid = call.param(key);
        return guid.isEmpty() || Store.find(call.store.table(table), key, guid) != null;
    }
}
