/*
 * Edits one controller timer in a full-screen dialog. The constructor clones the given timer and
 * derives a ScenarioStepData_Ui from that clone. The clause and action views are then built from
 * the clone and that UI data. The time is edited in a nested AlertDialog of date, week-day and
 * sunrise/sunset pickers, whose values are packed back into the timer as a single long. The
 * action's target, command and value are chosen from list dialogs backed by the inner
 * RecycleViewAdapterForVariants; item clicks come back through onItemClick, which dispatches on
 * the field recorded when the list was opened. Colour choices return through onColorPicked, and
 * the save button rebuilds the timer's entities from the UI data and passes the clone to the
 * callback.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.SunriseSunsetHelper;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.RecycleViewVariantsOfParamItemListener;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerEntity;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.model.location.ILocationListener;
import com.mivolin.core_1msmartphone.model.location.ImLocationManager;
import com.mivolin.core_1msmartphone.model.location.LocationHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.DatePicker;
import com.mivolin.imcontrollers.gui.viewitems.pickers.ITimerTimeListener;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePickerSunriseSunset;
import com.mivolin.imcontrollers.gui.viewitems.pickers.WeekDaysPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Acts as its own listener for the time picker, the location manager, the variant list and the
 * colour picker, so every nested dialog reports straight back to this instance.
 */
