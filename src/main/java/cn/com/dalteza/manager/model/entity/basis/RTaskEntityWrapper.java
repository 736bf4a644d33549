/*
 * Carries two lists of records, task rows and detail rows, on top of whatever EntityWrapper
 * supplies, with one nested static bean type for each row kind. Every type here is a plain mutable
 * holder: each setter stores its argument as given and each getter returns it, with no checks,
 * conversion or copying. Nothing relates the two lists or their rows to each other, so any pairing
 * of detail rows with task rows has to be done by the caller. Unset int fields read as 0, and
 * unset String or List fields read as null.
 */
package cn.com.dalteza.manager.model.entity.basis;

import java.util.List;

public class RTaskEntityWrapper extends EntityWrapper {
    /**
     * Null until setTaskBeans is called; once set, the list may hold any number of rows, including
     * none.
     */
    private List<TaskBeansBean> taskBeans;
    /**
     * Kept apart from taskBeans: detail rows are not nested under task rows, and nothing makes the
     * two lists match in length or order.
     */
    private List<DetailBeansBean> detailBeans;

    /**
     * Returns the stored list itself, so adding or removing rows through it changes this wrapper's
     * contents; callers should check for null before iterating.
     */
    public List<TaskBeansBean> getTaskBeans() {
        return taskBeans;
    }

    /**
     * Stores the caller's list by reference: later changes the caller makes to that list show
     * through getTaskBeans, and passing null clears the field.
     */
    public void setTaskBeans(List<TaskBeansBean> taskBeans) {
        this.taskBeans = taskBeans;
    }

    public List<DetailBeansBean> getDetailBeans() {
        return detailBeans;
    }

    /**
     * Same by-reference rule as setTaskBeans; the detail list is replaced independently of the
     * task list.
     */
    public void setDetailBeans(List<DetailBeansBean> detailBeans) {
        this.detailBeans = detailBeans;
    }

    /**
     * One task row. Being static, it holds no reference to an enclosing RTaskEntityWrapper and can
     * be built on its own. Its int fields default to 0, so a row whose ids were never set cannot
     * be told apart from one whose id is really 0.
     */
    public static class TaskBeansBean {
        private int tskAutoId;
        private String tskCode;
        private String tskGuid;
        private String tskComGuid;
        private String tskMcGuid;
        private String tskMcName;
        private String tskPtyGuid;
        /**
         * tskPtyAutoId, tskProjectAutoId and tskDepAutoId sit beside String guid fields of the
         * same prefix; neither value of a pair is derived from the other, so code that changes one
         * must set the other itself.
         */
        private int tskPtyAutoId;
        private String tskProjectGuid;
        private int tskProjectAutoId;
        private String tskSource;
        private String tskCategory;
        private String tskLocationName;
        private String tskAddr;
        private String tskDevice;
        private String tskDepGuid;
        private int tskDepAutoId;
        private String tskDesc;
        private String tskEmpGuid;
        private String tskEmpCnName;
        private String tskRepairUser;
        private String tskRepairPhone;
        /**
         * Times are plain Strings; no format is parsed or checked here, so comparing or sorting
         * them as dates needs the caller to parse them first.
         */
        private String tskStartTime;
        /**
         * tskComplete and tskCompleteStr below are separate fields: setting one leaves the other
         * as it was.
         */
        private int tskComplete;
        private String tskCompleteTime;
        private String tskAddTime;
        private String tskRemark;
        /**
         * The numbered pairs tskMcGuid1/tskMcName1 and tskMcGuid2/tskMcName2 are stored apart from
         * tskMcGuid/tskMcName; no setter copies between them, so a guid and its name can disagree
         * if only one is set.
         */
        private String tskMcGuid1;
        private String tskMcName1;
        private String tskMcGuid2;
        private String tskMcName2;
        /**
         * Plain int: it starts at 0 and takes negative values too, since the setter does no range
         * check.
         */
        private int tskCount;
        private String tskStandTime;
        /**
         * These flags are Strings, not booleans, so any test of them is a string comparison done
         * by the caller, and null is possible.
         */
        private String tskIsOrder;
        private String tskIsSecondary;
        private String tskOrderNo;
        private String tskCompleteStr;
        /**
         * Building, floor and room each come as a name and a guid that are set independently;
         * nothing checks that they describe the same place.
         */
        private String tskBuildingName;
        private String tskBuildingGuid;
        private String tskFloorName;
        private String tskFloorGuid;
        private String tskRoomName;
        private String tskRoomGuid;
        /**
         * Fee amounts are Strings; arithmetic on them needs a parse, which can fail on null or
         * non-numeric text, and no parse happens here.
         */
        private String tskLabourFee;
        private String tskMaterialFee;

