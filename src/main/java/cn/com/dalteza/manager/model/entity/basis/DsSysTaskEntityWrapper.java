/*
 * Extends EntityWrapper with two task lists, stasks and ptasks, that share one row type,
 * StasksBean. Each row is a flat task record: codes and guids for the task, company, project,
 * device and employee; the tskPedOne, tskPedTwo and tskPedThree strings with a matching guid and
 * name; cycle fields; start, end, completion, add and modify times; a version, a problem flag, a
 * location and a remark. Rows are filled only through the setters, so strings stay null and ints
 * stay 0 until set. The class holds no logic beyond storing and returning values.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

/**
 * 工单的包装类
 */

public class DsSysTaskEntityWrapper extends EntityWrapper {

    /**
     * Both lists hold StasksBean, so the same getters read a row from either; which list a row
     * came from is known only by the list it sits in.
     */
    private List<StasksBean> stasks;
    /**
     * Independent of stasks: setting one list leaves the other untouched, and either may be null
     * while the other is filled.
     */
    private List<StasksBean> ptasks;

    public List<StasksBean> getStasks() {
        return stasks;
    }

    public void setStasks(List<StasksBean> stasks) {
        this.stasks = stasks;
    }

    public List<StasksBean> getPtasks() {
        return ptasks;
    }

    public void setPtasks(List<StasksBean> ptasks) {
        this.ptasks = ptasks;
    }

    /**
     * Static nested, so a row can exist without an enclosing wrapper instance.
     */
    public static class StasksBean {
        /**
         * An int, so an unset id reads 0 and cannot be told apart from a real 0.
         */
        private int tskAutoId;
        private String tskCode;
        private String tskGuid;
        private String tskComGuid;
        private String tskComName;
        private String tskPtyGuid;
        private String tskPtyType;
        private String tskProjectGuid;
        private String tskProjectName;
        /**
         * tskDeviceNo and tskDeviceNumber are two separate strings; setting one never fills the
         * other.
         */
        private String tskDeviceNo;
        private String tskDeviceNumber;
        private String tskPedOne;
        private String tskPedTwo;
        private String tskPedThree;
        private String tskPedGuid;
        private String tskPedName;
        private String tskEmpGuid;
        /**
         * A String, unlike tskPeRepairCycleHour below, which is an int.
         */
        private String tskPeDoCycle;
        /**
         * Being an int, an unset value reads 0 hours.
         */
        private int tskPeRepairCycleHour;
        /**
         * All time fields in this row are raw strings, kept exactly as set, with no parsing or
         * time-zone handling here.
         */
        private String tskStartTime;
        private String tskEndTime;
        /**
         * An int flag with no range check; it also reads 0 before setTskComplete runs, so a
         * missing value looks the same as 0.
         */
        private int tskComplete;
        /**
         * Kept apart from tskComplete; setting either one does not change the other.
         */
        private String tskCompleteTime;
        private String tskAddTime;
        private String tskModTime;
        /**
         * Stored only; nothing in this class compares or increments the version.
         */
        private int tskVersion;
        /**
         * Like tskComplete, an unchecked int that reads 0 until set.
         */
        private int tskIsProblem;
        /**
         * Location arrives as a single string; any coordinates or address inside it are not split
         * out here.
         */
        private String tskLocation;
        /**
         * The getters and setters below follow a different order from these field declarations, so
         * find an accessor by name, not by position.
         */
        private String tskRemark;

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

        public String getTskPtyGuid() {
            return tskPtyGuid;
        }

        public void setTskPtyGuid(String tskPtyGuid) {
            this.tskPtyGuid = tskPtyGuid;
        }

        public String getTskPtyType() {
            return tskPtyType;
        }

        public void setTskPtyType(String tskPtyType) {
            this.tskPtyType = tskPtyType;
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

        public String getTskDeviceNo() {
            return tskDeviceNo;
        }

        public void setTskDeviceNo(String tskDeviceNo) {
            this.tskDeviceNo = tskDeviceNo;
        }

        public String getTskDeviceNumber() {
            return tskDeviceNumber;
        }

        public void setTskDeviceNumber(String tskDeviceNumber) {
            this.tskDeviceNumber = tskDeviceNumber;
        }

        public String getTskPedOne() {
            return tskPedOne;
        }

        public void setTskPedOne(String tskPedOne) {
            this.tskPedOne = tskPedOne;
        }

        public String getTskPedTwo() {
            return tskPedTwo;
        }

        public void setTskPedTwo(String tskPedTwo) {
            this.tskPedTwo = tskPedTwo;
        }

        public String getTskPedThree() {
            return tskPedThree;
        }

        public void setTskPedThree(String tskPedThree) {
            this.tskPedThree = tskPedThree;
        }

        public String getTskPedGuid() {
            return tskPedGuid;
        }

        public void setTskPedGuid(String tskPedGuid) {
            this.tskPedGuid = tskPedGuid;
        }

        public String getTskPedName() {
            return tskPedName;
        }

        public void setTskPedName(String tskPedName) {
            this.tskPedName = tskPedName;
        }

        public String getTskEmpGuid() {
            return tskEmpGuid;
        }

        public void setTskEmpGuid(String tskEmpGuid) {
            this.tskEmpGuid = tskEmpGuid;
        }

        public String getTskPeDoCycle() {
            return tskPeDoCycle;
        }

        public void setTskPeDoCycle(String tskPeDoCycle) {
            this.tskPeDoCycle = tskPeDoCycle;
        }

        public int getTskPeRepairCycleHour() {
            return tskPeRepairCycleHour;
        }

        public void setTskPeRepairCycleHour(int tskPeRepairCycleHour) {
            this.tskPeRepairCycleHour = tskPeRepairCycleHour;
        }

        public String getTskStartTime() {
            return tskStartTime;
        }

        public void setTskStartTime(String tskStartTime) {
            this.tskStartTime = tskStartTime;
        }

        public String getTskEndTime() {
            return tskEndTime;
        }

        public void setTskEndTime(String tskEndTime) {
            this.tskEndTime = tskEndTime;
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

        public String getTskAddTime() {
            return tskAddTime;
        }

        public void setTskAddTime(String tskAddTime) {
            this.tskAddTime = tskAddTime;
        }

        public String getTskModTime() {
            return tskModTime;
        }

        public void setTskModTime(String tskModTime) {
            this.tskModTime = tskModTime;
        }

        public int getTskVersion() {
            return tskVersion;
        }

        public void setTskVersion(int tskVersion) {
            this.tskVersion = tskVersion;
        }

        public String getTskRemark() {
            return tskRemark;
        }

        public void setTskRemark(String tskRemark) {
            this.tskRemark = tskRemark;
        }

        public int getTskIsProblem() {
            return tskIsProblem;
        }

        public void setTskIsProblem(int tskIsProblem) {
            this.tskIsProblem = tskIsProblem;
        }

        public String getTskLocation() {
            return tskLocation;
        }

        public void setTskLocation(String tskLocation) {
            this.tskLocation = tskLocation;
        }
    }

}
