/*
 * Response wrapper holding the project list, each entry a guid and name pair in ProjectsBean.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 注册项目列表
 */
public class ProjectEntityWrapper extends EntityWrapper {

    /**
     * Stays null until set, so readers must tell a null list apart from an empty one.
     */
    private List<ProjectsBean> projects;

    public List<ProjectsBean> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectsBean> projects) {
        this.projects = projects;
    }

    /**
     * ProjectRoleEntityWrapper reuses this class, so changing its fields changes both responses.
     */
    public static class ProjectsBean {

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
