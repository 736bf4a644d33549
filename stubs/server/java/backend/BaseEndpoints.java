package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the update check, ads and the base tables.
 */
class BaseEndpoints {

    /**
     * /getVersion.shtml: vsName, vsCode, vsAppCode. The newest published version (vsStat "1") of
     * that app in the data; forced (vsFlag "1") when any published version newer than the app's
     * vsCode is forced, as that one can't be skipped. The app itself compares vsCode.
     */
    static JSONObject version(Call call) {
        JSONObject newest = null;
        boolean forced = false;
        for (JSONObject version : call.store.table("versions")) {
            if (version.getString("vsAppCode").equals(call.param("vsAppCode")) && "1".equals(version.getString("vsStat"))) {
                if (newest == null || version.getIntValue("vsCode") > newest.getIntValue("vsCode")) {
                    newest = version;
                }
                forced |= version.getIntValue("vsCode") > call.body.getIntValue("vsCode") && "1".equals(version.getString("vsFlag"));
            }
        }
        if (newest == null) {
            return call.fail("没有该应用的版本信息");
        }
        boolean current = call.body.getIntValue("vsCode") >= newest.getIntValue("vsCode");
        JSONObject reply = call.ok(current ? "已是最新版本" : "发现新版本");
        reply.putAll(newest);
        reply.put("vsUrl", call.url(newest.getString("vsUrl")));
        if (forced) {
            reply.put("vsFlag", "1");
        }
        return reply;
    }

    /**
     * /getAppAD.shtml: adType ("1" Me tab banner, "2" splash ad). That type's ads by adOrder.
     */
    static JSONObject ads(Call call) {
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject ad : call.store.table("ads")) {
            if (ad.getString("adType").equals(call.param("adType"))) {
                JSONObject bean = new JSONObject(true);
                bean.putAll(ad);
                bean.put("adPicUrl", call.url(ad.getString("adPicUrl")));
                bean.put("adLinkUrl", call.url(ad.getString("adLinkUrl")));
                ads.add(bean);
            }
        }
        ads.sort(Comparator.comparingInt(ad -> ad.getIntValue("adOrder")));
        JSONObject reply = call.ok("");
        reply.put("adBeans", ads);
        return reply;
    }

    /**
     * /getAllBaseInfo.shtml: the base tables (ManagerEntityWrapper), PM_Property's companies and
     * projects as pmPropertys, and, while the employee is signed in, the rows under that project as
     * propertys with their propertyTypes links.
     */
    static JSONObject allBaseInfo(Call call) {
        JSONObject reply = call.ok("");
        reply.putAll(call.store.baseTables());
        List<JSONObject> companiesAndProjects = new ArrayList<>();
        for (JSONObject property : call.store.table("properties")) {
            if (property.getIntValue("ptyType") < 5) {
                companiesAndProjects.add(property);
            }
        }
        reply.put("pmPropertys", companiesAndProjects);
        JSONObject signIn = call.store.signIn(call.param("empGuid"));
        if (signIn != null) {
            List<JSONObject> properties = call.store.projectProperties(signIn.getString("ptyGuid"));
            reply.put("propertys", properties);
            reply.put("propertyTypes", call.store.propertyTypeLinks(properties));
        }
        return reply;
    }
}
