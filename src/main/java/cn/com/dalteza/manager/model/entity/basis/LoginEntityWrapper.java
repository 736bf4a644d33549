/*
 * Login response wrapper: on top of EntityWrapper's code and content it carries the employee's
 * fields as plain strings, unvalidated and null until set.
 */
package cn.com.dalteza.manager.model.entity.basis;

/**
 * 登录返回的员工信息
 */
public class LoginEntityWrapper extends EntityWrapper {

    private String empGuid;
    private String empName;
    private String empMobile;
    /**
     * Kept only as a URL string; nothing here fetches or checks it.
     */
    private String empFaceImgUrl;

    public String getEmpGuid() {
        return empGuid;
    }

    public void setEmpGuid(String empGuid) {
        this.empGuid = empGuid;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpMobile() {
        return empMobile;
    }

    public void setEmpMobile(String empMobile) {
        this.empMobile = empMobile;
    }

    public String getEmpFaceImgUrl() {
        return empFaceImgUrl;
    }

    public void setEmpFaceImgUrl(String empFaceImgUrl) {
        this.empFaceImgUrl = empFaceImgUrl;
    }
}
