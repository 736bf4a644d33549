/*
 * Holds a list of task beans and a list of detail beans next to whatever EntityWrapper supplies,
 * in the same two-list shape as the check-task wrapper but with its own field sets. Values enter
 * only through setters and leave through getters, and nothing is computed, converted or validated.
 * Both lists start null and are stored and returned by reference. The two nested types share no
 * state or link beyond the string values they happen to hold.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * Its nested QTasksBean and DetailsBean are separate types from the same-named classes in
 * MyCheckTaskEntityWrapper, so code using both must qualify each name by its enclosing class.
 */
public class MyQTaskEntityWrapper extends EntityWrapper {

    /**
     * Null until setQTasks runs; callers must handle null and empty separately.
     */
    private List<QTasksBean> qTasks;
    /**
     * Nothing in this class ties these rows to qTasks by key or index.
     */
    private List<DetailsBean> details;

    /**
     * Hands back the stored list itself, so edits through it are visible to every holder.
     */
    public List<QTasksBean> getQTasks() {
        return qTasks;
    }

    /**
     * Keeps the caller's reference, accepting null, without copying.
     */
    public void setQTasks(List<QTasksBean> qTasks) {
        this.qTasks = qTasks;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * Same sharing rule as setQTasks: the passed list is stored, not copied.
     */
    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }

    /**
     * A task row of plain fields; being static, it holds no reference to an enclosing wrapper.
     */
    public static class QTasksBean {

        /**
         * An int, so it reads 0 when never set.
         */
        private int tskAutoId;
        private String tskCode;
        private String tskGuid;
        private String tskComGuid;
        private String tskComName;
        private String tskAreaGuid;
        private String tskAreaName;
        private String tskProjectGuid;
        private String tskProjectName;
        /**
         * The building is held only as a guid in this bean, while floor and department have both
         * guid and name fields.
         */
        private String tskBuildingGuid;
        private String tskFloorGuid;
        private String tskFloorName;
        private String tskDepGuid;
        private String tskDepName;
        private String tskPeGuid;
        private String tskPeName;
        private String tskEmpGuid;
        private String tskEmpName;
        private String tskType;
        /**
         * tskIstate is an int; a separate String field, tskIState, is declared further down, and
         * the two names differ only in the case of one letter.
         */
        private int tskIstate;
        private String tskState;
        /**
         * An int flag kept apart from tskCompleteTime; neither changes when the other is set.
         */
        private int tskComplete;
        private String tskCompleteTime;
        private String tskStGuid;
        /**
         * Time fields here are text and are returned exactly as set, with no parsing.
         */
        private String tskAddTime;

        /**
         * A String distinct from the int tskIstate above; Java treats the two names as different
         * because of letter case, and each has its own accessors (getTskIState versus
         * getTskIstate).
         */
        private String tskIState;

        /**
         * These accessors come before their field, which has no effect on behaviour, since field
         * declaration order does not limit where a method can use a field.
         */
        public String getTskEndTime() {
            return tskEndTime;
        }

        public void setTskEndTime(String tskEndTime) {
            this.tskEndTime = tskEndTime;
        }

        /**
         * Null until setTskEndTime is called.
         */
        private String tskEndTime;

        /**
         * Returns the String field, while getTskIstate returns the int one, so picking the wrong
         * accessor gives a different value and type.
         */
        public String getTskIState() {
            return tskIState;
        }

        public void setTskIState(String tskIState) {
            this.tskIState = tskIState;
        }

        public String getTskFloorName() {
            return tskFloorName;
        }

        public void setTskFloorName(String tskFloorName) {
            this.tskFloorName = tskFloorName;
        }

        public int getTskAutoId() {
            return tskAutoId;
        }

        public void setTskAutoId(int tskAutoId) {
            this.tskAutoId = tskAutoId;
        }

        public String getTskCode() {
            return tskCode;
        }

        public void setTskCode(String tskCode) {
            this.tskCode = tskCode;
        }

        public String getTskGuid() {
            return tskGuid;
        }

        public void setTskGuid(String tskGuid) {
            this.tskGuid = tskGuid;
        }

