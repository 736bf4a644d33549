/*
 * Bundles twenty-three lists of flat record objects into one mutable object that extends
 * EntityWrapper. Twenty-one element types are the static nested classes below, and two come from
 * SignInEntityWrapper. Data goes in through the setters and comes out through the getters
 * unchanged: each setter keeps the caller's List reference and each getter hands that same
 * reference back, so the wrapper and its callers share one list. No field has an initialiser, so a
 * list reads as null until its setter runs. The nested records hold only int and String values,
 * and their GUID-named String fields are never resolved or cross-checked here.
 */
package cn.com.dalteza.manager.model.entity.basis;

import cn.com.dalteza.manager.model.entity.square.SignInEntityWrapper;

import java.util.List;

/**
 * Declares no constructor, equals, hashCode or toString, so an instance starts with every list
 * null and is compared by whatever EntityWrapper provides.
 */
public class ManagerEntityWrapper extends EntityWrapper {

    /**
     * The element type comes from SignInEntityWrapper rather than this file, so edits to
     * PropertysBean there change what this list carries. It is distinct from pmPropertys, whose
     * elements are PmPropertysBean.
     */
    private List<SignInEntityWrapper.PropertysBean>propertys;
    /**
     * Returns the live stored list, not a copy: adding to or clearing the result changes what
     * later callers of getPropertys see. The result is null before setPropertys has run.
     */
    public List<SignInEntityWrapper.PropertysBean> getPropertys() {
        return propertys;
    }

    /**
     * Stores the argument as is, with no copy and no null check. Later changes the caller makes to
     * that list stay visible here, and passing null empties the field.
     */
    public void setPropertys(List<SignInEntityWrapper.PropertysBean> propertys) {
        this.propertys = propertys;
    }

    /**
     * Also typed from SignInEntityWrapper. Nothing in this class pairs PropertyTypesBean entries
     * with PropertysBean entries or checks that the two lists agree.
     */
    private List<SignInEntityWrapper.PropertyTypesBean> propertyTypes;

    public List<SignInEntityWrapper.PropertyTypesBean> getPropertyTypes() {
        return propertyTypes;
    }

    /**
     * Replaces the whole list reference; no method merges new entries into a list already held.
     */
    public void setPropertyTypes(List<SignInEntityWrapper.PropertyTypesBean> propertyTypes) {
        this.propertyTypes = propertyTypes;
    }

    /**
     * Holds QProEventsBean records. Rows in qProEventPropertyTypes and qProEventItems carry
     * pptPeGuid and peiPeGuid Strings, but nothing here matches them to the peGuid values in this
     * list.
     */
    private List<QProEventsBean>qProEvents;

    /**
     * java.beans.Introspector keeps a derived name unchanged when its first two letters are
     * capitals, so getQProEvents yields the bean property QProEvents while the field is
     * qProEvents. Tools that match accessors to fields by name therefore see two spellings. The
     * same rule applies to getRStates, getRMaintainCates, getSStands, getPStands and the other
     * Q-prefixed accessors in this class.
     */
    public List<QProEventsBean> getQProEvents() {
        return qProEvents;
    }

    public void setQProEvents(List<QProEventsBean> qProEvents) {
        this.qProEvents = qProEvents;
    }

    /**
     * Entries keep the order of the list passed to setQProEventTypes; petOrder inside each record
     * is not used here to sort them.
     */
    private List<QProEventTypesBean> qProEventTypes;

    public List<QProEventTypesBean> getQProEventTypes() {
        return qProEventTypes;
    }

    public void setQProEventTypes(List<QProEventTypesBean> qProEventTypes) {
        this.qProEventTypes = qProEventTypes;
    }

    /**
     * A list of GUID pairs in which the same pair can appear twice. The list is stored as given,
     * and QProEventPropertyTypesBean compares by identity, not by its fields.
     */
    private List<QProEventPropertyTypesBean> qProEventPropertyTypes;

    public List<QProEventPropertyTypesBean> getQProEventPropertyTypes() {
        return qProEventPropertyTypes;
    }

    public void setQProEventPropertyTypes(List<QProEventPropertyTypesBean> qProEventPropertyTypes) {
        this.qProEventPropertyTypes = qProEventPropertyTypes;
    }

    /**
     * Holds QProEventItemsBean rows whose peiPeGuid String is not checked against any peGuid in
     * qProEvents, so an item whose key matches no event still stays in the list.
     */
    private List<QProEventItemsBean> qProEventItems;

    public List<QProEventItemsBean> getQProEventItems() {
        return qProEventItems;
    }

    public void setQProEventItems(List<QProEventItemsBean> qProEventItems) {
        this.qProEventItems = qProEventItems;
    }

    /**
     * Other records hold String fields named PDepGuid, ceDepGuid and peDepGuid. This class never
     * compares them with the depGuid values in this list.
     */
    private List<DepartmentsBean> departments;

    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    public void setDepartments(List<DepartmentsBean> departments) {
        this.departments = departments;
    }

    /**
     * The ptyT prefix of these records' fields also appears in pptPtyTGuid of
     * QProEventPropertyTypesBean, but no code here follows that reference.
     */
    private List<PmPropertyTypesBean> pmPropertyTypes;

    public List<PmPropertyTypesBean> getPmPropertyTypes() {
        return pmPropertyTypes;
    }

    public void setPmPropertyTypes(List<PmPropertyTypesBean> pmPropertyTypes) {
        this.pmPropertyTypes = pmPropertyTypes;
    }

    /**
     * Holds PmPostsBean entries, whose field names start with a capital P; that class's comment
     * shows how this affects name-based mapping.
     */
    private List<PmPostsBean> pmPosts;

    public List<PmPostsBean> getPmPosts() {
        return pmPosts;
    }

    public void setPmPosts(List<PmPostsBean> pmPosts) {
        this.pmPosts = pmPosts;
    }

    /**
     * Holds RStatesBean entries. stState is an int whose values carry no meaning assigned by this
     * class.
     */
    private List<RStatesBean> rStates;

    /**
     * The bean property derived from this accessor is RStates, not rStates, by the two-capitals
     * rule described at getQProEvents.
     */
    public List<RStatesBean> getRStates() {
        return rStates;
    }

    public void setRStates(List<RStatesBean> rStates) {
        this.rStates = rStates;
    }

    /**
     * The list itself is flat: RMaintainCatesBean entries relate to one another only through the
     * int mcParentId, and the list is not sorted by mcSort.
     */
    private List<RMaintainCatesBean> rMaintainCates;

    public List<RMaintainCatesBean> getRMaintainCates() {
        return rMaintainCates;
    }

    public void setRMaintainCates(List<RMaintainCatesBean> rMaintainCates) {
        this.rMaintainCates = rMaintainCates;
    }

    /**
     * epSort is not applied here. Callers that need sorted output must sort the returned list
     * themselves, and doing so in place also reorders the wrapper's own list, because the getter
     * returns the stored reference.
     */
    private List<PmEmployeeProfsBean> pmEmployeeProfs;

