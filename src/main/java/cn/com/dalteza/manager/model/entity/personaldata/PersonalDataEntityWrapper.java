/*
 * Groups three summary blocks, each a nested bean reached through its own getter and setter on the
 * wrapper. CusTotalBeanBean and RTaskTotalBeanBean carry the same four fields but are separate
 * types, so one cannot be passed where the other is expected. All rates and the work time are held
 * as Strings, so no numeric parsing or formatting happens in this class. Each of the three blocks
 * is null until its setter runs.
 */
package cn.com.dalteza.manager.model.entity.personaldata;

import cn.com.dalteza.manager.model.entity.basis.EntityWrapper;

public class PersonalDataEntityWrapper extends EntityWrapper {
    private CusTotalBeanBean cusTotalBean;

    /**
     * Bean introspection turns getQTaskTotalBean and setQTaskTotalBean into the property name
     * QTaskTotalBean while the field is qTaskTotalBean, so tools matching by field name and tools
     * matching by accessor see different keys; rename field and accessors together.
     */
    private QTaskTotalBeanBean qTaskTotalBean;

    private RTaskTotalBeanBean rTaskTotalBean;

    public QTaskTotalBeanBean getQTaskTotalBean() {
        return qTaskTotalBean;
    }

    public void setQTaskTotalBean(QTaskTotalBeanBean qTaskTotalBean) {
        this.qTaskTotalBean = qTaskTotalBean;
    }

    public RTaskTotalBeanBean getRTaskTotalBean() {
        return rTaskTotalBean;
    }

    public void setRTaskTotalBean(RTaskTotalBeanBean rTaskTotalBean) {
        this.rTaskTotalBean = rTaskTotalBean;
    }

    public CusTotalBeanBean getCusTotalBean() {
        return cusTotalBean;
    }

    public void setCusTotalBean(CusTotalBeanBean cusTotalBean) {
        this.cusTotalBean = cusTotalBean;
    }

    public static class CusTotalBeanBean {
        /**
         * Both counts are primitive ints that default to 0 when unset; nothing here keeps
         * finishCount at or below receiveCount.
         */
        private int receiveCount;
        private int finishCount;
        /**
         * Stored exactly as given, with no range or format check.
         */
        private String satisfactionRate;
        private String workTime;

        public int getReceiveCount() {
            return receiveCount;
        }

        public void setReceiveCount(int receiveCount) {
            this.receiveCount = receiveCount;
        }

        public int getFinishCount() {
            return finishCount;
        }

        public void setFinishCount(int finishCount) {
            this.finishCount = finishCount;
        }

        public String getSatisfactionRate() {
            return satisfactionRate;
        }

        public void setSatisfactionRate(String satisfactionRate) {
            this.satisfactionRate = satisfactionRate;
        }

        public String getWorkTime() {
            return workTime;
        }

        public void setWorkTime(String workTime) {
            this.workTime = workTime;
        }
    }

    public static class RTaskTotalBeanBean {
        /**
         * Same counters as CusTotalBeanBean but in a separate type, so changing one never changes
         * the other.
         */
        private int receiveCount;
        private int finishCount;
        private String satisfactionRate;
        private String workTime;

        public int getReceiveCount() {
            return receiveCount;
        }

        public void setReceiveCount(int receiveCount) {
            this.receiveCount = receiveCount;
        }

        public int getFinishCount() {
            return finishCount;
        }

        public void setFinishCount(int finishCount) {
            this.finishCount = finishCount;
        }

        public String getSatisfactionRate() {
            return satisfactionRate;
        }

        public void setSatisfactionRate(String satisfactionRate) {
            this.satisfactionRate = satisfactionRate;
        }

        public String getWorkTime() {
            return workTime;
        }

        public void setWorkTime(String workTime) {
            this.workTime = workTime;
        }
    }

    public static class QTaskTotalBeanBean {
        /**
         * All three rates are Strings with no check that they parse or fall in any range.
         */
        private String finishRate;
        private String problemRate;
        private String rectificationRate;

        public String getFinishRate() {
            return finishRate;
        }

        public void setFinishRate(String finishRate) {
            this.finishRate = finishRate;
        }

        public String getProblemRate() {
            return problemRate;
        }

        public void setProblemRate(String problemRate) {
            this.problemRate = problemRate;
        }

        public String getRectificationRate() {
            return rectificationRate;
        }

        public void setRectificationRate(String rectificationRate) {
            this.rectificationRate = rectificationRate;
        }
    }
}