        public String getTskLabourFee() {
            return tskLabourFee;
        }

        public void setTskLabourFee(String tskLabourFee) {
            this.tskLabourFee = tskLabourFee;
        }

        public String getTskMaterialFee() {
            return tskMaterialFee;
        }

        public void setTskMaterialFee(String tskMaterialFee) {
            this.tskMaterialFee = tskMaterialFee;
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

        public String getTskMcGuid() {
            return tskMcGuid;
        }

        public void setTskMcGuid(String tskMcGuid) {
            this.tskMcGuid = tskMcGuid;
        }

        public String getTskMcName() {
            return tskMcName;
        }

        public void setTskMcName(String tskMcName) {
            this.tskMcName = tskMcName;
        }

        public String getTskPtyGuid() {
            return tskPtyGuid;
        }

        public void setTskPtyGuid(String tskPtyGuid) {
            this.tskPtyGuid = tskPtyGuid;
        }

        public int getTskPtyAutoId() {
            return tskPtyAutoId;
        }

        public void setTskPtyAutoId(int tskPtyAutoId) {
            this.tskPtyAutoId = tskPtyAutoId;
        }

        public String getTskProjectGuid() {
            return tskProjectGuid;
        }

        public void setTskProjectGuid(String tskProjectGuid) {
            this.tskProjectGuid = tskProjectGuid;
        }

        public int getTskProjectAutoId() {
            return tskProjectAutoId;
        }

        public void setTskProjectAutoId(int tskProjectAutoId) {
            this.tskProjectAutoId = tskProjectAutoId;
        }

        public String getTskSource() {
            return tskSource;
        }

        public void setTskSource(String tskSource) {
            this.tskSource = tskSource;
        }

        public String getTskCategory() {
            return tskCategory;
        }

        public void setTskCategory(String tskCategory) {
            this.tskCategory = tskCategory;
        }

        public String getTskLocationName() {
            return tskLocationName;
        }

        public void setTskLocationName(String tskLocationName) {
            this.tskLocationName = tskLocationName;
        }

        public String getTskAddr() {
            return tskAddr;
        }

        public void setTskAddr(String tskAddr) {
            this.tskAddr = tskAddr;
        }

        public String getTskDevice() {
            return tskDevice;
        }

        public void setTskDevice(String tskDevice) {
            this.tskDevice = tskDevice;
        }

        public String getTskDepGuid() {
            return tskDepGuid;
        }

        public void setTskDepGuid(String tskDepGuid) {
            this.tskDepGuid = tskDepGuid;
        }

        public int getTskDepAutoId() {
            return tskDepAutoId;
        }

        public void setTskDepAutoId(int tskDepAutoId) {
            this.tskDepAutoId = tskDepAutoId;
        }

        public String getTskDesc() {
            return tskDesc;
        }

        public void setTskDesc(String tskDesc) {
            this.tskDesc = tskDesc;
        }

        public String getTskEmpGuid() {
            return tskEmpGuid;
        }

        public void setTskEmpGuid(String tskEmpGuid) {
            this.tskEmpGuid = tskEmpGuid;
        }

        public String getTskEmpCnName() {
            return tskEmpCnName;
        }

        public void setTskEmpCnName(String tskEmpCnName) {
            this.tskEmpCnName = tskEmpCnName;
        }

        public String getTskRepairUser() {
            return tskRepairUser;
        }

        public void setTskRepairUser(String tskRepairUser) {
            this.tskRepairUser = tskRepairUser;
        }

        public String getTskRepairPhone() {
            return tskRepairPhone;
        }

        public void setTskRepairPhone(String tskRepairPhone) {
            this.tskRepairPhone = tskRepairPhone;
        }

        public String getTskStartTime() {
            return tskStartTime;
        }

        public void setTskStartTime(String tskStartTime) {
            this.tskStartTime = tskStartTime;
        }

        public int getTskComplete() {
            return tskComplete;
        }

        /**
         * Leaves tskCompleteTime and tskCompleteStr unchanged; keeping them consistent with this
         * value is up to the caller.
         */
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

        public String getTskRemark() {
            return tskRemark;
        }

        public void setTskRemark(String tskRemark) {
            this.tskRemark = tskRemark;
        }

        public String getTskMcGuid1() {
            return tskMcGuid1;
        }

        public void setTskMcGuid1(String tskMcGuid1) {
            this.tskMcGuid1 = tskMcGuid1;
        }

        public String getTskMcName1() {
            return tskMcName1;
        }

        public void setTskMcName1(String tskMcName1) {
            this.tskMcName1 = tskMcName1;
        }

        public String getTskMcGuid2() {
            return tskMcGuid2;
        }

        public void setTskMcGuid2(String tskMcGuid2) {
            this.tskMcGuid2 = tskMcGuid2;
        }

        public String getTskMcName2() {
            return tskMcName2;
        }

        public void setTskMcName2(String tskMcName2) {
            this.tskMcName2 = tskMcName2;
        }

        public int getTskCount() {
            return tskCount;
        }

        /**
         * Overwrites the count outright; there is no increment helper, so callers read, add and
         * set back themselves.
         */
        public void setTskCount(int tskCount) {
            this.tskCount = tskCount;
        }

        public String getTskStandTime() {
            return tskStandTime;
        }

        public void setTskStandTime(String tskStandTime) {
            this.tskStandTime = tskStandTime;
        }

        public String getTskIsOrder() {
            return tskIsOrder;
        }

        public void setTskIsOrder(String tskIsOrder) {
            this.tskIsOrder = tskIsOrder;
        }

        public String getTskIsSecondary() {
            return tskIsSecondary;
        }

        public void setTskIsSecondary(String tskIsSecondary) {
            this.tskIsSecondary = tskIsSecondary;
        }

        public String getTskOrderNo() {
            return tskOrderNo;
        }

        public void setTskOrderNo(String tskOrderNo) {
            this.tskOrderNo = tskOrderNo;
        }

        public String getTskCompleteStr() {
            return tskCompleteStr;
        }

        public void setTskCompleteStr(String tskCompleteStr) {
            this.tskCompleteStr = tskCompleteStr;
        }

        public String getTskBuildingName() {
            return tskBuildingName;
        }

        public void setTskBuildingName(String tskBuildingName) {
            this.tskBuildingName = tskBuildingName;
        }

        public String getTskBuildingGuid() {
            return tskBuildingGuid;
        }

        public void setTskBuildingGuid(String tskBuildingGuid) {
            this.tskBuildingGuid = tskBuildingGuid;
        }

        public String getTskFloorName() {
            return tskFloorName;
        }

        public void setTskFloorName(String tskFloorName) {
            this.tskFloorName = tskFloorName;
        }

        public String getTskFloorGuid() {
            return tskFloorGuid;
        }

        public void setTskFloorGuid(String tskFloorGuid) {
            this.tskFloorGuid = tskFloorGuid;
        }

        public String getTskRoomName() {
            return tskRoomName;
        }

        public void setTskRoomName(String tskRoomName) {
            this.tskRoomName = tskRoomName;
        }

        public String getTskRoomGuid() {
            return tskRoomGuid;
        }

        public void setTskRoomGuid(String tskRoomGuid) {
            this.tskRoomGuid = tskRoomGuid;
        }
    }

