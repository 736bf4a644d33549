/*
 * Response wrapper holding the company list, each entry a guid and name pair in CompanysBean.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 注册公司列表
 */
public class CompanyEntityWrapper extends EntityWrapper {

    /**
     * Stays null until set, so readers must tell a null list apart from an empty one.
     */
    private List<CompanysBean> companys;

    public List<CompanysBean> getCompanys() {
        return companys;
    }

    public void setCompanys(List<CompanysBean> companys) {
        this.companys = companys;
    }

    /**
     * Its fields mirror ProjectsBean's, but the two are separate classes and do not convert into
     * each other.
     */
    public static class CompanysBean {

        private String ptyGuid;
        private String ptyName;

        public String getPtyGuid() {
            return ptyGuid;
        }

        public void setPtyGuid(String ptyGuid) {
            this.ptyGuid = ptyGuid;
        }

        public String getPtyName() {
            return ptyName;
        }

        public void setPtyName(String ptyName) {
            this.ptyName = ptyName;
        }
    }
}
