/*
 * Extends EntityWrapper with one string for an employee face image URL, exposed through a plain
 * getter and setter and null until set.
 */
package cn.com.dalteza.manager.model.entity.basis;

/**
 * 用于获取员工头像的包装类
 */
public class EmpLogoEntityWrapper extends EntityWrapper {

    /**
     * 员工头像
     */

    private String empFaceImgUrl;

    public String getEmpFaceImgUrl() {
        return empFaceImgUrl;
    }

    public void setEmpFaceImgUrl(String empFaceImgUrl) {
        this.empFaceImgUrl = empFaceImgUrl;
    }
}
