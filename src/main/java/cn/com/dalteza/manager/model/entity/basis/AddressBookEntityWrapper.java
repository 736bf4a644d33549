/*
 * Extends EntityWrapper with a list of contact entries, each an EmpInfosBean of four strings: a
 * name, a mobile number, a department and a logo value. The list and all four strings stay null
 * until their setters run, and none of them are checked or formatted here.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 通讯录的封装类
 */
public class AddressBookEntityWrapper extends EntityWrapper {

    /**
     * Stored and returned by reference, so callers share one list with this wrapper.
     */
    private List<EmpInfosBean> empInfos;

    public List<EmpInfosBean> getEmpInfos() {
        return empInfos;
    }

    public void setEmpInfos(List<EmpInfosBean> empInfos) {
        this.empInfos = empInfos;
    }

    public static class EmpInfosBean {
        private String empName;
        private String empMobile;
        private String empDep;
        private String empLogo;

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

        public String getEmpDep() {
            return empDep;
        }

        public void setEmpDep(String empDep) {
            this.empDep = empDep;
        }

        public String getEmpLogo() {
            return empLogo;
        }

        public void setEmpLogo(String empLogo) {
            this.empLogo = empLogo;
        }
    }
}