    public List<PmEmployeeProfsBean> getPmEmployeeProfs() {
        return pmEmployeeProfs;
    }

    public void setPmEmployeeProfs(List<PmEmployeeProfsBean> pmEmployeeProfs) {
        this.pmEmployeeProfs = pmEmployeeProfs;
    }

    /**
     * The element type PmPropertysBean is declared in this file and differs from the
     * SignInEntityWrapper.PropertysBean held by propertys, so the two lists are independent.
     */
    private List<PmPropertysBean> pmPropertys;

    public List<PmPropertysBean> getPmPropertys() {
        return pmPropertys;
    }

    public void setPmPropertys(List<PmPropertysBean> pmPropertys) {
        this.pmPropertys = pmPropertys;
    }

    /**
     * Each QCustomerMsgTypesBean entry can name a parent through mtParentGuid, but no tree is
     * built or validated from this flat list.
     */
    private List<QCustomerMsgTypesBean> qCustomerMsgTypes;

    public List<QCustomerMsgTypesBean> getQCustomerMsgTypes() {
        return qCustomerMsgTypes;
    }

    public void setQCustomerMsgTypes(List<QCustomerMsgTypesBean> qCustomerMsgTypes) {
        this.qCustomerMsgTypes = qCustomerMsgTypes;
    }

    /**
     * The rows in sStandItems carry an ssiSsGuid String that this class never compares with the
     * ssGuid values held here.
     */
    private List<SStandsBean> sStands;

    public List<SStandsBean> getSStands() {
        return sStands;
    }

    public void setSStands(List<SStandsBean> sStands) {
        this.sStands = sStands;
    }

    private List<SStandItemsBean> sStandItems;

    public List<SStandItemsBean> getSStandItems() {
        return sStandItems;
    }

    public void setSStandItems(List<SStandItemsBean> sStandItems) {
        this.sStandItems = sStandItems;
    }

    /**
     * PStandsBean mirrors SStandsBean field for field, with the same types under a ps prefix, yet
     * the two classes are unrelated types, so one list cannot hold the other's records.
     */
    private List<PStandsBean> pStands;

    public List<PStandsBean> getPStands() {
        return pStands;
    }

    public void setPStands(List<PStandsBean> pStands) {
        this.pStands = pStands;
    }

    /**
     * Compared with SStandItemsBean these rows lack an IsProblem field, so the two item lists
     * cannot be handled through one type.
     */
    private List<PStandItemsBean> pStandItems;

    public List<PStandItemsBean> getPStandItems() {
        return pStandItems;
    }

    public void setPStandItems(List<PStandItemsBean> pStandItems) {
        this.pStandItems = pStandItems;
    }

    /**
     * The QCheckEventItemsBean and QCheckEventItemKeysBean rows below carry ceiCeGuid and
     * ceikCeGuid Strings that are not matched against the ceGuid values here.
     */
    private List<QCheckEventsBean> qCheckEvents;

    public List<QCheckEventsBean> getQCheckEvents() {
        return qCheckEvents;
    }

    public void setQCheckEvents(List<QCheckEventsBean> qCheckEvents) {
        this.qCheckEvents = qCheckEvents;
    }

    private List<QCheckEventItemsBean> qCheckEventItems;

    public List<QCheckEventItemsBean> getQCheckEventItems() {
        return qCheckEventItems;
    }

    public void setQCheckEventItems(List<QCheckEventItemsBean> qCheckEventItems) {
        this.qCheckEventItems = qCheckEventItems;
    }

    /**
     * Each key row carries both a ceikCeGuid and a ceikCeiGuid. The wrapper never checks that
     * either agrees with an event or item present in the other two check lists.
     */
    private List<QCheckEventItemKeysBean> qCheckEventItemKeys;

    public List<QCheckEventItemKeysBean> getQCheckEventItemKeys() {
        return qCheckEventItemKeys;
    }

    public void setQCheckEventItemKeys(List<QCheckEventItemKeysBean> qCheckEventItemKeys) {
        this.qCheckEventItemKeys = qCheckEventItemKeys;
    }

    /**
     * The field name drops the Q prefix of its element type, and the accessors follow the field.
     * Introspector therefore derives customerUrgencyLevels, which matches the field exactly.
     */
    private List<QCustomerUrgencyLevelBean> customerUrgencyLevels;

    public List<QCustomerUrgencyLevelBean> getCustomerUrgencyLevels() {
        return customerUrgencyLevels;
    }

    public void setCustomerUrgencyLevels(List<QCustomerUrgencyLevelBean> customerUrgencyLevels) {
        this.customerUrgencyLevels = customerUrgencyLevels;
    }

    /**
     * RTaskUrgencyLevelBean is a type separate from QCustomerUrgencyLevelBean even though their
     * fields overlap. Records cannot move between this list and customerUrgencyLevels without
     * being copied field by field.
     */
    private List<RTaskUrgencyLevelBean> taskUrgencyLevels;

    public List<RTaskUrgencyLevelBean> getTaskUrgencyLevels() {
        return taskUrgencyLevels;
    }

    public void setTaskUrgencyLevels(List<RTaskUrgencyLevelBean> taskUrgencyLevels) {
        this.taskUrgencyLevels = taskUrgencyLevels;
    }

    /**
     * A flat record of nine fields that overrides no Object methods. Two instances with equal
     * field values are still unequal under equals, so a HashSet would keep both.
     */
    public static class RTaskUrgencyLevelBean {
        /**
         * Spelled AutoID with a capital D, unlike the AutoId fields of the other records. Its
         * accessors repeat that spelling, so name-based mapping must use it exactly.
         */
        private int ulAutoID;
        /**
         * Times are plain Strings here: nothing parses them or checks their format, so any text
         * passed to setUlAddTime comes back unchanged.
         */
        private String ulAddTime;
        private int ulMM;
        private String ulGuid;
        private String ulName;
        /**
         * A plain String with no check that it equals another record's ulGuid; null and empty
         * values are stored as given.
         */
        private String ulParentGuid;
        /**
         * An int, so a record whose code was never set reads 0, the same as one explicitly set to
         * 0.
         */
        private int ulCode;
        private String ulModeTime;
        /**
         * Nothing in this class sorts by ulOrder; the value is only carried for callers.
         */
        private int ulOrder;

        public int getUlAutoID() {
            return ulAutoID;
        }

        public void setUlAutoID(int ulAutoID) {
            this.ulAutoID = ulAutoID;
        }

        public String getUlGuid() {
            return ulGuid;
        }

        public void setUlGuid(String ulGuid) {
            this.ulGuid = ulGuid;
        }

        public String getUlParentGuid() {
            return ulParentGuid;
        }

        public void setUlParentGuid(String ulParentGuid) {
            this.ulParentGuid = ulParentGuid;
        }

        public int getUlCode() {
            return ulCode;
        }

