package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the staff directory (seed "addressBook": each
 * person's project and department), filtered by the company, project and department lists of
 * AccountEndpoints.
 */
class AddressBookEndpoints {

    /**
     * /getAddressBook.shtml: the people of company comGuid, project projectGuid and department
     * depGuid (each "" or absent for any) whose name holds queryVal, paged by startRow and
     * pageSize; an empty empInfos when nobody matches.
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
        reply.put("empInfos", MessageEndpoints.page(found, call.body.getIntValue("startRow"), call.body.getIntValue("pageSize")));
        return reply;
    }

    private static boolean matches(Call call, String key, String value) {
        return call.param(key).isEmpty() || call.param(key).equals(value);
    }
}
