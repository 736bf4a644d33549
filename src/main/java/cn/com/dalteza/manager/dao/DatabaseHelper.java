/*
 * Keeps the app's on-device SQLite schema: one database file per session guid, reached through a
 * single cached helper. onCreate builds every table and onUpgrade brings older files up to version
 * 7. getInstance builds the helper once, and the constructor fixes the file name from
 * UserSession's guid at that moment; releaseInstance drops the cache so the next getInstance reads
 * the guid again. SQLiteOpenHelper picks which hook runs by comparing the file's stored version
 * with databaseVersion. onCreate and the chained upgrade steps have to end at the same tables and
 * columns, because both paths leave the file marked as version 7.
 */
package cn.com.dalteza.manager.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import cn.com.dalteza.manager.api.UserSession;

/**
 * Extends SQLiteOpenHelper, so constructing it does not open the file. The database is opened, and
 * onCreate or onUpgrade run, only when a caller asks the helper for a readable or writable
 * database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The one cached helper shared by every caller of getInstance. It is null until the first call
     * and again after releaseInstance. Because it carries the file name chosen at construction,
     * the guid that was current then stays in effect until the cache is cleared.
     */
    private static DatabaseHelper instance;

    /**
     * Returns the cached helper, building it on the first call or on the first call after
     * releaseInstance. Later calls ignore their context argument and return the same object, so a
     * change of session guid has no effect here until releaseInstance runs. The context must be
     * non-null on the building call, since getApplicationContext is called on it.
     */
    public static DatabaseHelper getInstance(Context context) {
        //唯一性约束
        if (instance == null) {
            // The application context is kept instead of the caller's, so the static helper does
            // not hold on to an activity or service after it ends.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears the cached reference so the next getInstance constructs a new helper, which takes its
     * file name from whatever guid UserSession holds at that time. It only clears the static
     * field, and with nothing cached it does nothing.
     */
    public static void releaseInstance() {
        if (instance != null)
            instance = null;
    }

    /**
     * Schema version handed to SQLiteOpenHelper. A file with no recorded version gets onCreate,
     * and a file recorded as 1 to 6 gets onUpgrade starting at the matching case. Raising this
     * number needs a matching case in onUpgrade and the same change in onCreate, or fresh and
     * upgraded files would end with different tables.
     */
    private static int databaseVersion = 7;

    /**
     * Private, so getInstance is the only way to build the helper. The file name and the version
     * are fixed here for the life of this object.
     */
    private DatabaseHelper(Context context) {
        // The guid is concatenated straight into the name, giving one file per guid: a guid of
        // abc12 gives communitymanagerabc12.db. Under Java string concatenation a null guid
        // becomes the text null, so every such session would share communitymanagernull.db. The
        // null factory argument selects SQLite's default cursor factory.
        super(context, "communitymanager" + UserSession.getInstance().getGuid() + ".db", null, databaseVersion);
        // Logs the guid and version at info level when the helper is built, which shows in the log
        // which file name this helper uses.
        Log.i("ddddbb", "20 getGuid:" + UserSession.getInstance().getGuid() + " dbversion:" + databaseVersion);
    }

    /**
     * Runs once for a file that has no tables yet, inside the transaction SQLiteOpenHelper opens
     * for it. On return the helper records version 7, so no onUpgrade step will ever run for this
     * file. Every table here is therefore in its newest form, including the columns that cases 2,
     * 3 and 5 of onUpgrade add with ALTER TABLE.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one try block, so the first one that throws skips every statement
        // after it. The catch only logs, so onCreate still returns normally and the file is marked
        // as version 7 with only the tables made before the failure. No statement depends on
        // another, so their order matters only for where that cut-off falls.
        try {
            // 创建表
            db.execSQL("CREATE TABLE PM_Department (" +
                    "depAutoId int NULL," +
                    "depGuid varchar(100) NULL," +
                    "depCode varchar(50)," +
                    "depName varchar(50) NULL," +
                    "depOrder int NULL," +
                    "depType int," +
                    "depAddTime varchar(50)," +
                    "depAddEmpGuid varchar(100)," +
                    "depModTime varchar(50) NULL," +
                    "depModEmpGuid varchar(100)" +
                    ")");
            // SQLite does not enforce the lengths in varchar(n): such columns take TEXT affinity
            // and store longer strings in full. A column without a NULL clause still accepts NULL,
            // as every column in this schema does, since none is declared NOT NULL.
            db.execSQL("CREATE TABLE PM_Employee_Prof (" +
                    "epAutoId int NULL, epGuid varchar(100), epName varchar(500), epState int, epSort int, epRemark varchar(200), epAddtime varchar(100)" +
                    ")");
            // Like the tables above, this one has no primary key or uniqueness rule, so several
            // rows with the same PGuid can exist side by side. SQLite still gives each row a
            // hidden rowid.
            db.execSQL("CREATE TABLE PM_Post (" +
                    "PAutoId int  NULL, PGuid varchar(100) NULL, PDepGuid varchar(100) NULL, PName varchar(100) NULL, POrder int NULL, PAddTime varchar(100) NULL, PModTime varchar(100) NULL, PAddEmpGuid varchar(100) NULL,PModEmpGuid varchar(100) NULL" +
                    ")");
            // Time columns here and in the other tables are declared varchar, so dates are stored
            // and compared as text. ptyAddTime has no length at all, which SQLite accepts with the
            // same TEXT affinity.
            db.execSQL("CREATE TABLE PM_Property (" +
                    "ptyAutoId int NULL, ptyCode varchar(50), ptyGuid varchar(100) NULL, ptyParentGuid varchar(100) NULL, ptyParentAutoId int, ptyName varchar(500) NULL, ptyType int NULL, ptyOrder int NULL, ptyAddTime varchar NULL, ptyModTime varchar(100) NULL, ptyModEmpGuid varchar(100), ptyComGuid varchar(100), ptyProjectGuid varchar(100)" +
                    ")");
            // SQLite reads int identity(1,1) as a type name with integer affinity. It does not
            // make ptyTAutoId fill itself in, so the column holds whatever an insert supplies and
            // is NULL when the insert leaves it out.
            db.execSQL("CREATE TABLE PM_PropertyType (" +
                    "ptyTAutoId int identity(1,1) NULL," +
                    " ptyTGuid varchar(100) NULL," +
                    " ptyTName varchar(100)," +
                    " ptyTOrder int NULL," +
                    " ptyTAddEmpGuid varchar(100) NULL," +
                    " ptyTAddTime varchar(100) NULL," +
                    " pytTModEmpGuid varchar(100) NULL," +
                    " ptyTModTime varchar(100)" +
                    ")");
            // The ptyPtPtyTGuid and ptyPtPtyGuid pair has no uniqueness rule, so the same pair can
            // be inserted more than once and each copy stays as its own row.
            db.execSQL("CREATE TABLE PM_Property_PropertyType (" +
                    "ptyPtAutoId int NULL," +
                    " ptyPtPtyTGuid varchar(100) NULL," +
                    " ptyPtPtyGuid varchar(100) NULL," +
                    " ptyPtAddTime varchar(100) NULL" +
                    ")");

            // peRemark is declared text and the time columns varchar. As with ptyTAutoId,
            // identity(1,1) on peAutoId only gives integer affinity.
            db.execSQL("CREATE TABLE Q_ProEvent (" +
                    "peAutoId int identity(1,1) NULL, peCode varchar(100) NULL, peGuid varchar(100) NULL, peTitle varchar(300), peDepGuid varchar(100) NULL, pePetGuid varchar(100) NULL, peRepairHour varchar(1000) NULL, peWorkRatedHour int NULL, peRepairRateHour int NULL, peRemark text, peAddTime varchar(100) NULL, peModEmpGuid varchar(100), peModTime varchar(100) NULL" +
                    ")");

            // Created with a plain CREATE TABLE, like the tables before it, which would fail if
            // the table already existed. That cannot happen on the fresh file onCreate is given,
            // so on this path it behaves the same as the IF NOT EXISTS form used further down.
            db.execSQL("CREATE TABLE Q_ProEvent_PropertyType (" +
                    "pptAutoId int NULL, pptGuid varchar(100) NULL, pptPeGuid varchar(100) NULL, pptPtyTGuid varchar(100) NULL, pptAddTime varchar(100)" +
                    ")");

            // Four nullable columns. petOrder has integer affinity, so a numeric string such as 3
            // written to it is stored as the integer 3.
            db.execSQL("CREATE TABLE Q_ProEventType (" +
                    "petAutoId int NULL, petGuid varchar(100) NULL, petName varchar(100), petOrder int NULL" +
                    ")");
            // The statement text ends with a semicolon inside the string, which SQLite accepts
            // after a single statement. The Q_Task statement below does the same.
            db.execSQL("CREATE TABLE IF NOT EXISTS Q_ProEventItem (" +
                    "peiAutoId int  NULL, peiGuid varchar(100) NULL, peiPeGuid varchar(100) NULL, peiTitle varchar(500) NULL, peiContent text NULL, peiOrder int NULL, peiModEmpGuid varchar(100) NULL, peiModTime varchar(100) NULL, peiAddEmpGuid varchar(100) NULL, peiAddTime varchar(100) NULL);"
                    );
            // tskEndTime, the last column, is the one case 3 of onUpgrade appends with ALTER
            // TABLE. A fresh Q_Task and one upgraded from version 3 or lower therefore both end
            // with that column.
            db.execSQL("CREATE TABLE Q_Task (" +
                    "tskAutoId int NULL, tskCode varchar(50) NULL, tskGuid varchar(100) NULL, tskComGuid varchar(100) NULL, tskComName varchar(100) NULL, tskAreaGuid varchar(100) NULL, tskAreaName varchar(50) NULL, tskProjectGuid varchar(100) NULL, tskProjectName varchar(50) NULL, tskBuildingGuid varchar(100) NULL, tskBuildingName varchar(50) NULL, tskFloorGuid varchar(100) NULL, tskFloorName varchar(50) NULL, tskDepGuid varchar(100) NULL, tskDepName varchar(100) NULL, tskPeGuid varchar(100) NULL, tskPeName varchar(100) NULL, tskEmpGuid varchar(100) NULL, tskEmpName varchar(50) NULL, tskType varchar(50) NULL, tskIstate int NULL, tskState varchar(10) NULL, tskComplete int NULL, tskCompleteTime varchar(100) NULL, tskStGuid varchar(100) NULL, tskAddTime varchar(100) NULL,tskEndTime varchar(100) NULL" +
                    ");");

            // The guid columns here are varchar(50), while Q_Task uses varchar(100). The length is
            // not enforced, so the difference does not limit what is stored.
            db.execSQL("CREATE TABLE Q_TaskDetail (" +
                    "tskdAutoId int  NULL, tskdCode varchar(50) NULL, tskdGuid varchar(50) NULL, tskdTskGuid varchar(50) NULL, tskdParentGuid varchar(50) NULL, tskdEmpName varchar(50) NULL, tskdEmpGuid varchar(50) NULL, tskdPeiGuid varchar(50) NULL, tskdPeiTitle varchar(500) NULL, tskdState varchar(50) NULL, tskdIstate int NULL, tskdComplete int NULL, tskdCompleteTime varchar(50) NULL, tskdRemark text NULL, tskdFromEmpGuid varchar(50) NULL, tskdFormEmpName varchar(100) NULL, tskdAddTime varchar(50) NULL)");

            // The fee columns have TEXT affinity, so a number written into mcLabourFee or
            // mcMaterialFee is stored as text.
            db.execSQL("CREATE TABLE R_Maintain_Cate (" +
                    "mcAutoId int NULL, mcGuid varchar(100), mcCateName varchar(300), mcParentId int, mcSort int, mcOddNumber int, mcFinishHour int, mcState int, mcAddTime varchar(100), mcModTime varchar(100), mcComGuid varchar(50) NULL, mcStandard varchar(200) NULL, mcUnit varchar(50) NULL, mcLabourFee varchar(50) NULL, mcMaterialFee varchar(50) NULL" +
                    ")");

            // Five nullable columns with no key; stAutoId and stState take integer affinity.
            db.execSQL("CREATE TABLE R_State (" +
                    "stAutoId int NULL, stGuid varchar(100), stTitle varchar(50), stState int, stAddTime varchar(100)" +
                    ")");

            // The last seven columns, tskCompleteStr through tskRoomGuid, are the ones cases 2 and
            // 5 of onUpgrade add with ALTER TABLE, so fresh and upgraded R_Task tables end with
            // the same seven columns. tskIsSecondary is declared money, a type name SQLite gives
            // NUMERIC affinity.
            db.execSQL("CREATE TABLE R_Task (" +
                    "tskAutoId int, tskCode varchar(50), tskGuid varchar(100), tskComGuid varchar(100), tskMcGuid varchar(100), tskMcName varchar(100), tskPtyGuid varchar(100), tskPtyAutoId int, tskProjectGuid varchar(100), tskProjectAutoId int, tskSource varchar(50), tskCategory varchar(50), tskLocationName varchar(50), tskAddr varchar(200), tskDevice varchar(200), tskDepGuid varchar(100), tskDepAutoId int, tskDesc varchar(500), tskEmpGuid varchar(100), tskEmpCnName varchar(100), tskRepairUser varchar(50), tskRepairPhone varchar(30), tskStartTime varchar(50), tskComplete int, tskCompleteTime varchar(50), tskAddTime varchar(50), tskRemark varchar(200), tskMcGuid1 varchar(100), tskMcName1 varchar(100), tskMcGuid2 varchar(100), tskMcName2 varchar(100), tskCount varchar(50), tskStandTime int, tskIsOrder int, tskIsSecondary money, tskOrderNo varchar(50), tskLabourFee varchar(50), tskMaterialFee varchar(50),tskCompleteStr varchar(50),tskBuildingName varchar(200), tskBuildingGuid varchar(50),tskFloorName varchar(200),tskFloorGuid varchar(50) ,tskRoomName varchar(200),tskRoomGuid varchar(50) NULL" +
                    ")");

            // tskdTskAutoID is spelled with a capital D. SQLite column names are case-insensitive,
            // so tskdTskAutoId in a query names the same column.
            db.execSQL("CREATE TABLE R_TaskDetail (" +
                    "tskdAutoId int NULL, tskdCode varchar(50), tskdGuid varchar(100), tskdTskGuid varchar(100), tskdTskAutoID int, tskdDesc varchar(500), tskdEmpCnName varchar(50), tskdEmpGuid varchar(100), tskdEmpCnName1 varchar(50), tskdEmpGuid1 varchar(100), tskdParentGuid varchar(100), tskdState varchar(50), tskdIstate int, tskdComplete int, tskdFromEmpGuid varchar(100), tskdFromEmpCnName varchar(50), tskdCompleteTime varchar(50), tskdAddTime varchar(50), tskdRemark varchar(200)" +
                    ")");

            // From here on the tables use CREATE TABLE IF NOT EXISTS. This is the same text that
            // case 1 of onUpgrade runs for this table, so either path yields an identical
            // definition.
            db.execSQL("CREATE TABLE IF NOT EXISTS Q_Customer_MsgType (" +
                    "mtAutoId int NULL," +
                    "mtGuid varchar(50) NULL," +
                    "mtParentGuid varchar(50) NULL," +
                    "mtCode int NULL," +
                    "mtName varchar(100) NULL," +
                    "mtOrder int NULL," +
                    "mtModTime varchar(50) NULL," +
                    "mtAddTime varchar(50) NULL," +
                    "mtLevel int NULL," +
                    "mtAutoToNext int NULL," +
                    "mtWorkMin int NULL," +
                    "mtEmployeeLock int NULL," +
                    "mtClientLock int NULL," +
                    "mtType int NULL," +
                    "mtRemark text NULL" +
                    ")"
            );

            // DS_Task and DS_Task_Maintenance below have identical column lists, and case 3 of
            // onUpgrade creates both with the same text.
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_Task(" +
                    "tskAutoId int NULL," +
                    "tskCode varchar(50) NULL," +
                    "tskGuid varchar(50) NULL," +
                    "tskComGuid varchar(50) NULL," +
                    "tskComName varchar(200) NULL," +
                    "tskPtyGuid varchar(50) NULL," +
                    "tskPtyType varchar(50) NULL," +
                    "tskProjectGuid varchar(50) NULL," +
                    "tskProjectName varchar(50) NULL," +
                    "tskDeviceNo varchar(50) NULL," +
                    "tskDeviceNumber varchar(100) NULL," +
                    "tskPedOne varchar(200) NULL," +
                    "tskPedTwo varchar(200) NULL," +
                    "tskPedThree varchar(200) NULL," +
                    "tskPedGuid varchar(50) NULL," +
                    "tskPedName varchar(100) NULL," +
                    "tskEmpGuid varchar(50) NULL," +
                    "tskEmpCnName varchar(100) NULL," +
                    "tskPeDoCycle varchar(50) NULL," +
                    "tskPeRepairCycleHour int NULL," +
                    "tskStartTime varchar(50) NULL," +
                    "tskEndTime varchar(50) NULL," +
                    "tskComplete int NULL," +
                    "tskCompleteTime varchar(50) NULL," +
                    "tskAddTime varchar(50) NULL," +
                    "tskRemark varchar(200) NULL," +
                    "tskModTime varchar(50) NULL," +
                    "tskIsProblem int NULL," +
                    "tskRepairNo varchar(50) NULL," +
                    "tskVersion int NULL," +
                    "tskLocation varchar(200) NULL" +
                    ")"
            );
            //添加设备保养任务表
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_Task_Maintenance(" +
                    "tskAutoId int NULL," +
                    "tskCode varchar(50) NULL," +
                    "tskGuid varchar(50) NULL," +
                    "tskComGuid varchar(50) NULL," +
                    "tskComName varchar(200) NULL," +
                    "tskPtyGuid varchar(50) NULL," +
                    "tskPtyType varchar(50) NULL," +
                    "tskProjectGuid varchar(50) NULL," +
                    "tskProjectName varchar(50) NULL," +
                    "tskDeviceNo varchar(50) NULL," +
                    "tskDeviceNumber varchar(100) NULL," +
                    "tskPedOne varchar(200) NULL," +
                    "tskPedTwo varchar(200) NULL," +
                    "tskPedThree varchar(200) NULL," +
                    "tskPedGuid varchar(50) NULL," +
                    "tskPedName varchar(100) NULL," +
                    "tskEmpGuid varchar(50) NULL," +
                    "tskEmpCnName varchar(100) NULL," +
                    "tskPeDoCycle varchar(50) NULL," +
                    "tskPeRepairCycleHour int NULL," +
                    "tskStartTime varchar(50) NULL," +
                    "tskEndTime varchar(50) NULL," +
                    "tskComplete int NULL," +
                    "tskCompleteTime varchar(50) NULL," +
                    "tskAddTime varchar(50) NULL," +
                    "tskRemark varchar(200) NULL," +
                    "tskModTime varchar(50) NULL," +
                    "tskIsProblem int NULL," +
                    "tskRepairNo varchar(50) NULL," +
                    "tskVersion int NULL," +
                    "tskLocation varchar(200) NULL" +
                    ")"
            );
            // DP_Stand and DS_Stand share one layout under different column prefixes. The only
            // difference is that psAutoId carries identity(1,1), which only sets integer affinity.
            db.execSQL("CREATE TABLE IF NOT EXISTS DP_Stand(" +
                    "psAutoId int identity(1,1) NULL," +
                    "psGuid varchar(50) NULL," +
                    "psComGuid varchar(50) NULL," +
                    "psComName varchar(200) NULL," +
                    "psCode varchar(50) NULL," +
                    "psName varchar(100) NULL," +
                    "psTitle varchar(100) NULL," +
                    "psType varchar(50) NULL," +
                    "psUnit varchar(50) NULL," +
                    "psRemark varchar(100) NULL," +
                    "psState int NULL," +
                    "psAddTime varchar NULL" +
                    ")"
            );
            // DP_Stand_Item differs from DS_Stand_Item only in its prefix and in lacking a column
            // matching ssiIsProblem.
            db.execSQL("CREATE TABLE IF NOT EXISTS DP_Stand_Item(" +
                    "psiAutoId int NULL," +
                    "psiGuid varchar(50) NULL," +
                    "psiPsGuid varchar(50) NULL," +
                    "psiTitle varchar(100) NULL," +
                    "psiState int NULL," +
                    "psiRemark varchar(100) NULL," +
                    "psiAddTime varchar NULL" +
                    ")"
            );
            // Created together with DP_Stand and the two item tables by case 3 of onUpgrade for
            // older files.
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_Stand(" +
                    "ssAutoId int NULL," +
                    "ssGuid varchar(50) NULL," +
                    "ssComGuid varchar(50) NULL," +
                    "ssComName varchar(200) NULL," +
                    "ssCode varchar(50) NULL," +
                    "ssName varchar(100) NULL," +
                    "ssTitle varchar(100) NULL," +
                    "ssType varchar(50) NULL," +
                    "ssUnit varchar(50) NULL," +
                    "ssRemark varchar(100) NULL," +
                    "ssState int NULL," +
                    "ssAddTime varchar NULL" +
                    ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_Stand_Item(" +
                    "ssiAutoId int NULL," +
                    "ssiGuid varchar(50) NULL," +
                    "ssiSsGuid varchar(50) NULL," +
                    "ssiTitle varchar(100) NULL," +
                    "ssiState int NULL," +
                    "ssiIsProblem int NULL," +
                    "ssiRemark varchar(100) NULL," +
                    "ssiAddTime varchar NULL" +
                    ")"
            );

            // The QCheck tables from here to QCheckTaskNotify, plus OfflineQCheckTask, are the set
            // that case 4 of onUpgrade creates with the same statements. The capital T prefix is
            // only spelling, since SQLite matches column names without regard to case.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTask(" +
                    "TAutoId int NULL," +
                    "TCode varchar(50) NULL," +
                    "TGuid varchar(50) NULL," +
                    "TComGuid varchar(50) NULL," +
                    "TComName varchar(100) NULL," +
                    "TProjectGuid varchar(50) NULL," +
                    "TProjectName varchar(100) NULL," +
                    "TBuildingGuid varchar(50) NULL," +
                    "TBuildingName varchar(100) NULL," +
                    "TFloorGuid varchar(50) NULL," +
                    "TFloorName varchar(100) NULL," +
                    "TDepGuid varchar(50) NULL," +
                    "TDepName varchar(100) NULL," +
                    "TCeGuid varchar(50) NULL," +
                    "TCeName varchar(200) NULL," +
                    "TEmpGuid varchar(50) NULL," +
                    "TEmpName varchar(100) NULL," +
                    "TIstate int NULL," +
                    "TState varchar(50) NULL," +
                    "TComplete int NULL," +
                    "TCompleteTime varchar(50) NULL," +
                    "TStGuid varchar(50) NULL," +
                    "TAddTime varchar(50) NULL," +
                    "TUpLoadTime varchar(50) NULL," +
                    "TWorkTime varchar(50) NULL," +
                    "TEndTime varchar(50) NULL," +
                    "TIsSystemWork int NULL," +
                    "TCurrentHandler varchar(50) NULL" +
                    ")");
            // tdRemark is varchar(50) here while other remark columns are wider. SQLite ignores
            // the length, so longer remarks are still stored whole.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskDetail(" +
                    "tdAutoId int NULL," +
                    "tdCode varchar(50) NULL," +
                    "tdGuid varchar(50) NULL," +
                    "tdTGuid varchar(50) NULL," +
                    "tdParentGuid varchar(50) NULL," +
                    "tdEmpName varchar(100) NULL," +
                    "tdEmpGuid varchar(50) NULL," +
                    "tdEmpMobile varchar(50) NULL," +
                    "tdCeiGuid varchar(50) NULL," +
                    "tdCeiTitle varchar(50) NULL," +
                    "tdState varchar(50) NULL," +
                    "tdIstate int NULL," +
                    "tdComplete int NULL," +
                    "tdCompleteTime varchar(50) NULL," +
                    "tdRemark varchar(50) NULL," +
                    "tdFromEmpGuid varchar(50) NULL," +
                    "tdFormEmpName varchar(100) NULL," +
                    "tdAddTime varchar(50) NULL," +
                    "tdUpLoadTime varchar(50) NULL," +
                    "tdWorkTime varchar(50) NULL" +
                    ")"
            );
            // ctdkScore has integer affinity: a numeric string such as 8 written here is stored as
            // the integer 8, while a non-numeric string is kept as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskDetailKey(" +
                    "ctdkAutoId int NULL," +
                    "ctdkCode varchar(50) NULL," +
                    "ctdkGuid varchar(50) NULL," +
                    "ctdkTGuid varchar(50) NULL," +
                    "ctdkTdGuid varchar(50) NULL," +
                    "ctdkCeikGuid varchar(50) NULL," +
                    "ctdkCeikTitle varchar(50) NULL," +
                    "ctdkState varchar(50) NULL," +
                    "ctdkIstate int NULL," +
                    "ctdkScore int NULL," +
                    "ctdkRemark varchar(100) NULL," +
                    "ctdkAddTime varchar(50) NULL" +
                    ")"
            );
            // The three hour columns are declared double, which gives REAL affinity, so a whole
            // number such as 2 written to ceRepairHour is stored as 2.0.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEvent(" +
                    "ceAutoId int NULL," +
                    "ceCode varchar(50) NULL," +
                    "ceGuid varchar(50) NULL," +
                    "ceTitle varchar(100) NULL," +
                    "ceDepGuid varchar(50) NULL," +
                    "ceRepairHour double NULL," +
                    "ceWorkRatedHour double NULL," +
                    "ceRepairRateHour double NULL," +
                    "ceRemark varchar(100) NULL," +
                    "ceAddEmpGuid varchar(50) NULL," +
                    "ceAddTime varchar(50) NULL," +
                    "ceAddEmpName varchar(50) NULL," +
                    "ceModEmpGuid varchar(50) NULL," +
                    "ceModTime varchar(50) NULL," +
                    "ceModEmpName varchar(50) NULL" +
                    ")"
            );
            // ceiOrder is the only integer column. All the guid and time columns are text with
            // unenforced lengths.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEventItem(" +
                    "ceiAutoId int NULL," +
                    "ceiGuid varchar(50) NULL," +
                    "ceiCeGuid varchar(50) NULL," +
                    "ceiTitle varchar(100) NULL," +
                    "ceiContent varchar(200) NULL," +
                    "ceiOrder int NULL," +
                    "ceiModEmpGuid varchar(50) NULL," +
                    "ceiModTime varchar(50) NULL," +
                    "ceiAddEmpGuid varchar(50) NULL," +
                    "ceiAddTime varchar(50) NULL" +
                    ")"
            );
            // ceikScore and ceikOrder take integer affinity, and no key ties ceikCeGuid or
            // ceikCeiGuid to the event tables above.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEventItemKey(" +
                    "ceikAutoId int NULL," +
                    "ceikGuid varchar(50) NULL," +
                    "ceikCeGuid varchar(50) NULL," +
                    "ceikCeiGuid varchar(50) NULL," +
                    "ceikTitle varchar(100) NULL," +
                    "ceikScore int NULL," +
                    "ceikOrder int NULL," +
                    "ceikModEmpGuid varchar(50) NULL," +
                    "ceikModTime varchar(50) NULL," +
                    "ceikAddEmpGuid varchar(50) NULL," +
                    "ceikAddTime varchar(50) NULL" +
                    ")"
            );
            // tfUrl is the widest column here at varchar(300), but like every length in this
            // schema it is not enforced.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskFile(" +
                    "tfAutoId int NULL," +
                    "tfGuid varchar(50) NULL," +
                    "tfGroupGuid varchar(50) NULL," +
                    "tfPath varchar(50) NULL," +
                    "tfFileName varchar(100) NULL," +
                    "tfAddTime varchar(50) NULL," +
                    "tfExtension varchar(50) NULL," +
                    "tfUrl varchar(300) NULL" +
                    ")"
            );
            // tsScore and tsIstate take integer affinity, and the three time columns hold text.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskScore(" +
                    "tsAutoId int NULL," +
                    "tsGuid varchar(50) NULL," +
                    "tsCode varchar(50) NULL," +
                    "tsTitle varchar(100) NULL," +
                    "tsTGuid varchar(50) NULL," +
                    "tsTcGuid varchar(50) NULL," +
                    "tsEmpGuid varchar(50) NULL," +
                    "tsEmpName varchar(80) NULL," +
                    "tsScore int NULL," +
                    "tsIstate int NULL," +
                    "tsShenheEmpName varchar(80) NULL," +
                    "tsShenheEmpGuid varchar(50) NULL," +
                    "tsShenHeTime varchar(50) NULL," +
                    "tsAddEmpName varchar(80) NULL," +
                    "tsAddEmpGuid varchar(50) NULL," +
                    "tsAddTime varchar(50) NULL" +
                    ")"
            );
            // tnIsRead is an int column; SQLite has no boolean type, so whatever is written here
            // is kept under integer affinity.
            db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskNotify(" +
                    "tnAutoId int NULL," +
                    "tnGuid varchar(50) NULL," +
                    "tnTGuid varchar(50) NULL," +
                    "tnIsRead int NULL," +
                    "tnEmpGuid varchar(50) NULL," +
                    "tnAddTime varchar(50) NULL," +
                    "tnAddEmpGuid varchar(50) NULL," +
                    "tnAddEmpName varchar(80) NULL," +
                    "tnRemark varchar(200) NULL" +
                    ")"
            );
            // OfflineQTask has a declared key: autoId is an alias for the rowid and is filled in
            // when an insert leaves it out. AUTOINCREMENT keeps SQLite from reusing the id of a
            // deleted row, so ids only grow. tskGuid has no uniqueness rule, so the same value can
            // appear in several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS OfflineQTask (autoId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, content TEXT NULL, tskGuid varchar(100) NULL)");
            // OfflineImage and OfflineVideo have no key at all: uuidKey is an ordinary nullable
            // column, so two rows may share a value, and a lookup by it reads through the whole
            // table because there is no index.
            db.execSQL("CREATE TABLE IF NOT EXISTS OfflineImage (uuidKey varchar(50) NULL, content TEXT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS OfflineVideo (uuidKey varchar(50) NULL, videoPath TEXT NULL, preImgContent TEXT NULL)");
            // Same key scheme as OfflineQTask, with tskType as the only column besides content.
            // Case 3 of onUpgrade creates this table with the identical statement.
            db.execSQL("CREATE TABLE IF NOT EXISTS OfflineDTask (autoId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,content TEXT NULL,tskType varchar(10) NULL)");
            // Same key scheme again, with a TGuid column in place of tskGuid. Case 4 of onUpgrade
            // creates it for older files.
            db.execSQL("CREATE TABLE IF NOT EXISTS OfflineQCheckTask (autoId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, content TEXT NULL, TGuid varchar(100) NULL)");
            // The composite primary key allows one row per communityId, floorId and unitId triple,
            // and a plain insert of a triple that is already present fails with a constraint
            // error. projectGuid is not part of the key. SQLite still lets the key columns hold
            // NULL here, and rows with NULL in them do not clash.
            db.execSQL("CREATE TABLE IF NOT EXISTS RepossessionDraft(communityId int, floorId int,unitId int,content text,projectGuid varchar(50),PRIMARY KEY (communityId, floorId, unitId))");

            // R_Task_UrgencyLevel and Q_Customer_UrgencyLevel share one column layout. Case 6 of
            // onUpgrade creates both too.
            db.execSQL("CREATE TABLE IF NOT EXISTS R_Task_UrgencyLevel(ulAutoID int NULL," +
                    " ulGuid varchar(50) NULL," +
                    " ulParentGuid varchar(50) NULL," +
                    " ulCode int NULL," +
                    " ulName varchar(100) NULL," +
                    " ulOrder int NULL," +
                    " ulModeTime varchar(50) NULL," +
                    " ulAddTime varchar(50) NULL," +
                    " ulMM int NULL" +
                    ")"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS Q_Customer_UrgencyLevel(ulAutoID int NULL," +
                    " ulGuid varchar(50) NULL," +
                    " ulParentGuid varchar(50) NULL," +
                    " ulCode int NULL," +
                    " ulName varchar(100) NULL," +
                    " ulOrder int NULL," +
                    " ulModeTime varchar(50) NULL," +
                    " ulAddTime varchar(50) NULL," +
                    " ulMM int NULL" +
                    ")"
            );

        } catch (Exception e) {
            // Logs at info level under the sqle tag with the exception's toString only. No stack
            // trace is written and nothing is rethrown, so the caller that opened the database
            // sees no error.
            Log.i("sqle", "CMDBHelper e:" + e);
        }
    }

    /**
     * Runs instead of onCreate when the file records an older version than databaseVersion, inside
     * a transaction opened by SQLiteOpenHelper; after it returns, the helper records version 7.
     * Nothing here catches exceptions, so a failing statement leaves the method, the transaction
     * is not committed, and the file keeps its old version and is upgraded again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions. newVersion is used only here, because the steps below always run up
        // to version 7 whatever value it holds.
        Log.i("ddddbb", "CMDBHelper oldVersion:" + oldVersion + " newVersion:" + newVersion);

        // No case has a break, so the switch enters at the file's old version and falls through
        // every later case in order. For example, a file at version 4 runs case 4 (the QCheck
        // tables), case 5 (the R_Task columns) and case 6 (the draft and urgency tables), then
        // reaches default. A file at version 1 runs all six steps.
        switch (oldVersion) {
            // Step from version 1 to 2: adds Q_Customer_MsgType with the definition onCreate uses.
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS Q_Customer_MsgType (" +
                        "mtAutoId int NULL," +
                        "mtGuid varchar(50) NULL," +
                        "mtParentGuid varchar(50) NULL," +
                        "mtCode int NULL," +
                        "mtName varchar(100) NULL," +
                        "mtOrder int NULL," +
                        "mtModTime varchar(50) NULL," +
                        "mtAddTime varchar(50) NULL," +
                        "mtLevel int NULL," +
                        "mtAutoToNext int NULL," +
                        "mtWorkMin int NULL," +
                        "mtEmployeeLock int NULL," +
                        "mtClientLock int NULL," +
                        "mtType int NULL," +
                        "mtRemark text NULL" +
                        ")"
                );
            // Step from 2 to 3. ALTER TABLE ADD COLUMN fails if the column already exists, so this
            // step relies on a version-2 file not yet having tskCompleteStr. Unlike the IF NOT
            // EXISTS statements, it cannot run twice on the same table.
            case 2:
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskCompleteStr varchar(50) NULL");
            // Step from 3 to 4: the DS and DP tables, OfflineDTask, and the tskEndTime column on
            // Q_Task. The CREATE statements are skipped for tables already present, but the ALTER
            // at the end fails if Q_Task already has tskEndTime.
            case 3:
                // IF NOT EXISTS leaves an existing DS_Task and its rows as they are, even if its
                // columns differ from this list.
                db.execSQL("CREATE TABLE IF NOT EXISTS DS_Task(" +
                        "tskAutoId int NULL," +
                        "tskCode varchar(50) NULL," +
                        "tskGuid varchar(50) NULL," +
                        "tskComGuid varchar(50) NULL," +
                        "tskComName varchar(200) NULL," +
                        "tskPtyGuid varchar(50) NULL," +
                        "tskPtyType varchar(50) NULL," +
                        "tskProjectGuid varchar(50) NULL," +
                        "tskProjectName varchar(50) NULL," +
                        "tskDeviceNo varchar(50) NULL," +
                        "tskDeviceNumber varchar(100) NULL," +
                        "tskPedOne varchar(200) NULL," +
                        "tskPedTwo varchar(200) NULL," +
                        "tskPedThree varchar(200) NULL," +
                        "tskPedGuid varchar(50) NULL," +
                        "tskPedName varchar(100) NULL," +
                        "tskEmpGuid varchar(50) NULL," +
                        "tskEmpCnName varchar(100) NULL," +
                        "tskPeDoCycle varchar(50) NULL," +
                        "tskPeRepairCycleHour int NULL," +
                        "tskStartTime varchar(50) NULL," +
                        "tskEndTime varchar(50) NULL," +
                        "tskComplete int NULL," +
                        "tskCompleteTime varchar(50) NULL," +
                        "tskAddTime varchar(50) NULL," +
                        "tskRemark varchar(200) NULL," +
                        "tskModTime varchar(50) NULL," +
                        "tskIsProblem int NULL," +
                        "tskRepairNo varchar(50) NULL," +
                        "tskVersion int NULL," +
                        "tskLocation varchar(200) NULL" +
                        ")"
                );
                //新增设备保养任务
                db.execSQL("CREATE TABLE IF NOT EXISTS DS_Task_Maintenance(" +
                        "tskAutoId int NULL," +
                        "tskCode varchar(50) NULL," +
                        "tskGuid varchar(50) NULL," +
                        "tskComGuid varchar(50) NULL," +
                        "tskComName varchar(200) NULL," +
                        "tskPtyGuid varchar(50) NULL," +
                        "tskPtyType varchar(50) NULL," +
                        "tskProjectGuid varchar(50) NULL," +
                        "tskProjectName varchar(50) NULL," +
                        "tskDeviceNo varchar(50) NULL," +
                        "tskDeviceNumber varchar(100) NULL," +
                        "tskPedOne varchar(200) NULL," +
                        "tskPedTwo varchar(200) NULL," +
                        "tskPedThree varchar(200) NULL," +
                        "tskPedGuid varchar(50) NULL," +
                        "tskPedName varchar(100) NULL," +
                        "tskEmpGuid varchar(50) NULL," +
                        "tskEmpCnName varchar(100) NULL," +
                        "tskPeDoCycle varchar(50) NULL," +
                        "tskPeRepairCycleHour int NULL," +
                        "tskStartTime varchar(50) NULL," +
                        "tskEndTime varchar(50) NULL," +
                        "tskComplete int NULL," +
                        "tskCompleteTime varchar(50) NULL," +
                        "tskAddTime varchar(50) NULL," +
                        "tskRemark varchar(200) NULL," +
                        "tskModTime varchar(50) NULL," +
                        "tskIsProblem int NULL," +
                        "tskRepairNo varchar(50) NULL," +
                        "tskVersion int NULL," +
                        "tskLocation varchar(200) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS DP_Stand(" +
                        "psAutoId int identity(1,1) NULL," +
                        "psGuid varchar(50) NULL," +
                        "psComGuid varchar(50) NULL," +
                        "psComName varchar(200) NULL," +
                        "psCode varchar(50) NULL," +
                        "psName varchar(100) NULL," +
                        "psTitle varchar(100) NULL," +
                        "psType varchar(50) NULL," +
                        "psUnit varchar(50) NULL," +
                        "psRemark varchar(100) NULL," +
                        "psState int NULL," +
                        "psAddTime varchar NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS DP_Stand_Item(" +
                        "psiAutoId int NULL," +
                        "psiGuid varchar(50) NULL," +
                        "psiPsGuid varchar(50) NULL," +
                        "psiTitle varchar(100) NULL," +
                        "psiState int NULL," +
                        "psiRemark varchar(100) NULL," +
                        "psiAddTime varchar NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS DS_Stand(" +
                        "ssAutoId int NULL," +
                        "ssGuid varchar(50) NULL," +
                        "ssComGuid varchar(50) NULL," +
                        "ssComName varchar(200) NULL," +
                        "ssCode varchar(50) NULL," +
                        "ssName varchar(100) NULL," +
                        "ssTitle varchar(100) NULL," +
                        "ssType varchar(50) NULL," +
                        "ssUnit varchar(50) NULL," +
                        "ssRemark varchar(100) NULL," +
                        "ssState int NULL," +
                        "ssAddTime varchar NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS DS_Stand_Item(" +
                        "ssiAutoId int NULL," +
                        "ssiGuid varchar(50) NULL," +
                        "ssiSsGuid varchar(50) NULL," +
                        "ssiTitle varchar(100) NULL," +
                        "ssiState int NULL," +
                        "ssiIsProblem int NULL," +
                        "ssiRemark varchar(100) NULL," +
                        "ssiAddTime varchar NULL" +
                        ")"
                );
                // Adds OfflineDTask with the same key scheme as in onCreate. It runs before the
                // ALTER below, so if that ALTER throws, the transaction holding this CREATE is not
                // committed either.
                db.execSQL("CREATE TABLE IF NOT EXISTS OfflineDTask (autoId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,content TEXT NULL,tskType varchar(10) NULL)");
                // Appends tskEndTime as the last column of Q_Task, where onCreate also places it.
                // Rows already in Q_Task read NULL for it, since the column has no default.
                db.execSQL("ALTER TABLE Q_Task ADD COLUMN tskEndTime varchar(100) NULL");
            // Step from 4 to 5: the QCheck tables and OfflineQCheckTask, each with the same
            // statement as in onCreate, so a file upgraded from any version up to 4 ends with the
            // same definitions.
            case 4:
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTask(" +
                        "TAutoId int NULL," +
                        "TCode varchar(50) NULL," +
                        "TGuid varchar(50) NULL," +
                        "TComGuid varchar(50) NULL," +
                        "TComName varchar(100) NULL," +
                        "TProjectGuid varchar(50) NULL," +
                        "TProjectName varchar(100) NULL," +
                        "TBuildingGuid varchar(50) NULL," +
                        "TBuildingName varchar(100) NULL," +
                        "TFloorGuid varchar(50) NULL," +
                        "TFloorName varchar(100) NULL," +
                        "TDepGuid varchar(50) NULL," +
                        "TDepName varchar(100) NULL," +
                        "TCeGuid varchar(50) NULL," +
                        "TCeName varchar(200) NULL," +
                        "TEmpGuid varchar(50) NULL," +
                        "TEmpName varchar(100) NULL," +
                        "TIstate int NULL," +
                        "TState varchar(50) NULL," +
                        "TComplete int NULL," +
                        "TCompleteTime varchar(50) NULL," +
                        "TStGuid varchar(50) NULL," +
                        "TAddTime varchar(50) NULL," +
                        "TUpLoadTime varchar(50) NULL," +
                        "TWorkTime varchar(50) NULL," +
                        "TEndTime varchar(50) NULL," +
                        "TIsSystemWork int NULL," +
                        "TCurrentHandler varchar(50) NULL" +
                        ")");
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskDetail(" +
                        "tdAutoId int NULL," +
                        "tdCode varchar(50) NULL," +
                        "tdGuid varchar(50) NULL," +
                        "tdTGuid varchar(50) NULL," +
                        "tdParentGuid varchar(50) NULL," +
                        "tdEmpName varchar(100) NULL," +
                        "tdEmpGuid varchar(50) NULL," +
                        "tdEmpMobile varchar(50) NULL," +
                        "tdCeiGuid varchar(50) NULL," +
                        "tdCeiTitle varchar(50) NULL," +
                        "tdState varchar(50) NULL," +
                        "tdIstate int NULL," +
                        "tdComplete int NULL," +
                        "tdCompleteTime varchar(50) NULL," +
                        "tdRemark varchar(50) NULL," +
                        "tdFromEmpGuid varchar(50) NULL," +
                        "tdFormEmpName varchar(100) NULL," +
                        "tdAddTime varchar(50) NULL," +
                        "tdUpLoadTime varchar(50) NULL," +
                        "tdWorkTime varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskDetailKey(" +
                        "ctdkAutoId int NULL," +
                        "ctdkCode varchar(50) NULL," +
                        "ctdkGuid varchar(50) NULL," +
                        "ctdkTGuid varchar(50) NULL," +
                        "ctdkTdGuid varchar(50) NULL," +
                        "ctdkCeikGuid varchar(50) NULL," +
                        "ctdkCeikTitle varchar(50) NULL," +
                        "ctdkState varchar(50) NULL," +
                        "ctdkIstate int NULL," +
                        "ctdkScore int NULL," +
                        "ctdkRemark varchar(100) NULL," +
                        "ctdkAddTime varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEvent(" +
                        "ceAutoId int NULL," +
                        "ceCode varchar(50) NULL," +
                        "ceGuid varchar(50) NULL," +
                        "ceTitle varchar(100) NULL," +
                        "ceDepGuid varchar(50) NULL," +
                        "ceRepairHour double NULL," +
                        "ceWorkRatedHour double NULL," +
                        "ceRepairRateHour double NULL," +
                        "ceRemark varchar(100) NULL," +
                        "ceAddEmpGuid varchar(50) NULL," +
                        "ceAddTime varchar(50) NULL," +
                        "ceAddEmpName varchar(50) NULL," +
                        "ceModEmpGuid varchar(50) NULL," +
                        "ceModTime varchar(50) NULL," +
                        "ceModEmpName varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEventItem(" +
                        "ceiAutoId int NULL," +
                        "ceiGuid varchar(50) NULL," +
                        "ceiCeGuid varchar(50) NULL," +
                        "ceiTitle varchar(100) NULL," +
                        "ceiContent varchar(200) NULL," +
                        "ceiOrder int NULL," +
                        "ceiModEmpGuid varchar(50) NULL," +
                        "ceiModTime varchar(50) NULL," +
                        "ceiAddEmpGuid varchar(50) NULL," +
                        "ceiAddTime varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckEventItemKey(" +
                        "ceikAutoId int NULL," +
                        "ceikGuid varchar(50) NULL," +
                        "ceikCeGuid varchar(50) NULL," +
                        "ceikCeiGuid varchar(50) NULL," +
                        "ceikTitle varchar(100) NULL," +
                        "ceikScore int NULL," +
                        "ceikOrder int NULL," +
                        "ceikModEmpGuid varchar(50) NULL," +
                        "ceikModTime varchar(50) NULL," +
                        "ceikAddEmpGuid varchar(50) NULL," +
                        "ceikAddTime varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskFile(" +
                        "tfAutoId int NULL," +
                        "tfGuid varchar(50) NULL," +
                        "tfGroupGuid varchar(50) NULL," +
                        "tfPath varchar(50) NULL," +
                        "tfFileName varchar(100) NULL," +
                        "tfAddTime varchar(50) NULL," +
                        "tfExtension varchar(50) NULL," +
                        "tfUrl varchar(300) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskScore(" +
                        "tsAutoId int NULL," +
                        "tsGuid varchar(50) NULL," +
                        "tsCode varchar(50) NULL," +
                        "tsTitle varchar(100) NULL," +
                        "tsTGuid varchar(50) NULL," +
                        "tsTcGuid varchar(50) NULL," +
                        "tsEmpGuid varchar(50) NULL," +
                        "tsEmpName varchar(80) NULL," +
                        "tsScore int NULL," +
                        "tsIstate int NULL," +
                        "tsShenheEmpName varchar(80) NULL," +
                        "tsShenheEmpGuid varchar(50) NULL," +
                        "tsShenHeTime varchar(50) NULL," +
                        "tsAddEmpName varchar(80) NULL," +
                        "tsAddEmpGuid varchar(50) NULL," +
                        "tsAddTime varchar(50) NULL" +
                        ")"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS QCheckTaskNotify(" +
                        "tnAutoId int NULL," +
                        "tnGuid varchar(50) NULL," +
                        "tnTGuid varchar(50) NULL," +
                        "tnIsRead int NULL," +
                        "tnEmpGuid varchar(50) NULL," +
                        "tnAddTime varchar(50) NULL," +
                        "tnAddEmpGuid varchar(50) NULL," +
                        "tnAddEmpName varchar(80) NULL," +
                        "tnRemark varchar(200) NULL" +
                        ")"
                );
                // Last statement of the step from 4 to 5; control continues into case 5 because
                // there is no break.
                db.execSQL("CREATE TABLE IF NOT EXISTS OfflineQCheckTask (autoId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, content TEXT NULL, TGuid varchar(100) NULL)");
            // Step from 5 to 6: six ALTER statements append tskBuildingName through tskRoomGuid to
            // R_Task in the order onCreate lists them, and existing rows read NULL for all six. If
            // any of them throws, the ones before it are rolled back with the rest of the upgrade
            // transaction.
            case 5:
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskBuildingName varchar(200) NULL");
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskBuildingGuid varchar(50) NULL");
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskFloorName varchar(200) NULL");
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskFloorGuid varchar(50) NULL");
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskRoomName varchar(200) NULL");
                db.execSQL("ALTER TABLE R_Task ADD COLUMN tskRoomGuid varchar(50) NULL");

            case 6:
                // Step from version 6 to 7: the draft table and the two urgency-level tables,
                // with the same definitions as in onCreate.
                db.execSQL("CREATE TABLE IF NOT EXISTS RepossessionDraft(communityId int, floorId int,unitId int,content text,projectGuid varchar(50),PRIMARY KEY (communityId, floorId, unitId))");
                // The table name is concatenated into the statement because SQL parameters cannot
                // stand for a table name. Both names come from this fixed array, so the loop
                // issues exactly two CREATE statements.
                for (String table : new String[]{"R_Task_UrgencyLevel", "Q_Customer_UrgencyLevel"}) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(ulAutoID int NULL, ulGuid varchar(50) NULL,"
                            + " ulParentGuid varchar(50) NULL, ulCode int NULL, ulName varchar(100) NULL, ulOrder int NULL,"
                            + " ulModeTime varchar(50) NULL, ulAddTime varchar(50) NULL, ulMM int NULL)");
                }

            // Reached by fall-through from case 6. An oldVersion that matches no case, such as 7,
            // runs no step and comes straight here. A step for a later version would have to sit
            // as a case above this one for the fall-through to reach it.
            default:
                break;
        }

    }
}
