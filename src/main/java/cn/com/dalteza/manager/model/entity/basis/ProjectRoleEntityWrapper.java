/*
 * Response wrapper for the organization info, reusing ProjectEntityWrapper.ProjectsBean so each
 * entry is a guid and name pair.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 组织架构信息
 */
public class ProjectRoleEntityWrapper extends EntityWrapper {

    private List<ProjectEntityWrapper.ProjectsBean> projects;

    public List<ProjectEntityWrapper.ProjectsBean> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectEntityWrapper.ProjectsBean> projects) {
        this.projects = projects;
    }
}
