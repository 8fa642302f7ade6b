/*
 * Shows the steps of one scenario in a reorderable list and runs the dialogs that edit them:
 * choosing a step type, picking a parameter variant from a searchable list, setting a timer, and
 * entering a notification phone address. Every user choice goes to a presenter, which is created
 * in onCreateView from the scenario key and the host activity's presenter. The presenter answers
 * through the public callbacks here, most of which post their work to the main thread. Some state
 * is shared between dialog steps: curStepKey and curParamNumber remember which step and parameter
 * a dialog edits until the user finishes, and the three picker fields hold the timer dialog's
 * widgets until its Set button reads them. onStepsDataCreated must run before any callback that
 * touches mAdapter.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.SunriseSunsetHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressType;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.config.ui.RecycleViewVariantsOfParamItemListener;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.HelpInfoDialog;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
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
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The presenter drives this view through IScenarioIndividualFragmentView. The variants list
 * adapter reports row clicks and delete clicks through RecycleViewVariantsOfParamItemListener,
 * because initRvSelectEntity passes this fragment to that adapter.
 */
public class ScenarioIndividualFragmentView extends Fragment implements IScenarioIndividualFragmentView, RecycleViewVariantsOfParamItemListener
{
    private static final String TAG = "1m_cScenarioIndividualFragmentView";
    private static final String TAG_LOG = "cScenarioIndividualFragmentView ";
    /**
     * Marks that no parameter is waiting for a variant choice. onItemClick and onClickDelete
     * compare curParamNumber against it and do nothing when it matches.
     */
    private static final int NUMBER_UNDEFINED = -1;
    /**
     * The search field in the variants dialog appears only when there are more variants than this.
     * With exactly 8 the field is hidden; with 9 it is shown.
     */
    private static final int MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW = 8;

    private View mFragmentView;
    private ScrollView mSvContainer;
    /**
     * Held so the Set and Cancel handlers can dismiss the same dialog that was shown.
     */
    private AlertDialog adTimer;
    private AlertDialog mAdInputNotificationAddress;
    private AlertDialog adSelectActionEntity;
    private AlertDialog adSelectStepType;
    /**
     * Set by createTimerLayout and cleared after Set is pressed. The get* helpers fall back to
     * default values when a picker is null.
     */
    private DatePicker datePicker;
    private WeekDaysPicker weekDaysPicker;
    private TimePickerSunriseSunset mTimePickerSunriseSunset;
    private IScenarioIndividualFragmentPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private RecycleViewAdapterForVariantsOfParam mAdapterVariantsOfParams;
    private ScenarioStepsListAdapter mAdapter;
    private String mScenarioKey;
    /**
     * Bound to the main looper, so presenter callbacks coming from any thread can post view work
     * onto the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    /**
     * Step key whose parameter or timer is being edited. An empty string means no edit is pending.
     * It is set when a dialog opens and cleared by onItemClick.
     */
    private String curStepKey = "";
    private int curParamNumber = NUMBER_UNDEFINED;

    /**
     * The key goes into the arguments bundle rather than a field. Android keeps arguments when it
     * recreates a fragment, so the key survives recreation.
     */
    public static ScenarioIndividualFragmentView newInstance(String scenarioKey)
    {
        Bundle args = createArguments(scenarioKey);
        ScenarioIndividualFragmentView fragment = new ScenarioIndividualFragmentView();
        fragment.setArguments(args);

        return fragment;
    }

    private static Bundle createArguments(String scenarioKey) {
        Bundle args = new Bundle();
        args.putString("scenario_key", scenarioKey);

        return args;
    }

