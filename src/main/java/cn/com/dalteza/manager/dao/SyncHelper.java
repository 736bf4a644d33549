/*
 * Replaces local SQLite reference tables with downloaded data held in ManagerEntityWrapper or
 * SignInEntityWrapper objects, then moves the UI on. start records that an update is running,
 * decides whether sign-in properties are included, and calls syncManagerData. On the App executor,
 * that method clears and refills each table in a fixed order through DaoUtil and CmDao. For
 * PM_Property, the manager path deletes rows with ptyType below 5 and the sign-in path deletes
 * rows with ptyType 5 or above, each before inserting. A final task either opens the main screen
 * or calls back.
 */
package cn.com.dalteza.manager.dao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dalteza.manager.App;
import cn.com.dalteza.manager.client.MainActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.ManagerEntityWrapper;
import cn.com.dalteza.manager.model.entity.square.SignInEntityWrapper;
import cn.com.dalteza.manager.widget.dialog.AnimationDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SyncHelper {

    private Activity activity;
    /**
     * Set only by start. When true, the final step calls the callback instead of launching
     * MainActivity and finishing the activity.
     */
    private boolean updating = false;
    private UpdateCallback callback;
    /**
     * Set by checkSignInUpdate inside start. When true, the manager sync clears all of PM_Property
     * instead of only rows with ptyType below 5.
     */
    private boolean isUpadateSignInInfo = false;

    public SyncHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or non-ManagerEntityWrapper input does nothing at all, including the final UI step.
     */
    public void syncManagerData(Object obj) {
        if (obj != null && obj instanceof ManagerEntityWrapper) {
            final ManagerEntityWrapper wrapper = (ManagerEntityWrapper) obj;
            // Table writes run off the UI thread, and within this runnable each clear-then-insert
            // finishes before the next table starts.
            App.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    syncList("PM_Department", new ManagerEntityWrapper.DepartmentsBean(), wrapper
                            .getDepartments());
                    syncList("PM_PropertyType", new ManagerEntityWrapper.PmPropertyTypesBean(), wrapper
                            .getPmPropertyTypes());
                    syncList("PM_Post", new ManagerEntityWrapper.PmPostsBean(), wrapper.getPmPosts());
                    syncList("PM_Employee_Prof", new ManagerEntityWrapper.PmEmployeeProfsBean(), wrapper
                            .getPmEmployeeProfs());
                    // Reads the field when the task runs, so it sees the value start stored before
                    // the call.
                    syncTable("PM_Property", new ManagerEntityWrapper.PmPropertysBean(), wrapper
                            .getPmPropertys(), isUpadateSignInInfo);
                    syncList("R_Maintain_Cate", new ManagerEntityWrapper.RMaintainCatesBean(), wrapper
                            .getRMaintainCates());
                    syncList("R_State", new ManagerEntityWrapper.RStatesBean(), wrapper.getRStates());
                    syncList("Q_ProEvent_PropertyType", new ManagerEntityWrapper
                            .QProEventPropertyTypesBean(), wrapper.getQProEventPropertyTypes());
                    syncList("Q_ProEventType", new ManagerEntityWrapper.QProEventTypesBean(), wrapper
                            .getQProEventTypes());
                    syncList("Q_ProEvent", new ManagerEntityWrapper.QProEventsBean(), wrapper
                            .getQProEvents());
                    syncList("Q_ProEventItem", new ManagerEntityWrapper.QProEventItemsBean(), wrapper
                            .getQProEventItems());
                    syncList("Q_Customer_MsgType", new ManagerEntityWrapper.QCustomerMsgTypesBean(),
                            wrapper.getQCustomerMsgTypes());
                    syncList("DS_Stand", new ManagerEntityWrapper.SStandsBean(), wrapper.getSStands());
                    syncList("DS_Stand_Item", new ManagerEntityWrapper.SStandItemsBean(), wrapper
                            .getSStandItems());
                    syncList("DP_Stand", new ManagerEntityWrapper.PStandsBean(), wrapper.getPStands());
                    syncList("DP_Stand_Item", new ManagerEntityWrapper.PStandItemsBean(), wrapper
                            .getPStandItems());
                    syncList("QCheckEvent", new ManagerEntityWrapper.QCheckEventsBean(), wrapper
                            .getQCheckEvents());
                    syncList("QCheckEventItem", new ManagerEntityWrapper.QCheckEventItemsBean(), wrapper
                            .getQCheckEventItems());
                    syncList("QCheckEventItemKey", new ManagerEntityWrapper.QCheckEventItemKeysBean(),
                            wrapper.getQCheckEventItemKeys());
                    // 紧急度
                    syncList("Q_Customer_UrgencyLevel", new ManagerEntityWrapper
                            .QCustomerUrgencyLevelBean(), wrapper.getCustomerUrgencyLevels());
                    syncList("R_Task_UrgencyLevel", new ManagerEntityWrapper.RTaskUrgencyLevelBean(),
                            wrapper.getTaskUrgencyLevels());

                    // These sign-in tables are queued as separate executor tasks. The executor
                    // runs one task at a time in order, so the UI step below is queued after them
                    // and runs once they are written.
                    if (wrapper.getPropertys() != null && wrapper.getPropertys().size() > 0) {
                        // The property list is non-empty here, but the property type list is
                        // passed whether or not it is. A null list makes toValueArrays return null
                        // and insertAll skip writing, after the table was already cleared.
                        syncTableInBackground("PM_Property", new SignInEntityWrapper.PropertysBean(),
                                wrapper.getPropertys());
                        syncTableInBackground("PM_Property_PropertyType", new SignInEntityWrapper
                                .PropertyTypesBean(), wrapper.getPropertyTypes());
                    }
                    App.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // runOnUiThread is needed because dismissing the dialog, launching a
                            // screen and finishing the activity all touch the UI.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("iiii", "73_isUpadate_数据更新成功:" + updating);
                                        // When syncManagerData was called directly, updating is
                                        // false. The dialog is closed, MainActivity is opened with
                                        // login, the login event is posted on EventBus and this
                                        // activity finishes.
                                        if (!updating) {
                                            if (activity != null) {
                                                AnimationDialog.getInstance(activity).dismiss();
                                            }
                                            MainActivity.launchWithLogin(activity, true);
                                            EventBus.getDefault().post(new EventBusObject("EVENT_STATE_USER_LOGIN"));
                                            activity.finish();
                                        } else {
                                            // 监听执行到此
                                            if (SyncHelper.this.callback != null) {
                                                callback.onDone();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Ordinary tables are always fully cleared before inserting; the false flag matters only for
     * PM_Property.
     */
    private void syncList(String tableName, Object entityObj, List<? extends Object> list) {
        syncTable(tableName, entityObj, list, false);
    }

    /**
     * 同步表数据(同步前会清空该表格)
     *
     * @param tableName 表名
     */
    private void syncTable(String tableName, Object entityObj, List<? extends Object> list,
                           boolean isUpadateSignInInfo) {
        // Field names come from the empty entity passed in, not from the list items, so list
        // elements need the same getters. Clear and insert commit in separate transactions, so if
        // the insert fails the table stays empty.
        if (activity != null) {
            try {
                String[] fieldNames = DaoUtil.getFieldNames(entityObj);
                ArrayList<Object[]> os = DaoUtil.toValueArrays(list, fieldNames);
                String sql = DaoUtil.buildInsertSql(fieldNames);
                // With the flag false, deleting ptyType < 5 keeps the rows of type 5 and up
                // written by the sign-in path. With it true, the sign-in data is being reloaded
                // too, so the whole table is cleared.
                if ("PM_Property".equals(tableName)) {// 删除特殊数据
                    Log.i("iiii", "136_isUpadateSignInInfo:" + isUpadateSignInInfo);
                    if (!isUpadateSignInInfo) {
                        String where = "ptyType < ?";
                        String[] params = new String[]{"5"};
                        CmDao.getInstance(activity).deleteRows(tableName, where, params);
                    } else {
                        CmDao.getInstance(activity).clearTable(tableName);
                    }
                } else {
                    CmDao.getInstance(activity).clearTable(tableName);
                }
                CmDao.getInstance(activity).insertAll(tableName, sql, os);
            } catch (SecurityException e) {
                e.printStackTrace();
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Queues the two sign-in tables as separate executor tasks and returns at once; nothing
     * signals when they finish.
     */
    public void syncSignIn(SignInEntityWrapper signInWrapper) {
        if (signInWrapper != null && signInWrapper instanceof SignInEntityWrapper) {
            syncTableInBackground("PM_Property", new SignInEntityWrapper.PropertysBean(),
                    signInWrapper.getPropertys());
            syncTableInBackground("PM_Property_PropertyType", new SignInEntityWrapper
                    .PropertyTypesBean(), signInWrapper.getPropertyTypes());
        }
    }

    /**
     * Only PM_Property and PM_Property_PropertyType are handled, and any other name makes the task
     * do nothing. For PM_Property, deleting ptyType >= 5 first leaves the rows below 5 in place
     * before the new rows go in.
     */
    public void syncTableInBackground(final String tableName, final Object entityObj, final List<?
            extends Object> list) {
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Context context = activity.getBaseContext();
                    if ("PM_Property".equals(tableName)) {
                        String where = "ptyType >= ?";
                        String[] params = new String[]{"5"};
                        CmDao.getInstance(context).deleteRows(tableName, where, params);
                        insertRows(context, "PM_Property", entityObj, list);
                    } else if ("PM_Property_PropertyType".equals(tableName)) {
                        CmDao.getInstance(context).clearTable(tableName);
                        insertRows(context, tableName, entityObj, list);
                    }
                }
            }
        });
    }

    /**
     * Same conversion as syncTable but with no deletion; the caller must clear the target rows
     * first.
     */
    private void insertRows(Context context, String tableName, Object entityObj, List<? extends Object> list) {
        if (context != null) {
            try {
                String[] fieldNames = DaoUtil.getFieldNames(entityObj);
                ArrayList<Object[]> os = DaoUtil.toValueArrays(list, fieldNames);
                String sql = DaoUtil.buildInsertSql(fieldNames);
                Log.d("UpadteSQL", "278 sql:" + sql);
                CmDao.getInstance(context).insertAll(tableName, sql, os);
            } catch (SecurityException e) {
                e.printStackTrace();
                System.out.println(e.toString());
            }
        }
    }

    /**
     * The flag and callback are stored before syncManagerData queues the background work that
     * reads them; use this instead of calling syncManagerData directly when onDone is wanted
     * rather than login navigation.
     */
    public void start(Object obj, UpdateCallback callback) {
        updating = true;
        isUpadateSignInInfo = checkSignInUpdate(obj);
        this.callback = callback;
        syncManagerData(obj);
    }

    /**
     * With a stored sign-in location, returns true when obj is a ManagerEntityWrapper with a
     * non-empty property list, and false without a location. For a non-wrapper obj with a
     * location, the field keeps its previous value and that value is returned.
     */
    private boolean checkSignInUpdate(Object obj) {
        String ptyGuid = App.getInstance().getSignLocation();
        if (!TextUtils.isEmpty(ptyGuid)) {
            if (obj instanceof ManagerEntityWrapper) {
                ManagerEntityWrapper wrapper = (ManagerEntityWrapper) obj;
                if (wrapper.getPropertys() != null && wrapper.getPropertys().size() > 0) {
                    isUpadateSignInInfo = true;
                } else {
                    isUpadateSignInInfo = false;
                }
            }
        } else {
            isUpadateSignInInfo = false;
        }
        Log.i("iiii", "260_ptyGuid:" + ptyGuid + " isUpadateSignInInfo:" + isUpadateSignInInfo);
        return isUpadateSignInInfo;
    }

    /**
     * onDone runs on the UI thread from the final queued task of a sync begun by start.
     */
    public static interface UpdateCallback {
        public void onDone();
    }
}
