/*
 * Holds a list of per-code counts, each entry pairing a sysCode string with an int count.
 */
package cn.com.dalteza.manager.model.entity.square;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

import java.util.List;

public class PendingReportEntityWrapper extends EntityWrapper {
    /**
     * Null until set; entries stay in the order given and duplicate sysCode values are not merged,
     * so a caller totalling by code must group them itself.
     */
    private List<PendingReportEntity> datas;

    public List<PendingReportEntity> getDatas() {
        return datas;
    }

    public void setDatas(List<PendingReportEntity> datas) {
        this.datas = datas;
    }

    public static class PendingReportEntity{
        private String sysCode;
        private int count;

        public String getSysCode() {
            return sysCode;
        }

        public void setSysCode(String sysCode) {
            this.sysCode = sysCode;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
