/*
 * Builds and sends the app's server calls: each public method forms an endpoint URL, fills an
 * ordered parameter map from its arguments under the server's key names, and hands the map, the
 * caller's typed ResultCallback and the tag to the shared HttpManager, returning the CallHolder it
 * gives back. Callers reach the methods through the single instance from getInstance. The class
 * keeps no other state, so calls are independent and may be issued in any order. The callback's
 * generic type fixes which wrapper class the response is read as. Only editEmpLogo goes through
 * uploadFile; every other method uses post.
 */
package cn.com.dalteza.manager.net;

import android.text.TextUtils;

import cn.com.dalteza.manager.model.entity.QREntityWrapper;
import cn.com.dalteza.manager.model.entity.ShareUrlWrapper;
import cn.com.dalteza.manager.model.entity.basis.ADEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.AddressBookEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CheckCsRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CheckRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.CompanyEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.DepartmentEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.DsSysTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.EmpLogoEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.IntegralEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.LoginEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ManagerEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.MyCheckTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.MyQTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.PostEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ProjectEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.ProjectRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.RTaskEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.UpgradeEntityWrapper;
import cn.com.dalteza.manager.model.entity.basis.VerifyEntityWrapper;
import cn.com.dalteza.manager.model.entity.community.EntranceGuardQrCodeEntityWrapper;
import cn.com.dalteza.manager.model.entity.message.MessageEntityWrapper;
import cn.com.dalteza.manager.model.entity.personaldata.PersonalDataEntityWrapper;
import cn.com.dalteza.manager.model.entity.personaldata.WxnfoEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.PendingReportEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignInEntityWrapper;
import cn.com.dalteza.manager.module.me.model.PushStateRespModel;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 数据请求控制类
 */
public class ApiRequests {

    /**
     * Holder for the single instance; it is set on the first getInstance call and never reset or
     * replaced afterwards.
     */
    private static ApiRequests instance;

    public static ApiRequests getInstance() {
        // The null check creates the object only on the first call, so every later call returns
        // the same ApiRequests.
        if (instance == null) {
            instance = new ApiRequests();
        }
        return instance;
    }

    //手机验证码登录
    public CallHolder loginWithCode(String userName, String userPwd, String checkCode, ResultCallback<LoginEntityWrapper>callback,Object tag){
        // Every endpoint is UrlConfig.apiBaseUrl plus a fixed path, so changing apiBaseUrl moves all
        // requests together. Every method passes callback and tag to HttpManager unchanged and
        // returns its CallHolder.
        String url = UrlConfig.apiBaseUrl + "/empCheckLogin.shtml";
        // LinkedHashMap keeps insertion order, so HttpManager receives the keys in the order they
        // are put here; the string keys, not the Java parameter names, are what the request
        // carries.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName",userName);
        params.put("userPwd",userPwd);
        params.put("checkCode",checkCode);
        return HttpManager.getInstance().post(url,params,callback,tag);
    }

