/*
 * Shows the signed-in employee's statistics for one month: three rate bars coloured by thresholds,
 * plus two panels of order and customer-service counts. On start it takes the current year and
 * month from Calendar, writes them into both date labels and requests that month's report. The
 * month picker dialog lets the user choose another month, and confirming rewrites the labels and
 * requests the report again. loadStats normalises the month, fetches the report and stores it in
 * statsData, and bindStats pushes each section that is present into the views. The title's right
 * button checks the user's project roles before it opens the operation-data screen.
 */
package cn.com.dalteza.manager.Fragment.personaldata;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dalteza.manager.Fragment.BaseFragment;
import cn.com.dalteza.manager.R;
import cn.com.dalteza.manager.api.AppEnvironment;
import cn.com.dalteza.manager.api.UserSession;
import cn.com.dalteza.manager.client.UserServiceActivity;
import cn.com.dalteza.manager.model.entity.EventBusObject;
import cn.com.dalteza.manager.model.entity.basis.ProjectRoleEntityWrapper;
import cn.com.dalteza.manager.model.entity.personaldata.PersonalDataEntityWrapper;
import cn.com.dalteza.manager.net.ResultCallback;
import cn.com.dalteza.manager.ui.util.ToastUtil;
import cn.com.dalteza.manager.view.statusbar.StatusBarUtils;
import cn.com.dalteza.manager.widget.title.TitleCommonLayout;
import cn.com.dalteza.manager.widget.wheelview.WheelScrollListener;
import cn.com.dalteza.manager.widget.wheelview.WheelView;
import cn.com.dalteza.manager.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

public class PersonalDataFragment extends BaseFragment {

    private TextView userNameText;
    private TextView choiceTimeText;
    private TextView resultTimeText;
    private LinearLayout choiceTimeView;
    private ProgressBar taskCompletedBar; //任务完成率进度条
    private TextView taskCompletedText; //任务完成率
    private ProgressBar questionFoundBar; //问题发现率进度条
    private TextView questionFoundText; //问题发现率
    private ProgressBar rectificationBar; //整改完成率进度条
    private TextView rectificationText; //整改完成率
    /**
     * Wraps the order panel's included layout and is filled from the report's order section.
     */
    private ManagerPanel orderPanel;//订单信息
    private ManagerPanel customerServicePanel;//客服信息

    private PersonalDataEntityWrapper statsData;
    /**
     * Lowest year the year wheel offers. Wheel index 0 is this year, so index n stands for
     * firstYear + n.
     */
    private final int firstYear = 2017;
    /**
     * Thresholds for the task completion bar: a rate under 60 draws red, 60 up to under 80 draws
     * yellow, and 80 or more draws green, so 75 gives yellow.
     */
    private final int redBelow = 60;
    private final int yellowBelow = 80;
    /**
     * The problem discovery bar uses a lower scale: 4 is red, 12 is yellow and 20 or more is
     * green.
     */
    private final int problemRedBelow = 5;
    private final int problemYellowBelow = 20;
    /**
     * Rectification uses the strictest scale: 90 falls between 80 and 95 and draws yellow.
     */
    private final int rectificationRedBelow = 80;
    private final int rectificationYellowBelow = 95;

