/*
 * Extends EntityWrapper with one recommendUrl string, exposed through a plain getter and setter
 * and null until set.
 */
package cn.com.dalteza.manager.model.entity;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

public class ShareUrlWrapper extends EntityWrapper {

    private String recommendUrl;

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public void setRecommendUrl(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }
}