    //账号密码登录
    public CallHolder login(String userName, String userPwd, ResultCallback<LoginEntityWrapper>callback,Object tag) {
        // Uses the same credential keys as loginWithCode without checkCode, and a different path,
        // empLogin.shtml.
        String url = UrlConfig.apiBaseUrl + "/empLogin.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("userPwd", userPwd);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //验证码
    public CallHolder sendSms(String mobile, String content, String type, ResultCallback<VerifyEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/sentSms.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The three arguments go out under s-prefixed keys: mobile becomes sMobile, content
        // sContent and type sType.
        params.put("sMobile", mobile);
        params.put("sContent", content);
        params.put("sType", type);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //注册
    public CallHolder register(String name, String mobile, String verifyCode, String pwd, String company,
                               String project, String department, String postion,
                               ResultCallback<EntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/empRegister.shtml";
        // Most arguments map onto emp-prefixed keys, but verifyCode is sent as checkCode, as in
        // loginWithCode; company, project, department and postion go out under empComGuid,
        // empProjectGuid, empDepGuid and empDepPostGuid.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("empName", name);
        params.put("empMobile", mobile);
        params.put("checkCode", verifyCode);
        params.put("empPwd", pwd);
        params.put("empComGuid", company);
        params.put("empProjectGuid", project);
        params.put("empDepGuid", department);
        params.put("empDepPostGuid", postion);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //找回密码
    public CallHolder findPassword(String verifyCode, String pwd, String mobile, ResultCallback<EntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/findPwd.shtml";
        // The argument order is verifyCode, pwd, mobile while the keys are checkCode, password,
        // empMoblie; since all three are plain Strings, a caller who swaps two arguments sends
        // each value under the other's key with no compile error.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("checkCode", verifyCode);
        params.put("password", pwd);
        params.put("empMoblie", mobile);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //修改密码
    public CallHolder modifyPassword(String orginPwd, String pwd, ResultCallback<EntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/empModifyPwd.shtml";
        // orginPwd is sent as oldPwd and pwd as newPwd, so callers must pass the current password
        // first.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("oldPwd", orginPwd);
        params.put("newPwd", pwd);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //注册公司列表
    public CallHolder getCompanyList(ResultCallback<CompanyEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getCompanyList.shtml";
        // The map is empty, so no parameters are sent, but the call still goes through post like
        // the others.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //注册项目列表
    public CallHolder getProjectListByParentGuid(String comGuid, ResultCallback<ProjectEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getProjectListByPGuid.shtml";
        // The company GUID argument is sent under the key parentGuid rather than a comGuid key.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("parentGuid", comGuid);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //项目部门列表(无权限)
    public CallHolder getDepartmentList(String ptyGuid, ResultCallback<DepartmentEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getDepartmentList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // ptyGuid goes out as projectGuid; getAddressBook uses the same key for its ptyGuid
        // argument.
        params.put("projectGuid", ptyGuid);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //项目部门职位列表
    public CallHolder getLevelList(String depGuid, ResultCallback<PostEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getLevel.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("depGuid", depGuid);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //消息列表
    public CallHolder getMessageList(String pageSize, String startRow, String startDate, ResultCallback<MessageEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getMessageList.shtml";
        // Paging values are Strings here, unlike getAddressBook, which takes Integer pageSize and
        // startRow; whatever the caller passes, null included, is put into the map as is.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("pageSize", pageSize);
        params.put("startRow", startRow);
        params.put("startDate", startDate);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //通讯录
    public CallHolder getAddressBook(String comGuid, String ptyGuid,
                                     String depGuid, String queryVal,
                                     Integer pageSize, Integer startRow, ResultCallback<AddressBookEntityWrapper>callback,Object tag) {
        String url = UrlConfig.apiBaseUrl + "/getAddressBook.shtml";
        // All six values are put unconditionally, so a null filter such as queryVal is still
        // present in the map as a null entry rather than left out, unlike the optional keys in
        // signIn.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("comGuid", comGuid);
        params.put("projectGuid", ptyGuid);
        params.put("depGuid", depGuid);
        params.put("queryVal", queryVal);
        params.put("pageSize", pageSize);
        params.put("startRow", startRow);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //版本更新
    public CallHolder getVersion(String vsName, int vsCode, String vsAppCode, ResultCallback<UpgradeEntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/getVersion.shtml";
        // vsCode is a primitive int, so it is autoboxed to Integer in the map and can never be
        // null, while vsName and vsAppCode may be.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("vsName", vsName);
        params.put("vsCode", vsCode);
        params.put("vsAppCode", vsAppCode);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //签到
    public CallHolder signIn(String signType, String ptyGuid,
                             String depGuid, Object postGuids,
                             ResultCallback<EntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/empSignIn.shtml";
        // onJobType is always put; the three keys after it are optional.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("onJobType", signType);
        // TextUtils.isEmpty is true for null and for a zero-length string, and either leaves the
        // key out. Example: signIn("1", null, "d1", null, cb, tag) sends only onJobType and
        // depGuid.
        if(!TextUtils.isEmpty(ptyGuid)){
            params.put("ptyGuid",ptyGuid);
        }
        if(!TextUtils.isEmpty(depGuid)){
            params.put("depGuid", depGuid);
        }
        // postGuids is an Object with no emptiness check, so only null drops it; an empty
        // collection or array is still put into the map.
        if (postGuids!=null){
            params.put("postGuids", postGuids);
        }
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //有返回值的签到
    public CallHolder signInWithDownload(String signType, String ptyGuid,
                             String depGuid, Object postGuids, String isDownLoad,
                             ResultCallback<SignInEntityWrapper>callback,Object tag){
        // Same endpoint as signIn, but the response is read as SignInEntityWrapper, and every key
        // is put even when its value is null or empty, plus the extra isDownLoad value.
        String url = UrlConfig.apiBaseUrl+"/empSignIn.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("onJobType", signType);
        params.put("ptyGuid",ptyGuid);
        params.put("depGuid", depGuid);
        params.put("postGuids", postGuids);
        params.put("isDownLoad",isDownLoad);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //获取签到结果
    public CallHolder getSignInfo(ResultCallback<SignEntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/getSignInfo.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //二维码
    public CallHolder getShareRegUrl(ResultCallback<QREntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/getShareRegUrl.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //保存推送Id
    public CallHolder savePushInfo(String purClientid,ResultCallback<EntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/savePushInfo.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // purClientid is passed through unchanged under a key of the same name.
        params.put("purClientid", purClientid);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //获取基础信息
    public CallHolder getAllBaseInfo(ResultCallback<ManagerEntityWrapper>callback,Object tag){
        String url = UrlConfig.apiBaseUrl+"/getAllBaseInfo.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //我的巡检/检查任务
    public CallHolder getMyCheckTaskList(ResultCallback<MyCheckTaskEntityWrapper>callback, Object tag){
        String url = UrlConfig.apiBaseUrl+"/getMyQCheckTaskList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //指派任务
    public CallHolder getMyTaskList(ResultCallback<MyQTaskEntityWrapper>callback, Object tag){
        String url = UrlConfig.apiBaseUrl+"/getMyQTaskList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //被指派任务
    public CallHolder getRTaskList(ResultCallback<RTaskEntityWrapper>callback, Object tag){
        String url = UrlConfig.apiBaseUrl+"/getRTaskList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //待提交报表
    public CallHolder getPendingReport(ResultCallback<PendingReportEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getPendingReport.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //组织架构信息
    public CallHolder getProjectRole(ResultCallback<ProjectRoleEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getProjectRole.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //我的积分
    public CallHolder getMyIntegral(ResultCallback<IntegralEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getMyIntegral.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //单照大修
    public CallHolder getDsSysTaskList(ResultCallback<DsSysTaskEntityWrapper> callback, Object tag) {
        // getDsSysTaskList and getDpSysTaskList differ only in path; both read the reply as
        // DsSysTaskEntityWrapper, so that wrapper has to fit either response.
        String url = UrlConfig.apiBaseUrl+"/getDsSysTaskList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //双照大修
    public CallHolder getDpSysTaskList(ResultCallback<DsSysTaskEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getDpSysTaskList.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //个人数据
    public CallHolder getPersonAllReport(String year, String month, ResultCallback<PersonalDataEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getPersonAllReport.shtml";
        // year and month are passed as Strings without checks, so their format is left to the
        // caller.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("year",year);
        params.put("month", month);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //上传头像
    public CallHolder editEmpLogo(String fileName, File file, ResultCallback<EmpLogoEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/editEmpLogo.shtml";
        // This map is typed String to String, unlike the Object maps used with post, because that
        // is what uploadFile accepts. fileName is added as a form value and is also passed
        // separately alongside the File.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("fileName", fileName);
        return HttpManager.getInstance().uploadFile(url, params, fileName, file, callback,tag);
    }

    //门禁
    public CallHolder getGuardCode(String ptyGuid,ResultCallback<EntranceGuardQrCodeEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getGuardCode.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // ptyGuid is sent under the same key name it has here.
        params.put("ptyGuid", ptyGuid);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //轮播图
    public CallHolder getAppAd(String adType, ResultCallback<ADEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getAppAD.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // adType is passed through unchanged; note that the path is spelled getAppAD.shtml.
        params.put("adType", adType);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //巡检任务角色
    public CallHolder getCheckRole(ResultCallback<CheckRoleEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getCheckRole.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //分享信息
    public CallHolder getRecommendUrl(ResultCallback<ShareUrlWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getRecommendUrl.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //客服角色
    public CallHolder getCsRole(ResultCallback<CheckCsRoleEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getCsRole.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //wx个人信息
    public CallHolder getWxUserInfo(ResultCallback<WxnfoEntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/getWxUserinfo.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //设置绑定wx
    public CallHolder setWxBindingState(Integer bindingState, ResultCallback<EntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/setWxBindingState.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // bindingState is an Integer sent under the key state, so a null argument is put as a null
        // value.
        params.put("state", bindingState);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //解除wx绑定
    public CallHolder closeWxBinding( ResultCallback<EntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/closeWxBinding.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Takes no arguments; unlike setWxBindingState, it carries no state value and uses its own
        // path.
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //推送开关状态
    public CallHolder getEmpPushState(ResultCallback<PushStateRespModel> callback, Object tag){
        String url = UrlConfig.apiBaseUrl+"/getEmpPushState.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // Its reply type, PushStateRespModel, comes from the me module instead of the entity
        // wrapper packages used by the other calls.
        return HttpManager.getInstance().post(url, params, callback,tag);
    }

    //推送开关转换
    public CallHolder pushOpenOrClose(String pushType, ResultCallback<EntityWrapper> callback, Object tag) {
        String url = UrlConfig.apiBaseUrl+"/pushOpenOrClose.shtml";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The String pushType is sent under the key openState.
        params.put("openState", pushType);
        return HttpManager.getInstance().post(url, params, callback,tag);
    }
}
