/*
 * Response wrapper holding the department list, each entry a guid and name pair in
 * DepartmentsBean.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 项目部门列表
 */
public class DepartmentEntityWrapper extends EntityWrapper {

    /**
     * Stays null until set, so readers must tell a null list apart from an empty one.
     */
    private List<DepartmentsBean> departments;

    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentsBean> departments) {
        this.departments = departments;
    }

    /**
     * Both fields are plain strings; nothing here checks the guid's format or that it is unique.
     */
    public static class DepartmentsBean {

        private String depGuid;
        private String depName;

        public String getDepGuid() {
            return depGuid;
        }

        public void setDepGuid(String depGuid) {
            this.depGuid = depGuid;
        }

        public String getDepName() {
            return depName;
        }

        public void setDepName(String depName) {
            this.depName = depName;
        }
    }
}
