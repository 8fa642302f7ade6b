/*
 * A LinearLayout that inflates the tariff scheduler layout and lists a system's week days in a
 * RecyclerView through SchedulerDayAdapter. Each setter for the system key, the default tariff or
 * the tariffs builds a new adapter, but only once the key is non-empty and the default tariff is
 * set. The view is also the adapter's callback: adding a time zone uses the default tariff of the
 * day's system, removing one is first checked with SchedulerDayManager, and both hand the changed
 * day back to the adapter. The activity from setActivity is passed to each new adapter and used
 * for toasts, so it has to be set before any setter builds an adapter.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SchedulerView extends LinearLayout implements
        SchedulerDayAdapter.ISchedulerDayAdapterCallback {

    private static final String TAG = "1m_cSchedulerView";

    private Context mContext;

    private Activity mActivity;

    private RecyclerView mRvSchedulerWeekDays;

    /**
     * The empty key here and the -1 below mean "not set yet", and updateSchedulerWeekDays checks
     * them before building an adapter.
     */
    private String mSystemKey = "";
    private int mDefaultTariffNumber = -1;
    private Collection<Tariff> mTariffs = new ArrayList<>();

    private SchedulerDayAdapter mSchedulerWeekDaysAdapter;

    public SchedulerView(Context context) {
        super(context);
        init(context, null);
    }

    public SchedulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's views its children, so findViewById below
        // finds the RecyclerView.
        inflater.inflate(R.layout.tariff_scheduler, this, true);

        initObjects();
        initViews();
    }

    /*INIT*/

    private void initViews() {
        initSchedulerWeekDays();
    }

    private void initSchedulerWeekDays() {
        mRvSchedulerWeekDays = findViewById(R.id.tariffs_scheduler_container);
        // Not fixed size, because rows change height as time zones are added or removed.
        mRvSchedulerWeekDays.setHasFixedSize(false);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(AppCore.getContext());
        mRvSchedulerWeekDays.setLayoutManager(lm);
        addItemDivider(mRvSchedulerWeekDays);
        updateSchedulerWeekDays();
    }

    private void addItemDivider(RecyclerView recyclerView) {
        Drawable dividerDrawable = ContextCompat.getDrawable(mContext, R.drawable.divider_horizontal_transparent);
        // The divider is added only when the drawable resolves; otherwise the list has no
        // dividers.
        if (dividerDrawable != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    private void initObjects() {
    }

    /*INIT*/

    /*UPDATE*/

    private void updateDaysViews(){
        updateSchedulerWeekDays();
        updateSchedulerExtraDays();
    }

    private void updateSchedulerWeekDays(){
        // Until both the key and the default tariff are set, no adapter exists, and updateTariffs
        // and the time zone callbacks would then hit a null adapter.
        if(mSystemKey.equals("")
                || mDefaultTariffNumber == -1){
            return;
        }
        List<SchedulerDay> weekDays = SchedulerDayManager.getInstance().getWeekDaysOfSystem(mSystemKey);
        // A new adapter is built on every call, and it gets whatever activity and tariff list are
        // set at that moment.
        mSchedulerWeekDaysAdapter = new SchedulerDayAdapter(mActivity, weekDays, mTariffs, this, mDefaultTariffNumber);
        RecyclerView rv = mRvSchedulerWeekDays;
        if (rv != null) {
            rv.setAdapter(mSchedulerWeekDaysAdapter);
        }
    }

    private void updateSchedulerExtraDays(){

    }

    /**
     * The existing adapter is kept and updated, so the rows keep their state; this needs the
     * adapter to exist already.
     */
    public void updateTariffs(Collection<Tariff> tariffs){
        ArrayList<Tariff> tariffsList = new ArrayList<>(tariffs);
        mTariffs = tariffsList;
        mSchedulerWeekDaysAdapter.updateTariffs(tariffsList);
    }

    public void setSystemKey(String systemKey){
        mSystemKey = systemKey;
        updateDaysViews();
    }

    public void setDefaultTariffNumber(int defaultTariffNumber){
        mDefaultTariffNumber = defaultTariffNumber;
        updateDaysViews();
    }

    public void setTariffs(Collection<Tariff> tariffs){
        mTariffs = new ArrayList<>(tariffs);
        updateDaysViews();
    }

    /*UPDATE*/

    /*MANAGE TIMEZONES*/

    @Override
    public void onClickRemoveSchedulerDay(SchedulerDay day) {

    }

    @Override
    public void onClickAddTimeZoneToSchedulerDay(SchedulerDay day) {
        // The default tariff is looked up again for the day's own system rather than taken from
        // mDefaultTariffNumber.
        int defaultTariffNumber = TariffManager.getInstance().getDefaultTariff(day.getSystemKey());
        SchedulerDay updatedDay = SchedulerDayManager.getInstance().addNewTimeZone(day, defaultTariffNumber);
        mSchedulerWeekDaysAdapter.updateTimezones(updatedDay);
    }

    @Override
    public void onClickRemoveSchedulerTimeZoneOfDay(SchedulerDay day, int timeZoneNumber) {
        // When removal is refused, the day is left as it was and the user gets an error toast.
        if(SchedulerDayManager.getInstance().canRemoveTimeZone(day)){
            SchedulerDay updatedDay = SchedulerDayManager.getInstance().removeTimeZone(day, timeZoneNumber);
            mSchedulerWeekDaysAdapter.updateTimezones(updatedDay);
        }else {
            notifyUserCannotRemoveTimeZone();
        }
    }

    @Override
    public void onClickCopySchedulerDay(SchedulerDay day) {

    }

    private void notifyUserCannotRemoveTimeZone(){
        Activity activity = mActivity;
        // Needs setActivity to have been called; with no activity this line fails.
        String message = activity.getString(R.string.cannot_remove_the_last_scheduler_time_zone_of_day);
        ToastUtils.showErrToast(activity, message, Toast.LENGTH_LONG);
    }

    /*MANAGE TIMEZONES*/

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

}
