/*
 * Response wrapper adding an int role to EntityWrapper; a role never set stays 0.
 */
package cn.com.dalteza.manager.model.entity.basis;

/**
 * 巡检任务角色: role 为 1 时是巡检角色
 */
public class CheckRoleEntityWrapper extends EntityWrapper {

    private int role;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
