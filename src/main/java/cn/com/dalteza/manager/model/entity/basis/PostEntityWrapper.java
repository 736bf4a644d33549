/*
 * Carries one list of level beans next to whatever EntityWrapper supplies; the list is filled
 * through setLevels and read back by reference through getLevels, with no copying or checks.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

public class PostEntityWrapper extends EntityWrapper {

    /**
     * Null until setLevels is called; the stored list is the caller's own object.
     */
    private List<LevelsBean> levels;

    public List<LevelsBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelsBean> levels) {
        this.levels = levels;
    }

    /**
     * A level row of plain fields; LOrder is an int held exactly as set, and nothing here sorts
     * the list by it.
     */
    public static class LevelsBean {

        private int LAutoId;
        private String LGuid;
        private String LName;
        private int LOrder;
        private String LAddTime;
        private String LModTime;

        /**
         * With two leading capitals, JavaBeans introspection keeps the property name as LAutoId
         * rather than lower-casing it.
         */
        public int getLAutoId() {
            return LAutoId;
        }

        public void setLAutoId(int LAutoId) {
            this.LAutoId = LAutoId;
        }

        public String getLGuid() {
            return LGuid;
        }

        public void setLGuid(String LGuid) {
            this.LGuid = LGuid;
        }

        public String getLName() {
            return LName;
        }

        public void setLName(String LName) {
            this.LName = LName;
        }

        public int getLOrder() {
            return LOrder;
        }

        public void setLOrder(int LOrder) {
            this.LOrder = LOrder;
        }

        public String getLAddTime() {
            return LAddTime;
        }

        public void setLAddTime(String LAddTime) {
            this.LAddTime = LAddTime;
        }

        public String getLModTime() {
            return LModTime;
        }

        public void setLModTime(String LModTime) {
            this.LModTime = LModTime;
        }
    }
}
