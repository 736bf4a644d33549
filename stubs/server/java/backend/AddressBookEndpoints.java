package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): companies, their projects, departments, and
 * the staff directory filtered by them (seed "addressBook": each person's project and department).
 */
class AddressBookEndpoints {

    /**
     * /getCompanyList.shtml: the companies (properties of ptyType 2).
     */
    static JSONObject companyList(Call call) {
        JSONObject reply = call.ok("");
        reply.put("companys", properties(call, 2, null));
        return reply;
    }

    /**
     * /getProjectListByPGuid.shtml: the projects (ptyType 4) under the company parentGuid.
     */
    static JSONObject projectList(Call call) {
        JSONObject reply = call.ok("");
        reply.put("projects", properties(call, 4, call.param("parentGuid")));
        return reply;
    }

    /**
     * /getDepartmentList.shtml: the departments, for a known project projectGuid.
     */
    static JSONObject departmentList(Call call) {
        JSONObject project = call.store.property(call.param("projectGuid"));
        if (project == null || project.getIntValue("ptyType") != 4) {
            return call.fail("项目不存在");
        }
        List<JSONObject> departments = new ArrayList<>();
        for (JSONObject department : call.store.baseTable("departments")) {
            JSONObject row = new JSONObject(true);
            row.put("depGuid", department.getString("depGuid"));
            row.put("depName", department.getString("depName"));
            departments.add(row);
        }
        JSONObject reply = call.ok("");
        reply.put("departments", departments);
        return reply;
    }

    private static List<JSONObject> properties(Call call, int type, String parentGuid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject property : call.store.table("properties")) {
            if (property.getIntValue("ptyType") == type && (parentGuid == null || parentGuid.equals(property.getString("ptyParentGuid")))) {
                JSONObject row = new JSONObject(true);
                row.put("ptyGuid", property.getString("ptyGuid"));
                row.put("ptyName", property.getString("ptyName"));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * /getAddressBook.shtml: the people of company comGuid, project projectGuid and department
     * depGuid (each "" or absent for any) whose name holds queryVal, paged by startRow and
     * pageSize. When nobody matches at all the reply has no empInfos, as a server that leaves
     * an empty result out of its JSON.
     */
    static JSONObject addressBook(Call call) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject person : call.store.table("addressBook")) {
            JSONObject project = call.store.property(person.getString("ptyGuid"));
            if (matches(call, "comGuid", project.getString("ptyComGuid")) && matches(call, "projectGuid", project.getString("ptyGuid"))
                    && matches(call, "depGuid", person.getString("depGuid")) && person.getString("empName").contains(call.param("queryVal"))) {
                JSONObject department = Store.find(call.store.baseTable("departments"), "depGuid", person.getString("depGuid"));
                JSONObject row = new JSONObject(true);
                row.put("empName", person.getString("empName"));
                row.put("empMobile", person.getString("empMobile"));
                row.put("empDep", department.getString("depName"));
                row.put("empLogo", person.getString("empLogo"));
                found.add(row);
            }
        }
        JSONObject reply = call.ok("");
        if (!found.isEmpty()) {
            reply.put("empInfos", MessageEndpoints.page(found, call.body.getIntValue("startRow"), call.body.getIntValue("pageSize")));
        }
        return reply;
    }

    private static boolean matches(Call call, String key, String value) {
        return call.param(key).isEmpty() || call.param(key).equals(value);
    }
}
