/*
 * Response wrapper adding a string type field to EntityWrapper's code and content.
 */
package cn.com.dalteza.manager.model.entity.basis;

/**
 * 客服角色
 */
public class CheckCsRoleEntityWrapper extends EntityWrapper {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