    /**
     * Placeholders only; initTitleAndStats overwrites all four from Calendar before the picker can
     * be opened.
     */
    private int currentYear = 2017;
    private int currentMonth = 1;
    /**
     * The picker's working selection. Wheel scrolls change it and confirm reads it, so it can
     * differ from the month on screen until the user confirms.
     */
    private int pickedYear = 2017;
    private int pickedMonth = 0;
    private TitleCommonLayout titleLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.card_community_personal_data, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        initViews();
        // Needs the views found by initViews, so it must run after it.
        initTitleAndStats();
        applyStatusBarPadding(titleLayout);
    }

    private void initViews() {
        titleLayout = (TitleCommonLayout) getView().findViewById(R.id.title_layout);
        userNameText = (TextView) getView().findViewById(R.id.txtUserName);
        choiceTimeView = (LinearLayout) getView().findViewById(R.id.viewChoiceTime);
        choiceTimeText = (TextView) getView().findViewById(R.id.txtChoiceTime);
        resultTimeText = (TextView) getView().findViewById(R.id.txtResultTime);
        taskCompletedBar = (ProgressBar) getView().findViewById(R.id.pbTaskCompleted);
        taskCompletedText = (TextView) getView().findViewById(R.id.txtTaskCompleted);
        questionFoundBar = (ProgressBar) getView().findViewById(R.id.pbQuestionFound);
        questionFoundText = (TextView) getView().findViewById(R.id.txtQuestionFound);
        rectificationBar = (ProgressBar) getView().findViewById(R.id.pbRectificationCompleted);
        rectificationText = (TextView) getView().findViewById(R.id.txtRectificationCompleted);
        orderPanel = new ManagerPanel(getView(), R.id.layoutOrderManager);
        customerServicePanel = new ManagerPanel(getView(), R.id.layoutCustomerServiceManager);
    }

    private void initTitleAndStats() {

        TextView title = titleLayout.getTitle_bar_title_txt();
        title.setText(getString(R.string.community_personal_data));

        // INVISIBLE rather than GONE keeps the left area's space in the bar.
        titleLayout.getTitle_bar_left_layout().setVisibility(View.INVISIBLE);
        TextView right = titleLayout.getTitle_bar_right_txt();
        TextView left = titleLayout.getTitle_bar_left_txt();
        right.setText(R.string.operation_data);
        left.setText(R.string.operation_data);
        right.setVisibility(TextView.VISIBLE);
        // Clears any compound drawables the layout gives the right text, leaving only the label.
        right.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperationData();
            }
        });

        userNameText.setText(UserSession.getInstance().getLoginInfo().getEmpName());

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 used in the labels, the
        // picker and the requests.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        pickedYear = currentYear;
        pickedMonth = currentMonth;
        String date = currentYear + getString(R.string.year) + currentMonth + getString(R.string.month);
        choiceTimeText.setText(date);
        resultTimeText.setText(date);
        // The page's first load; later loads come only from the picker's confirm.
        loadStats("" + currentYear, "" + currentMonth);
        choiceTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
    }

    /**
     * Queries project roles on each tap and opens the operation-data screen only when the result
     * lists at least one project. An empty or null list shows a toast instead, and a failed
     * request toasts the returned message.
     */
    public void openOperationData() {
        AppEnvironment.getInstance().getApiRequests().getProjectRole(new ResultCallback<ProjectRoleEntityWrapper>() {
            @Override
            public void onSuccess(ProjectRoleEntityWrapper result) {
                if (result != null && result.getProjects() != null && result.getProjects().size() > 0) {
                    UserServiceActivity.startWithType(getHostActivity(), "OPERATION_DATA");
                } else {
                    ToastUtil.showToast(getString(R.string.not_yet_dredge_control));
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                ToastUtil.showToast(msg);
            }
        }, this);
    }

    /**
     * An empty year or month is only logged, and the method returns without a request. A month
     * from 1 to 9 is sent zero-padded, so "3" becomes "03", while "12" stays "12" and 0 stays "0".
     * A non-numeric month makes Integer.valueOf throw NumberFormatException.
     */
    private void loadStats(String year, String month) {
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) {
            Log.i("ccc", "year:" + year + " month:" + month);
            return;
        }
        int monthNumber = Integer.valueOf(month);
        if (monthNumber < 10 && monthNumber > 0) {
            month = "0" + monthNumber;
        } else {
            month = String.valueOf(monthNumber);
        }
        AppEnvironment.getInstance().getApiRequests().getPersonAllReport(year, month, new ResultCallback<PersonalDataEntityWrapper>() {
            @Override
            public void onSuccess(PersonalDataEntityWrapper result) {
                // Stored before binding so bindStats reads the latest response.
                statsData = result;
                bindStats();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                ToastUtil.showToast(msg);
            }
        }, getHostActivity());
    }

    /**
     * Each report section is bound only when present; a missing section leaves the values of the
     * previously shown month on screen.
     */
    private void bindStats() {

        PersonalDataEntityWrapper.QTaskTotalBeanBean qTaskTotalBean = statsData.getQTaskTotalBean();
        PersonalDataEntityWrapper.RTaskTotalBeanBean rTaskTotalBean = statsData.getRTaskTotalBean();
        PersonalDataEntityWrapper.CusTotalBeanBean cusTotalBean = statsData.getCusTotalBean();

        if (qTaskTotalBean != null) {
            setRateBar(taskCompletedBar, taskCompletedText, redBelow, yellowBelow, qTaskTotalBean.getFinishRate());
            setRateBar(questionFoundBar, questionFoundText, problemRedBelow, problemYellowBelow, qTaskTotalBean.getProblemRate());
            setRateBar(rectificationBar, rectificationText, rectificationRedBelow, rectificationYellowBelow, qTaskTotalBean.getRectificationRate());
        }
        if (rTaskTotalBean != null) {
            orderPanel.orderQuantityText.setText(rTaskTotalBean.getReceiveCount() + "");
            orderPanel.orderCompletedText.setText(rTaskTotalBean.getFinishCount() + "");
            orderPanel.satisfactionText.setText(rTaskTotalBean.getSatisfactionRate() + "");
            orderPanel.workHoursText.setText(rTaskTotalBean.getWorkTime() + "");
        }
        if (cusTotalBean != null) {
            // Only the customer service panel gets its title set here; the order panel keeps the
            // title its layout gives it.
            customerServicePanel.titleText.setText(R.string.community_customer_service);
            customerServicePanel.orderQuantityText.setText(cusTotalBean.getReceiveCount() + "");
            customerServicePanel.orderCompletedText.setText(cusTotalBean.getFinishCount() + "");
            customerServicePanel.satisfactionText.setText(cusTotalBean.getSatisfactionRate() + "");
            customerServicePanel.workHoursText.setText(cusTotalBean.getWorkTime() + "");
        }

    }

    /**
     * A null or empty rate changes neither the bar nor the text. Otherwise the text shows the rate
     * as received, and the number is parsed with percent signs removed, so "85.5%" becomes 85.5.
     * Any other non-numeric text makes parseDouble throw.
     */
    private void setRateBar(ProgressBar bar, TextView rateText, int redBelow, int yellowBelow, String rate) {
        if (!TextUtils.isEmpty(rate)) {
            rateText.setText(rate);
            double rateDouble = Double.parseDouble(rate.replace("%", ""));
            updateProgress(bar, redBelow, yellowBelow, rateDouble);
        }

    }

    private void updateProgress(ProgressBar bar, double redBelow, double yellowBelow, double value) {

        // The bar stores hundredths, so 85.5 becomes 8550, and its max must use the same scale for
        // the fill to match the text. The colour tests below use the unscaled value.
        bar.setProgress((int) Math.round(value * 100));
        if (value < redBelow) {
            Drawable drawable = getResources().getDrawable(R.drawable.progress_color_red);
            bar.setProgressDrawable(drawable);
        } else if (value < yellowBelow) {
            Drawable drawable = getResources().getDrawable(R.drawable.progress_color_yellow);
            bar.setProgressDrawable(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.progress_color_green);
            bar.setProgressDrawable(drawable);
        }

    }

    /**
     * Holds one included manager panel. Both panels share the same child ids, so each lookup first
     * finds the container by its own id and then searches inside it.
     */
    private class ManagerPanel {
        private LinearLayout panelLayout;
        private TextView titleText;
        private TextView orderQuantityText;
        private TextView orderCompletedText;
        private TextView satisfactionText;
        private TextView workHoursText;

        public ManagerPanel(View view, int id) {
            panelLayout = (LinearLayout) view.findViewById(id).findViewById(R.id.viewManager);
            titleText = (TextView) view.findViewById(id).findViewById(R.id.txtManagerTitle);
            orderQuantityText = (TextView) view.findViewById(id).findViewById(R.id.txtOrderQuantity);
            orderCompletedText = (TextView) view.findViewById(id).findViewById(R.id.txtOrderCompleted);
            satisfactionText = (TextView) view.findViewById(id).findViewById(R.id.txtSatisfactionDegree);
            workHoursText = (TextView) view.findViewById(id).findViewById(R.id.txtWorksHours);
        }
    }

    /**
     * Builds a bottom dialog with year and month wheels. Cancel only dismisses, but wheel scrolls
     * have already written pickedYear and pickedMonth. A cancelled choice is therefore where the
     * wheels start next time and what the next confirm sends.
     */
    private void showTimePicker() {

        View view = View.inflate(getHostActivity(), R.layout.dialog_choice_time, null);
        TextView cancel = (TextView) view.findViewById(R.id.txtCancel);
        TextView confirm = (TextView) view.findViewById(R.id.txtConfirm);
        LinearLayout choiceTimeView = (LinearLayout) view.findViewById(R.id.viewWheel);
        WheelView year = (WheelView) view.findViewById(R.id.wheelYear);
        WheelView month = (WheelView) view.findViewById(R.id.wheelMonth);

        final Dialog  dialog = new Dialog(getContext(), R.style.dialog_style);

        setupWheels(year, month);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label shows the month unpadded, such as 3, while the wheel shows 03 and
                // loadStats sends "03".
                String date = pickedYear + getString(R.string.year) + pickedMonth + getString(R.string.month);
                choiceTimeText.setText(date);
                resultTimeText.setText(date);
                loadStats(pickedYear + "", pickedMonth + "");
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Measures the content at exactly the screen width with unbounded height. The window below
        // can then span the full width and be exactly as tall as its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        int contentHeight = view.getMeasuredHeight();
        params.width = screenWidth;
        params.height = contentHeight;
        window.setAttributes(params);
        dialog.show();
    }

    private void setupWheels(final WheelView year, final WheelView month) {

        year.setDrawShadows(true);
        month.setDrawShadows(true);
        // Years run from firstYear to the current year inclusive, so a year's wheel index is that
        // year minus firstYear.
        NumericWheelAdapter wheelAdapter = new NumericWheelAdapter(
                getContext(), firstYear, currentYear);
        wheelAdapter.setLabel(getString(R.string.year));
        year.setViewAdapter(wheelAdapter);
        year.setCyclic(false);
        year.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView v) {

            }

            @Override
            public void onScrollingFinished(WheelView v) {

                // Converts the wheel index back to a year, the inverse of the setCurrentItem call
                // below.
                pickedYear = year.getCurrentItem() + firstYear;
            }
        });

        NumericWheelAdapter wheelAdapterMonth = new NumericWheelAdapter(
                getContext(), 1, 12, "%02d");
        wheelAdapterMonth.setLabel(getString(R.string.month));
        month.setViewAdapter(wheelAdapterMonth);
        month.setCyclic(false);
        month.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView v) {

            }

            @Override
            public void onScrollingFinished(WheelView v) {

                // Month wheel index 0 is month 1, so index 6 gives 7.
                pickedMonth = month.getCurrentItem() + 1;
            }
        });
        month.setVisibleItems(5);
        year.setVisibleItems(5);
        // Starts both wheels at the last picked month, or at the current month before any pick.
        // This runs after the adapters are set.
        year.setCurrentItem(pickedYear - firstYear);
        month.setCurrentItem(pickedMonth - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarDark(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusObject event) {
        if ("EVENT_STATE_HOME_TAB_ITEM_CHANGE".equals(event.getKey())) {
            // Only a tab-change event of type 5 reapplies the dark status bar; other keys and
            // types are ignored.
            if (5 == event.getType()) {
                setStatusBarDark(true);
            }
        }

    }

    private void applyStatusBarPadding(final View view) {
        // Padding is added only from KITKAT on; on older versions the title keeps its layout
        // padding. The work is posted, so it runs later on the UI thread rather than inside
        // onActivityCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    setStatusBarPadding(view);
                }
            });
        }
    }

    /**
     * Replaces the top padding with the status bar height and keeps the other three sides,
     * discarding the layout's own top padding. Setting the same layout params again asks for a new
     * layout pass.
     */
    private void setStatusBarPadding(View view) {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getHostActivity());
        int left = view.getPaddingLeft();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setLayoutParams(view.getLayoutParams());
        view.setPadding(left, statusBarHeight, right, bottom);
    }
}