        public void setUlCode(int ulCode) {
            this.ulCode = ulCode;
        }

        public String getUlName() {
            return ulName;
        }

        public void setUlName(String ulName) {
            this.ulName = ulName;
        }

        public int getUlOrder() {
            return ulOrder;
        }

        public void setUlOrder(int ulOrder) {
            this.ulOrder = ulOrder;
        }

        public String getUlModeTime() {
            return ulModeTime;
        }

        public void setUlModeTime(String ulModeTime) {
            this.ulModeTime = ulModeTime;
        }

        public String getUlAddTime() {
            return ulAddTime;
        }

        public void setUlAddTime(String ulAddTime) {
            this.ulAddTime = ulAddTime;
        }

        public int getUlMM() {
            return ulMM;
        }

        public void setUlMM(int ulMM) {
            this.ulMM = ulMM;
        }
    }

    /**
     * Has the same field set as RTaskUrgencyLevelBean minus ulCode, with identically named
     * accessors. Because the two share no supertype, each needs its own handling code.
     */
    public static class QCustomerUrgencyLevelBean {
        private int ulAutoID;
        private String ulAddTime;
        private int ulMM;
        private String ulGuid;
        private String ulName;
        private String ulParentGuid;
        private String ulModeTime;
        private int ulOrder;

        public int getUlAutoID() {
            return ulAutoID;
        }

        public void setUlAutoID(int ulAutoID) {
            this.ulAutoID = ulAutoID;
        }

        public String getUlGuid() {
            return ulGuid;
        }

        public void setUlGuid(String ulGuid) {
            this.ulGuid = ulGuid;
        }

        public String getUlParentGuid() {
            return ulParentGuid;
        }

        public void setUlParentGuid(String ulParentGuid) {
            this.ulParentGuid = ulParentGuid;
        }

        public String getUlName() {
            return ulName;
        }

        public void setUlName(String ulName) {
            this.ulName = ulName;
        }

        public int getUlOrder() {
            return ulOrder;
        }

        public void setUlOrder(int ulOrder) {
            this.ulOrder = ulOrder;
        }

        public String getUlModeTime() {
            return ulModeTime;
        }

        public void setUlModeTime(String ulModeTime) {
            this.ulModeTime = ulModeTime;
        }

        public String getUlAddTime() {
            return ulAddTime;
        }

        public void setUlAddTime(String ulAddTime) {
            this.ulAddTime = ulAddTime;
        }

        public int getUlMM() {
            return ulMM;
        }

        public void setUlMM(int ulMM) {
            this.ulMM = ulMM;
        }
    }

    /**
     * Holds its own ceikGuid plus two other GUID Strings, ceikCeGuid and ceikCeiGuid, which it
     * stores without checking. ceikScore and ceikOrder are ints that read 0 when unset.
     */
    public static class QCheckEventItemKeysBean {
        private int ceikAutoId;
        private String ceikGuid;
        private String ceikCeGuid;
        private String ceikCeiGuid;
        private String ceikTitle;
        /**
         * An int, so it holds whole numbers only and never null; a missing score cannot be told
         * apart from a score of 0.
         */
        private int ceikScore;
        private int ceikOrder;
        /**
         * The editor's GUID is kept next to ceikModTime, but the two are set by separate calls and
         * nothing keeps them in step.
         */
        private String ceikModEmpGuid;
        private String ceikModTime;
        private String ceikAddEmpGuid;
        private String ceikAddTime;

        public int getCeikAutoId() {
            return ceikAutoId;
        }

        public void setCeikAutoId(int ceikAutoId) {
            this.ceikAutoId = ceikAutoId;
        }

        public String getCeikGuid() {
            return ceikGuid;
        }

        public void setCeikGuid(String ceikGuid) {
            this.ceikGuid = ceikGuid;
        }

        public String getCeikCeGuid() {
            return ceikCeGuid;
        }

        public void setCeikCeGuid(String ceikCeGuid) {
            this.ceikCeGuid = ceikCeGuid;
        }

        public String getCeikCeiGuid() {
            return ceikCeiGuid;
        }

        public void setCeikCeiGuid(String ceikCeiGuid) {
            this.ceikCeiGuid = ceikCeiGuid;
        }

        public String getCeikTitle() {
            return ceikTitle;
        }

        public void setCeikTitle(String ceikTitle) {
            this.ceikTitle = ceikTitle;
        }

        public int getCeikScore() {
            return ceikScore;
        }

        public void setCeikScore(int ceikScore) {
            this.ceikScore = ceikScore;
        }

        public int getCeikOrder() {
            return ceikOrder;
        }

        public void setCeikOrder(int ceikOrder) {
            this.ceikOrder = ceikOrder;
        }

        public String getCeikModEmpGuid() {
            return ceikModEmpGuid;
        }

        public void setCeikModEmpGuid(String ceikModEmpGuid) {
            this.ceikModEmpGuid = ceikModEmpGuid;
        }

        public String getCeikModTime() {
            return ceikModTime;
        }

        public void setCeikModTime(String ceikModTime) {
            this.ceikModTime = ceikModTime;
        }

        public String getCeikAddEmpGuid() {
            return ceikAddEmpGuid;
        }

        public void setCeikAddEmpGuid(String ceikAddEmpGuid) {
            this.ceikAddEmpGuid = ceikAddEmpGuid;
        }

        public String getCeikAddTime() {
            return ceikAddTime;
        }

        public void setCeikAddTime(String ceikAddTime) {
            this.ceikAddTime = ceikAddTime;
        }
    }

    /**
     * Has the same shape as QCheckEventItemKeysBean except that ceikCeiGuid and ceikScore have no
     * counterpart here. Equality is by identity, as for the other records.
     */
    public static class QCheckEventItemsBean {
        private int ceiAutoId;
        private String ceiGuid;
        private String ceiCeGuid;
        private String ceiTitle;
        private int ceiOrder;
        private String ceiModEmpGuid;
        private String ceiModTime;
        private String ceiAddEmpGuid;
        private String ceiAddTime;

        public int getCeiAutoId() {
            return ceiAutoId;
        }

        public void setCeiAutoId(int ceiAutoId) {
            this.ceiAutoId = ceiAutoId;
        }

        public String getCeiGuid() {
            return ceiGuid;
        }

        public void setCeiGuid(String ceiGuid) {
            this.ceiGuid = ceiGuid;
        }

        public String getCeiCeGuid() {
            return ceiCeGuid;
        }

        public void setCeiCeGuid(String ceiCeGuid) {
            this.ceiCeGuid = ceiCeGuid;
        }

        public String getCeiTitle() {
            return ceiTitle;
        }

        public void setCeiTitle(String ceiTitle) {
            this.ceiTitle = ceiTitle;
        }

        public int getCeiOrder() {
            return ceiOrder;
        }

        public void setCeiOrder(int ceiOrder) {
            this.ceiOrder = ceiOrder;
        }

