/*
 * Response of the sign-in download: two lists of row beans beside the common code and content.
 * Each bean field maps onto one column, and the writer reads values through getters found from
 * field names, so a field's name, its getter's name and its column must change together.
 */
package cn.com.dalteza.manager.model.entity.square;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

import java.util.List;

/**
 * 签到(下载数据)的返回: propertys 写入 PM_Property, propertyTypes 写入 PM_Property_PropertyType.
 * The beans are written to SQLite by reflection (DaoUtil), so each declared field must be a column
 * of its table and have a get+Capitalised getter.
 */
public class SignInEntityWrapper extends EntityWrapper {

    /**
     * Each list stays null until set, so whoever writes them must tell a missing list apart from
     * an empty one.
     */
    private List<PropertysBean> propertys;
    private List<PropertyTypesBean> propertyTypes;

    public List<PropertysBean> getPropertys() {
        return propertys;
    }

    public void setPropertys(List<PropertysBean> propertys) {
        this.propertys = propertys;
    }

    public List<PropertyTypesBean> getPropertyTypes() {
        return propertyTypes;
    }

    public void setPropertyTypes(List<PropertyTypesBean> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    public static class PropertysBean {
        /**
         * An int, so an unset id reads as 0 rather than null, and the getter hands that 0 on.
         */
        private int ptyAutoId;
        private String ptyCode;
        private String ptyGuid;
        /**
         * The parent is given both as a guid string and as an int auto id; they are separate
         * columns and nothing here keeps them consistent.
         */
        private String ptyParentGuid;
        private int ptyParentAutoId;
        private String ptyName;
        private int ptyType;
        private int ptyOrder;
        /**
         * Add and modification times stay strings as received; no date parsing happens here.
         */
        private String ptyAddTime;
        private String ptyModTime;
        private String ptyModEmpGuid;
        private String ptyComGuid;
        private String ptyProjectGuid;

        public int getPtyAutoId() {
            return ptyAutoId;
        }

        public void setPtyAutoId(int ptyAutoId) {
            this.ptyAutoId = ptyAutoId;
        }

        public String getPtyCode() {
            return ptyCode;
        }

        public void setPtyCode(String ptyCode) {
            this.ptyCode = ptyCode;
        }

        public String getPtyGuid() {
            return ptyGuid;
        }

        public void setPtyGuid(String ptyGuid) {
            this.ptyGuid = ptyGuid;
        }

        public String getPtyParentGuid() {
            return ptyParentGuid;
        }

        public void setPtyParentGuid(String ptyParentGuid) {
            this.ptyParentGuid = ptyParentGuid;
        }

        public int getPtyParentAutoId() {
            return ptyParentAutoId;
        }

        public void setPtyParentAutoId(int ptyParentAutoId) {
            this.ptyParentAutoId = ptyParentAutoId;
        }

        public String getPtyName() {
            return ptyName;
        }

        public void setPtyName(String ptyName) {
            this.ptyName = ptyName;
        }

        public int getPtyType() {
            return ptyType;
        }

        public void setPtyType(int ptyType) {
            this.ptyType = ptyType;
        }

        public int getPtyOrder() {
            return ptyOrder;
        }

        public void setPtyOrder(int ptyOrder) {
            this.ptyOrder = ptyOrder;
        }

        public String getPtyAddTime() {
            return ptyAddTime;
        }

        public void setPtyAddTime(String ptyAddTime) {
            this.ptyAddTime = ptyAddTime;
        }

        public String getPtyModTime() {
            return ptyModTime;
        }

        public void setPtyModTime(String ptyModTime) {
            this.ptyModTime = ptyModTime;
        }

        public String getPtyModEmpGuid() {
            return ptyModEmpGuid;
        }

        public void setPtyModEmpGuid(String ptyModEmpGuid) {
            this.ptyModEmpGuid = ptyModEmpGuid;
        }

        public String getPtyComGuid() {
            return ptyComGuid;
        }

        public void setPtyComGuid(String ptyComGuid) {
            this.ptyComGuid = ptyComGuid;
        }

        public String getPtyProjectGuid() {
            return ptyProjectGuid;
        }

        public void setPtyProjectGuid(String ptyProjectGuid) {
            this.ptyProjectGuid = ptyProjectGuid;
        }
    }

    /**
     * One row of PM_Property_PropertyType; its fields follow the same naming rule as
     * PropertysBean.
     */
    public static class PropertyTypesBean {
        private int ptyPtAutoId;
        /**
         * Its getter must be spelled getPtyPtPtyTGuid exactly, since only the field name's first
         * letter is raised to find it.
         */
        private String ptyPtPtyTGuid;
        private String ptyPtPtyGuid;
        private String ptyPtAddTime;

        public int getPtyPtAutoId() {
            return ptyPtAutoId;
        }

        public void setPtyPtAutoId(int ptyPtAutoId) {
            this.ptyPtAutoId = ptyPtAutoId;
        }

        public String getPtyPtPtyTGuid() {
            return ptyPtPtyTGuid;
        }

        public void setPtyPtPtyTGuid(String ptyPtPtyTGuid) {
            this.ptyPtPtyTGuid = ptyPtPtyTGuid;
        }

        public String getPtyPtPtyGuid() {
            return ptyPtPtyGuid;
        }

        public void setPtyPtPtyGuid(String ptyPtPtyGuid) {
            this.ptyPtPtyGuid = ptyPtPtyGuid;
        }

        public String getPtyPtAddTime() {
            return ptyPtAddTime;
        }

        public void setPtyPtAddTime(String ptyPtAddTime) {
            this.ptyPtAddTime = ptyPtAddTime;
        }
    }
}
