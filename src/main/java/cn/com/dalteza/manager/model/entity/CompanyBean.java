/*
 * Mutable row of the company list; id is typed Object, so readers must know what kind of value was
 * stored in it.
 */
package cn.com.dalteza.manager.model.entity;

import java.util.HashMap;

/**
 * 公司页列表的一行: 分组标题行或数据行(data 为该行的全部列)
 */
public class CompanyBean {

    private int groupId;
    private Object id;
    private String name;
    private HashMap<String, Object> data;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    /**
     * The map is kept by reference, not copied, so later changes by the caller show through.
     */
    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }
}