        public String getCeiModEmpGuid() {
            return ceiModEmpGuid;
        }

        public void setCeiModEmpGuid(String ceiModEmpGuid) {
            this.ceiModEmpGuid = ceiModEmpGuid;
        }

        public String getCeiModTime() {
            return ceiModTime;
        }

        public void setCeiModTime(String ceiModTime) {
            this.ceiModTime = ceiModTime;
        }

        public String getCeiAddEmpGuid() {
            return ceiAddEmpGuid;
        }

        public void setCeiAddEmpGuid(String ceiAddEmpGuid) {
            this.ceiAddEmpGuid = ceiAddEmpGuid;
        }

        public String getCeiAddTime() {
            return ceiAddTime;
        }

        public void setCeiAddTime(String ceiAddTime) {
            this.ceiAddTime = ceiAddTime;
        }
    }

    /**
     * Thirteen fields. ceRepairHour and ceWorkRatedHour are ints here, while QProEventsBean keeps
     * peRepairHour as a String, so moving values between the two needs a conversion.
     */
    public static class QCheckEventsBean {
        private int ceAutoId;
        private String ceCode;
        private String ceGuid;
        private String ceTitle;
        private String ceDepGuid;
        private int ceRepairHour;
        private int ceWorkRatedHour;
        private String ceAddEmpGuid;
        private String ceAddTime;
        /**
         * The adding employee's name and GUID are separate fields set by separate calls, so they
         * can disagree. The same holds for ceModEmpName and ceModEmpGuid.
         */
        private String ceAddEmpName;
        private String ceModEmpGuid;
        private String ceModTime;
        private String ceModEmpName;

        public int getCeAutoId() {
            return ceAutoId;
        }

        public void setCeAutoId(int ceAutoId) {
            this.ceAutoId = ceAutoId;
        }

        public String getCeCode() {
            return ceCode;
        }

        public void setCeCode(String ceCode) {
            this.ceCode = ceCode;
        }

        public String getCeGuid() {
            return ceGuid;
        }

        public void setCeGuid(String ceGuid) {
            this.ceGuid = ceGuid;
        }

        public String getCeTitle() {
            return ceTitle;
        }

        public void setCeTitle(String ceTitle) {
            this.ceTitle = ceTitle;
        }

        public String getCeDepGuid() {
            return ceDepGuid;
        }

        public void setCeDepGuid(String ceDepGuid) {
            this.ceDepGuid = ceDepGuid;
        }

        public int getCeRepairHour() {
            return ceRepairHour;
        }

        public void setCeRepairHour(int ceRepairHour) {
            this.ceRepairHour = ceRepairHour;
        }

        public int getCeWorkRatedHour() {
            return ceWorkRatedHour;
        }

        public void setCeWorkRatedHour(int ceWorkRatedHour) {
            this.ceWorkRatedHour = ceWorkRatedHour;
        }

        public String getCeAddEmpGuid() {
            return ceAddEmpGuid;
        }

        public void setCeAddEmpGuid(String ceAddEmpGuid) {
            this.ceAddEmpGuid = ceAddEmpGuid;
        }

        public String getCeAddTime() {
            return ceAddTime;
        }

        public void setCeAddTime(String ceAddTime) {
            this.ceAddTime = ceAddTime;
        }

        public String getCeAddEmpName() {
            return ceAddEmpName;
        }

        public void setCeAddEmpName(String ceAddEmpName) {
            this.ceAddEmpName = ceAddEmpName;
        }

        public String getCeModEmpGuid() {
            return ceModEmpGuid;
        }

        public void setCeModEmpGuid(String ceModEmpGuid) {
            this.ceModEmpGuid = ceModEmpGuid;
        }

        public String getCeModTime() {
            return ceModTime;
        }

        public void setCeModTime(String ceModTime) {
            this.ceModTime = ceModTime;
        }

        public String getCeModEmpName() {
            return ceModEmpName;
        }

        public void setCeModEmpName(String ceModEmpName) {
            this.ceModEmpName = ceModEmpName;
        }
    }

    /**
     * An item row keyed to a parent only by the psiPsGuid String. psiState is an int with no
     * values defined by this class.
     */
    public static class PStandItemsBean {
        private int psiAutoId;
        private String psiGuid;
        private String psiPsGuid;
        private String psiTitle;
        private int psiState;
        private String psiAddTime;
        private String psiRemark;

        public int getPsiAutoId() {
            return psiAutoId;
        }

        public void setPsiAutoId(int psiAutoId) {
            this.psiAutoId = psiAutoId;
        }

        public String getPsiGuid() {
            return psiGuid;
        }

        public void setPsiGuid(String psiGuid) {
            this.psiGuid = psiGuid;
        }

        public String getPsiPsGuid() {
            return psiPsGuid;
        }

        public void setPsiPsGuid(String psiPsGuid) {
            this.psiPsGuid = psiPsGuid;
        }

        public String getPsiTitle() {
            return psiTitle;
        }

        public void setPsiTitle(String psiTitle) {
            this.psiTitle = psiTitle;
        }

        public int getPsiState() {
            return psiState;
        }

        public void setPsiState(int psiState) {
            this.psiState = psiState;
        }

        public String getPsiAddTime() {
            return psiAddTime;
        }

        public void setPsiAddTime(String psiAddTime) {
            this.psiAddTime = psiAddTime;
        }

        public String getPsiRemark() {
            return psiRemark;
        }

        public void setPsiRemark(String psiRemark) {
            this.psiRemark = psiRemark;
        }
    }

    /**
     * Twelve fields mirroring SStandsBean one for one. psComGuid and psComName are stored
     * independently, so updating one leaves the other as it was.
     */
    public static class PStandsBean {
        private int psAutoId;
        private String psGuid;
        private String psComGuid;
        private String psComName;
        private String psCode;
        private String psTitle;
        private String psType;
        private String psName;
        private String psUnit;
        private int psState;
        private String psAddTime;
        private String psRemark;

        public int getPsAutoId() {
            return psAutoId;
        }

        public void setPsAutoId(int psAutoId) {
            this.psAutoId = psAutoId;
        }

        public String getPsGuid() {
            return psGuid;
        }

        public void setPsGuid(String psGuid) {
            this.psGuid = psGuid;
        }

        public String getPsComGuid() {
            return psComGuid;
        }

        public void setPsComGuid(String psComGuid) {
            this.psComGuid = psComGuid;
        }

        public String getPsComName() {
            return psComName;
        }

        public void setPsComName(String psComName) {
            this.psComName = psComName;
        }

        public String getPsCode() {
            return psCode;
        }

        public void setPsCode(String psCode) {
            this.psCode = psCode;
        }

        public String getPsName() {
            return psName;
        }

        public void setPsName(String psName) {
            this.psName = psName;
        }

        public String getPsTitle() {
            return psTitle;
        }

        public void setPsTitle(String psTitle) {
            this.psTitle = psTitle;
        }

