/*
 * Wraps one nested user-profile record holding nickname, province, city, country and head image
 * URL strings plus three Integer fields, with plain accessors and no logic.
 */
package cn.com.dalteza.manager.model.entity.personaldata;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

public class WxnfoEntityWrapper extends EntityWrapper {
    /**
     * Null until setWxUserInfo runs, so callers of getWxUserInfo must handle a missing record.
     */
    private PmWxUserInfo wxUserInfo;

    public PmWxUserInfo getWxUserInfo() {
        return wxUserInfo;
    }

    public void setWxUserInfo(PmWxUserInfo wxUserInfo) {
        this.wxUserInfo = wxUserInfo;
    }

    public static class PmWxUserInfo {
        /**
         * These fields have package access, so code in this package can read or write them
         * directly without the setters; the Integer ones are boxed, so null means unset and
         * unboxing a null into an int throws NullPointerException.
         */
        Integer wuiState;
        String wuiNickName;
        Integer wuiSex;
        String wuiProvince;
        String wuiCity;
        String wuiCountry;
        String wuiHeadimgurl;
        Integer wuiSubscribe;

        public Integer getWuiState() {
            return wuiState;
        }

        public void setWuiState(Integer wuiState) {
            this.wuiState = wuiState;
        }

        public String getWuiNickName() {
            return wuiNickName;
        }

        public void setWuiNickName(String wuiNickName) {
            this.wuiNickName = wuiNickName;
        }

        public Integer getWuiSex() {
            return wuiSex;
        }

        public void setWuiSex(Integer wuiSex) {
            this.wuiSex = wuiSex;
        }

        public String getWuiProvince() {
            return wuiProvince;
        }

        public void setWuiProvince(String wuiProvince) {
            this.wuiProvince = wuiProvince;
        }

        public String getWuiCity() {
            return wuiCity;
        }

        public void setWuiCity(String wuiCity) {
            this.wuiCity = wuiCity;
        }

        public String getWuiCountry() {
            return wuiCountry;
        }

        public void setWuiCountry(String wuiCountry) {
            this.wuiCountry = wuiCountry;
        }

        public String getWuiHeadimgurl() {
            return wuiHeadimgurl;
        }

        public void setWuiHeadimgurl(String wuiHeadimgurl) {
            this.wuiHeadimgurl = wuiHeadimgurl;
        }

        public Integer getWuiSubscribe() {
            return wuiSubscribe;
        }

        public void setWuiSubscribe(Integer wuiSubscribe) {
            this.wuiSubscribe = wuiSubscribe;
        }
    }
}
