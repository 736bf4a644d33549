/*
 * Extends the EntityWrapper response base with a list of advertisement rows. Each row is an
 * AdBeansBean holding ids, a title, link and picture URLs, an order number and two time strings.
 * Values enter only through the setters, so the list reads null and the int fields read 0 until
 * set. Nothing here sorts by order or checks the URLs.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 广告表的包装类
 */
public class ADEntityWrapper extends EntityWrapper {

    /**
     * The getter returns the same list reference the setter stored, so changes made through either
     * side show up in the other.
     */
    private List<AdBeansBean> adBeans;

    public List<AdBeansBean> getAdBeans() {
        return adBeans;
    }

    public void setAdBeans(List<AdBeansBean> adBeans) {
        this.adBeans = adBeans;
    }

    /**
     * Static nested, so rows can be created on their own without an enclosing wrapper instance.
     */
    public static class AdBeansBean {
        private int adAutoId;
        private String adGuid;
        private String adTitle;
        private String adTGuid;
        private String adTName;
        private String adLinkUrl;
        private String adPicUrl;
        /**
         * Stored as given; any ordering of ads by this number happens outside this class.
         */
        private int adOrder;
        /**
         * Times are plain strings whose format this class neither checks nor parses.
         */
        private String adAddTime;
        private String adModTime;

        public int getAdAutoId() {
            return adAutoId;
        }

        public void setAdAutoId(int adAutoId) {
            this.adAutoId = adAutoId;
        }

        public String getAdGuid() {
            return adGuid;
        }

        public void setAdGuid(String adGuid) {
            this.adGuid = adGuid;
        }

        public String getAdTitle() {
            return adTitle;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public String getAdTGuid() {
            return adTGuid;
        }

        public void setAdTGuid(String adTGuid) {
            this.adTGuid = adTGuid;
        }

        public String getAdTName() {
            return adTName;
        }

        public void setAdTName(String adTName) {
            this.adTName = adTName;
        }

        public String getAdLinkUrl() {
            return adLinkUrl;
        }

        public void setAdLinkUrl(String adLinkUrl) {
            this.adLinkUrl = adLinkUrl;
        }

        public String getAdPicUrl() {
            return adPicUrl;
        }

        public void setAdPicUrl(String adPicUrl) {
            this.adPicUrl = adPicUrl;
        }

        public int getAdOrder() {
            return adOrder;
        }

        public void setAdOrder(int adOrder) {
            this.adOrder = adOrder;
        }

        public String getAdAddTime() {
            return adAddTime;
        }

        public void setAdAddTime(String adAddTime) {
            this.adAddTime = adAddTime;
        }

        public String getAdModTime() {
            return adModTime;
        }

        public void setAdModTime(String adModTime) {
            this.adModTime = adModTime;
        }
    }
}