        public String getPsType() {
            return psType;
        }

        public void setPsType(String psType) {
            this.psType = psType;
        }

        public String getPsUnit() {
            return psUnit;
        }

        public void setPsUnit(String psUnit) {
            this.psUnit = psUnit;
        }

        public int getPsState() {
            return psState;
        }

        public void setPsState(int psState) {
            this.psState = psState;
        }

        public String getPsAddTime() {
            return psAddTime;
        }

        public void setPsAddTime(String psAddTime) {
            this.psAddTime = psAddTime;
        }

        public String getPsRemark() {
            return psRemark;
        }

        public void setPsRemark(String psRemark) {
            this.psRemark = psRemark;
        }
    }

    /**
     * Like PStandItemsBean, with the ss prefix, plus the ssiIsProblem field.
     */
    public static class SStandItemsBean {
        private int ssiAutoId;
        private String ssiGuid;
        private String ssiSsGuid;
        private String ssiTitle;
        private int ssiState;
        private String ssiRemark;
        private String ssiAddTime;
        /**
         * An int rather than a boolean, so any int value is accepted; this class gives no meaning
         * to 0 or nonzero.
         */
        private int ssiIsProblem;

        public int getSsiAutoId() {
            return ssiAutoId;
        }

        public void setSsiAutoId(int ssiAutoId) {
            this.ssiAutoId = ssiAutoId;
        }

        public String getSsiGuid() {
            return ssiGuid;
        }

        public void setSsiGuid(String ssiGuid) {
            this.ssiGuid = ssiGuid;
        }

        public String getSsiSsGuid() {
            return ssiSsGuid;
        }

        public void setSsiSsGuid(String ssiSsGuid) {
            this.ssiSsGuid = ssiSsGuid;
        }

        public String getSsiTitle() {
            return ssiTitle;
        }

        public void setSsiTitle(String ssiTitle) {
            this.ssiTitle = ssiTitle;
        }

        public int getSsiState() {
            return ssiState;
        }

        public void setSsiState(int ssiState) {
            this.ssiState = ssiState;
        }

        public String getSsiRemark() {
            return ssiRemark;
        }

        public void setSsiRemark(String ssiRemark) {
            this.ssiRemark = ssiRemark;
        }

        public String getSsiAddTime() {
            return ssiAddTime;
        }

        public void setSsiAddTime(String ssiAddTime) {
            this.ssiAddTime = ssiAddTime;
        }

        public int getSsiIsProblem() {
            return ssiIsProblem;
        }

        public void setSsiIsProblem(int ssiIsProblem) {
            this.ssiIsProblem = ssiIsProblem;
        }
    }

    /**
     * Has the same layout as PStandsBean under an ss prefix. Rows in sStandItems refer back only
     * through ssiSsGuid, which this class never resolves.
     */
    public static class SStandsBean {
        private int ssAutoId;
        private String ssGuid;
        private String ssComGuid;
        private String ssComName;
        private String ssCode;
        private String ssTitle;
        private String ssType;
        private String ssName;
        private String ssUnit;
        private int ssState;
        private String ssAddTime;
        private String ssRemark;

        public int getSsAutoId() {
            return ssAutoId;
        }

        public void setSsAutoId(int ssAutoId) {
            this.ssAutoId = ssAutoId;
        }

        public String getSsGuid() {
            return ssGuid;
        }

        public void setSsGuid(String ssGuid) {
            this.ssGuid = ssGuid;
        }

        public String getSsComGuid() {
            return ssComGuid;
        }

        public void setSsComGuid(String ssComGuid) {
            this.ssComGuid = ssComGuid;
        }

        public String getSsComName() {
            return ssComName;
        }

        public void setSsComName(String ssComName) {
            this.ssComName = ssComName;
        }

        public String getSsCode() {
            return ssCode;
        }

        public void setSsCode(String ssCode) {
            this.ssCode = ssCode;
        }

        public String getSsName() {
            return ssName;
        }

        public void setSsName(String ssName) {
            this.ssName = ssName;
        }

        public String getSsTitle() {
            return ssTitle;
        }

        public void setSsTitle(String ssTitle) {
            this.ssTitle = ssTitle;
        }

        public String getSsType() {
            return ssType;
        }

        public void setSsType(String ssType) {
            this.ssType = ssType;
        }

        public String getSsUnit() {
            return ssUnit;
        }

        public void setSsUnit(String ssUnit) {
            this.ssUnit = ssUnit;
        }

        public int getSsState() {
            return ssState;
        }

        public void setSsState(int ssState) {
            this.ssState = ssState;
        }

        public String getSsAddTime() {
            return ssAddTime;
        }

        public void setSsAddTime(String ssAddTime) {
            this.ssAddTime = ssAddTime;
        }

        public String getSsRemark() {
            return ssRemark;
        }

        public void setSsRemark(String ssRemark) {
            this.ssRemark = ssRemark;
        }
    }

    /**
     * Fifteen fields, most of them ints. mtParentGuid points at a parent only by String value, so
     * a missing or cyclic parent chain is not detected here.
     */
    public static class QCustomerMsgTypesBean {
        private int mtAutoId;
        private String mtGuid;
        private String mtParentGuid;
        private int mtCode;
        private String mtName;
        private int mtOrder;
        private String mtModTime;
        private String mtAddTime;
        private int mtLevel;
        /**
         * mtAutoToNext, mtEmployeeLock and mtClientLock are ints rather than booleans; any value
         * is accepted, and this class interprets none of them.
         */
        private int mtAutoToNext;
        /**
         * An int with no range check, so a negative value passes through unchanged.
         */
        private int mtWorkMin;
        private int mtEmployeeLock;
        private int mtClientLock;
        private int mtType;
        private String mtRemark;

        public int getMtAutoId() {
            return mtAutoId;
        }

        public void setMtAutoId(int mtAutoId) {
            this.mtAutoId = mtAutoId;
        }

        public String getMtGuid() {
            return mtGuid;
        }

        public void setMtGuid(String mtGuid) {
            this.mtGuid = mtGuid;
        }

        public String getMtParentGuid() {
            return mtParentGuid;
        }

        public void setMtParentGuid(String mtParentGuid) {
            this.mtParentGuid = mtParentGuid;
        }

        public int getMtCode() {
            return mtCode;
        }

        public void setMtCode(int mtCode) {
            this.mtCode = mtCode;
        }

        public String getMtName() {
            return mtName;
        }

        public void setMtName(String mtName) {
            this.mtName = mtName;
        }

        public int getMtOrder() {
            return mtOrder;
        }

        public void setMtOrder(int mtOrder) {
            this.mtOrder = mtOrder;
        }

        public String getMtModTime() {
            return mtModTime;
        }

        public void setMtModTime(String mtModTime) {
            this.mtModTime = mtModTime;
        }

        public String getMtAddTime() {
            return mtAddTime;
        }