    /**
     * One detail row, also static and independent of any wrapper instance. Its fields tskdTskGuid
     * and tskdTskAutoID are only stored values: nothing here looks up or checks a TaskBeansBean
     * with a matching tskGuid or tskAutoId.
     */
    public static class DetailBeansBean {
        private int tskdAutoId;
        private String tskdCode;
        private String tskdGuid;
        private String tskdTskGuid;
        /**
         * Spelled with a capital ID, unlike tskdAutoId; under JavaBeans naming the property is
         * tskdTskAutoID, so anything that maps by property name must use that exact case.
         */
        private int tskdTskAutoID;
        private String tskdDesc;
        /**
         * tskdEmpGuid/tskdEmpCnName, tskdEmpGuid1/tskdEmpCnName1 and the tskdFromEmp pair are
         * independent guid and name pairs; setting a guid never fills in the matching name.
         */
        private String tskdEmpGuid;
        private String tskdEmpGuid1;
        private String tskdEmpCnName;
        private String tskdEmpCnName1;
        /**
         * Only a stored String; no parent object is resolved or checked here.
         */
        private String tskdParentGuid;
        /**
         * tskdState (String) and tskdIstate (int) are set separately and nothing converts between
         * them; an unset tskdIstate reads as 0.
         */
        private String tskdState;
        private int tskdIstate;
        private int tskdComplete;
        private String tskdFromEmpGuid;
        private String tskdFromEmpCnName;
        /**
         * Times are kept as Strings with no format enforced, as in TaskBeansBean.
         */
        private String tskdCompleteTime;
        private String tskdAddTime;
        private String tskdRemark;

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