class DialogControllerTimer extends Dialog implements ITimerTimeListener, ILocationListener,
        RecycleViewVariantsOfParamItemListener, ColorPickerListener {

    /**
     * Prefix for every message this dialog writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cDialogControllerTimer ";
    private static final String TAG = "1m_cDialogControllerTimer";

    /**
     * Which field an open selection list edits; showDialogSelectEntity stores one of these in
     * mEntityTypeOfSelectVariant and onItemClick switches on it.
     */
    private static final int TYPE_PARAM1 = 0;
    private static final int TYPE_PARAM2 = 1;
    private static final int TYPE_VARIANT_VALUE = 2;

    /**
     * EditTexts that already carry the value TextWatcher. initViewActionValue runs again after
     * each colour pick and each param1 change, and this set keeps watchers from piling up on the
     * same view; being static, it is shared by all instances.
     */
    private static final Set<Object> OBJECTS_WITH_TEXT_CHANGE_LISTENERS = new HashSet<>();

    /**
     * Receives the edited timer when the user presses save.
     */
    interface IDialogControllerTimerCallback {
        public void onTryChangeControllerTimerByUser(ControllerTimer timer);
    }

    /**
     * Bound to the main looper; postOnUiThread uses it so view work started from listener
     * callbacks runs on the UI thread whatever thread calls in.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    private Activity mActivity;
    /**
     * Reference to this dialog for anonymous listeners, whose own this is the listener object.
     */
    private DialogControllerTimer mThisDialog;
    private ViewGroup mMainView;
    private IDialogControllerTimerCallback mCallback;

    private ViewGroup mClauseContainer;
    /**
     * The picker fields are assigned in createTimerLayout and cleared after the time dialog's Set
     * button; while they are null, the getYear-style getters fall back to -1, an empty set or 0.
     */
    private WeekDaysPicker weekDaysPicker;
    private View mButAddChannel;
    private TimePickerSunriseSunset mTimePickerSunriseSunset;
    private DatePicker datePicker;
    private String mTitleUndefined;
    /**
     * Working copy of the timer; every edit in this dialog, and the object passed to the callback,
     * is this instance.
     */
    private ControllerTimer mTimer;
    private ScrollView mSvContainer;
    private RecycleViewAdapterForVariants mAdapterVariantsOfParams;
    private ControllerIdentifier mControllerIdentifier;
    /**
     * UI view of mTimer's action, rebuilt from mTimer after a colour pick or a param1 change; when
     * it is null the whole action section is hidden.
     */
    private ScenarioStepData_Ui mActionStepDataUi;
    private AlertDialog adTimer;
    private AlertDialog adSelectActionEntity;
    /**
     * Set when a selection list opens and read when one of its items is clicked, so only one
     * list's target is remembered at a time.
     */
    private int mEntityTypeOfSelectVariant;
    /**
     * Indices into the timer's entity list, and keys into the channel map, used for the red, green
     * and blue values of a colour.
     */
    private static final int CH_NUMBER_RED = 0;
    private static final int CH_NUMBER_GREEN = 1;
    private static final int CH_NUMBER_BLUE = 2;

    /**
     * Order matters here: setContentView must come before any findViewById; mTimer must be cloned
     * before initObjects reads it; initObjects must run before initViewObjects, because the action
     * views need mActionStepDataUi and mTitleUndefined; fonts are replaced only once all views
     * exist.
     */
    DialogControllerTimer(Activity activity, ControllerIdentifier controllerIdentifier,
                              ControllerTimer timer,
                              IDialogControllerTimerCallback callback) {
        super(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_controller_timer);
        mMainView = (ViewGroup) findViewById(R.id.dialog_controller_timer_main_container);

        mActivity = activity;
        mThisDialog = this;
        mControllerIdentifier = controllerIdentifier;
        mCallback = callback;
        // Edits go to the object returned by clone(), and save hands that object to the callback.
        mTimer = timer.clone();

        initObjects();
        initViewObjects();

        FontHelper.replaceFonts(AppCore.getContext(), mMainView);
        setCancelable(true);
        initWindowSize();
    }

    /**
     * Writes the colour into the first three entities, then rebuilds the UI data from mTimer so
     * the swatch and value reflect the new entity values before the value view is redrawn.
     */
    @Override
    public void onColorPicked(int color, int brightnessPercentage) {
        setEntitiesValuesByColor(color, brightnessPercentage);
        mActionStepDataUi = ControllerTimerUtils.createActionScenarioStepData_Ui(mTimer);
        initViewActionValue();
    }

    /**
     * Merges colour and brightness into one display colour with RgbHelper, then has
     * ControllersHelper split it into per-channel values for the OutSetValue command, keyed by
     * channel number with the significant channel first. If the controller is not known to
     * ControllersManager, nothing changes.
     */
    private void setEntitiesValuesByColor(int color, int brightness) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        int channelsValuesColor = RgbHelper.getRgbColorForDisplay(color, brightness);

        LinkedHashMap<Integer,Integer> channelsData = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(
                controller, ChannelCommandType.OutSetValue.toString(), channelsValuesColor);

        ArrayList<ControllerTimerEntity> entities = mTimer.getEntities();

        // Fewer than three channel values or entities cannot fill red, green and blue, so the
        // entities are left as they were.
        if (channelsData.size() < 3 || entities.size() < 3) {
            return;
        }

        // Entities 0, 1 and 2 have their channel numbers overwritten with 0, 1 and 2, and take
        // their values from the map keys with those numbers. For example, after a pick the entity
        // at index 1 always becomes channel 1, whatever number it held before.
        ControllerTimerEntity entityRed = entities.get(CH_NUMBER_RED);
        entityRed.number = CH_NUMBER_RED;
        entityRed.value = channelsData.get(CH_NUMBER_RED);

        ControllerTimerEntity entityGreen = entities.get(CH_NUMBER_GREEN);
        entityGreen.number = CH_NUMBER_GREEN;
        entityGreen.value = channelsData.get(CH_NUMBER_GREEN);

        ControllerTimerEntity entityBlue = entities.get(CH_NUMBER_BLUE);
        entityBlue.number = CH_NUMBER_BLUE;
        entityBlue.value = channelsData.get(CH_NUMBER_BLUE);
    }

    /**
     * Stretches the dialog to fill the screen; getWindow can return null, so the layout is only
     * applied when a window exists.
     */
    private void initWindowSize() {
        Window wnd = getWindow();

        if (wnd != null) {
            wnd.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initObjects() {
        // Placeholder text shown when the time or the param1 label cannot be resolved.
        mTitleUndefined = AppCore.getContext().getString(R.string.undefined);

        initStepDataUi_Action();
    }

    private void initStepDataUi_Action() {
        mActionStepDataUi = ControllerTimerUtils.createActionScenarioStepData_Ui(mTimer);
    }

    private void initViewObjects() {
        initClauseView();
        initActionView();
        initButSave();
    }

    /**
     * Gives the clause container full width and content height before filling its child views.
     */
    private void initClauseView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mClauseContainer = (ViewGroup) mMainView.findViewById(R.id.ll_item_step_clause);
        mClauseContainer.setLayoutParams(layoutParams);

        initClauseTimerViews();
    }

    /**
     * The only clause control left visible is param3, which shows the timer's time; the entity
     * mode, param1, param2, value field, variant value, add-params and counter views are all
     * hidden.
     */
    private void initClauseTimerViews() {
        initViewClauseEntityMode();
        initViewClauseParam1();
        initViewClauseParam2();
        initViewClauseParam3();
        initEditTextClauseValue();
        initViewClauseVariantValue();
        initViewClauseAddParamContainer();
        initViewsClauseCounter();
        initButAddChannel();
    }

    private void initViewClauseEntityMode() {
        View tvClauseParamText = mMainView.findViewById(R.id.tv_step_item_clause_additional_text1);
        tvClauseParamText.setVisibility(View.GONE);

        View tvClauseEntity = mMainView.findViewById(R.id.sp_step_clause_entity_mode);
        tvClauseEntity.setVisibility(View.GONE);
    }

    private void initViewClauseParam1() {
        View tvClauseParam1 = mMainView.findViewById(R.id.sp_step_clause_param1);
        tvClauseParam1.setVisibility(View.GONE);
    }

    private void initViewClauseParam2() {
        View tvClauseParam2 = mMainView.findViewById(R.id.sp_step_clause_param2);
        tvClauseParam2.setVisibility(View.GONE);
    }

    /**
     * Called at build time and again after the time dialog's Set button, so it also serves as the
     * refresh of the time label. If convertDataForDisplay throws or returns null, the label shows
     * the undefined title; the click listener is reassigned each time, replacing the previous one.
     */
    private void initViewClauseParam3() {
        TextView tvClauseParam3 = (TextView) mMainView.findViewById(R.id.sp_step_clause_param3);
        tvClauseParam3.setVisibility(View.VISIBLE);

        String stringTime = null;

        try {
            stringTime = ScenarioTimerHelper.convertDataForDisplay(AppCore.getContext(), mTimer.getTimerData());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewClauseParam3() Exception = " + e);
        }

        tvClauseParam3.setText(stringTime == null ? mTitleUndefined : stringTime);

        tvClauseParam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the picker dialog with the timer's current time, read from mTimer at click
                // time, not when the view was built.
                showTimerDialog(mTimer.getTimerDetailedData());
            }
        });
    }

    /**
     * Returns at once if a time dialog is already showing. Set packs the pickers into mTimer and
     * then drops the picker references; Cancel only dismisses and leaves mTimer as it was.
     */
    private void showTimerDialog(TimerDataDetailed timerDataOld) {
        if ((adTimer != null) && (adTimer.isShowing())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        LayoutInflater inflater = mActivity.getLayoutInflater();

        View timerDialogLayout = createTimerLayout(inflater, timerDataOld);
        // Runs right after inflation, so mSvContainer already points at the new layout's
        // ScrollView, even though the dialog is not yet shown.
        scrollContainerOfPickersToBottom();

        builder.setView(timerDialogLayout);

        builder.setPositiveButton(AppCore.getContext().getResources().getString(R.string.but_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onTimerDataInputted();

                // The pickers are cleared only after onTimerDataInputted has read them; cleared
                // earlier, every getter would return its -1 or empty fallback.
                mThisDialog.datePicker = null;
                mThisDialog.weekDaysPicker = null;
                mThisDialog.mTimePickerSunriseSunset = null;

                adTimer.dismiss();
            }
        });

        builder.setNegativeButton(AppCore.getContext().getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                adTimer.dismiss();
            }
        });

        adTimer = builder.create();

        adTimer.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), adTimer);
            }
        });

        adTimer.show();
    }

    /**
     * Scrolls to a y equal to the container's bottom edge; it does nothing until createTimerLayout
     * has assigned mSvContainer.
     */
    private void scrollContainerOfPickersToBottom() {
        if (mSvContainer != null) {
            mSvContainer.scrollTo(0, mSvContainer.getBottom());
        }
    }

    /**
     * Inflates the picker layout and seeds each picker from the detailed timer data. The
     * sunrise/sunset mode is chosen from the sec field: when SunriseSunsetHelper recognises sec as
     * a sunrise/sunset code, the picker is checked before setTime, so the time is applied in that
     * mode.
     */
    private View createTimerLayout(LayoutInflater inflater, TimerDataDetailed timerData) {
        View rootView = inflater.inflate(R.layout.dialog_scenario_timer, null);

        mSvContainer = (ScrollView) rootView.findViewById(R.id.sv_scenario_timer);

        View tvTitle = rootView.findViewById(R.id.tv_date_time_picker_title);
        tvTitle.setVisibility(View.GONE);

        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        datePicker.setDate(timerData.year, timerData.month, timerData.day);

        weekDaysPicker = (WeekDaysPicker) rootView.findViewById(R.id.week_days_picker);
        weekDaysPicker.setWeekDays(timerData.weekDays, timerData.weekDayNumberInMonth);

        mTimePickerSunriseSunset = (TimePickerSunriseSunset) rootView.findViewById(R.id.time_picker);

        if (SunriseSunsetHelper.isCodeOfSunriseSunset(timerData.sec)) {
            mTimePickerSunriseSunset.checkSunriseSunset();
        } else {
            mTimePickerSunriseSunset.uncheckSunriseSunset();
        }

        mTimePickerSunriseSunset.setTime(timerData.hour, timerData.min, timerData.sec);
        // The dialog is registered as listener only after the mode and time have been seeded, so
        // those seeding calls cannot reach this dialog's callbacks through it.
        mTimePickerSunriseSunset.setTimerTimeListener(mThisDialog);

        return rootView;
    }

    /**
     * Pickers are read into a TimerDataDetailed, packed into one long by ScenarioTimerHelper and
     * stored on mTimer; the clause label is then rebuilt from the packed value.
     */
    private void onTimerDataInputted() {
        TimerDataDetailed timerDate = getDetailedTimerDataByPickers();
        long packedTimerData = ScenarioTimerHelper.convertDetailedDataToPackedData(timerDate);
        mTimer.setTimerData(packedTimerData);

        initViewClauseParam3();
    }

    /**
     * Assembles every field from the picker getters, each of which maps a missing picker or the
     * undefined item to its fallback value.
     */
    private TimerDataDetailed getDetailedTimerDataByPickers() {
        TimerDataDetailed timerData = new TimerDataDetailed();

        timerData.year = getYear();

        timerData.month = getMonth();

        timerData.day = getDay();

        timerData.weekDays = getWeekDays();
        timerData.weekDayNumberInMonth = getWeekDayNumberInMonth();

        timerData.hour = getHour();

        timerData.min = getMin();

        timerData.sec = getSec();

        return timerData;
    }

    // A missing picker gives -1; the picker's undefined item (-128) is also stored as -1
    private int getYear() {
        int pickerValue = datePicker == null ? -1 : datePicker.getYear();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    private byte getMonth() {
        byte pickerValue = datePicker == null ? -1 : datePicker.getMonth();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    private byte getDay() {
        byte pickerValue = datePicker == null ? -1 : datePicker.getDay();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    /**
     * Without a picker, the week days are an empty set and the number of the week day in the month
     * is 0.
     */
    private Set<Byte> getWeekDays() {
        return weekDaysPicker == null ? new HashSet<Byte>() : weekDaysPicker.getSelectedWeekDaysNumbers();
    }

    private byte getWeekDayNumberInMonth() {
        return weekDaysPicker == null ? (byte) 0 : weekDaysPicker.getNumberOfWeekDayInMonth();
    }

    private byte getHour() {
        byte pickerValue = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getHour();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    private byte getMin() {
        byte pickerValue = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getMin();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    /**
     * In sunrise/sunset mode the seconds slot carries the packed sunrise/sunset code instead of
     * seconds; createTimerLayout reads that slot back to restore the mode.
     */
    private byte getSec() {
        byte pickerValue = mTimePickerSunriseSunset == null ? -1 : getSecondValue();
        return pickerValue == -128 ? -1 : pickerValue;
    }

    /**
     * Only reached when mTimePickerSunriseSunset is non-null, since getSec checks it first.
     */
    private byte getSecondValue() {
        return mTimePickerSunriseSunset.isSunriseSunset() ? getByteForSunriseSunset() :
                mTimePickerSunriseSunset.getSec();
    }

    private byte getByteForSunriseSunset() {
        return SunriseSunsetHelper.getPacketValueByCode(mTimePickerSunriseSunset.getCodeOfSunriseSunsetType());
    }

    /**
     * The remaining clause inputs are hidden because a timer clause is edited only through the
     * time label.
     */
    private void initEditTextClauseValue() {
        View etClauseValue = mClauseContainer.findViewById(R.id.et_step_clause_value);
        etClauseValue.setVisibility(View.GONE);
    }

    private void initViewClauseVariantValue() {
        View tvClauseVariantValue = mClauseContainer.findViewById(R.id.step_clause_variant_of_value);
        tvClauseVariantValue.setVisibility(View.GONE);
    }

    private void initViewClauseAddParamContainer() {
        View llAddParamContainer = mClauseContainer.findViewById(R.id.ll_step_add_params_container);
        llAddParamContainer.setVisibility(View.GONE);
    }

    private void initViewsClauseCounter() {
        View llClauseCounterContainer = mClauseContainer.findViewById(R.id.ll_clause_counter_container);
        llClauseCounterContainer.setVisibility(View.GONE);
    }

    /**
     * With no UI data, the action section is hidden and nothing else is set up. Otherwise param1,
     * param2, the variant value and the value are filled in that order; the variant-value step
     * decides whether the param2 container stays visible.
     */
    private void initActionView() {
        if (mActionStepDataUi == null) {
            View llActionContainer = mMainView.findViewById(R.id.ll_item_step_action);
            llActionContainer.setVisibility(View.GONE);
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View llActionContainer = mMainView.findViewById(R.id.ll_item_step_action);
        llActionContainer.setLayoutParams(layoutParams);

        mMainView.setClickable(false);

        initViewActionParam1();
        initViewActionParam2();
        initViewActionVariantValue();
        initViewActionValue();
    }

    /**
     * The label is the title mapped to the current param1 key, or the undefined text if the key
     * has no entry. A failed param1 gets the failed-state background; for example, a map with one
     * variant leaves the button disabled, so no list opens for a single choice.
     */
    private void initViewActionParam1() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionParam1() RETURN, mActionStepDataUi == NULL");
            return;
        }

        TextView tvActionParam1 = (TextView) mMainView.findViewById(R.id.sp_step_action_param1);
        String text = mActionStepDataUi.getVariantsParam1().get(mActionStepDataUi.getCurKeyParam1());
        tvActionParam1.setText(text == null ? mTitleUndefined : text);

        Drawable buttonDrawable = mActionStepDataUi.isParam1Failed() ?
                ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state) :
                ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);

        ViewHelper.setBackground(tvActionParam1, buttonDrawable);

        tvActionParam1.setEnabled(mActionStepDataUi.getVariantsParam1().size() > 1);
        tvActionParam1.setFocusable(false);

        tvActionParam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionStepDataUi != null) {
                    showDialogSelectEntity(mActionStepDataUi.getVariantsParam1(), TYPE_PARAM1);
                }
            }
        });
    }

    private void showDialogSelectEntity(LinkedHashMap<String, String> variantsOfEntity, int entityType) {
        if ((adSelectActionEntity != null) && (adSelectActionEntity.isShowing())) {
            return;
        }

        mEntityTypeOfSelectVariant = entityType;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        LayoutInflater inflater = mActivity.getLayoutInflater();

        View rootView = inflater.inflate(R.layout.dialog_scenario_step_entity, null);

        initRvSelectEntity(rootView, variantsOfEntity);
        initSearchViewSelectEntity(rootView);

        builder.setView(rootView);

        adSelectActionEntity = builder.create();

        adSelectActionEntity.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), adSelectActionEntity);
            }
        });

        adSelectActionEntity.show();
    }

    private void initRvSelectEntity(View rootView, LinkedHashMap<String, String> variantsOfParam) {
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_scenario_variants_of_param);
        rv.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppCore.getContext());
        rv.setLayoutManager(linearLayoutManager);
        mAdapterVariantsOfParams = new RecycleViewAdapterForVariants(variantsOfParam, this);
        rv.setAdapter(mAdapterVariantsOfParams);
    }

    private void initSearchViewSelectEntity(View rootView) {
        SearchView etFilter = (SearchView) rootView.findViewById(R.id.sv_scenario_step_entity);
        etFilter.setVisibility(View.GONE);
    }

    /**
     * The label is blank when the current key has no title. The button is disabled when param1 has
     * failed or fewer than two command variants exist.
     */
    private void initViewActionParam2() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionParam2() RETURN, mActionStepDataUi == NULL");
            return;
        }

        TextView tvActionParam2 = (TextView) mMainView.findViewById(R.id.sp_step_action_param2);
        String text = mActionStepDataUi.getVariantsParam2().get(mActionStepDataUi.getCurKeyParam2());
        tvActionParam2.setText(text == null ? "" : text);

        boolean enable = (mActionStepDataUi.isParam1Failed()) ? false :
                (mActionStepDataUi.getVariantsParam2() != null) &&
                        (mActionStepDataUi.getVariantsParam2().size() > 1);
        tvActionParam2.setEnabled(enable);
        tvActionParam2.setFocusable(false);

        tvActionParam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mActionStepDataUi != null) {
                    showDialogSelectEntity(mActionStepDataUi.getVariantsParam2(), TYPE_PARAM2);
                }
            }
        });
    }

    /**
     * When the UI data lists allowed values, a variant-value button replaces the param2 container
     * and shows the title of the current value key. Otherwise the param2 container is shown and
     * this button is hidden.
     */
    private void initViewActionVariantValue() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionVariantValue() RETURN, mActionStepDataUi == NULL");
            return;
        }

        View vClauseParamContainer = mMainView.findViewById(R.id.sp_step_action_param2_container);
        TextView tvVariantValue = (TextView) mMainView.findViewById(R.id.sp_step_action_variant_value);

        boolean isVariantsOfValue = mActionStepDataUi.getVariantsValue().size() > 0;

        if (!isVariantsOfValue) {
            vClauseParamContainer.setVisibility(View.VISIBLE);
            tvVariantValue.setVisibility(View.GONE);
        } else {
            vClauseParamContainer.setVisibility(View.GONE);
            tvVariantValue.setVisibility(View.VISIBLE);

            String valueStr = mActionStepDataUi.getValue();

            String variantStr = mActionStepDataUi.getVariantsValue().get(valueStr);
            variantStr = variantStr == null ? "" : variantStr;

            // The text is set only when it differs from what is already shown.
            if (!variantStr.equals(tvVariantValue.getText().toString())) {
                tvVariantValue.setText(variantStr);
            }

            boolean enable = (mActionStepDataUi.isParam1Failed()) ? false :
                    (mActionStepDataUi.getVariantsValue() != null) &&
                            (mActionStepDataUi.getVariantsValue().size() > 1);
            tvVariantValue.setEnabled(enable);
            tvVariantValue.setFocusable(false);

            tvVariantValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActionStepDataUi != null) {
                        showDialogSelectEntity(mActionStepDataUi.getVariantsValue(), TYPE_VARIANT_VALUE);
                    }
                }
            });
        }
    }

    /**
     * Picks how the value is edited. Only the OutSetValue command shows a value control.
     * Controllers with text values get the EditText; otherwise the colour swatch is shown, which
     * opens the colour picker.
     */
    private void initViewActionValue() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionValue() RETURN, mActionStepDataUi == NULL");
            return;
        }

        EditText etActionValue = (EditText) mMainView.findViewById(R.id.et_step_action_value);
        View flActionValue = mMainView.findViewById(R.id.fl_step_action_value_container);
        ImageView ivActionValue = (ImageView) mMainView.findViewById(R.id.iv_step_action_value);

        Action action = ActionManager.getInstance().getConstantActionByKey(
                mActionStepDataUi.getCurKeyParam2());
        String commandKey = action == null ? "" : action.getCommandKey();

        boolean isActionSetValue = commandKey.equals(ChannelCommandType.OutSetValue.toString());

        if (!isActionSetValue) {
            etActionValue.setVisibility(View.GONE);
            ivActionValue.setVisibility(View.GONE);
            flActionValue.setVisibility(View.GONE);
        } else {
            boolean isValueHasTextType = ControllerTimerUtils
                    .isValueHasTextType(mTimer.getControllerIdentifier());

            // entities numbered from 3 on are not colour channels, their value is entered as text
            if (!isValueHasTextType && mTimer.getEntities().get(0).number >= 3) {
                isValueHasTextType = true;
            }

            etActionValue.setVisibility(isValueHasTextType ? View.VISIBLE : View.GONE);
            ivActionValue.setVisibility(isValueHasTextType ? View.GONE : View.VISIBLE);
            flActionValue.setVisibility(isValueHasTextType ? View.GONE : View.VISIBLE);
        }

        // The watcher is attached once per EditText; later calls only update the text.
        if (etActionValue.getVisibility() == View.VISIBLE) {
            if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etActionValue)) {
                etActionValue.addTextChangedListener(createTextWatcherForValue());
                OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etActionValue);
            }

            // в поле "кол.-во" нужно отображать или "" или значение, если отлично от ""
            String mIntegerMinValueInDecimalFormat = String.valueOf(Integer.MIN_VALUE);

            // A value equal to Integer.MIN_VALUE in decimal, or one StringHelper treats as equal
            // to it, is shown as empty.
            String value = mActionStepDataUi.getValue();
            value = (value.equals(mIntegerMinValueInDecimalFormat) || StringHelper
                    .isStrValueEqualsIntegerMinValueDecimalFormat(value) ? "" : value);

            // Empty strings on both sides are compared as "0", and the field is rewritten with
            // value only when isDecimalNumberValueDifferent returns false. For example, a state of
            // "" and a field of "0" compare as "0" and "0". setText fires the watcher above, which
            // stores the same text back into mActionStepDataUi.
            String stateValue = value.equals("") ? "0" : value;
            String edTextValue = etActionValue.getText().toString().equals("") ? "0" : etActionValue.getText().toString();

            if (!NumberHelper.isDecimalNumberValueDifferent(stateValue, edTextValue)) {
                etActionValue.setText(value);
            }
        }

        if (ivActionValue.getVisibility() == View.VISIBLE) {
            ivActionValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // white at full brightness
                    ((MainActivity)mActivity).showColorPickerDialog(mThisDialog,
                            0xFFFFFF, 100);
                }
            });

            int color;

            // The swatch colour is built from the values of the first three entities. Any
            // exception, such as an index error when the timer has fewer than three entities, is
            // logged and the disabled colour is shown.
            try {
                ArrayList<ControllerTimerEntity> entities = mTimer.getEntities();
                color = RgbHelper.getRgbColor(entities.get(0).value, entities.get(1).value,
                                entities.get(2).value);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionValue() " +
                        "mActionStepDataUi.getValue() = " + mActionStepDataUi.getValue() + ", Exception = " + e);
                color = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
            }
            ivActionValue.setBackgroundColor(color);
        }
    }

    private int getDefaultRgbColor() {
        return RgbDimmerHelper.DEFAULT_VALUE_RGB_COLOR;
    }

    private int getColorForDisplayByStepValue(int value) {
        return RgbHelper.getColorFromRgbColorWithBrightnessAtAlphaPlace(value);
    }

    private int getBrightnessByStepValue(int value) {
        return RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(value);
    }

    /**
     * Each edit copies the whole current text into the UI data's value; only afterTextChanged
     * changes dialog state.
     */
    private TextWatcher createTextWatcherForValue() {
        return new TextWatcher() {
            private String previousText = "";
            int indexOfCursor = 0;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                previousText = charSequence.toString();
                indexOfCursor = start + after;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String currentText = editable.toString();

                if (mActionStepDataUi != null) {
                    mActionStepDataUi.setValue(currentText);
                }
            }
        };
    }

    /**
     * The timer is rebuilt and reported only when a callback exists; the dialog is dismissed in
     * both cases.
     */
    private void initButSave() {
        View v = mMainView.findViewById(R.id.dialog_controller_timer_but_save);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    ControllerTimer controllerTimer = createTimerBySelectedData();
                    mCallback.onTryChangeControllerTimerByUser(controllerTimer);
                }

                dismiss();
            }
        });
    }

    /**
     * Returns the same mTimer instance after its entities have been rewritten, not a new object.
     */
    private ControllerTimer createTimerBySelectedData() {
        updateTimerEntitiesBySelectedData();
        return mTimer;
    }

    /**
     * The kind of target is derived from the param1 key by ConfigHelper. Any master type other
     * than the four handled here leaves the entities unchanged. This also runs on a param1 change,
     * so the entities match the new target before the UI data is rebuilt from them.
     */
    private void updateTimerEntitiesBySelectedData() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerEntitiesBySelectedData() RETURN, mActionStepDataUi == NULL");
            return;
        }

        String keyEntity = mActionStepDataUi.getCurKeyParam1();
        int entityType = ConfigHelper.getActionMasterTypeByKey(keyEntity);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerEntity() entityType = " + entityType + ", keyEntity = " + keyEntity);

        // master types: 2 controller, 3 channel, 4 parameter, -2 parameter mask
        switch (entityType) {
            case 2:
                updateTimerBySelectedData_Controller();
                break;

            case 3:
                updateTimerBySelectedData_Channel();
                break;

            case 4:
                updateTimerBySelectedData_Param();
                break;

            case -2:
                updateTimerBySelectedData_ParamMask();
                break;
        }
    }

    /**
     * Converts the UI value for the controller's universal key and maps an unset Integer.MIN_VALUE
     * to 0. It then splits the result into per-channel values for the chosen command and replaces
     * the whole entity list, with one channel entity per non-null value, in map order. If the
     * controller or action is unknown, the entities are left unchanged.
     */
    private void updateTimerBySelectedData_Controller() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Controller() RETURN, mActionStepDataUi == NULL");
            return;
        }

        String keyConstantAction = mActionStepDataUi.getCurKeyParam2();
        String value = mActionStepDataUi.getValue();

        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(mControllerIdentifier);

        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Controller() " +
                    "RETURN, controller == NULL, mControllerIdentifier = " + mControllerIdentifier);
            return;
        }

        Action constantAction = ActionManager.getInstance().getConstantActionByKey(keyConstantAction);

        if (constantAction == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Controller() " +
                    "RETURN, constantAction == NULL, keyConstantAction = " + keyConstantAction);
            return;
        }

        String commandKey = constantAction.getCommandKey();

        String universalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller);
        int valueInteger = ActionManager.convertValueOfActionFromUiToModel_Controller(universalKey, value);

        valueInteger = valueInteger == Integer.MIN_VALUE ? 0 : valueInteger;

        LinkedHashMap<Integer,Integer> channelsData = ControllersHelper.getChannelsValuesByCommandKey_SignificantFirst(controller, commandKey, valueInteger);

        ArrayList<ControllerTimerEntity> entities = new ArrayList<>();

        for (Integer chNumber : channelsData.keySet()) {
            Integer val = channelsData.get(chNumber);

            // Channels without a value for this command produce no entity.
            if (val == null) {
                continue;
            }

            byte packedChNumber = ConfigPacker.packChannelNumber(chNumber, mControllerIdentifier);

            // entity type 1 is a channel
            ControllerTimerEntity entity = new ControllerTimerEntity((byte) 1,
                    packedChNumber, val);

            entities.add(entity);
        }

        mTimer.setEntities(entities);
    }

    /**
     * Produces a single channel entity. Without value variants, the UI text is converted to the
     * model value using the controller's mode parameter and then packed for the command. With
     * variants, the value is a variant key, turned into a position and mapped by the command key.
     * If the controller or action is missing, or an exception occurs, the entity is still written
     * with Integer.MIN_VALUE.
     */
    private void updateTimerBySelectedData_Channel() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Channel() RETURN, mActionStepDataUi == NULL");
            return;
        }

        String keyEntity = mActionStepDataUi.getCurKeyParam1();
        String keyConstantAction = mActionStepDataUi.getCurKeyParam2();
        String value = mActionStepDataUi.getValue();
        int packedValue = Integer.MIN_VALUE;

        try {
            Controller controller = ControllersManager.getInstance().
                    getControllerByIdentifier(mControllerIdentifier);

            if (controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Channel() " +
                        "controller = NULL, mControllerIdentifier = " + mControllerIdentifier);
            } else {
                int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyEntity);

                int paramMode = ControllersParametersHelper.getValueOfModeParam(controller);

                if (mActionStepDataUi.getVariantsValue().size() == 0) {
                    int valueInUiFormat = ControllersHelper.convertChannelValueFromUiToModel(controller, channelNumber, value, paramMode);
                    packedValue = packValueByCommandKey_Channel(keyConstantAction, valueInUiFormat, keyEntity);
                } else {
                    int positionValue = ChannelAllowableValueUtils.getPositionFromKey(value);
                    Action constantAction = ActionManager.getInstance().getConstantActionByKey(keyConstantAction);

                    if (constantAction != null) {
                        packedValue = ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller,
                                channelNumber, constantAction.getCommandKey(), positionValue);
                    }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Channel() Exception = " + e +
                            ", valueStr = " + value);
        }

        // The channel number is packed with the controller identifier taken from the key itself,
        // not with mControllerIdentifier.
        byte packedChNumber = packNumber_Channel(keyEntity);

        // entity type 1 is a channel
        ControllerTimerEntity entity = new ControllerTimerEntity((byte) 1,
                packedChNumber, packedValue);

        ArrayList<ControllerTimerEntity> entities = new ArrayList<>();
        entities.add(entity);
        mTimer.setEntities(entities);
    }

    private byte packNumber_Channel(String keyChannel) {
        ControllerIdentifier controllerIdentifier =
                UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyChannel);

        return ConfigPacker.packChannelNumber(
                UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyChannel),
                controllerIdentifier);
    }

    /**
     * Resolves the controller from the channel key and returns Integer.MIN_VALUE when the
     * controller or the action is unknown. An unset input of Integer.MIN_VALUE is treated as 0
     * before the command is applied.
     */
    private static int packValueByCommandKey_Channel(String keyConstantAction, int valueInIntegerFormat, String keyChannel) {
        ControllerIdentifier controllerIdentifier =
                UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(keyChannel);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

        if (controller == null) {
            return Integer.MIN_VALUE;
        }

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(keyChannel);

        valueInIntegerFormat = valueInIntegerFormat == Integer.MIN_VALUE ? 0 : valueInIntegerFormat;

        Action constantAction = ActionManager.getInstance().getConstantActionByKey(keyConstantAction);

        if (constantAction == null) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelper.getChannelValueByCommandKeyAndChannelValue(controller, channelNumber,
                constantAction.getCommandKey(), valueInIntegerFormat);
    }

    private void updateTimerBySelectedData_Param() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_Param() RETURN, mActionStepDataUi == NULL");
            return;
        }

        String keyEntity = mActionStepDataUi.getCurKeyParam1();
        String keyConstantAction = mActionStepDataUi.getCurKeyParam2();
        String value = mActionStepDataUi.getValue();
    }

    private void updateTimerBySelectedData_ParamMask() {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTimerBySelectedData_ParamMask() RETURN, mActionStepDataUi == NULL");
            return;
        }

        String keyEntity = mActionStepDataUi.getCurKeyParam1();
        String keyConstantAction = mActionStepDataUi.getCurKeyParam2();
        String value = mActionStepDataUi.getValue();
    }

    private static void updateTimerEntity_Param(String keyEntity) {
        ConfigPacker.packParamNumber(
                UniversalKeyHelper_ControllerIdentifier.getParamNumberFromKey(keyEntity));
    }

    private static void updateTimerEntity_ParamMask(String keyEntity) {
        ConfigPacker.packParamNumber(
                UniversalKeyHelper_ControllerIdentifier.getParamMaskNumberFromKey(keyEntity));
    }

    private void initButAddChannel() {
        mMainView.findViewById(R.id.controller_timer_but_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() butAddChannel");
            }
        });
    }

    /**
     * If a location is already stored for this system key, the default sunrise/sunset time is set
     * straight away. Otherwise, with fine-location permission granted, a location is requested;
     * without it, MainActivity asks for the permission.
     */
    @Override
    public void onSunriseSunsetEnabled() {
        boolean locationAlreadyKnown = LocationHelper.isPreviousLocation(mControllerIdentifier.systemKey);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSunriseSunsetEnabled() locationAlreadyKnown = " + locationAlreadyKnown);

        if (locationAlreadyKnown) {
            setDefaultTimeForSunriseSunset();
        } else {
            if (PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                tryGetLocation();
            } else {
                requestLocationPermission();
            }
        }
    }

    /**
     * Posted to the UI thread so the picker changes run there whichever thread calls this. The
     * hour range is set to 4 and the time reset to 0:00, while the current sec, which holds the
     * sunrise/sunset code, is kept.
     */
    private void setDefaultTimeForSunriseSunset() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scrollContainerOfPickersToBottom();
                mTimePickerSunriseSunset.updateHoursCount(4);
                mTimePickerSunriseSunset.setTime(0, 0, mTimePickerSunriseSunset.getSec());
            }
        };
        postOnUiThread(runnable);
    }

    /**
     * Restores the 24-hour range and sets the current wall-clock hour and minute with seconds 0;
     * unlike the enabled case, this runs on the calling thread.
     */
    @Override
    public void onSunriseSunsetDisabled() {
        scrollContainerOfPickersToBottom();
        mTimePickerSunriseSunset.updateHoursCount(24);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int currentMin = Calendar.getInstance().get(Calendar.MINUTE);
        mTimePickerSunriseSunset.setTime(currentHour, currentMin, 0);
    }

    /**
     * Posting defers the scroll until after the pending layout pass; mSvContainer must already
     * have been set by createTimerLayout.
     */
    @Override
    public void onTimersShown() {
        mSvContainer.post(new Runnable() {
            @Override
            public void run() {
                mSvContainer.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * With location services on, a location fix is started; otherwise the user is asked, at most
     * once, to enable them.
     */
    private void tryGetLocation() {
        boolean locationEnable = LocationHelper.isLocationEnable(AppCore.getContext());

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryGetLocation() locationEnable = " + locationEnable);

        if (locationEnable) {
            getLocation();
        } else {
            showDialogNeedEnableLocationForSunriseSunset();
        }
    }

    /**
     * A progress dialog is shown through MainActivity, and a failed cast or show is only logged.
     * The location request then runs on a DaemonThread, with this dialog as the listener and
     * 15000L as the second argument.
     */
    private void getLocation() {
        final String title = AppCore.getContext().getString(R.string.locating);

        try {
            ((MainActivity)mActivity).showCircleDialog(title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLocation() Exception = " + e);
        }

        DaemonThread getLocationThread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLocation() ");

                ImLocationManager.getInstance().getCurrentCoarseLocation(
                        mThisDialog, 15000L
                );
            }
        });

        getLocationThread.start();
    }

    /**
     * Shown at most once: the preference flag is written before the dialog is built, so a later
     * failure to show it does not bring it back. Positive opens the system location settings
     * through the activity with request code 4; negative shows an error toast. The dialog cannot
     * be cancelled, so the user must press one of the two buttons.
     */
    private void showDialogNeedEnableLocationForSunriseSunset() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext());

        if (sp.getBoolean("was_notif_location_disable_sunset_sunrise", false)) {
            return;
        }

        sp.edit().putBoolean("was_notif_location_disable_sunset_sunrise", true).apply();

        Resources resources = AppCore.getContext().getResources();

        final AlertDialog.Builder adWiFiScanningNeedLocation =
                new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

        adWiFiScanningNeedLocation.setCustomTitle(((MainActivity) mActivity)
                .createDialogTitle(resources.getString(R.string.need_location_enable_dialog_title_sunrise_sunset)));

        adWiFiScanningNeedLocation.setMessage(resources.getString(
                R.string.need_location_enable_dialog_text_sunrise_sunset));

        adWiFiScanningNeedLocation.setPositiveButton(resources.getString(R.string.wifi_scanning_need_location_dialog_but_positive),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivityForResult(intent, 4);
                        dialog.dismiss();
                    }
                });

        adWiFiScanningNeedLocation.setNegativeButton(resources.getString(
                R.string.wifi_scanning_need_location_dialog_but_negative),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        String msg = AppCore.getContext().getResources().getString(
                                R.string.need_location_enable_restriction_toast_system_settings);
                        ToastUtils.showErrToast(AppCore.getContext(), msg);
                        dialog.dismiss();
                    }
                });

        adWiFiScanningNeedLocation.setCancelable(false);

        // The catch covers only the post call itself; exceptions thrown inside the runnable occur
        // later on the UI thread and are not caught here.
        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog alertDialog = adWiFiScanningNeedLocation.create();
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),
                                    alertDialog);
                        }
                    });
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDisableWhileControllersScanning() Exception = " + e);
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getString(
                    R.string.need_location_enable_dialog_text_sunrise_sunset));
        }
    }

    @Override
    public void onLocationDetermined(Location location) {
    }

    @Override
    public void onLocationDetermineFailed(int requestState, String description) {
    }

    private void requestLocationPermission() {
        ((MainActivity)mActivity).requestLocationPermission();
    }

    @Override
    public void onClickDelete(String key) {
    }

    /**
     * Routes the clicked key to the handler for the list that was opened, then closes that list; a
     * failure to dismiss is only logged.
     */
    @Override
    public void onItemClick(String key) {
        switch (mEntityTypeOfSelectVariant) {
            case TYPE_PARAM1:
                onItemClick_Param1(key);
                break;
            case TYPE_PARAM2:
                onItemClick_Param2(key);
                break;
            case TYPE_VARIANT_VALUE:
                onItemClick_VariantValue(key);
                break;
        }

        try {
            adSelectActionEntity.dismiss();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick() Exception = " + e);
        }
    }

    /**
     * Order matters: the new key is stored and its label shown, the entities are rebuilt for the
     * new target, and the UI data is then rebuilt from mTimer. Only after that are the dependent
     * views refreshed, so param2, the variant value and the value reflect the new target.
     */
    private void onItemClick_Param1(String itemKey) {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick_Param1() RETURN, mActionStepDataUi == NULL");
            return;
        }

        mActionStepDataUi.setCurKeyParam1(itemKey);
        initViewActionParam1();

        updateTimerEntitiesBySelectedData();
        mActionStepDataUi = ControllerTimerUtils.createActionScenarioStepData_Ui(mTimer);

        initViewActionParam2();
        initViewActionVariantValue();
        initViewActionValue();
    }

    /**
     * Only the UI data and the param2 label change here; the entities pick up the new command when
     * save calls updateTimerEntitiesBySelectedData.
     */
    private void onItemClick_Param2(String itemKey) {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick_Param2() RETURN, mActionStepDataUi == NULL");
            return;
        }

        mActionStepDataUi.setCurKeyParam2(itemKey);
        initViewActionParam2();
    }

    /**
     * The chosen variant key becomes the value, and initViewActionVariantValue looks up its title
     * by that key.
     */
    private void onItemClick_VariantValue(String itemKey) {
        if (mActionStepDataUi == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onItemClick_VariantValue() RETURN, mActionStepDataUi == NULL");
            return;
        }

        mActionStepDataUi.setValue(itemKey);
        initViewActionVariantValue();
    }

    public void postOnUiThread(Runnable runnable) {
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    private int getDefaultBrightness() {
        return 100;
    }

    @Override
    public void onColorPickingCanceled() {

    }

    /**
     * Copies the given map into its own LinkedHashMap, so positions follow insertion order.
     * Created holders are tracked in VIEW_HOLDERS so removeItem can shift their stored positions.
     */
    class RecycleViewAdapterForVariants extends RecyclerView.Adapter<RecycleViewAdapterForVariants.ItemViewHolder> {
        private static final String TAG = "1m_csRecycleViewAdapterForVariantsOfParam";

        private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
        private final LinkedHashMap<String, String> mItems = new LinkedHashMap<>();
        private RecycleViewVariantsOfParamItemListener mListener;

        RecycleViewAdapterForVariants(LinkedHashMap<String, String> items, RecycleViewVariantsOfParamItemListener listener) {
            mItems.putAll(items);
            mListener = listener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                    item_scenario_variant_of_param, parent, false);
            ItemViewHolder vh = new ItemViewHolder(view, parent);

            synchronized (VIEW_HOLDERS) {
                VIEW_HOLDERS.add(vh);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder viewHolder, final int position) {
            viewHolder.setItemDataByPosition(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        /**
         * Removes a key and shifts stored positions. For example, removing position 1 of four
         * items moves holders at 2 and 3 down to 1 and 2, while the holder at 1 keeps its
         * position. An unknown key does nothing.
         */
        public void removeItem(String key) {
            int position = getItemPositionByKey(key);

            if (position < 0) {
                return;
            }

            mItems.remove(key);
            decreasePositionInViewHolders(position);
            notifyItemRemoved(position);
        }

        /**
         * A linear scan that returns the key's index in iteration order, or -1 if the key is
         * absent.
         */
        private int getItemPositionByKey(String key) {
            int position = 0;

            for (String keyInDataSource : mItems.keySet()) {
                if (keyInDataSource.equals(key)) {
                    return position;
                }

                position++;
            }

            return -1;
        }

        private void decreasePositionInViewHolders(int fromPositionIncluding) {
            synchronized (VIEW_HOLDERS) {
                for (ItemViewHolder vh : VIEW_HOLDERS) {
                    if (vh.position > fromPositionIncluding) {
                        vh.position--;
                    }
                }
            }
        }

        /**
         * Keeps its own position field rather than the adapter position; it is -1 until the first
         * bind.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {
            final ViewGroup parent;

            final View container;
            final TextView tvText;
            final View butDelete;

            private int position = -1;

            ItemViewHolder(View itemView, ViewGroup parent) {
                super(itemView);

                this.parent = parent;

                container = itemView.findViewById(R.id.ll_item_scenario_variant_of_param_container);
                tvText = (TextView) itemView.findViewById(R.id.tv_item_scenario_variant_of_param_text);
                butDelete = itemView.findViewById(R.id.iv_item_scenario_variant_of_param_but_delete);
            }

            /**
             * Listeners are reassigned on every bind, so each one reads the holder's current
             * position when clicked.
             */
            void setItemDataByPosition(int position) {
                this.position = position;

                initContainer();
                initTvText();
                initButDelete();
            }

            private void initContainer() {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String key = getItemKey();

                        if (mListener != null) {
                            mListener.onItemClick(key);
                        }
                    }
                });
            }

            private void initTvText() {
                tvText.setText(getItemTitle());
            }

            /**
             * An empty key from an out-of-range position gives an empty title instead of a map
             * lookup.
             */
            private String getItemTitle() {
                String key = getItemKey();
                return key.equals("") ? "" : mItems.get(key);
            }

            /**
             * Walks the key iterator position + 1 times. For example, position 2 yields the third
             * key, and a position outside 0 to size - 1 yields an empty string.
             */
            private String getItemKey() {
                String key = "";

                if ((position >= 0) && (position < mItems.size())) {
                    Iterator<String> iterator = mItems.keySet().iterator();
                    int index = 0;

                    while(index <= position) {
                        key = iterator.next();
                        index++;
                    }
                }

                return key;
            }

            /**
             * needButDelete returns false, so the delete button is always hidden; a click would
             * still report the holder's current key to onClickDelete.
             */
            private void initButDelete() {
                butDelete.setVisibility(needButDelete() ? View.VISIBLE : View.GONE);

                butDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String key = getItemKey();

                        if (mListener != null) {
                            mListener.onClickDelete(key);
                        }
                    }
                });
            }

            private boolean needButDelete() {
                return false;
            }
        }
    }
}