        public void setMtAddTime(String mtAddTime) {
            this.mtAddTime = mtAddTime;
        }

        public int getMtLevel() {
            return mtLevel;
        }

        public void setMtLevel(int mtLevel) {
            this.mtLevel = mtLevel;
        }

        public int getMtAutoToNext() {
            return mtAutoToNext;
        }

        public void setMtAutoToNext(int mtAutoToNext) {
            this.mtAutoToNext = mtAutoToNext;
        }

        public int getMtWorkMin() {
            return mtWorkMin;
        }

        public void setMtWorkMin(int mtWorkMin) {
            this.mtWorkMin = mtWorkMin;
        }

        public int getMtEmployeeLock() {
            return mtEmployeeLock;
        }

        public void setMtEmployeeLock(int mtEmployeeLock) {
            this.mtEmployeeLock = mtEmployeeLock;
        }

        public int getMtClientLock() {
            return mtClientLock;
        }

        public void setMtClientLock(int mtClientLock) {
            this.mtClientLock = mtClientLock;
        }

        public int getMtType() {
            return mtType;
        }

        public void setMtType(int mtType) {
            this.mtType = mtType;
        }

        public String getMtRemark() {
            return mtRemark;
        }

        public void setMtRemark(String mtRemark) {
            this.mtRemark = mtRemark;
        }
    }

    /**
     * Thirteen fields, including two parent references, ptyParentGuid and ptyParentAutoId, that
     * are set by separate calls. Nothing keeps them pointing at the same record, and an unset
     * ptyParentAutoId reads 0.
     */
    public static class PmPropertysBean {
        private int ptyAutoId;
        private String ptyCode;
        private String ptyGuid;
        private String ptyParentGuid;
        private int ptyParentAutoId;
        private String ptyName;
        private int ptyType;
        private int ptyOrder;
        private String ptyAddTime;
        private String ptyModTime;
        private String ptyModEmpGuid;
        /**
         * Company and project GUIDs are plain Strings; filtering pmPropertys by either is left to
         * callers of getPmPropertys.
         */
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
     * Six fields. epAddtime has a lowercase t and its accessors follow that spelling, so
     * Introspector yields epAddtime rather than epAddTime.
     */
    public static class PmEmployeeProfsBean {
        private int epAutoId;
        private String epGuid;
        private String epName;
        private int epState;
        /**
         * epSort is carried, not applied, so pmEmployeeProfs stays in the order it was set.
         */
        private int epSort;
        private String epAddtime;

        public int getEpAutoId() {
            return epAutoId;
        }

        public void setEpAutoId(int epAutoId) {
            this.epAutoId = epAutoId;
        }

        public String getEpGuid() {
            return epGuid;
        }

        public void setEpGuid(String epGuid) {
            this.epGuid = epGuid;
        }

        public String getEpName() {
            return epName;
        }

        public void setEpName(String epName) {
            this.epName = epName;
        }

        public int getEpState() {
            return epState;
        }

        public void setEpState(int epState) {
            this.epState = epState;
        }

        public int getEpSort() {
            return epSort;
        }

        public void setEpSort(int epSort) {
            this.epSort = epSort;
        }

        public String getEpAddtime() {
            return epAddtime;
        }

        public void setEpAddtime(String epAddtime) {
            this.epAddtime = epAddtime;
        }
    }

    /**
     * Fifteen fields. Parent links use the int mcParentId, unlike ulParentGuid, mtParentGuid and
     * ptyParentGuid elsewhere in this class, which are Strings. The mcUnit accessors come first
     * although the field is declared last, which has no effect in Java.
     */
    public static class RMaintainCatesBean {
        private int mcAutoId;
        private String mcGuid;
        private String mcCateName;
        private int mcParentId;
        private int mcSort;
        private int mcOddNumber;
        /**
         * An int, so fractions of an hour cannot be stored here.
         */
        private int mcFinishHour;
        private int mcState;
        private String mcModTime;
        private String mcAddTime;
        private String mcComGuid;
        private String mcStandard;
        /**
         * The fee fields are Strings, so arithmetic needs parsing first. For example, new
         * java.math.BigDecimal(getMcLabourFee()) throws NumberFormatException for non-numeric text
         * and NullPointerException for null.
         */
        private String mcLabourFee;
        private String mcMaterialFee;
        private String mcUnit;

        public String getMcUnit() {
            return mcUnit;
        }

        public void setMcUnit(String mcUnit) {
            this.mcUnit = mcUnit;
        }

        public int getMcAutoId() {
            return mcAutoId;
        }

        public void setMcAutoId(int mcAutoId) {
            this.mcAutoId = mcAutoId;
        }

        public String getMcGuid() {
            return mcGuid;
        }

        public void setMcGuid(String mcGuid) {
            this.mcGuid = mcGuid;
        }

        public String getMcCateName() {
            return mcCateName;
        }

        public void setMcCateName(String mcCateName) {
            this.mcCateName = mcCateName;
        }

        public int getMcParentId() {
            return mcParentId;
        }

        public void setMcParentId(int mcParentId) {
            this.mcParentId = mcParentId;
        }

        public int getMcSort() {
            return mcSort;
        }

        public void setMcSort(int mcSort) {
            this.mcSort = mcSort;
        }

        public int getMcOddNumber() {
            return mcOddNumber;
        }

        public void setMcOddNumber(int mcOddNumber) {
            this.mcOddNumber = mcOddNumber;
        }

        public int getMcFinishHour() {
            return mcFinishHour;
        }

        public void setMcFinishHour(int mcFinishHour) {
            this.mcFinishHour = mcFinishHour;
        }

        public int getMcState() {
            return mcState;
        }

        public void setMcState(int mcState) {
            this.mcState = mcState;
        }

        public String getMcModTime() {
            return mcModTime;
        }

        public void setMcModTime(String mcModTime) {
            this.mcModTime = mcModTime;
        }

        public String getMcAddTime() {
            return mcAddTime;
        }

        public void setMcAddTime(String mcAddTime) {
            this.mcAddTime = mcAddTime;
        }

        public String getMcComGuid() {
            return mcComGuid;
        }

        public void setMcComGuid(String mcComGuid) {
            this.mcComGuid = mcComGuid;
        }

        public String getMcStandard() {
            return mcStandard;
        }

        public void setMcStandard(String mcStandard) {
            this.mcStandard = mcStandard;
        }

        public String getMcLabourFee() {
            return mcLabourFee;
        }

        public void setMcLabourFee(String mcLabourFee) {
            this.mcLabourFee = mcLabourFee;
        }

        public String getMcMaterialFee() {
            return mcMaterialFee;
        }

        public void setMcMaterialFee(String mcMaterialFee) {
            this.mcMaterialFee = mcMaterialFee;
        }
    }

    /**
     * Five fields. stState and stAutoId read 0 when never set, which looks the same as an explicit
     * 0.
     */
    public static class RStatesBean {
        private int stAutoId;
        private String stGuid;
        private String stTitle;
        private int stState;
        private String stAddTime;