        public String getTskComGuid() {
            return tskComGuid;
        }

        public void setTskComGuid(String tskComGuid) {
            this.tskComGuid = tskComGuid;
        }

        public String getTskComName() {
            return tskComName;
        }

        public void setTskComName(String tskComName) {
            this.tskComName = tskComName;
        }

        public String getTskAreaGuid() {
            return tskAreaGuid;
        }

        public void setTskAreaGuid(String tskAreaGuid) {
            this.tskAreaGuid = tskAreaGuid;
        }

        public String getTskAreaName() {
            return tskAreaName;
        }

        public void setTskAreaName(String tskAreaName) {
            this.tskAreaName = tskAreaName;
        }

        public String getTskProjectGuid() {
            return tskProjectGuid;
        }

        public void setTskProjectGuid(String tskProjectGuid) {
            this.tskProjectGuid = tskProjectGuid;
        }

        public String getTskProjectName() {
            return tskProjectName;
        }

        public void setTskProjectName(String tskProjectName) {
            this.tskProjectName = tskProjectName;
        }

        public String getTskBuildingGuid() {
            return tskBuildingGuid;
        }

        public void setTskBuildingGuid(String tskBuildingGuid) {
            this.tskBuildingGuid = tskBuildingGuid;
        }

        public String getTskFloorGuid() {
            return tskFloorGuid;
        }

        public void setTskFloorGuid(String tskFloorGuid) {
            this.tskFloorGuid = tskFloorGuid;
        }

        public String getTskDepGuid() {
            return tskDepGuid;
        }

        public void setTskDepGuid(String tskDepGuid) {
            this.tskDepGuid = tskDepGuid;
        }

        public String getTskDepName() {
            return tskDepName;
        }

        public void setTskDepName(String tskDepName) {
            this.tskDepName = tskDepName;
        }

        public String getTskPeGuid() {
            return tskPeGuid;
        }

        public void setTskPeGuid(String tskPeGuid) {
            this.tskPeGuid = tskPeGuid;
        }

        public String getTskPeName() {
            return tskPeName;
        }

        public void setTskPeName(String tskPeName) {
            this.tskPeName = tskPeName;
        }

        public String getTskEmpGuid() {
            return tskEmpGuid;
        }

        public void setTskEmpGuid(String tskEmpGuid) {
            this.tskEmpGuid = tskEmpGuid;
        }

        public String getTskEmpName() {
            return tskEmpName;
        }

        public void setTskEmpName(String tskEmpName) {
            this.tskEmpName = tskEmpName;
        }

        public String getTskType() {
            return tskType;
        }

        public void setTskType(String tskType) {
            this.tskType = tskType;
        }

        /**
         * Reads the int state, which stays 0 even if only tskIState was set.
         */
        public int getTskIstate() {
            return tskIstate;
        }

        public void setTskIstate(int tskIstate) {
            this.tskIstate = tskIstate;
        }

        public String getTskState() {
            return tskState;
        }

        public void setTskState(String tskState) {
            this.tskState = tskState;
        }

        public int getTskComplete() {
            return tskComplete;
        }

        public void setTskComplete(int tskComplete) {
            this.tskComplete = tskComplete;
        }

        public String getTskCompleteTime() {
            return tskCompleteTime;
        }

        public void setTskCompleteTime(String tskCompleteTime) {
            this.tskCompleteTime = tskCompleteTime;
        }

        public String getTskStGuid() {
            return tskStGuid;
        }

        public void setTskStGuid(String tskStGuid) {
            this.tskStGuid = tskStGuid;
        }

        public String getTskAddTime() {
            return tskAddTime;
        }

        public void setTskAddTime(String tskAddTime) {
            this.tskAddTime = tskAddTime;
        }
    }

    /**
     * A detail row, static and independent of QTasksBean; tskdTskGuid and tskdParentGuid are plain
     * strings, with no object link and no check that they match any row.
     */
    public static class DetailsBean {

