/*
 * Response wrapper that adds the share link to EntityWrapper's code and content fields.
 */
package cn.com.dalteza.manager.model.entity;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

/**
 * 注册分享二维码的链接
 */
public class QREntityWrapper extends EntityWrapper {

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