    /**
     * The presenter is built before inflation and init() is called last, so when the presenter
     * calls back, mFragmentView already exists to be searched for views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        initInnerObjects();

        mFragmentView = inflater.inflate(R.layout.fragment_scenarios_individual, container, false);
        initViews();

        mPresenter.init();

        return mFragmentView;
    }

    private void initInnerObjects()
    {
        mScenarioKey = getSystemKeyFromArguments();
        // The host must be a ScenarioActivityView, because its presenter is handed to this
        // fragment's presenter. Any other host throws ClassCastException here.
        mPresenter = new ScenarioIndividualFragmentPresenter(this, ((ScenarioActivityView)getActivity()).getPresenter(), mScenarioKey);
    }

    private String getSystemKeyFromArguments() {
        // Arguments exist only if the fragment was created through newInstance. Without them this
        // call would fail on a null bundle.
        return getArguments().getString("scenario_key");
    }

    private void initViews()
    {
        initFab();
    }

    private void initFab()
    {
        final FloatingActionButton fab = (FloatingActionButton)mFragmentView.findViewById(R.id.fab_steps_list);

        fab.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(),
                R.color.colorAccentDark, null)));
        // The icon drawable is loaded through AppCore's application context rather than the
        // fragment's context.
        fab.setImageDrawable(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.plus, null));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                createStep();
            }
        });
    }

    private void createStep() {
        mPresenter.onClickCreateStep();
    }

    public String getScenarioKey()
    {
        return mScenarioKey;
    }
    public IScenarioIndividualFragmentPresenter getPresenter()
    {
        return mPresenter;
    }

    /**
     * Builds the step list once the presenter has the data. Until this posted runnable runs,
     * mAdapter is null, so onStepCreated, onStepRemoved, onStepDataUpdated and
     * setCursorInEditTextOfValue depend on it having run first.
     */
    public void onStepsDataCreated(final ArrayList<String> stepsKeys, final ArrayList<ScenarioStepData_Ui> stepsData)
    {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new ScenarioStepsListAdapter(getActivity(), stepsKeys, stepsData, mPresenter);
                mRecyclerView = (RecyclerView)mFragmentView.findViewById(R.id.rv_scenario_steps);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                // Attaches an ItemTouchHelper whose callback is built around the steps adapter, so
                // row gestures in the list are handled through that adapter.
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);
            }
        });
    }

    public void selectStepType() {
        showDialogSelectStepType();
    }

    /**
     * One dialog with two levels. The clause button does not open a new dialog. It hides the
     * top-level choices and shows the clause subtypes in the same view, changing the label to
     * match.
     */
    private void showDialogSelectStepType()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_scenario_step_type, null);

        view.findViewById(R.id.but_scenario_type_clause).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                view.findViewById(R.id.ll_select_step_type).setVisibility(View.GONE);
                view.findViewById(R.id.ll_select_step_clause_type).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.tv_step_type_label)).setText(R.string.step_clause_type_label);
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_timer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each type button sends its own fixed type code to the presenter and then closes
                // the dialog. The presenter decides what a code creates; this view only forwards
                // it.
                createStepWithType(12);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_channel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(10);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_counter).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(16);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_internet).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(14);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_home_network).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(15);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_home_network_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseConnectHomeNetwork();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_timer_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseTimer();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_channel_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseChannel();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_counter_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseCounter();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_internet_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseInternet();
            }
        });

        view.findViewById(R.id.but_scenario_clause_type_home_network_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo_ClauseConnectHomeNetwork();
            }
        });

        // The if/else/endif clause button is hidden, so that choice is never offered from this
        // dialog.
        view.findViewById(R.id.but_scenario_type_clause_if_else_endif).setVisibility(View.GONE);

        view.findViewById(R.id.but_scenario_type_action).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(0);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_type_delay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(2);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        view.findViewById(R.id.but_scenario_type_notification).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                createStepWithType(3);
                adSelectStepType.dismiss();
                adSelectStepType.onBackPressed();
            }
        });

        builder.setView(view);

        // The button handlers read adSelectStepType when clicked, so this field must be assigned
        // before the dialog can be clicked; that is why it is created before show().
        adSelectStepType = builder.create();
        adSelectStepType.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The dialog's buttons exist only after the dialog is shown, so theme decoration
                // runs in onShow.
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), adSelectStepType);
            }
        });
        adSelectStepType.show();
    }

    private void createStepWithType(int type) {
        mPresenter.createStepWithType(type);
    }

    private void showHelpInfo_ClauseTimer()
    {
        showHelpInfo(createHelpInfo_ClauseTimer());
    }

    private void showHelpInfo_ClauseChannel()
    {
        showHelpInfo(createHelpInfo_ClauseChannel());
    }

    private void showHelpInfo_ClauseCounter()
    {
        showHelpInfo(createHelpInfo_ClauseCounter());
    }

    private void showHelpInfo_ClauseInternet()
    {
        showHelpInfo(createHelpInfo_ClauseInternet());
    }

    private void showHelpInfo_ClauseConnectHomeNetwork()
    {
        showHelpInfo(createHelpInfo_ClauseConnectHomeNetwork());
    }

    private HelpInfo createHelpInfo_ClauseTimer()
    {
        String title = AppCore.getContext().getString(R.string.clause_timer_help_info_title);
        String text = AppCore.getContext().getString(R.string.clause_timer_help_info_text);

        return new HelpInfo(title, text);
    }

    private HelpInfo createHelpInfo_ClauseChannel()
    {
        String title = AppCore.getContext().getString(R.string.clause_channel_help_info_title);
        String text = AppCore.getContext().getString(R.string.clause_channel_help_info_text);

        return new HelpInfo(title, text);
    }

    private HelpInfo createHelpInfo_ClauseCounter()
    {
        String title = AppCore.getContext().getString(R.string.clause_counter_help_info_title);
        String text = AppCore.getContext().getString(R.string.clause_counter_help_info_text);

        return new HelpInfo(title, text);
    }

    private HelpInfo createHelpInfo_ClauseInternet()
    {
        String title = AppCore.getContext().getString(R.string.clause_internet_help_info_title);
        String text = AppCore.getContext().getString(R.string.clause_internet_help_info_text);

        return new HelpInfo(title, text);
    }

    private HelpInfo createHelpInfo_ClauseConnectHomeNetwork()
    {
        String title = AppCore.getContext().getString(R.string.clause_connect_home_network_help_info_title);
        String text = AppCore.getContext().getString(R.string.clause_connect_home_network_help_info_text);

        return new HelpInfo(title, text);
    }

    /**
     * Every help dialog is shown through the activity's fragment manager under the same tag,
     * whichever clause it describes.
     */
    protected void showHelpInfo(HelpInfo helpInfo)
    {
        HelpInfoDialog dialog = HelpInfoDialog.newInstance(helpInfo);
        dialog.show(getActivity().getSupportFragmentManager(), "help_info_clause_connect_home_network");
    }


    /**
     * New steps are appended, so the inserted row is the adapter's last position, count minus one,
     * right after addStepData. The keyboard is hidden first so it does not stay over the list.
     */
    public void onStepCreated(String stepKey, ScenarioStepData_Ui stepData) {
        hideSoftKeyboard();

        mAdapter.addStepData(stepKey, stepData);

        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        mAdapter.notifyDataSetChanged();
    }

    public void onStepRemoved(String stepKey) {
        // removeStepData returns -1 for a key the adapter does not hold. In that case nothing is
        // dismissed or refreshed.
        int position = mAdapter.removeStepData(stepKey);
        if (position == -1)
        {
            return;
        }

        mAdapter.onItemDismiss(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter names shadow the fields of the same names. showDialogSelectVariantOfParam is
     * what actually stores them.
     */
    public void selectVariantOfParam(String curStepKey, int curParamNumber,  LinkedHashMap<String, VariantOfParamData> variantsOfParams)
    {
        hideSoftKeyboard();
        showDialogSelectVariantOfParam(curStepKey, curParamNumber, variantsOfParams);
    }

    private void showDialogSelectVariantOfParam(String stepKey, int paramNumber,  LinkedHashMap<String, VariantOfParamData> variantsOfParams)
    {
        // Remembered so that onItemClick and onClickDelete, which only receive a variant key, know
        // which step and parameter the choice belongs to.
        curStepKey = stepKey;
        curParamNumber = paramNumber;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_scenario_step_entity, null);

        initRvSelectEntity(view, variantsOfParams);
        initSearchViewSelectEntity(view, variantsOfParams);

        builder.setView(view);

        adSelectActionEntity = builder.create();
        adSelectActionEntity.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), adSelectActionEntity);
            }
        });
        adSelectActionEntity.show();
    }

    /**
     * A new adapter is built on every call, with this fragment as its click listener. Filtering
     * calls this again with a smaller map, so the list always shows exactly the map it was last
     * given.
     */
    private void initRvSelectEntity(View view, LinkedHashMap<String, VariantOfParamData> variantsOfParams) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_scenario_variants_of_param);

        mRecyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppCore.getContext()));
        mAdapterVariantsOfParams = new RecycleViewAdapterForVariantsOfParam(variantsOfParams, this);
        recyclerView.setAdapter(mAdapterVariantsOfParams);
    }

    /**
     * The search field is shown only when the map is non-null and larger than the limit. A null or
     * small map hides it.
     */
    private void initSearchViewSelectEntity(final View mainView, final LinkedHashMap<String, VariantOfParamData> entitiesByKeys) {
        final SearchView searchView = (SearchView) mainView.findViewById(R.id.sv_scenario_step_entity);
        if ((entitiesByKeys != null) && entitiesByKeys.size() > MAX_COUNT_OF_ITEMS_OF_ENTITY_WITHOUT_SEARCHVIEW)
        {
            TextView title = (TextView) searchView.findViewById(R.id.search_src_text);
            // The field's inner text view is restyled with the accent color and the app font.
            title.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
            FontHelper.replaceFont(AppCore.getContext(), title);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change filters the full original map, not the previous result. Deleting
                    // characters therefore widens the list again. For example, after "lam" the
                    // query "la" is matched against every variant.
                    filterItemsOfStepEntity(mainView, entitiesByKeys, newText);
                    // Returning false leaves SearchView's own default handling in place; the
                    // filtering has already been done above.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
        }
        else
        {
            searchView.setVisibility(View.GONE);
        }
    }

    private void filterItemsOfStepEntity(View view, LinkedHashMap<String, VariantOfParamData> entitiesByKeys, String filteredTitle) {
        final LinkedHashMap<String, VariantOfParamData> filteredEntities = filterEntitiesByTitles(entitiesByKeys, filteredTitle);
        initRvSelectEntity(view, filteredEntities);
    }

    /**
     * Case-insensitive substring match on each variant's text, keeping the original order because
     * the result is a LinkedHashMap. Variants with null text are always left out. An empty query
     * keeps every variant that has text. Example: the query "AM" keeps a variant with text "Lamp",
     * since "lamp" contains "am".
     */
    private LinkedHashMap<String, VariantOfParamData> filterEntitiesByTitles(LinkedHashMap<String, VariantOfParamData> entitiesByKeys, String filteredTitle)
    {
        LinkedHashMap<String, VariantOfParamData> filteredEntities = new LinkedHashMap<>();

        VariantOfParamData curEntity;

        String curStepTitle;
        // toLowerCase without an argument uses the device's default locale for both the query and
        // each title.
        String lowerTitle = filteredTitle.toLowerCase();
        for (String key : entitiesByKeys.keySet())
        {
            curEntity = entitiesByKeys.get(key);
            curStepTitle = curEntity.text;
            if (curStepTitle == null)
            {
                continue;
            }

            if (curStepTitle.toLowerCase().contains(lowerTitle))
            {
                filteredEntities.put(key, curEntity);
            }
        }

        return filteredEntities;
    }


    /**
     * Records the step so that onTimerDataInputted reports the result for it. The pickers are
     * filled from timerDataDetailed before the dialog is shown.
     */
    public void showTimerDialog(String stepKey, TimerDataDetailed timerDataDetailed) {
        curStepKey = stepKey;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());
        View view = createTimerLayout(getActivity().getLayoutInflater(), timerDataDetailed);
        // mSvContainer was just set by createTimerLayout, so this scrolls the new dialog's
        // container, not the one from an earlier dialog.
        scrollContainerOfPickersToBottom();
        builder.setView(view);
        builder.setPositiveButton(AppCore.getContext().getResources().getString(R.string.but_set),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The pickers must be read before the fields are nulled. After nulling,
                        // the getters return fallback values such as -1 and an empty week-day set.
                        onTimerDataInputted();

                        datePicker = null;
                        weekDaysPicker = null;
                        mTimePickerSunriseSunset = null;
                        adTimer.dismiss();
                    }
                });

        builder.setNegativeButton(AppCore.getContext().getResources().getString(R.string.but_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the picker fields set, and nothing is sent to the
                        // presenter. The next showTimerDialog replaces them.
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

    private View createTimerLayout(LayoutInflater inflater, TimerDataDetailed detailedTimerData)
    {
        View view = inflater.inflate(R.layout.dialog_scenario_timer, null);

        mSvContainer = (ScrollView)view.findViewById(R.id.sv_scenario_timer);

        view.findViewById(R.id.tv_date_time_picker_title).setVisibility(View.GONE);

        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        datePicker.setDate(detailedTimerData.year, detailedTimerData.month, detailedTimerData.day);

        weekDaysPicker = (WeekDaysPicker)view.findViewById(R.id.week_days_picker);
        weekDaysPicker.setWeekDays(detailedTimerData.weekDays, detailedTimerData.weekDayNumberInMonth);

        mTimePickerSunriseSunset = (TimePickerSunriseSunset)view.findViewById(R.id.time_picker);
        // The seconds value decides the mode. The picker is switched to sunrise/sunset or plain
        // time before setTime, so the time is applied in the matching mode.
        boolean isSunriseSunset = SunriseSunsetHelper.isCodeOfSunriseSunset(detailedTimerData.sec);

        if (isSunriseSunset)
        {
            mTimePickerSunriseSunset.checkSunriseSunset();
        }
        else
        {
            mTimePickerSunriseSunset.uncheckSunriseSunset();
        }
        mTimePickerSunriseSunset.setTime(detailedTimerData.hour, detailedTimerData.min, detailedTimerData.sec);
        // The presenter is cast to ITimerTimeListener, so the presenter in use must implement that
        // interface or this throws.
        mTimePickerSunriseSunset.setTimerTimeListener((ITimerTimeListener)mPresenter);

        return view;
    }

    private void onTimerDataInputted()
    {
        TimerDataDetailed detailedTimerData = getDetailedTimerDataByPickers();
        mPresenter.onTimerInputted(curStepKey, detailedTimerData);
    }

    /**
     * Every field is read whatever the picker mode. In sunrise/sunset mode, sec holds the packet
     * value instead of real seconds; see getSecondValue.
     */
    private TimerDataDetailed getDetailedTimerDataByPickers()
    {
        final TimerDataDetailed detailedTimerData = new TimerDataDetailed();

        detailedTimerData.year = getYear();
        detailedTimerData.month = getMonth();
        detailedTimerData.day = getDay();
        detailedTimerData.weekDays = getWeekDays();
        detailedTimerData.weekDayNumberInMonth = getWeekDayNumberInMonth();
        detailedTimerData.hour = getHour();
        detailedTimerData.min = getMin();
        detailedTimerData.sec = getSec();

        return detailedTimerData;
    }

    /**
     * A missing picker gives -1, and a picker result of -128 is also turned into -1. Any other
     * value passes through, so a month of 5 stays 5. The byte getters below follow the same rule.
     */
    private int getYear()
    {
        int year = datePicker == null ? -1 : datePicker.getYear();

        return year == -128 ? -1 : year;
    }

    private byte getMonth()
    {
        byte month = datePicker == null ? -1 : datePicker.getMonth();

        return month == -128 ? -1 : month;
    }

    private byte getDay()
    {
        byte day = datePicker == null ? -1 : datePicker.getDay();

        return day == -128 ? -1 : day;
    }

    /**
     * A missing picker gives an empty week-day set and a week-number-in-month of 0.
     */
    private Set<Byte> getWeekDays()
    {
        return weekDaysPicker == null ? new HashSet<Byte>() : weekDaysPicker.getSelectedWeekDaysNumbers();
    }

    private byte getWeekDayNumberInMonth()
    {
        return weekDaysPicker == null ? (byte)0 : weekDaysPicker.getNumberOfWeekDayInMonth();
    }

    private byte getHour()
    {
        byte hour = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getHour();

        return hour == -128 ? -1 : hour;
    }

    private byte getMin()
    {
        byte min = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getMin();

        return min == -128 ? -1 : min;
    }

    private byte getSec()
    {
        // getSecondValue is called only when the time picker exists, because it reads the picker
        // directly.
        byte sec = mTimePickerSunriseSunset == null ? -1 : getSecondValue();

        return sec == -128 ? -1 : sec;
    }

    /**
     * In sunrise/sunset mode the seconds slot carries the packet value that SunriseSunsetHelper
     * maps from the chosen code. Otherwise it carries the picker's seconds. createTimerLayout
     * reverses this by testing sec with isCodeOfSunriseSunset.
     */
    private byte getSecondValue()
    {
        return mTimePickerSunriseSunset.isSunriseSunset() ?
                getByteForSunriseSunset() : mTimePickerSunriseSunset.getSec();
    }

    private byte getByteForSunriseSunset()
    {
        return SunriseSunsetHelper.getPacketValueByCode(mTimePickerSunriseSunset.getCodeOfSunriseSunsetType());
    }


    /**
     * Changes to existing steps go straight to the adapter; only creation and removal adjust
     * positions.
     */
    public void onStepDataUpdated(String stepKey, ScenarioStepData_Ui stepData) {
        mAdapter.updateStepData(stepKey, stepData);
    }

    public void setCursorInEditTextOfValue(String stepKey, int numberOfParam, int cursorPosition)
    {
        mAdapter.setCursorInEditTextOfValue(stepKey, numberOfParam, cursorPosition);
    }

    /**
     * The wait dialog belongs to the host activity. If the fragment is detached, getActivity is
     * null and the exception is logged instead of thrown.
     */
    public void onStartGetLocation() {
        final String WAIT_GET_LOCATION = AppCore.getContext().getString(R.string.locating);

        try
        {
            ((ScenarioActivityView)getActivity()).showCircleDialog(WAIT_GET_LOCATION);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartGetLocation() Exception = " + e);
        }
    }

    public void onSuccessGetLocation() {
        try
        {
            ((ScenarioActivityView)getActivity()).stopDialog();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSuccessGetLocation() ");
        }
    }

    /**
     * After a failed location lookup the dialog is stopped and an error toast is shown. The picker
     * leaves sunrise/sunset mode on the UI thread, so the time again means a plain clock time.
     */
    public void onErrorGetLocation(String errMsg)
    {
        try
        {
            ((ScenarioActivityView)getActivity()).stopDialog();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onErrorGetLocation() Exception = " + e);
        }

        ToastUtils.showErrToast(AppCore.getContext(), errMsg);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimePickerSunriseSunset.uncheckSunriseSunset();
            }
        });
    }

    /**
     * Switching into sunrise/sunset mode resets hour and minute to 0. The picker's current seconds
     * value is kept, because that slot carries the sunrise/sunset code.
     */
    public void setDefaultTimeForSunriseSunset() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollContainerOfPickersToBottom();
                mTimePickerSunriseSunset.updateHoursCount(4);
                mTimePickerSunriseSunset.setTime(0, 0, mTimePickerSunriseSunset.getSec());
            }
        });
    }

    /**
     * Switching back to plain time restores a 24-hour range and presets the current local hour and
     * minute with seconds 0. For example, at 14:05 this calls setTime(14, 5, 0).
     */
    public void setDefaultTimeForNotSunriseSunset() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollContainerOfPickersToBottom();
                mTimePickerSunriseSunset.updateHoursCount(24);

                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int min = Calendar.getInstance().get(Calendar.MINUTE);
                mTimePickerSunriseSunset.setTime(hour, min, 0);
            }
        });
    }

    public void onTimersShown()
    {
        scrollToBottom();
    }

    /**
     * fullScroll is posted to the scroll view so it runs after the pending layout pass, when the
     * content's final height is known.
     */
    private void scrollToBottom()
    {
        mSvContainer.post(new Runnable() {
            @Override
            public void run() {
                mSvContainer.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    /**
     * Scrolls immediately rather than after layout. It does nothing before any timer dialog has
     * created the container.
     */
    private void scrollContainerOfPickersToBottom()
    {
        if (mSvContainer != null)
        {
            mSvContainer.scrollTo(0, mSvContainer.getBottom());
        }
    }


    /**
     * Posted to the main thread because the presenter may call it from elsewhere. A detached
     * fragment makes getActivity null; that exception is only logged.
     */
    public void hideSoftKeyboard() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.hideSoftInputFromWindow(mFragmentView.getWindowToken(), 0);
                    }
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "hideSoftKeyboard() Exception = " + e);
                }
            }
        });
    }

    /**
     * Builds the address dialog from the address type. Only PhoneNumberManualInput has a title and
     * labels. The explanatory text view is hidden whenever its text is empty.
     */
    public void inputNotificationAddress(final String stepKey, final ScenarioNotificationAddressType addressType) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_address, null);

        String title = getTitleForDialogInputAddress(addressType);
        builder.setCustomTitle(ViewHelper.createDialogTitle(getActivity(), title));

        String text = getTextForDialogInputAddress(addressType);
        if (text.equals(""))
        {
            view.findViewById(R.id.tv_dialog_input_address_text).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)view.findViewById(R.id.tv_dialog_input_address_text)).setText(text);
        }

        String addressNameLabel = getAddressNameLabelForDialogInputAddress(addressType);
        ((TextView)view.findViewById(R.id.tv_dialog_input_address_title_label)).setText(addressNameLabel);

        String addressValueLabel = getAddressValueLabelForDialogInputAddress(addressType);
        ((TextView)view.findViewById(R.id.tv_dialog_input_address_value_label)).setText(addressValueLabel);

        final EditText etAddressName = (EditText)view.findViewById(R.id.et_dialog_input_address_title_value);
        final EditText etAddressValue = (EditText)view.findViewById(R.id.et_dialog_input_address_value_value);

        etAddressValue.addTextChangedListener(createTextChangeListener_PhoneNumber());

        builder.setView(view);

        // The positive button gets no listener here. Its real handler is installed in onShow,
        // after the button exists.
        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_set), null);
        builder.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });

        mAdInputNotificationAddress = builder.create();
        mAdInputNotificationAddress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), mAdInputNotificationAddress);
            }
        });

        // Replacing the positive button's click listener, instead of using the builder's, means
        // the dialog stays open when validation fails. It closes only through the explicit dismiss
        // after the presenter call.
        mAdInputNotificationAddress.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                mAdInputNotificationAddress.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VibrateHelper.vibrateIfNecessary();

                        String name = etAddressName.getText().toString();
                        String number = etAddressValue.getText().toString();
                        // A name with no number, or a number with no name, shows an error and
                        // keeps the dialog open. Both filled or both empty go on to the presenter.
                        if (!number.equals("") && name.equals(""))
                        {
                            notifyUserNeedInputPhoneName();
                            return;
                        }
                        if (number.equals("") && !name.equals(""))
                        {
                            notifyUserNeedInputPhoneNumber();
                            return;
                        }

                        mPresenter.onInputNewNotificationAddress(stepKey, addressType, name, number);
                        mAdInputNotificationAddress.dismiss();
                    }
                });
            }
        });

        mAdInputNotificationAddress.show();
    }

    private TextWatcher createTextChangeListener_PhoneNumber()
    {
        // Reverts any edit that makes the text fail GsmHelper.isPhoneNumberCorrect, restoring the
        // last text that passed. previousText belongs to this watcher instance, so each dialog
        // starts from an empty history.
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count){

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field always succeeds and resets the history, so a later invalid
                // edit falls back to empty.
                if (editable.length() == 0)
                {
                    previousText = "";
                    return;
                }

                if (GsmHelper.isPhoneNumberCorrect(editable.toString()))
                {
                    // substring(0, length) is the whole text, stored as a plain String copy of the
                    // accepted content.
                    previousText = editable.toString().substring(0, editable.length());
                }
                else
                {
                    // This replace fires the watcher again with the restored text. An empty
                    // restore takes the length-0 branch above.
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    private void notifyUserNeedInputPhoneName()
    {
        String err_message = AppCore.getContext().getString(R.string.all_phone_numbers_must_have_name);

        ToastUtils.showErrToast(AppCore.getContext(), err_message);
    }

    private void notifyUserNeedInputPhoneNumber()
    {
        String err_message = AppCore.getContext().getString(R.string.all_phone_numbers_must_have_number);

        ToastUtils.showErrToast(AppCore.getContext(), err_message);
    }

    /**
     * Removes a deleted variant from the open selection list. It acts only while that dialog is
     * showing and its adapter exists.
     */
    public void onRemoveVariantOfParam(String variantOfParamKey)
    {
        if ((adSelectActionEntity == null) || !adSelectActionEntity.isShowing())
        {
            return;
        }

        if (mAdapterVariantsOfParams != null)
        {
            mAdapterVariantsOfParams.removeItem(variantOfParamKey);
        }
    }


    /**
     * Only PhoneNumberManualInput has a title. Every other address type gets an empty string, and
     * so do the two label helpers below.
     */
    private String getTitleForDialogInputAddress(ScenarioNotificationAddressType addressType) {
        switch (addressType)
        {
            case PhoneNumberManualInput:
                return AppCore.getContext().getString(R.string.input_phone_data_dialog_title);
            default:
                return "";
        }
    }

    /**
     * The switch has only a default branch, so this always returns "". That is why the text view
     * in the address dialog is always hidden.
     */
    private String getTextForDialogInputAddress(ScenarioNotificationAddressType addressType) {
        switch (addressType)
        {
            default:
                return "";
        }
    }

    private String getAddressNameLabelForDialogInputAddress(ScenarioNotificationAddressType addressType) {
        switch (addressType)
        {
            case PhoneNumberManualInput:
                return AppCore.getContext().getString(R.string.input_phone_data_label_name);
            default:
                return "";
        }
    }

    private String getAddressValueLabelForDialogInputAddress(ScenarioNotificationAddressType addressType) {
        switch (addressType)
        {
            case PhoneNumberManualInput:
                return AppCore.getContext().getString(R.string.input_phone_data_label_value);
            default:
                return "";
        }
    }

    /**
     * The dialog closes on any row click. The pending step and parameter are copied and then
     * cleared before calling the presenter, so a second click without a newly opened dialog does
     * nothing.
     */
    @Override
    public void onItemClick(String variantOfParamKey)
    {
        adSelectActionEntity.dismiss();
        if (curStepKey.equals("") || (curParamNumber == NUMBER_UNDEFINED))
        {
            return;
        }

        final String stepKey = curStepKey;
        final int paramNumber = curParamNumber;

        curStepKey = "";
        curParamNumber = NUMBER_UNDEFINED;

        mPresenter.onUserChoseVariantOfParam(stepKey, paramNumber, variantOfParamKey);
    }

    /**
     * Unlike onItemClick, this keeps the pending step and parameter, so the user can still pick a
     * variant after deleting one. The presenter may answer through onRemoveVariantOfParam.
     */
    @Override
    public void onClickDelete(String variantOfParamKey)
    {
        if (curStepKey.equals("") || (curParamNumber == NUMBER_UNDEFINED))
        {
            return;
        }

        mPresenter.onClickDeleteVariantOfParam(curStepKey, curParamNumber, variantOfParamKey);
    }

    public void onLocationSettingsDialogClosed()
    {
        mPresenter.onLocationSettingsDialogClosed();
    }


    /**
     * Runs the work later even when already on the main thread, because post always queues it on
     * the handler.
     */
    private void postOnUiThread(Runnable runnable) {
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    /**
     * The steps adapter is told to stop and then released together with the view. A new view gets
     * a new adapter when onStepsDataCreated runs again.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (mAdapter != null)
        {
            mAdapter.stopWork();
        }
        mAdapter = null;
    }
}
