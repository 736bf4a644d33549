package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the backend stand-in (see BackendServer): the WeChat official-account binding of the
 * employee of the request's empGuid (the seed's wxUsers, kept while the server runs), and the link
 * with which the employee invites a business partner.
 */
class WeChatEndpoints {

    /**
     * /getWxUserinfo.shtml: the bound WeChat user (wuiState 1 pushes to WeChat, -1 does not;
     * wuiSubscribe 1 when the official account is followed); no wxUserInfo when unbound.
     */
    static JSONObject userInfo(Call call) {
        JSONObject reply = call.ok("");
        JSONObject wxUser = call.store.wxUser(call.param("empGuid"));
        if (wxUser != null) {
            JSONObject info = (JSONObject) wxUser.clone();
            info.remove("empGuid");
            info.put("wuiHeadimgurl", call.url(wxUser.getString("wuiHeadimgurl")));
            reply.put("wxUserInfo", info);
        }
        return reply;
    }

    /**
     * /setWxBindingState.shtml: state 1 pushes messages to the bound WeChat, -1 stops.
     */
    static JSONObject setPushState(Call call) {
        JSONObject wxUser = call.store.wxUser(call.param("empGuid"));
        int state = call.body.getIntValue("state");
        if (wxUser == null) {
            return call.fail("尚未绑定微信");
        }
        if (state != 1 && state != -1) {
            return call.fail("推送状态错误");
        }
        wxUser.put("wuiState", state);
        return call.ok(state == 1 ? "已开启微信推送" : "已关闭微信推送");
    }

    /**
     * /closeWxBinding.shtml: ends the binding.
     */
    static JSONObject unbind(Call call) {
        if (call.store.wxUser(call.param("empGuid")) == null) {
            return call.fail("尚未绑定微信");
        }
        call.store.unbindWx(call.param("empGuid"));
        return call.ok("解绑成功");
    }

    /**
     * /getRecommendUrl.shtml: the link on which a business partner registers for the first project
     * the employee manages; an employee who manages none has no one to invite partners to.
     */
    static JSONObject recommendUrl(Call call) {
        java.util.List<String> projects = call.employee().getJSONArray("manageProjects").toJavaList(String.class);
        if (projects.isEmpty()) {
            return call.fail("您暂无管理的项目，无法邀请合作伙伴");
        }
        JSONObject reply = call.ok("");
        reply.put("recommendUrl", call.url("/share/partner.html?inviter=" + call.param("empGuid") + "&project=" + projects.get(0)));
        return reply;
    }
}