        public int getStAutoId() {
            return stAutoId;
        }

        public void setStAutoId(int stAutoId) {
            this.stAutoId = stAutoId;
        }

        public String getStGuid() {
            return stGuid;
        }

        public void setStGuid(String stGuid) {
            this.stGuid = stGuid;
        }

        public String getStTitle() {
            return stTitle;
        }

        public void setStTitle(String stTitle) {
            this.stTitle = stTitle;
        }

        public int getStState() {
            return stState;
        }

        public void setStState(int stState) {
            this.stState = stState;
        }

        public String getStAddTime() {
            return stAddTime;
        }

        public void setStAddTime(String stAddTime) {
            this.stAddTime = stAddTime;
        }
    }

    /**
     * The field names start with a capital P. Introspector keeps names whose first two letters are
     * capitals, so getPAutoId yields the property PAutoId, matching the field PAutoId exactly.
     * Renaming a field to pAutoId would end that match while the accessors stay the same.
     */
    public static class PmPostsBean {
        private int PAutoId;
        private String PGuid;
        /**
         * PDepGuid is a String that is not checked against any depGuid in departments.
         */
        private String PDepGuid;
        private String PName;
        private int POrder;
        private String PAddTime;
        private String PAddEmpGuid;
        private String PModTime;
        private String PModEmpGuid;

        public int getPAutoId() {
            return PAutoId;
        }

        public void setPAutoId(int PAutoId) {
            this.PAutoId = PAutoId;
        }

        public String getPGuid() {
            return PGuid;
        }

        public void setPGuid(String PGuid) {
            this.PGuid = PGuid;
        }

        public String getPDepGuid() {
            return PDepGuid;
        }

        public void setPDepGuid(String PDepGuid) {
            this.PDepGuid = PDepGuid;
        }

        public String getPName() {
            return PName;
        }

        public void setPName(String PName) {
            this.PName = PName;
        }

        public int getPOrder() {
            return POrder;
        }

        public void setPOrder(int POrder) {
            this.POrder = POrder;
        }

        public String getPAddTime() {
            return PAddTime;
        }

        public void setPAddTime(String PAddTime) {
            this.PAddTime = PAddTime;
        }

        public String getPAddEmpGuid() {
            return PAddEmpGuid;
        }

        public void setPAddEmpGuid(String PAddEmpGuid) {
            this.PAddEmpGuid = PAddEmpGuid;
        }

        public String getPModTime() {
            return PModTime;
        }

        public void setPModTime(String PModTime) {
            this.PModTime = PModTime;
        }

        public String getPModEmpGuid() {
            return PModEmpGuid;
        }

        public void setPModEmpGuid(String PModEmpGuid) {
            this.PModEmpGuid = PModEmpGuid;
        }
    }

    /**
     * Eight fields. The modifier GUID field is spelled pytTModEmpGuid rather than with the ptyT
     * prefix its neighbours use, and getPytTModEmpGuid and setPytTModEmpGuid follow that spelling.
     * Name-based code must use pytT for this one field.
     */
    public static class PmPropertyTypesBean {
        private int ptyTAutoId;
        private String ptyTGuid;
        private String ptyTName;
        private int ptyTOrder;
        private String ptyTAddEmpGuid;
        private String ptyTAddTime;
        private String pytTModEmpGuid;
        private String ptyTModTime;

        public int getPtyTAutoId() {
            return ptyTAutoId;
        }

        public void setPtyTAutoId(int ptyTAutoId) {
            this.ptyTAutoId = ptyTAutoId;
        }

        public String getPtyTGuid() {
            return ptyTGuid;
        }

        public void setPtyTGuid(String ptyTGuid) {
            this.ptyTGuid = ptyTGuid;
        }

        public String getPtyTName() {
            return ptyTName;
        }

        public void setPtyTName(String ptyTName) {
            this.ptyTName = ptyTName;
        }

        public int getPtyTOrder() {
            return ptyTOrder;
        }

        public void setPtyTOrder(int ptyTOrder) {
            this.ptyTOrder = ptyTOrder;
        }

        public String getPtyTAddEmpGuid() {
            return ptyTAddEmpGuid;
        }

        public void setPtyTAddEmpGuid(String ptyTAddEmpGuid) {
            this.ptyTAddEmpGuid = ptyTAddEmpGuid;
        }

        public String getPtyTAddTime() {
            return ptyTAddTime;
        }

        public void setPtyTAddTime(String ptyTAddTime) {
            this.ptyTAddTime = ptyTAddTime;
        }

        public String getPytTModEmpGuid() {
            return pytTModEmpGuid;
        }

        public void setPytTModEmpGuid(String pytTModEmpGuid) {
            this.pytTModEmpGuid = pytTModEmpGuid;
        }

        public String getPtyTModTime() {
            return ptyTModTime;
        }

        public void setPtyTModTime(String ptyTModTime) {
            this.ptyTModTime = ptyTModTime;
        }
    }

    /**
     * Ten fields. depType is an int with no values defined here, and depCode is a String separate
     * from the numeric depAutoId.
     */
    public static class DepartmentsBean {
        private int depType;
        private String depGuid;
        private String depName;
        private int depOrder;
        private String depAddTime;
        private String depAddEmpGuid;
        private String depModTime;
        private String depModEmpGuid;
        private int depAutoId;
        private String depCode;

        public int getDepAutoId() {
            return depAutoId;
        }

        public void setDepAutoId(int depAutoId) {
            this.depAutoId = depAutoId;
        }

        public String getDepGuid() {
            return depGuid;
        }

        public void setDepGuid(String depGuid) {
            this.depGuid = depGuid;
        }

        public String getDepCode() {
            return depCode;
        }

        public void setDepCode(String depCode) {
            this.depCode = depCode;
        }

        public String getDepName() {
            return depName;
        }

        public void setDepName(String depName) {
            this.depName = depName;
        }

        public int getDepOrder() {
            return depOrder;
        }

        public void setDepOrder(int depOrder) {
            this.depOrder = depOrder;
        }

        public int getDepType() {
            return depType;
        }

        public void setDepType(int depType) {
            this.depType = depType;
        }

        public String getDepAddTime() {
            return depAddTime;
        }

        public void setDepAddTime(String depAddTime) {
            this.depAddTime = depAddTime;
        }

        public String getDepAddEmpGuid() {
            return depAddEmpGuid;
        }

        public void setDepAddEmpGuid(String depAddEmpGuid) {
            this.depAddEmpGuid = depAddEmpGuid;
        }

        public String getDepModTime() {
            return depModTime;
        }

        public void setDepModTime(String depModTime) {
            this.depModTime = depModTime;
        }

        public String getDepModEmpGuid() {
            return depModEmpGuid;
        }

        public void setDepModEmpGuid(String depModEmpGuid) {
            this.depModEmpGuid = depModEmpGuid;
        }
    }

