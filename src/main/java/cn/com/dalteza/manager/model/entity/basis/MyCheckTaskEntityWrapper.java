/*
 * Holds two lists of plain mutable beans, one of task rows and one of detail rows, next to
 * whatever EntityWrapper supplies. Data enters only through setters and leaves through getters. No
 * method computes, validates or converts a value, and the two nested types share no fields. Both
 * lists start as null and are stored and returned by reference, so a caller that changes a list
 * after setting it changes what this wrapper returns.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * Adds no behaviour beyond the two list properties; anything else it carries comes from
 * EntityWrapper.
 */
public class MyCheckTaskEntityWrapper extends EntityWrapper {

    /**
     * Null until setQTasks is called, so callers reading getQTasks must handle null and an empty
     * list as separate cases.
     */
    private List<QTasksBean> qTasks;
    /**
     * Kept apart from qTasks with no index or key joining them here, so element i of details need
     * not belong to element i of qTasks.
     */
    private List<DetailsBean> details;

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list are
     * seen by every later caller.
     */
    public List<QTasksBean> getQTasks() {
        return qTasks;
    }

    /**
     * Stores the reference as given, accepts null, and makes no copy or check.
     */
    public void setQTasks(List<QTasksBean> qTasks) {
        this.qTasks = qTasks;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * As with setQTasks, the caller goes on sharing the list it passes in.
     */
    public void setDetails(List<DetailsBean> details) {
        this.details = details;
    }

    /**
     * One task row as plain fields with paired accessors; being static, it exists without any
     * wrapper and holds no reference back to one.
     */
    public static class QTasksBean {

        /**
         * An int, so an unset value reads back as 0 rather than null and cannot be told from a
         * real 0.
         */
        private int TAutoId;
        /**
         * All String fields in this bean default to null and are returned exactly as set, with no
         * trimming or format check.
         */
        private String TCode;
        private String TGuid;
        private String TComGuid;
        private String TComName;
        private String TProjectGuid;
        private String TProjectName;
        private String TBuildingGuid;
        private String TBuildingName;
        private String TFloorGuid;
        private String TFloorName;
        private String TDepGuid;
        private String TDepName;
        private String TCeGuid;
        private String TCeName;
        private String TEmpGuid;
        private String TEmpName;
        /**
         * TIstate and TState are stored independently, and setting one never updates the other, so
         * any agreement between them is up to the code that fills this bean.
         */
        private int TIstate;
        private String TState;
        /**
         * Like TIstate, an int defaulting to 0; it is not derived from TCompleteTime, and nothing
         * here keeps the two in step.
         */
        private int TComplete;
        /**
         * Times in this bean are plain text, so sorting or comparing them as times needs parsing
         * by the caller.
         */
        private String TCompleteTime;
        private String TStGuid;
        private String TAddTime;
        private String TUpLoadTime;
        private String TWorkTime;
        private String TEndTime;
        /**
         * A third int flag, again 0 when never set.
         */
        private int TIsSystemWork;
        private String TCurrentHandler;

        /**
         * Under JavaBeans introspection the property name comes from this getter, and because its
         * first two letters are capitals it stays TAutoId rather than being lower-cased; renaming
         * the getter changes that name.
         */
        public int getTAutoId() {
            return TAutoId;
        }

        public void setTAutoId(int TAutoId) {
            this.TAutoId = TAutoId;
        }

        public String getTCode() {
            return TCode;
        }

        public void setTCode(String TCode) {
            this.TCode = TCode;
        }

        public String getTGuid() {
            return TGuid;
        }

        public void setTGuid(String TGuid) {
            this.TGuid = TGuid;
        }

        public String getTComGuid() {
            return TComGuid;
        }

        public void setTComGuid(String TComGuid) {
            this.TComGuid = TComGuid;
        }

        public String getTComName() {
            return TComName;
        }

        public void setTComName(String TComName) {
            this.TComName = TComName;
        }

        public String getTProjectGuid() {
            return TProjectGuid;
        }

        public void setTProjectGuid(String TProjectGuid) {
            this.TProjectGuid = TProjectGuid;
        }

        public String getTProjectName() {
            return TProjectName;
        }

        public void setTProjectName(String TProjectName) {
            this.TProjectName = TProjectName;
        }

        public String getTBuildingGuid() {
            return TBuildingGuid;
        }

        public void setTBuildingGuid(String TBuildingGuid) {
            this.TBuildingGuid = TBuildingGuid;
        }

        public String getTBuildingName() {
            return TBuildingName;
        }

        public void setTBuildingName(String TBuildingName) {
            this.TBuildingName = TBuildingName;
        }

        public String getTFloorGuid() {
            return TFloorGuid;
        }

        public void setTFloorGuid(String TFloorGuid) {
            this.TFloorGuid = TFloorGuid;
        }

        public String getTFloorName() {
            return TFloorName;
        }

        public void setTFloorName(String TFloorName) {
            this.TFloorName = TFloorName;
        }

        public String getTDepGuid() {
            return TDepGuid;
        }

        public void setTDepGuid(String TDepGuid) {
            this.TDepGuid = TDepGuid;
        }

        public String getTDepName() {
            return TDepName;
        }

        public void setTDepName(String TDepName) {
            this.TDepName = TDepName;
        }

        public String getTCeGuid() {
            return TCeGuid;
        }

        public void setTCeGuid(String TCeGuid) {
            this.TCeGuid = TCeGuid;
        }

        public String getTCeName() {
            return TCeName;
        }

        public void setTCeName(String TCeName) {
            this.TCeName = TCeName;
        }

        public String getTEmpGuid() {
            return TEmpGuid;
        }

        public void setTEmpGuid(String TEmpGuid) {
            this.TEmpGuid = TEmpGuid;
        }

        public String getTEmpName() {
            return TEmpName;
        }

        public void setTEmpName(String TEmpName) {
            this.TEmpName = TEmpName;
        }

        public int getTIstate() {
            return TIstate;
        }

        public void setTIstate(int TIstate) {
            this.TIstate = TIstate;
        }

        public String getTState() {
            return TState;
        }

        public void setTState(String TState) {
            this.TState = TState;
        }

        public int getTComplete() {
            return TComplete;
        }

        public void setTComplete(int TComplete) {
            this.TComplete = TComplete;
        }

        public String getTCompleteTime() {
            return TCompleteTime;
        }

        public void setTCompleteTime(String TCompleteTime) {
            this.TCompleteTime = TCompleteTime;
        }

        public String getTStGuid() {
            return TStGuid;
        }

        public void setTStGuid(String TStGuid) {
            this.TStGuid = TStGuid;
        }

        public String getTAddTime() {
            return TAddTime;
        }

        public void setTAddTime(String TAddTime) {
            this.TAddTime = TAddTime;
        }

        public String getTUpLoadTime() {
            return TUpLoadTime;
        }

        public void setTUpLoadTime(String TUpLoadTime) {
            this.TUpLoadTime = TUpLoadTime;
        }

        public String getTWorkTime() {
            return TWorkTime;
        }

        public void setTWorkTime(String TWorkTime) {
            this.TWorkTime = TWorkTime;
        }

        public String getTEndTime() {
            return TEndTime;
        }

        public void setTEndTime(String TEndTime) {
            this.TEndTime = TEndTime;
        }

        public int getTIsSystemWork() {
            return TIsSystemWork;
        }

        public void setTIsSystemWork(int TIsSystemWork) {
            this.TIsSystemWork = TIsSystemWork;
        }

        /**
         * Last accessor pair of the task row; a new field here needs both a getter and a setter
         * before bean-style tooling treats it as a read-write property.
         */
        public String getTCurrentHandler() {
            return TCurrentHandler;
        }

        public void setTCurrentHandler(String TCurrentHandler) {
            this.TCurrentHandler = TCurrentHandler;
        }
    }

    /**
     * One detail row, static and independent of QTasksBean; tdTGuid and tdParentGuid are plain
     * strings, so no object link to a task or to another detail exists, and nothing checks that
     * they match any row.
     */
    public static class DetailsBean {

        /**
         * Defaults to 0 when never set, like every other int field in this bean.
         */
        private int tdAutoId;
        private String tdCode;
        private String tdGuid;
        private String tdTGuid;
        private String tdParentGuid;
        private String tdEmpName;
        private String tdEmpGuid;
        /**
         * Stored as free text with no digit or length check.
         */
        private String tdEmpMobile;
        private String tdCeiGuid;
        private String tdCeiTitle;
        /**
         * tdState and tdIstate are separate fields with no conversion between them.
         */
        private String tdState;
        private int tdIstate;
        /**
         * An int flag independent of tdCompleteTime; setting one does not touch the other.
         */
        private int tdComplete;
        private String tdCompleteTime;
        private String tdFromEmpGuid;
        /**
         * The getter and setter for this field also spell it Form, so its property name differs
         * from the From used by tdFromEmpGuid, and each must be addressed by its exact name.
         */
        private String tdFormEmpName;
        private String tdAddTime;
        private String tdUpLoadTime;
        private String tdWorkTime;

        /**
         * The accessors come before their field; Java resolves instance fields regardless of
         * declaration order, so this placement has no effect.
         */
        public String getTdRemark() {
            return tdRemark;
        }

        public void setTdRemark(String tdRemark) {
            this.tdRemark = tdRemark;
        }

        /**
         * An ordinary instance field despite its position, null until setTdRemark is called.
         */
        private String tdRemark;

        public int getTdAutoId() {
            return tdAutoId;
        }

        public void setTdAutoId(int tdAutoId) {
            this.tdAutoId = tdAutoId;
        }

        public String getTdCode() {
            return tdCode;
        }

        public void setTdCode(String tdCode) {
            this.tdCode = tdCode;
        }

        public String getTdGuid() {
            return tdGuid;
        }

        public void setTdGuid(String tdGuid) {
            this.tdGuid = tdGuid;
        }

        public String getTdTGuid() {
            return tdTGuid;
        }

        public void setTdTGuid(String tdTGuid) {
            this.tdTGuid = tdTGuid;
        }

        public String getTdParentGuid() {
            return tdParentGuid;
        }

        public void setTdParentGuid(String tdParentGuid) {
            this.tdParentGuid = tdParentGuid;
        }

        public String getTdEmpName() {
            return tdEmpName;
        }

        public void setTdEmpName(String tdEmpName) {
            this.tdEmpName = tdEmpName;
        }

        public String getTdEmpGuid() {
            return tdEmpGuid;
        }

        public void setTdEmpGuid(String tdEmpGuid) {
            this.tdEmpGuid = tdEmpGuid;
        }

        public String getTdEmpMobile() {
            return tdEmpMobile;
        }

        public void setTdEmpMobile(String tdEmpMobile) {
            this.tdEmpMobile = tdEmpMobile;
        }

        public String getTdCeiGuid() {
            return tdCeiGuid;
        }

        public void setTdCeiGuid(String tdCeiGuid) {
            this.tdCeiGuid = tdCeiGuid;
        }

        public String getTdCeiTitle() {
            return tdCeiTitle;
        }

        public void setTdCeiTitle(String tdCeiTitle) {
            this.tdCeiTitle = tdCeiTitle;
        }

        public String getTdState() {
            return tdState;
        }

        public void setTdState(String tdState) {
            this.tdState = tdState;
        }

        public int getTdIstate() {
            return tdIstate;
        }

        public void setTdIstate(int tdIstate) {
            this.tdIstate = tdIstate;
        }

        public int getTdComplete() {
            return tdComplete;
        }

        public void setTdComplete(int tdComplete) {
            this.tdComplete = tdComplete;
        }

        public String getTdCompleteTime() {
            return tdCompleteTime;
        }

        public void setTdCompleteTime(String tdCompleteTime) {
            this.tdCompleteTime = tdCompleteTime;
        }

        public String getTdFromEmpGuid() {
            return tdFromEmpGuid;
        }

        public void setTdFromEmpGuid(String tdFromEmpGuid) {
            this.tdFromEmpGuid = tdFromEmpGuid;
        }

        public String getTdFormEmpName() {
            return tdFormEmpName;
        }

        public void setTdFormEmpName(String tdFormEmpName) {
            this.tdFormEmpName = tdFormEmpName;
        }

        public String getTdAddTime() {
            return tdAddTime;
        }

        public void setTdAddTime(String tdAddTime) {
            this.tdAddTime = tdAddTime;
        }

        public String getTdUpLoadTime() {
            return tdUpLoadTime;
        }

        public void setTdUpLoadTime(String tdUpLoadTime) {
            this.tdUpLoadTime = tdUpLoadTime;
        }

        /**
         * Last accessor pair of the detail row; tdWorkTime, like the other times here, is held as
         * text without parsing.
         */
        public String getTdWorkTime() {
            return tdWorkTime;
        }

        public void setTdWorkTime(String tdWorkTime) {
            this.tdWorkTime = tdWorkTime;
        }
    }
}