        /**
         * Defaults to 0, like every int field in this bean.
         */
        private int tskdAutoId;
        private String tskdCode;
        private String tskdGuid;
        private String tskdTskGuid;
        private String tskdParentGuid;
        private String tskdEmpName;
        private String tskdEmpGuid;
        private String tskdPeiGuid;
        private String tskdPeiTitle;
        /**
         * tskdState and tskdIstate are stored apart with no conversion between them.
         */
        private String tskdState;
        private int tskdIstate;
        private int tskdComplete;
        private String tskdCompleteTime;
        private String tskdFromEmpGuid;
        /**
         * Its getter and setter keep the Form spelling, so this property name differs from
         * tskdFromEmpGuid above.
         */
        private String tskdFormEmpName;
        private String tskdAddTime;
        /**
         * Null until set; its accessors are placed first among the methods but behave like the
         * rest.
         */
        private String tskdRemark;

        public String getTskdRemark() {
            return tskdRemark;
        }

        public void setTskdRemark(String tskdRemark) {
            this.tskdRemark = tskdRemark;
        }

        public String getTskdPeiTitle() {
            return tskdPeiTitle;
        }

        public void setTskdPeiTitle(String tskdPeiTitle) {
            this.tskdPeiTitle = tskdPeiTitle;
        }

        public int getTskdAutoId() {
            return tskdAutoId;
        }

        public void setTskdAutoId(int tskdAutoId) {
            this.tskdAutoId = tskdAutoId;
        }

        public String getTskdCode() {
            return tskdCode;
        }

        public void setTskdCode(String tskdCode) {
            this.tskdCode = tskdCode;
        }

        public String getTskdGuid() {
            return tskdGuid;
        }

        public void setTskdGuid(String tskdGuid) {
            this.tskdGuid = tskdGuid;
        }

        public String getTskdTskGuid() {
            return tskdTskGuid;
        }

        public void setTskdTskGuid(String tskdTskGuid) {
            this.tskdTskGuid = tskdTskGuid;
        }

        public String getTskdParentGuid() {
            return tskdParentGuid;
        }

        public void setTskdParentGuid(String tskdParentGuid) {
            this.tskdParentGuid = tskdParentGuid;
        }

        public String getTskdEmpName() {
            return tskdEmpName;
        }

        public void setTskdEmpName(String tskdEmpName) {
            this.tskdEmpName = tskdEmpName;
        }

        public String getTskdEmpGuid() {
            return tskdEmpGuid;
        }

        public void setTskdEmpGuid(String tskdEmpGuid) {
            this.tskdEmpGuid = tskdEmpGuid;
        }

        public String getTskdPeiGuid() {
            return tskdPeiGuid;
        }

        public void setTskdPeiGuid(String tskdPeiGuid) {
            this.tskdPeiGuid = tskdPeiGuid;
        }

        public String getTskdState() {
            return tskdState;
        }

        public void setTskdState(String tskdState) {
            this.tskdState = tskdState;
        }

        public int getTskdIstate() {
            return tskdIstate;
        }

        public void setTskdIstate(int tskdIstate) {
            this.tskdIstate = tskdIstate;
        }

        public int getTskdComplete() {
            return tskdComplete;
        }

        public void setTskdComplete(int tskdComplete) {
            this.tskdComplete = tskdComplete;
        }

        public String getTskdCompleteTime() {
            return tskdCompleteTime;
        }

        public void setTskdCompleteTime(String tskdCompleteTime) {
            this.tskdCompleteTime = tskdCompleteTime;
        }

        public String getTskdFromEmpGuid() {
            return tskdFromEmpGuid;
        }

        public void setTskdFromEmpGuid(String tskdFromEmpGuid) {
            this.tskdFromEmpGuid = tskdFromEmpGuid;
        }

        public String getTskdFormEmpName() {
            return tskdFormEmpName;
        }

        public void setTskdFormEmpName(String tskdFormEmpName) {
            this.tskdFormEmpName = tskdFormEmpName;
        }

        public String getTskdAddTime() {
            return tskdAddTime;
        }

        /**
         * Last accessor pair; time values such as this one are held as text without parsing or
         * checks.
         */
        public void setTskdAddTime(String tskdAddTime) {
            this.tskdAddTime = tskdAddTime;
        }
    }
}