        public int getTskdTskAutoID() {
            return tskdTskAutoID;
        }

        public void setTskdTskAutoID(int tskdTskAutoID) {
            this.tskdTskAutoID = tskdTskAutoID;
        }

        public String getTskdDesc() {
            return tskdDesc;
        }

        public void setTskdDesc(String tskdDesc) {
            this.tskdDesc = tskdDesc;
        }

        public String getTskdEmpGuid() {
            return tskdEmpGuid;
        }

        public void setTskdEmpGuid(String tskdEmpGuid) {
            this.tskdEmpGuid = tskdEmpGuid;
        }

        public String getTskdEmpGuid1() {
            return tskdEmpGuid1;
        }

        public void setTskdEmpGuid1(String tskdEmpGuid1) {
            this.tskdEmpGuid1 = tskdEmpGuid1;
        }

        public String getTskdEmpCnName() {
            return tskdEmpCnName;
        }

        public void setTskdEmpCnName(String tskdEmpCnName) {
            this.tskdEmpCnName = tskdEmpCnName;
        }

        public String getTskdEmpCnName1() {
            return tskdEmpCnName1;
        }

        public void setTskdEmpCnName1(String tskdEmpCnName1) {
            this.tskdEmpCnName1 = tskdEmpCnName1;
        }

        public String getTskdParentGuid() {
            return tskdParentGuid;
        }

        public void setTskdParentGuid(String tskdParentGuid) {
            this.tskdParentGuid = tskdParentGuid;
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

        /**
         * Leaves tskdCompleteTime unchanged; the two are set separately.
         */
        public void setTskdComplete(int tskdComplete) {
            this.tskdComplete = tskdComplete;
        }

        public String getTskdFromEmpGuid() {
            return tskdFromEmpGuid;
        }

        public void setTskdFromEmpGuid(String tskdFromEmpGuid) {
            this.tskdFromEmpGuid = tskdFromEmpGuid;
        }

        public String getTskdFromEmpCnName() {
            return tskdFromEmpCnName;
        }

        public void setTskdFromEmpCnName(String tskdFromEmpCnName) {
            this.tskdFromEmpCnName = tskdFromEmpCnName;
        }

        public String getTskdCompleteTime() {
            return tskdCompleteTime;
        }

        public void setTskdCompleteTime(String tskdCompleteTime) {
            this.tskdCompleteTime = tskdCompleteTime;
        }

        public String getTskdAddTime() {
            return tskdAddTime;
        }

        public void setTskdAddTime(String tskdAddTime) {
            this.tskdAddTime = tskdAddTime;
        }

        public String getTskdRemark() {
            return tskdRemark;
        }

        /**
         * Stores the reference as given; null is accepted and read back as null.
         */
        public void setTskdRemark(String tskdRemark) {
            this.tskdRemark = tskdRemark;
        }
    }
}
