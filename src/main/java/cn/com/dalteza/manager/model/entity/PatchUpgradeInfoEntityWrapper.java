/*
 * Adds one nested ForceUpgradeInfoEntity to the shared EntityWrapper response base; it holds a
 * minimum version string and a changes text, both read and written through plain getters and
 * setters.
 */
package cn.com.dalteza.manager.model.entity;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

/**
 * 应用限制最低版本升级信息的包装类
 */
public class PatchUpgradeInfoEntityWrapper extends EntityWrapper {

    private ForceUpgradeInfoEntity data;

    public ForceUpgradeInfoEntity getData() {
        return data;
    }

    public void setData(ForceUpgradeInfoEntity data) {
        this.data = data;
    }

    public static class ForceUpgradeInfoEntity {

        /**
         * Kept as a String, so comparing it with an installed version needs parsing outside this
         * class.
         */
        private String min_ver;
        private String changes;

        public String getMin_ver() {
            return min_ver;
        }

        public void setMin_ver(String min_ver) {
            this.min_ver = min_ver;
        }

        public String getChanges() {
            return changes;
        }

        public void setChanges(String changes) {
            this.changes = changes;
        }
    }
}