    /**
     * Item rows tied to an event only by the peiPeGuid String. No length limit is imposed here on
     * the free-text peiTitle or peiContent.
     */
    public static class QProEventItemsBean {
        private int peiAutoId;
        private String peiGuid;
        private String peiPeGuid;
        private String peiTitle;
        private String peiContent;
        private int peiOrder;
        private String peiModEmpGuid;
        private String peiModTime;

        public int getPeiAutoId() {
            return peiAutoId;
        }

        public void setPeiAutoId(int peiAutoId) {
            this.peiAutoId = peiAutoId;
        }

        public String getPeiGuid() {
            return peiGuid;
        }

        public void setPeiGuid(String peiGuid) {
            this.peiGuid = peiGuid;
        }

        public String getPeiPeGuid() {
            return peiPeGuid;
        }

        public void setPeiPeGuid(String peiPeGuid) {
            this.peiPeGuid = peiPeGuid;
        }

        public String getPeiTitle() {
            return peiTitle;
        }

        public void setPeiTitle(String peiTitle) {
            this.peiTitle = peiTitle;
        }

        public String getPeiContent() {
            return peiContent;
        }

        public void setPeiContent(String peiContent) {
            this.peiContent = peiContent;
        }

        public int getPeiOrder() {
            return peiOrder;
        }

        public void setPeiOrder(int peiOrder) {
            this.peiOrder = peiOrder;
        }

        public String getPeiModEmpGuid() {
            return peiModEmpGuid;
        }

        public void setPeiModEmpGuid(String peiModEmpGuid) {
            this.peiModEmpGuid = peiModEmpGuid;
        }

        public String getPeiModTime() {
            return peiModTime;
        }

        public void setPeiModTime(String peiModTime) {
            this.peiModTime = peiModTime;
        }
    }

    /**
     * Holds its own pptGuid plus two GUID Strings, pptPeGuid and pptPtyTGuid. Their prefixes match
     * peGuid in QProEventsBean and ptyTGuid in PmPropertyTypesBean, but nothing here follows them.
     */
    public static class QProEventPropertyTypesBean {
        private int pptAutoId;
        private String pptGuid;
        private String pptPeGuid;
        private String pptPtyTGuid;
        private String pptAddTime;

        public int getPptAutoId() {
            return pptAutoId;
        }

        public void setPptAutoId(int pptAutoId) {
            this.pptAutoId = pptAutoId;
        }

        public String getPptGuid() {
            return pptGuid;
        }

        public void setPptGuid(String pptGuid) {
            this.pptGuid = pptGuid;
        }

        public String getPptPeGuid() {
            return pptPeGuid;
        }

        public void setPptPeGuid(String pptPeGuid) {
            this.pptPeGuid = pptPeGuid;
        }

        public String getPptPtyTGuid() {
            return pptPtyTGuid;
        }

        public void setPptPtyTGuid(String pptPtyTGuid) {
            this.pptPtyTGuid = pptPtyTGuid;
        }

        public String getPptAddTime() {
            return pptAddTime;
        }

        public void setPptAddTime(String pptAddTime) {
            this.pptAddTime = pptAddTime;
        }
    }

    /**
     * Four fields. QProEventsBean.pePetGuid is a String sharing these records' pet prefix, but it
     * is not resolved against petGuid here.
     */
    public static class QProEventTypesBean {
        private int petAutoId;
        private String petGuid;
        private String petName;
        private int petOrder;

        public int getPetAutoId() {
            return petAutoId;
        }

        public void setPetAutoId(int petAutoId) {
            this.petAutoId = petAutoId;
        }

        public String getPetGuid() {
            return petGuid;
        }

        public void setPetGuid(String petGuid) {
            this.petGuid = petGuid;
        }

        public String getPetName() {
            return petName;
        }

        public void setPetName(String petName) {
            this.petName = petName;
        }

        public int getPetOrder() {
            return petOrder;
        }

        public void setPetOrder(int petOrder) {
            this.petOrder = petOrder;
        }
    }

    /**
     * Thirteen fields. peRepairHour is a String while peWorkRatedHour and peRepairRateHour are
     * ints, so a total needs parsing: Integer.parseInt(getPeRepairHour()) + getPeWorkRatedHour()
     * throws NumberFormatException when the text is null or not a whole number.
     */
    public static class QProEventsBean {
        private int peAutoId;
        private String peCode;
        private String peGuid;
        private String peTitle;
        private String peDepGuid;
        private String pePetGuid;
        private String peRepairHour;
        private int peWorkRatedHour;
        private int peRepairRateHour;
        private String peRemark;
        private String peAddTime;
        private String peModEmpGuid;
        private String peModTime;

        public int getPeAutoId() {
            return peAutoId;
        }

        public void setPeAutoId(int peAutoId) {
            this.peAutoId = peAutoId;
        }

        public String getPeCode() {
            return peCode;
        }

        public void setPeCode(String peCode) {
            this.peCode = peCode;
        }

        public String getPeGuid() {
            return peGuid;
        }

        public void setPeGuid(String peGuid) {
            this.peGuid = peGuid;
        }

        public String getPeTitle() {
            return peTitle;
        }

        public void setPeTitle(String peTitle) {
            this.peTitle = peTitle;
        }

        public String getPeDepGuid() {
            return peDepGuid;
        }

        public void setPeDepGuid(String peDepGuid) {
            this.peDepGuid = peDepGuid;
        }

        public String getPePetGuid() {
            return pePetGuid;
        }

        public void setPePetGuid(String pePetGuid) {
            this.pePetGuid = pePetGuid;
        }

        public String getPeRepairHour() {
            return peRepairHour;
        }

        /**
         * Accepts any String, including non-numeric text or null; no conversion to a number
         * happens in this class.
         */
        public void setPeRepairHour(String peRepairHour) {
            this.peRepairHour = peRepairHour;
        }

        public int getPeWorkRatedHour() {
            return peWorkRatedHour;
        }

        public void setPeWorkRatedHour(int peWorkRatedHour) {
            this.peWorkRatedHour = peWorkRatedHour;
        }

        public int getPeRepairRateHour() {
            return peRepairRateHour;
        }

        public void setPeRepairRateHour(int peRepairRateHour) {
            this.peRepairRateHour = peRepairRateHour;
        }

        public String getPeRemark() {
            return peRemark;
        }

        public void setPeRemark(String peRemark) {
            this.peRemark = peRemark;
        }

        public String getPeAddTime() {
            return peAddTime;
        }

        public void setPeAddTime(String peAddTime) {
            this.peAddTime = peAddTime;
        }

        public String getPeModEmpGuid() {
            return peModEmpGuid;
        }

        public void setPeModEmpGuid(String peModEmpGuid) {
            this.peModEmpGuid = peModEmpGuid;
        }

        public String getPeModTime() {
            return peModTime;
        }

        public void setPeModTime(String peModTime) {
            this.peModTime = peModTime;
        }
    }
}
