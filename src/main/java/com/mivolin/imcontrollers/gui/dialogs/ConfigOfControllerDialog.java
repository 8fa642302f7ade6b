/*
 * Shows, in a dialog, the scenarios read from one controller as a read-only list, and lets the
 * user save one scenario or all of them through ControlScenarios. newInstance packs the controller
 * alias, an ordered map of scenario UI data keyed by scenario key, and the unpacked config into
 * the fragment arguments. onCreateDialog reads these back before it inflates or wires any view,
 * because the view setup branches on the map's size and on whether the config could be read. When
 * scenarios are present, a spinner lists their titles in map order, and its selection callback
 * rebuilds a RecyclerView whose StepsAdapter draws every step of the chosen scenario with all
 * inputs disabled. Spinner positions are turned back into scenario keys by walking the same map,
 * and the save buttons hand the key or a key-to-title map, the config and the alias to
 * ControlScenarios after a confirmation AlertDialog.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.Clause;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseParamType;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounter;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.ScenarioNotificationProvidersHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.StepsListHelper;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DialogFragment whose whole state is rebuilt from its arguments in onCreateDialog. Its fields are
 * filled there in a fixed order: the arguments first, then the views, then the default title.
 * Nothing is read from savedInstanceState.
 */
public class ConfigOfControllerDialog extends DialogFragment {


    private static final String TAG = "1m_ConfigOfControllerDialog";

    /**
     * Prefix put in front of every message this class and its callbacks send to MivoLinLogWriter,
     * so each log line names the method that failed.
     */
    private static final String TAG_LOG = "ConfigOfControllerDialog ";


    /**
     * Root layout of the inflated content. Every later findViewById in the outer class searches
     * from here, so initMainContainer must run before any other init method.
     */
    private LinearLayout mMainContainer;

    //Map from scenario key to scenario UI data
    private LinkedHashMap<String, ScenarioData> mScenariosDataUiByScenariosKeys;
    /**
     * Passed unchanged to ControlScenarios when saving. The row holders also use it to find the
     * step, clause and counter behind a counter clause. It is set to null when reading the
     * argument throws.
     */
    private ConfigUnpackedData mConfigUnpackedData;
    /**
     * Controller name shown in the "scenarios absent" text and passed to ControlScenarios with
     * every save.
     */
    private String mControllerAlias;

    /**
     * Localized fallback title. It is filled at the end of onCreateDialog and read only by
     * saveAllScenariosFromController, which runs later from a click.
     */
    private String mScenarioDefaultTitle;

    /**
     * Its selected position is the one index used to choose which scenario's steps are shown,
     * which title goes into the confirmation text, and which key is saved.
     */
    private Spinner mSpScenarios;
    /**
     * Set by whether the config argument could be read without an exception, not by whether a
     * value came back. When false, both save buttons are hidden.
     */
    private boolean mCanSaveScenario;


    /**
     * Public no-argument constructor that the fragment framework uses when it re-creates the
     * dialog. All data arrives through the arguments that newInstance sets, not through
     * constructor parameters.
     */
    public ConfigOfControllerDialog() {
    }

    /**
     * The three Bundle keys written here must match the ones read in the getXFromArguments
     * methods. The scenario map is stored as a Serializable, and the reader below also accepts it
     * coming back as another Map type.
     */
    public static ConfigOfControllerDialog newInstance(String controllerAlias,
                                                       LinkedHashMap<String, ScenarioData> scenariosData,
                                                       ConfigUnpackedData configUnpackedData) {
        ConfigOfControllerDialog fragment = new ConfigOfControllerDialog();
        Bundle args = new Bundle();
        args.putString("controller", controllerAlias);
        args.putSerializable("config_ui_data", scenariosData);
        args.putSerializable("config_model_data", configUnpackedData);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the dialog in four steps: read the arguments, inflate the content, wrap it in a
     * title-less Dialog, and then wire the views. The views are found in the same dialogContent
     * object that was placed into the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must run first, because initViewObjects branches on the map's size and the save buttons
        // check mCanSaveScenario.
        getDataFromArguments();

        // A throwaway LinearLayout is passed as the parent with attachToRoot false, so the root's
        // layout parameters are resolved without attaching the view anywhere. buildDialog then
        // sets it as the content.
        View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.config_of_controller,
                new LinearLayout(getActivity()), false);

        Dialog dialog = buildDialog(dialogContent);

        initViewObjects(dialogContent);

        // Only the list view is stretched to full screen. With an empty map the dialog keeps its
        // default size for the short "no scenarios" message.
        if (mScenariosDataUiByScenariosKeys.size() > 0) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

        }

        // Read after the views are built. It is needed only when the "save all" confirmation is
        // accepted.
        mScenarioDefaultTitle = AppCore.getContext().getString(R.string.scenario_default_title);

        return dialog;
    }

    /**
     * Reads the three arguments into fields. Each reader is separate, so a failure in one still
     * lets the others fill their fields.
     */
    private void getDataFromArguments() {

        getControllerAliasFromArguments();
        getScenariosDataUiFromArguments();
        getConfigUnpackedDataFromArguments();

    }

    /**
     * Assumes arguments are present, as set by newInstance. A missing alias leaves the field null.
     */
    @SuppressWarnings("ConstantConditions")
    private void getControllerAliasFromArguments() {
        mControllerAlias = getArguments().getString("controller");
    }


    /**
     * Tries a direct cast to LinkedHashMap first. If that throws, it copies whatever Map came back
     * into a new LinkedHashMap, which keeps that map's own iteration order. If the second attempt
     * also throws, it falls back to an empty map, so initViewObjects shows the "scenarios absent"
     * views instead of failing.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void getScenariosDataUiFromArguments() {
        try {
            mScenariosDataUiByScenariosKeys = ((LinkedHashMap<String, ScenarioData>) getArguments()
                    .getSerializable("config_ui_data"));
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosDataUiFromArguments() 1 Exception = " + ex);

            try {
                mScenariosDataUiByScenariosKeys = new LinkedHashMap<>(((Map<String, ScenarioData>) getArguments()
                        .getSerializable("config_ui_data")));
            } catch (Exception ex2) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosDataUiFromArguments() 2 Exception = " + ex2);
                mScenariosDataUiByScenariosKeys = new LinkedHashMap<>();
            }
        }

    }

    /**
     * A successful cast enables the save buttons. Any exception disables them and clears the
     * config, so no save can run with partly read data.
     */
    @SuppressWarnings("ConstantConditions")
    private void getConfigUnpackedDataFromArguments() {
        try {
            mConfigUnpackedData = (ConfigUnpackedData) getArguments().getSerializable("config_model_data");
            mCanSaveScenario = true;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getConfigUnpackedDataFromArguments() Exception = " + e);
            mConfigUnpackedData = null;
            mCanSaveScenario = false;
        }
    }


    /**
     * Plain Dialog with no title bar. requestWindowFeature has to come before setContentView,
     * because Android rejects window features requested after content is set.
     */
    private Dialog buildDialog(View dialogView) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        return dialog;
    }


    /**
     * Chooses one of two mutually exclusive view states. An empty map gives the message with a
     * close button, and a non-empty map gives the spinner, the steps list and the save buttons.
     */
    private void initViewObjects(View dialogView) {

        initMainContainer(dialogView);

        if (mScenariosDataUiByScenariosKeys.size() == 0) {
            initViewsScenariosAbsent();
        } else {
            initViewsScenariosPresent();
        }


    }

    /**
     * Shows the "scenarios absent" text and its close button and hides the titles container, the
     * spinner and the steps list. initViewsScenariosPresent sets the opposite visibilities on the
     * same five views.
     */
    private void initViewsScenariosAbsent() {

        mMainContainer.findViewById(R.id.tv_config_of_controller_scenarios_absent).setVisibility(View.VISIBLE);
        mMainContainer.findViewById(R.id.but_config_of_controller_scenarios_absent_close).setVisibility(View.VISIBLE);

        mMainContainer.findViewById(R.id.config_of_controller_scenarios_titles_container).setVisibility(View.GONE);
        mMainContainer.findViewById(R.id.sp_config_of_controller_scenarios_titles).setVisibility(View.GONE);
        mMainContainer.findViewById(R.id.rv_config_of_controller_scenario_steps).setVisibility(View.GONE);


        initTvScenariosAbsent();

        initButClose();

    }


    /**
     * Formats the controller alias into the scenarios_absent_in_controller resource string. A null
     * alias is passed to the formatter as it is.
     */
    private void initTvScenariosAbsent() {
        String text = AppCore.getContext().getString(R.string.scenarios_absent_in_controller, mControllerAlias);

        TextView tv = mMainContainer.findViewById(R.id.tv_config_of_controller_scenarios_absent);
        tv.setText(text);
    }

    /**
     * The close button exists only in the empty state. It dismisses this DialogFragment through
     * its own dismiss.
     */
    private void initButClose() {

        mMainContainer.findViewById(R.id.but_config_of_controller_scenarios_absent_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(); //закрыть диалоговое окно
                    }
                });
    }


    /**
     * Shows the list views, then fills the count, the spinner and the save buttons. initRvSteps is
     * not called here: the steps list is filled from the spinner's selection callback, which
     * Android also fires for the initial selection once the spinner is laid out.
     */
    private void initViewsScenariosPresent() {

        mMainContainer.findViewById(R.id.tv_config_of_controller_scenarios_absent).setVisibility(View.GONE);
        mMainContainer.findViewById(R.id.but_config_of_controller_scenarios_absent_close).setVisibility(View.GONE);

        mMainContainer.findViewById(R.id.config_of_controller_scenarios_titles_container).setVisibility(View.VISIBLE);
        mMainContainer.findViewById(R.id.sp_config_of_controller_scenarios_titles).setVisibility(View.VISIBLE);
        mMainContainer.findViewById(R.id.rv_config_of_controller_scenario_steps).setVisibility(View.VISIBLE);


        initViewOfScenariosCount();

        initSpinnerScenarios();
        initButSaveScenario();
        initButSaveAllScenarios();


    }


    private void initMainContainer(View dialogView) {

        mMainContainer = dialogView.findViewById(R.id.ll_config_of_controller_main_container);

    }

    /**
     * Formats the number of scenarios into the scenarios_count string. For example, a map with
     * three entries passes "3".
     */
    private void initViewOfScenariosCount() {

        TextView tvScenariosCount = mMainContainer.findViewById(R.id.tv_config_of_controller_scenarios_count);

        Context context = AppCore.getContext();

        String text = context.getString(R.string.scenarios_count, String.valueOf(mScenariosDataUiByScenariosKeys.size()));

        tvScenariosCount.setText(text);

    }


    /**
     * Sets the adapter, selects position 0, and attaches the listener that rebuilds the steps list
     * on every selection. Titles come from the map in its iteration order, so spinner position i
     * always matches the i-th key of the map.
     */
    @SuppressWarnings("Convert2Lambda")
    private void initSpinnerScenarios() {

        mSpScenarios = mMainContainer.findViewById(R.id.sp_config_of_controller_scenarios_titles);
        ArrayAdapter<String> adapter = createAdapterForSpinnerOfScenarios();

        mSpScenarios.setAdapter(adapter);
        mSpScenarios.setSelection(0);


        // With a single title there is nothing to switch to, so the spinner is disabled but still
        // shows that one title.
        if (adapter.getCount() < 2) {
            mSpScenarios.setEnabled(false);
        }

        mSpScenarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new StepsAdapter is built for each selection, so no row data carries over from
                // the previously selected scenario.
                initRvSteps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Collects the titles in values() order, which for a LinkedHashMap is the same order as
     * keySet(). getScenarioKeyByScenarioPosition relies on that to map a spinner position back to
     * a key. Duplicate titles still work, because lookup goes by position and not by text.
     */
    private ArrayAdapter<String> createAdapterForSpinnerOfScenarios() {

        ArrayList<String> scenariosTitles = new ArrayList<>();

        for (ScenarioData scenarioData : mScenariosDataUiByScenariosKeys.values()) {
            scenariosTitles.add(scenarioData.scenarioTitle);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, scenariosTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        return adapter;
    }


    /**
     * Hidden when the config argument could not be read, because a save needs mConfigUnpackedData.
     * Otherwise a click opens the confirmation for the selected scenario.
     */
    private void initButSaveScenario() {

        View view = mMainContainer.findViewById(R.id.but_config_of_controller_save_scenario);

        if (!mCanSaveScenario) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogConfirmSaveScenarioFromController();
            }
        });

    }

    /**
     * Same visibility rule as the single-save button. A click opens the confirmation for saving
     * every scenario in the map.
     */
    private void initButSaveAllScenarios() {

        View view = mMainContainer.findViewById(R.id.but_config_of_controller_save_all_scenarios);

        if (!mCanSaveScenario) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogConfirmSaveAllScenariosFromController();
            }
        });

    }

    /**
     * Reads the selected title when the confirmation is built, and ControlScenarios is reached
     * only through the positive button. If the lookup fails, the title comes back as an empty
     * string inside the message.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogConfirmSaveScenarioFromController() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                ThemeHelper.getIdInResourceAlertDialogTheme());

        String scenarioTitle = getCurrentScenarioTitle();
        builder.setMessage(AppCore.getContext().getString(R.string.save_scenario_from_controller_dialog_text,
                scenarioTitle));
        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmation is closed before the save starts. The save itself re-reads the
                // spinner position when the button is clicked.
                dialog.dismiss();
                saveCurrentScenarioFromController();
            }
        });
        builder.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The buttons are styled in onShow, because AlertDialog creates its button views only when
        // it is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();


    }

    /**
     * Same confirmation flow as the single-scenario version, but with a fixed message and
     * saveAllScenariosFromController as the positive action.
     */
    @SuppressWarnings("Convert2Lambda")
    private void showDialogConfirmSaveAllScenariosFromController() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                ThemeHelper.getIdInResourceAlertDialogTheme());

        builder.setMessage(AppCore.getContext().getString(R.string.save_all_scenarios_from_controller_dialog_text));
        builder.setPositiveButton(AppCore.getContext().getString(R.string.but_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                saveAllScenariosFromController();
            }
        });
        builder.setNegativeButton(AppCore.getContext().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });

        alertDialog.show();

    }

    /**
     * Turns the spinner position into a key and then into a title. For example, with keys [a, b,
     * c] and position 1, it returns the title stored under b. A position beyond the map gives the
     * key "", whose lookup yields null, so the field access throws; the exception is caught,
     * logged and turned into "".
     */
    private String getCurrentScenarioTitle() {
        try {
            int scenarioNumber = getPositionOfSelectedScenario();

            String keyOfScenarioByNumber = getScenarioKeyByScenarioPosition(scenarioNumber);

            return mScenariosDataUiByScenariosKeys.get(keyOfScenarioByNumber).scenarioTitle;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ConfigOfControllerDialog getCurrentScenarioTitle() Exception = " + e);
            return "";
        }
    }


    /**
     * Logs the position, then resolves the key and the title from that same position and passes
     * them, with the config and the alias, to ControlScenarios. An out-of-range position sends the
     * key "" and the title "".
     */
    private void saveCurrentScenarioFromController() {

        int scenarioNumber = getPositionOfSelectedScenario();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveCurrentScenarioFromController() scenarioNumber = " + scenarioNumber);

        String scenarioKey = getScenarioKeyByScenarioPosition(scenarioNumber);
        String scenarioTitle = getCurrentScenarioTitle();

        ControlScenarios.getInstance().saveScenarioFromController(scenarioKey,
                mConfigUnpackedData,
                mControllerAlias,
                scenarioTitle);
    }

    /**
     * Sends every key with its title. mScenarioDefaultTitle is passed alongside for
     * ControlScenarios to use.
     */
    private void saveAllScenariosFromController() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveAllScenariosFromController() ");

        LinkedHashMap<String, String> scenariosTitlesByKeys = getScenariosTitlesByKeys();

        ControlScenarios.getInstance().saveScenariosFromController(scenariosTitlesByKeys,
                mConfigUnpackedData,
                mControllerAlias,
                mScenarioDefaultTitle);

    }


    /**
     * Builds a key-to-title map in the same order as the scenario map. A null ScenarioData gives
     * the title "". If any exception occurs, the partial result is dropped and an empty map is
     * returned.
     */
    private LinkedHashMap<String, String> getScenariosTitlesByKeys() {

        LinkedHashMap<String, String> ret = new LinkedHashMap<>();

        try {
            for (String keyOfScenario : mScenariosDataUiByScenariosKeys.keySet()) {
                ScenarioData sd = mScenariosDataUiByScenariosKeys.get(keyOfScenario);
                String title = sd == null ? "" : sd.scenarioTitle;
                ret.put(keyOfScenario, title);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScenariosTitlesByKeys() Exception = " + e);
            ret = new LinkedHashMap<>();
        }

        return ret;
    }


    /**
     * Resolves the selected scenario's steps and their keys, then installs a fresh adapter. The
     * step keys set the row count, and the step list supplies the row data.
     */
    private void initRvSteps() {

        int scenarioPosition = getPositionOfSelectedScenario();
        ArrayList<ScenarioStepData_Ui> steps = getStepsByScenarioPosition(scenarioPosition);
        List<String> stepsKeys = getStepsKeys(steps);

        StepsAdapter adapter = new StepsAdapter(stepsKeys, steps);

        RecyclerView recyclerView = mMainContainer.findViewById(R.id.rv_config_of_controller_scenario_steps);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    }

    /**
     * Returns -1 (AdapterView.INVALID_POSITION) when the spinner has no selection. The position
     * helpers below then take their first entry, because their skip loop does not run.
     */
    private int getPositionOfSelectedScenario() {
        return mSpScenarios.getSelectedItemPosition();
    }

    /**
     * Walks the values iterator `position` times and returns the next entry. For example, position
     * 2 skips two scenarios and returns the steps of the third. A position at or beyond the size
     * returns an empty list. It returns the scenario's own steps field, and StepsAdapter copies it
     * into its own list.
     */
    private ArrayList<ScenarioStepData_Ui> getStepsByScenarioPosition(final int position) {

        if (position >= mScenariosDataUiByScenariosKeys.size()) {
            return new ArrayList<>();
        }

        Collection<ScenarioData> values = mScenariosDataUiByScenariosKeys.values();
        Iterator<ScenarioData> iterator = values.iterator();

        int pos = 0;
        while (pos < position) {
            pos++;
            iterator.next();
        }

        ScenarioData sd = iterator.next();
        return sd.steps;

    }

    /**
     * Same walk as getStepsByScenarioPosition, over keySet(). A position out of range gives "",
     * which matches no key in the map.
     */
    private String getScenarioKeyByScenarioPosition(final int position) {

        if (position >= mScenariosDataUiByScenariosKeys.size()) {
            return "";
        }

        Iterator<String> iterator = mScenariosDataUiByScenariosKeys.keySet().iterator();

        int pos = 0;

        while (pos < position) {
            pos++;
            iterator.next();
        }

        return iterator.next();

    }

    /**
     * One key per step, in step order. The size of the result becomes StepsAdapter.getItemCount.
     */
    private List<String> getStepsKeys(ArrayList<ScenarioStepData_Ui> steps) {

        List<String> keys = new ArrayList<>();

        for (ScenarioStepData_Ui ssd : steps) {
            keys.add(ssd.getStepKey());
        }

        return keys;
    }


    /**
     * Read-only adapter for one scenario's steps. The row count comes from the step keys, while
     * each row reads its data from ITEMS by position. ITEMS is the step list after
     * StepsListHelper.addSubsidiaryStepsDataOfClauses, so only the first getItemCount entries of
     * ITEMS are ever bound.
     */
    class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.ItemViewHolder> {

        private static final String TAG_LOG = "csStepsAdapter ";

        private static final String TAG = "1m_csStepsAdapter";

        /**
         * Row data. Every read and write is done inside synchronized(ITEMS), including the reads
         * in the holders' init methods.
         */
        private final ArrayList<ScenarioStepData_Ui> ITEMS = new ArrayList<>();

        /**
         * Holders in creation order. Binding keeps at most one holder per itemPosition, by
         * removing any other holder that claims the position being bound.
         */
        private final LinkedHashSet<ConfigOfControllerDialog.StepsAdapter.ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

        /**
         * Copy of the step keys given to the constructor. Only its size is used, as the row count.
         */
        private final List<String> mStepsKeys = new ArrayList<>();

        /**
         * Localized fallback text shown when a selected key has no title in its variants map.
         */
        private String mTitleUndefined;

        /**
         * Copies the keys, fills ITEMS with the helper's expansion of data under the ITEMS lock,
         * and loads the fallback title once for all rows.
         */
        StepsAdapter(final List<String> stepsKeys, ArrayList<ScenarioStepData_Ui> data) {

            mStepsKeys.addAll(stepsKeys);

            synchronized (ITEMS) {
                ITEMS.clear();
                ITEMS.addAll(StepsListHelper.addSubsidiaryStepsDataOfClauses(data));
            }

            Context context = AppCore.getContext();
            mTitleUndefined = context.getString(R.string.undefined);

        }

        /**
         * Inflates the shared step layout and registers the new holder in ITEM_VIEW_HOLDERS before
         * returning it.
         */
        @NonNull
        @Override
        public ConfigOfControllerDialog.StepsAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenario_step, parent, false);

            final ConfigOfControllerDialog.StepsAdapter.ItemViewHolder holder = new ConfigOfControllerDialog.StepsAdapter.ItemViewHolder(view);

            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(holder);
            }

            return holder;
        }

        /**
         * RecyclerView reuses holders, so a holder may still carry an older itemPosition. Other
         * holders that claim this position are dropped first, this holder is re-registered if a
         * cleanup removed it, and only then is the new position set and the row filled.
         */
        @Override
        public void onBindViewHolder(@NonNull ConfigOfControllerDialog.StepsAdapter.ItemViewHolder holder, final int position) {

            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                //Если еще не содержится, добавляем.
                if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            holder.updatePositionAndSetItemDataByPosition(position);

        }

        /**
         * Collects the holders to drop into a separate set and removes them after the loop,
         * because removing from the LinkedHashSet while iterating over it would throw
         * ConcurrentModificationException. For example, if holder A still records position 4 and
         * holder B is now bound to 4, A is removed.
         */
        private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                         ConfigOfControllerDialog.StepsAdapter.ItemViewHolder holderExceptThisOne) {

            Set<ConfigOfControllerDialog.StepsAdapter.ItemViewHolder> setViewHoldersForRemove = new HashSet<>();


            synchronized (ITEM_VIEW_HOLDERS) {
                for (ConfigOfControllerDialog.StepsAdapter.ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
                    if (itemViewHolder.itemPosition == position) {
                        if (!itemViewHolder.equals(holderExceptThisOne)) {
                            setViewHoldersForRemove.add(itemViewHolder);
                        }
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(setViewHoldersForRemove);
            }


        }


        /**
         * The number of original steps, not the size of ITEMS.
         */
        @Override
        public int getItemCount() {

            return mStepsKeys.size();

        }


        /**
         * One row view that holds a container for each step kind. Each bind shows one container
         * and fills it. The constructor disables every input and hides the delete icon, so a row
         * can only be looked at.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            /**
             * Written on the binding thread by updatePositionAndSetItemDataByPosition. Read by the
             * position cleanup and by every init method to index ITEMS.
             */
            volatile int itemPosition;


            final ImageView butDelete;

            /**
             * The same view that is passed to super, which RecyclerView.ViewHolder also exposes as
             * itemView. Background colors are set on it.
             */
            final View itemView;

            final View vClauseContainer;

            final View vClauseElseContainer;

            final View vClauseEndIfContainer;

            final View vClauseCounterContainer;


            /**
             * Counter-clause views for the status, the value and the unit. They appear only inside
             * vClauseCounterContainer, which is shown for counter data.
             */
            final View vClauseCounterStatus;
            final EditText etClauseCounterValue;
            final View vClauseCounterMea;


            final View vActionContainer;

            final View vDelayContainer;

            final View vNotificationContainer;

            final View vActionParam1;
            final View vActionParam2;
            final View vActionParam2Container;

            final EditText etActionValue;
            final ImageView ivActionValue;

            final TextView tvActionVariantValue;
            final View vContainerOfImageViewActionValue;

            final TextView tvClauseAdditionalText1;
            final TextView tvClauseAdditionalText2;


            final View vClauseEntityMode;
            final View vClauseParam1;
            final View vClauseParam2;
            final View vClauseParam3;
            final EditText etClauseValue;
            final TextView vClauseVariantValue;


            final EditText etDelayValue;
            final View vDelayMeasure;


            final View vNotificationParam1;
            final View vNotificationParam2;
            final View vNotificationParam3;

            final EditText etNotificationMessage;

            final View vNotificationMessageContainer;
            final ImageView vNotificationSpeakAloud;
            final ImageView vNotificationVibrate;


            /**
             * On and off icons, built once per holder. The notification buttons swap between them
             * according to the step's flags.
             */
            private Drawable drSpeakAloudOn;
            private Drawable drSpeakAloudOff;
            private Drawable drVibrateOn;
            private Drawable drVibrateOff;


            /**
             * Looks up every child view once and disables the input views up front.
             * ConstantConditions is suppressed because findViewById may return null, and the
             * layout is expected to contain all these IDs.
             */
            @SuppressWarnings("ConstantConditions")
            ItemViewHolder(View view) {
                super(view);

                butDelete = view.findViewById(R.id.iv_step_item_delete);

                // Deleting is not offered in this view, so the icon is hidden for every row.
                butDelete.setVisibility(View.GONE);

                itemView = view;

                vClauseContainer = view.findViewById(R.id.ll_item_step_clause);
                vClauseElseContainer = view.findViewById(R.id.ll_item_step_clause_else);
                vClauseEndIfContainer = view.findViewById(R.id.ll_item_step_clause_end_if);
                vClauseCounterContainer = view.findViewById(R.id.ll_clause_counter_container);

                vClauseCounterStatus = view.findViewById(R.id.sp_clause_counter_status);
                etClauseCounterValue = view.findViewById(R.id.et_clause_counter_value);
                vClauseCounterMea = view.findViewById(R.id.sp_clause_counter_measure);

                vActionContainer = view.findViewById(R.id.ll_item_step_action);
                vDelayContainer = view.findViewById(R.id.ll_item_step_delay);
                vNotificationContainer = view.findViewById(R.id.ll_item_step_notification);

                vActionParam1 = view.findViewById(R.id.sp_step_action_param1);
                disableView(vActionParam1);

                vActionParam2 = view.findViewById(R.id.sp_step_action_param2);
                disableView(vActionParam2);

                vActionParam2Container = view.findViewById(R.id.sp_step_action_param2_container);

                etActionValue = view.findViewById(R.id.et_step_action_value);
                etActionValue.setEnabled(false);
                ivActionValue = view.findViewById(R.id.iv_step_action_value);
                disableView(ivActionValue);

                tvActionVariantValue = view.findViewById(R.id.sp_step_action_variant_value);
                tvActionVariantValue.setEnabled(false);
                vContainerOfImageViewActionValue = view.findViewById(R.id.fl_step_action_value_container);
                vContainerOfImageViewActionValue.setEnabled(false);

                tvClauseAdditionalText1 = view.findViewById(R.id.tv_step_item_clause_additional_text1);
                tvClauseAdditionalText2 = view.findViewById(R.id.tv_step_item_clause_additional_text2);

                vClauseEntityMode = view.findViewById(R.id.sp_step_clause_entity_mode);
                disableView(vClauseEntityMode);

                vClauseParam1 = view.findViewById(R.id.sp_step_clause_param1);
                disableView(vClauseParam1);

                vClauseParam2 = view.findViewById(R.id.sp_step_clause_param2);
                disableView(vClauseParam2);

                vClauseParam3 = view.findViewById(R.id.sp_step_clause_param3);
                disableView(vClauseParam3);

                etClauseValue = view.findViewById(R.id.et_step_clause_value);
                etClauseValue.setEnabled(false);

                vClauseVariantValue = view.findViewById(R.id.step_clause_variant_of_value);
                vClauseVariantValue.setEnabled(false);


                etDelayValue = view.findViewById(R.id.et_delay_value);
                etDelayValue.setEnabled(false);
                // Also made non-focusable, so the delay field cannot take focus or show a
                // keyboard.
                etDelayValue.setFocusable(false);
                vDelayMeasure = view.findViewById(R.id.sp_step_delay_measure);
                disableView(vDelayMeasure);

                vNotificationParam1 = view.findViewById(R.id.sp_step_notification_controller);
                disableView(vNotificationParam1);

                vNotificationParam2 = view.findViewById(R.id.sp_step_notification_provider);
                disableView(vNotificationParam2);

                vNotificationParam3 = view.findViewById(R.id.sp_step_notification_addresses);
                disableView(vNotificationParam3);

                etNotificationMessage = view.findViewById(R.id.et_notification_message);
                etNotificationMessage.setEnabled(false);

                vNotificationMessageContainer = view.findViewById(R.id.notification_message_container);

                vNotificationSpeakAloud = view.findViewById(R.id.but_scenario_step_notification_speak_aloud);
                vNotificationVibrate = view.findViewById(R.id.but_scenario_step_notification_vibrate);

                // The four icons are inflated through VectorDrawableCompat from the app's
                // resources, with no theme.
                Resources resources = AppCore.getContext().getResources();
                drSpeakAloudOn = VectorDrawableCompat.create(resources, R.drawable.volume_high, null);
                drSpeakAloudOff = VectorDrawableCompat.create(resources, R.drawable.volume_mute, null);
                drVibrateOn = VectorDrawableCompat.create(resources, R.drawable.vibrate, null);
                drVibrateOff = VectorDrawableCompat.create(resources, R.drawable.vibrate_off, null);

            }

            /**
             * Clears both the enabled and the focusable state, so the view takes neither clicks
             * nor focus.
             */
            private void disableView(View view) {
                view.setEnabled(false);
                view.setFocusable(false);
            }


            /**
             * Stores the new position before filling, because every init method reads
             * itemPosition. Any exception while filling is logged and swallowed, which leaves the
             * row partly filled instead of ending the bind with an error.
             */
            void updatePositionAndSetItemDataByPosition(int position) {
                itemPosition = position;

                try {
                    initContainerByStepType();
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + ex);
                }

            }


            /**
             * Runs under the ITEMS lock. The init methods it calls lock ITEMS again, which is
             * allowed because Java monitors are re-entrant. The background is colored first, even
             * for a position past the end of ITEMS, which gets the fail color before the early
             * return.
             */
            private void initContainerByStepType() {

                synchronized (ITEMS) {

                    decorItemByType();

                    if (ITEMS.size() <= itemPosition) {
                        return;
                    }

                    ScenarioStepData_Ui scenarioStepData = ITEMS.get(itemPosition);

                    int type = scenarioStepData.getType();

                    // Type 0 is an action, 1 a clause, 2 a delay and 3 a notification. Any other
                    // type leaves the containers as the previous bind of this reused holder set
                    // them.
                    switch (type) {

                        case 0: {
                            showContainerActionOnly();
                            break;
                        }

                        case 1: {
                            showContainerClauseOnly();
                            break;
                        }

                        case 2: {
                            showContainerDelayOnly();
                            break;
                        }

                        case 3: {
                            showContainerNotificationOnly();
                            break;
                        }

                        default:
                    }

                }

            }


            /**
             * Shows only the end-if marker container and hides the other five.
             */
            private void showContainerClauseEndIfOnly() {

                vClauseElseContainer.setVisibility(View.GONE);
                vClauseEndIfContainer.setVisibility(View.VISIBLE);
                vClauseContainer.setVisibility(View.GONE);
                vActionContainer.setVisibility(View.GONE);
                vDelayContainer.setVisibility(View.GONE);
                vNotificationContainer.setVisibility(View.GONE);

            }

            /**
             * Shows only the else marker container and hides the other five.
             */
            private void showContainerClauseElseOnly() {

                vClauseElseContainer.setVisibility(View.VISIBLE);
                vClauseEndIfContainer.setVisibility(View.GONE);
                vClauseContainer.setVisibility(View.GONE);
                vActionContainer.setVisibility(View.GONE);
                vDelayContainer.setVisibility(View.GONE);
                vNotificationContainer.setVisibility(View.GONE);

            }


            /**
             * Shows the clause container, then fills the labels, the entity, the three parameters,
             * the value field or its variant text, and the counter views, in that order.
             */
            private void showContainerClauseOnly() {

                vClauseElseContainer.setVisibility(View.GONE);
                vClauseEndIfContainer.setVisibility(View.GONE);
                vClauseContainer.setVisibility(View.VISIBLE);
                vActionContainer.setVisibility(View.GONE);
                vDelayContainer.setVisibility(View.GONE);
                vNotificationContainer.setVisibility(View.GONE);

                initAdditionalTexts();

                initViewClauseEntityMode();
                initViewClauseParam1();
                initViewClauseParam2();
                initViewClauseParam3();

                initEditTextClauseValue();

                initViewClauseVariantValue();

                initViewsClauseCounter();

            }

            /**
             * The labels switch from the event wording to the state wording when the current
             * entity's title equals the localized "state" string. If the current key has no title,
             * the equals call throws, and the caller logs it and leaves the rest of the clause
             * fields unfilled.
             */
            private void initAdditionalTexts() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                String keyOfEntity = "";

                LinkedHashMap<String, String> variantsEntities = scenarioStepData.getVariantsParam0();
                String keyOfCurrentEntity = scenarioStepData.getCurKeyParam0();
                keyOfEntity = variantsEntities.get(keyOfCurrentEntity);


                Context context = AppCore.getContext();
                String textLabelAdditional1 = context.getString(R.string.clause_label_if_event);
                String textLabelAdditional2 = context.getString(R.string.clause_label_then_event);

                if (keyOfEntity.equals(AppCore.getContext().getString(R.string.state))) {
                    textLabelAdditional1 = context.getString(R.string.clause_label_if_state);
                    textLabelAdditional2 = context.getString(R.string.clause_label_then_state);
                }

                tvClauseAdditionalText1.setText(textLabelAdditional1);
                tvClauseAdditionalText2.setText(textLabelAdditional2);

            }

            /**
             * Shows the title of the current param-0 key, or the undefined text when that key has
             * no title.
             */
            private void initViewClauseEntityMode() {

                ScenarioStepData_Ui scenarioStepData = null;

                String keyOfEntity;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsEntities = scenarioStepData.getVariantsParam0();
                String keyOfCurrentEntity = scenarioStepData.getCurKeyParam0();
                keyOfEntity = variantsEntities.get(keyOfCurrentEntity);

                keyOfEntity = (keyOfEntity == null ? mTitleUndefined : keyOfEntity);

                ((TextView) vClauseEntityMode).setText(keyOfEntity);

            }

            /**
             * Timer clauses hide the first parameter. Otherwise it shows the title of the current
             * key, with the failed background when isParam1Failed is set.
             */
            private void initViewClauseParam1() {

                ScenarioStepData_Ui scenarioStepData = null;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                if (scenarioStepData.isTimerData()) {
                    vClauseParam1.setVisibility(View.GONE);

                } else {

                    vClauseParam1.setVisibility(View.VISIBLE);

                    LinkedHashMap<String, String> variantsParam1 = scenarioStepData.getVariantsParam1();
                    String keyOfParam1 = scenarioStepData.getCurKeyParam1();

                    String valueOfParam1 = variantsParam1.get(keyOfParam1);

                    valueOfParam1 = (valueOfParam1 == null ? mTitleUndefined : valueOfParam1);

                    ((TextView) vClauseParam1).setText(valueOfParam1);

                    Drawable drawable;
                    if (scenarioStepData.isParam1Failed()) {
                        drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
                    } else {
                        drawable = ContextCompat.getDrawable(AppCore.getContext(),
                                R.drawable.button_clickable_group_control);
                    }
                    ViewHelper.setBackground(vClauseParam1, drawable);

                    vClauseParam1.setEnabled(false);

                }

            }


            /**
             * Visibility is decided by ClauseHelper.isNeedClauseTypeBeShown for this step. When
             * shown, a missing title falls back to the undefined text.
             */
            private void initViewClauseParam2() {

                ScenarioStepData_Ui scenarioStepData = null;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam2 = scenarioStepData.getVariantsParam2();
                String keyOfParam2 = scenarioStepData.getCurKeyParam2();

                String valueOfParam2 = variantsParam2.get(keyOfParam2);


                if (!ClauseHelper.isNeedClauseTypeBeShown(scenarioStepData)) {

                    vClauseParam2.setVisibility(View.GONE);

                } else {

                    vClauseParam2.setVisibility(View.VISIBLE);
                    valueOfParam2 = (valueOfParam2 == null ? mTitleUndefined : valueOfParam2);

                    ((TextView) vClauseParam2).setText(valueOfParam2);

                    vClauseParam2.setEnabled(false);

                }

            }


            /**
             * The third parameter is hidden when any of three things holds: the value has
             * variants, the param-3 key calls for a value field, or param 1 is the universal
             * MAC-all entity. Otherwise timer clauses show text formatted by ScenarioTimerHelper,
             * and other clauses show the title of the current param-3 key, or "" if it has none.
             */
            private void initViewClauseParam3() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                boolean hide = scenarioStepData.getVariantsValue().size() > 0;
                hide = hide || ClauseHelper.isNeedClauseValueBeShown(scenarioStepData.getCurKeyParam3());
                hide = hide || scenarioStepData.getCurKeyParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);


                if (hide) {

                    vClauseParam3.setVisibility(View.GONE);

                } else {

                    vClauseParam3.setVisibility(View.VISIBLE);

                    String text;

                    if (scenarioStepData.isTimerData()) {
                        Context context = AppCore.getContext();
                        text = ScenarioTimerHelper.convertDataForDisplay(context, scenarioStepData.getTimerData());
                    } else {
                        LinkedHashMap<String, String> variantsParam3 = scenarioStepData.getVariantsParam3();
                        String keyOfParam3 = scenarioStepData.getCurKeyParam3();

                        String valueOfParam3 = variantsParam3.get(keyOfParam3);


                        //noinspection ConstantConditions
                        if (valueOfParam3 == null) {
                            valueOfParam3 = "";
                        }

                        text = valueOfParam3;

                        vClauseParam3.setEnabled(false);

                    }

                    ((TextView) vClauseParam3).setText(text);

                }

            }


            /**
             * Shown only when ClauseHelper says the param-3 key needs a value, and never for timer
             * data. A stored value equal to Integer.MIN_VALUE, for example "-2147483648" or its
             * decimal form, means no value: it is shown as empty and compared as "0". A
             * non-integer value such as "2.5" fails the parse and leaves newIntValue at 0.
             */
            private void initEditTextClauseValue() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                boolean showValue = ClauseHelper.isNeedClauseValueBeShown(scenarioStepData.getCurKeyParam3());
                if (scenarioStepData.isTimerData()) {
                    showValue = false;
                }

                //Если указанный параметр (клаузы) подразумевает отображение значения, то отображаем,
                //иначе скрываем
                etClauseValue.setVisibility((showValue) ? View.VISIBLE : View.GONE);

                if (etClauseValue.getVisibility() != View.VISIBLE) {
                    return;
                }

                String valueComand = String.valueOf(scenarioStepData.getValue());

                if (valueComand.equals(String.valueOf(Integer.MIN_VALUE)) ||
                        StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(valueComand)) {
                    valueComand = "";
                }
                String newValue = (valueComand.equals("") ? "0" : valueComand);
                String oldValue = (etClauseValue.getText().toString().equals("") ? "0" : etClauseValue.getText().toString());

                int newIntValue = 0;
                try {
                    newIntValue = Integer.parseInt(newValue);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextClauseValue() Exception = " + e + ", newClauseValue = " + newValue);
                }

                // isDecimalNumberValueDifferent is true when the two numbers are equal, so the
                // text is written when the number differs, or when the field is empty and the value
                // is 0. For example, a field showing "7" is rewritten to "5" when the new value is
                // "5", but a field showing "5.0" keeps its text.
                if (!NumberHelper.isDecimalNumberValueDifferent(newValue, oldValue)
                        || (newIntValue == 0 && etClauseValue.getText().toString().equals(""))) {
                    etClauseValue.setText(valueComand);
                }

            }


            /**
             * Shown when the value has named variants and the step is not a timer. The stored
             * value is used as a key into those variants. The text is set only when it differs, so
             * a rebind with the same data does not rewrite the view.
             */
            private void initViewClauseVariantValue() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                boolean showVariantValue = scenarioStepData.getVariantsValue().size() > 0;
                showVariantValue = showVariantValue && !scenarioStepData.isTimerData();

                vClauseVariantValue.setVisibility((showVariantValue) ? View.VISIBLE : View.GONE);

                if (vClauseVariantValue.getVisibility() != View.VISIBLE) {
                    return;
                }

                String keyOfValue = scenarioStepData.getValue();

                String titleOfValue = scenarioStepData.getVariantsValue().get(keyOfValue);

                String text = (titleOfValue == null ? "" : titleOfValue);

                if (!text.equals(vClauseVariantValue.getText().toString())) {
                    vClauseVariantValue.setText(text);
                }

                vClauseVariantValue.setEnabled(false);

            }

            /**
             * Counter views appear only for counter data. Status, value and unit are then filled
             * from the same step data.
             */
            private void initViewsClauseCounter() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                boolean isCounterData = scenarioStepData.isCounterData();

                if (!isCounterData) {
                    vClauseCounterContainer.setVisibility(View.GONE);
                    return;
                }

                vClauseCounterContainer.setVisibility(View.VISIBLE);

                initClauseCounterStatus(scenarioStepData);
                initClauseCounterValue(scenarioStepData);
                initClauseCounterValueMea(scenarioStepData);

            }


            /**
             * Looks up the status title by the current status key, with "" when it is missing. The
             * text is set only when it changes.
             */
            private void initClauseCounterStatus(ScenarioStepData_Ui scenarioStepData) {

                String status = scenarioStepData.getCurKeyCounterStatus();

                String title = scenarioStepData.getCounterStatusesTitlesByKeys().get(status);

                title = null == title ? "" : title;

                if (!title.equals(((TextView) vClauseCounterStatus).getText().toString())) {
                    ((TextView) vClauseCounterStatus).setText(title);
                }

                vClauseCounterStatus.setEnabled(false);

            }

            /**
             * Finds the scaling factor in steps. The step is found by its key, the clause by the
             * step's data key, and the counter key is taken only when param 1 is of type Counter.
             * The factor then comes from the counter type and the unit key. If the counter is not
             * found at any of these steps, the factor is 1. Unlike the other value fields, this
             * one writes newValue, so an empty or MIN_VALUE value shows as "0".
             */
            private void initClauseCounterValue(ScenarioStepData_Ui scenarioStepData) {

                String value = scenarioStepData.getCounterValue();

                if (value.equals(String.valueOf(Integer.MIN_VALUE)) ||
                        StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(value)) {
                    value = "";
                }

                String newValue = (value.equals("") ? "0" : value);
                String oldValue = (etClauseCounterValue.getText().toString().equals("") ? "0" : etClauseCounterValue.getText().toString());


                String stepKey = scenarioStepData.getStepKey(); //Ключ шага сценария

                ScenarioStep scenarioStep = ScenarioStepHelper.getStepByKey(mConfigUnpackedData.steps, stepKey);

                Clause clause = scenarioStep == null ? null
                        : ClauseHelper.getClauseByKey(mConfigUnpackedData.clauses, scenarioStep.getDataKey()); //Это клауза

                String counterKeyOfClause =
                        clause != null && clause.getTypeOfParam1() == ClauseParamType.Counter ? clause.getKeyOfParam1() : "";

                ScenarioCounter counter =
                        ScenarioCounterHelper.getCounterByKey(mConfigUnpackedData.counters, counterKeyOfClause);

                int factor = counter == null ? 1 : ScenarioCounterHelper.getFactorByMeasureKey(counter.getType(),
                        scenarioStepData.getCurKeyCounterValueMea());


                int intValue = 0;
                try {
                    intValue = Integer.parseInt(newValue);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initClauseCounterValue() Exception = " + e + ", newValue = " + newValue);
                }

                // The field is rewritten when the number differs (isDecimalNumberValueDifferent is
                // true for equal numbers), when the factor is 1 and the old text has a decimal
                // point, or when the value is 0 and the field is empty.
                // For example, with factor 1, old "3.5" and new "3", the field becomes "3".
                if (!NumberHelper.isDecimalNumberValueDifferent(newValue, oldValue)
                        || factor == 1 && oldValue.contains(".")
                        || (intValue == 0 && etClauseCounterValue.getText().toString().equals(""))) {
                    etClauseCounterValue.setText(newValue);
                }

                etClauseCounterValue.setEnabled(false);

            }

            /**
             * Shows the title of the selected unit key, or "" if it is missing, and writes the
             * text only when it differs.
             */
            private void initClauseCounterValueMea(ScenarioStepData_Ui scenarioStepData) {

                String keyOfValue = scenarioStepData.getCurKeyCounterValueMea();

                String valueOfValueMea = scenarioStepData.getVariantsCounterValueMea().get(keyOfValue);

                String text = (valueOfValueMea == null ? "" : valueOfValueMea);

                if (!text.equals(((TextView) vClauseCounterMea).getText().toString())) {
                    ((TextView) vClauseCounterMea).setText(text);
                }

                vClauseCounterMea.setEnabled(false);

            }


            /**
             * Shows the action container, then fills the entity, the parameter, the
             * variant-or-parameter choice and the value field or color swatch.
             */
            private void showContainerActionOnly() {

                vClauseElseContainer.setVisibility(View.GONE);
                vClauseEndIfContainer.setVisibility(View.GONE);
                vClauseContainer.setVisibility(View.GONE);
                vActionContainer.setVisibility(View.VISIBLE);
                vDelayContainer.setVisibility(View.GONE);
                vNotificationContainer.setVisibility(View.GONE);

                initViewActionParam1();
                initViewActionParam2();

                initViewActionVariantValue();
                initViewActionValue();

            }


            /**
             * Shows the delay container and fills the unit before the amount.
             */
            private void showContainerDelayOnly() {

                vClauseElseContainer.setVisibility(View.GONE);
                vClauseEndIfContainer.setVisibility(View.GONE);
                vClauseContainer.setVisibility(View.GONE);
                vActionContainer.setVisibility(View.GONE);
                vDelayContainer.setVisibility(View.VISIBLE);
                vNotificationContainer.setVisibility(View.GONE);

                initViewDelayMeasure();
                initViewDelayValue();

            }


            /**
             * A MIN_VALUE value becomes an empty field. The text is written on every bind, with no
             * comparison against the current text.
             */
            private void initViewDelayValue() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                //Значение задержки находится в поле value
                String valueComand = scenarioStepData.getValue();

                if (valueComand.equals(String.valueOf(Integer.MIN_VALUE)) ||
                        StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(valueComand)) {
                    valueComand = "";
                }

                etDelayValue.setText(valueComand);

            }


            /**
             * Delays keep their unit in param 1. A unit key with no title shows the undefined
             * text.
             */
            private void initViewDelayMeasure() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsMeasure = scenarioStepData.getVariantsParam1();
                String keyOfCurrentMeasure = scenarioStepData.getCurKeyParam1();
                String keyOfMeasure = variantsMeasure.get(keyOfCurrentMeasure);

                keyOfMeasure = (keyOfMeasure == null ? mTitleUndefined : keyOfMeasure);

                ((TextView) vDelayMeasure).setText(keyOfMeasure);

            }


            /**
             * Shows the notification container and fills the two flag icons, the three parameter
             * views and the message.
             */
            private void showContainerNotificationOnly() {

                vClauseElseContainer.setVisibility(View.GONE);
                vClauseEndIfContainer.setVisibility(View.GONE);
                vClauseContainer.setVisibility(View.GONE);
                vActionContainer.setVisibility(View.GONE);
                vDelayContainer.setVisibility(View.GONE);
                vNotificationContainer.setVisibility(View.VISIBLE);

                initViewNotificationSpeakAloud();
                initViewNotificationVibrate();

                initViewNotificationParam1();
                initViewNotificationParam2();
                initViewNotificationParam3();

                initViewNotificationMessage();

            }


            /**
             * A null entry in ITEMS makes the icon invisible and logs the ITEMS contents.
             * Otherwise the icon shows the on or off drawable according to the speak-aloud flag,
             * and cannot be clicked or focused.
             */
            private void initViewNotificationSpeakAloud() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                if (scenarioStepData == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewNotificationSpeakAloud() RETURN, data == NULL" +
                            ", itemPosition = " + itemPosition + ", ITEMS.size = " + String.valueOf(ITEMS));
                    vNotificationSpeakAloud.setVisibility(View.INVISIBLE);
                    return;
                }

                vNotificationSpeakAloud.setVisibility(View.VISIBLE);

                LinkedHashMap<Byte, Boolean> flags = scenarioStepData.getFlags();
                Drawable drawable = ScenarioNotificationHelper.isNeedSpeakAloudByFlags(flags) ?
                        drSpeakAloudOn : drSpeakAloudOff;

                vNotificationSpeakAloud.setImageDrawable(drawable);
                vNotificationSpeakAloud.setEnabled(false);
                vNotificationSpeakAloud.setClickable(false);
                vNotificationSpeakAloud.setFocusable(false);

            }


            /**
             * Same handling as the speak-aloud icon, driven by the vibrate flag.
             */
            private void initViewNotificationVibrate() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                if (scenarioStepData == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewNotificationVibrate() RETURN, data == NULL" +
                            ", itemPosition = " + itemPosition + ", ITEMS.size = " + String.valueOf(ITEMS));
                    vNotificationVibrate.setVisibility(View.INVISIBLE);
                    return;
                }

                vNotificationVibrate.setVisibility(View.VISIBLE);

                LinkedHashMap<Byte, Boolean> flags = scenarioStepData.getFlags();
                Drawable drawable = ScenarioNotificationHelper.isNeedVibrateByFlags(flags) ?
                        drVibrateOn : drVibrateOff;

                vNotificationVibrate.setImageDrawable(drawable);
                vNotificationVibrate.setEnabled(false);
                vNotificationVibrate.setClickable(false);
                vNotificationVibrate.setFocusable(false);


            }


            /**
             * If the current key has no title, the first variant's title is shown instead, and the
             * undefined text only when there are no variants. For example, with variants {a: X, b:
             * Y} and current key z, it shows X. The background follows isParam1Failed.
             */
            private void initViewNotificationParam1() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam1 = scenarioStepData.getVariantsParam1();
                String keyOfCurrentParam1 = scenarioStepData.getCurKeyParam1();

                String valueOfParam1 = variantsParam1.get(keyOfCurrentParam1);

                if (valueOfParam1 == null) {
                    valueOfParam1 = scenarioStepData.getVariantsParam1().size() == 0 ? mTitleUndefined :
                            scenarioStepData.getVariantsParam1().get(scenarioStepData.getVariantsParam1().keySet().iterator().next());
                }

                ((TextView) vNotificationParam1).setText(valueOfParam1);

                Drawable drawable;
                if (scenarioStepData.isParam1Failed()) {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
                } else {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(),
                            R.drawable.button_clickable_group_control);
                }
                ViewHelper.setBackground(vNotificationParam1, drawable);

                vNotificationParam1.setEnabled(false);

            }

            /**
             * Same fallback rule as param 1, applied to the param-2 variants. The background
             * follows isParam1Failed.
             */
            private void initViewNotificationParam2() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam2 = scenarioStepData.getVariantsParam2();
                String keyOfCurrentParam2 = scenarioStepData.getCurKeyParam2();

                String valueOfParam2 = variantsParam2.get(keyOfCurrentParam2);

                if (valueOfParam2 == null) {

                    valueOfParam2 = scenarioStepData.getVariantsParam2().size() == 0 ? mTitleUndefined :
                            scenarioStepData.getVariantsParam2().get(scenarioStepData.getVariantsParam2().keySet().iterator().next());
                }

                ((TextView) vNotificationParam2).setText(valueOfParam2);

                Drawable drawable;
                if (scenarioStepData.isParam1Failed()) {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
                } else {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(),
                            R.drawable.button_clickable_group_control);
                }
                ViewHelper.setBackground(vNotificationParam2, drawable);

                vNotificationParam2.setEnabled(false);

            }

            /**
             * Same fallback rule, applied to the param-3 variants. The background again follows
             * isParam1Failed.
             */
            private void initViewNotificationParam3() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam3 = scenarioStepData.getVariantsParam3();
                String keyOfCurrentParam3 = scenarioStepData.getCurKeyParam3();

                String valueOfParam3 = variantsParam3.get(keyOfCurrentParam3);

                if (valueOfParam3 == null) {
                    valueOfParam3 = scenarioStepData.getVariantsParam3().size() == 0 ? mTitleUndefined :
                            scenarioStepData.getVariantsParam3().get(scenarioStepData.getVariantsParam3().keySet().iterator().next());
                }

                ((TextView) vNotificationParam3).setText(valueOfParam3);

                Drawable drawable;
                if (scenarioStepData.isParam1Failed()) {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
                } else {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(),
                            R.drawable.button_clickable_group_control);
                }
                ViewHelper.setBackground(vNotificationParam3, drawable);

                vNotificationParam3.setEnabled(false);

            }

            /**
             * The message container appears only when the provider in param 2 takes a text. The
             * message is the step's value, shown as it is.
             */
            private void initViewNotificationMessage() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                if (!ScenarioNotificationProvidersHelper.needNotificationText(scenarioStepData.getCurKeyParam2())) {
                    vNotificationMessageContainer.setVisibility(View.GONE);
                    return;
                }
                vNotificationMessageContainer.setVisibility(View.VISIBLE);

                String text = scenarioStepData.getValue();

                etNotificationMessage.setText(text);
                etNotificationMessage.setEnabled(false);

            }


            /**
             * Shows the title of the current param-1 key, or the undefined text, with the failed
             * background when isParam1Failed is set.
             */
            private void initViewActionParam1() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam1 = scenarioStepData.getVariantsParam1();
                String keyOfCurrentParam1 = scenarioStepData.getCurKeyParam1();

                String valueOfParam1 = variantsParam1.get(keyOfCurrentParam1);

                valueOfParam1 = (valueOfParam1 == null ? mTitleUndefined : valueOfParam1);

                ((TextView) vActionParam1).setText(valueOfParam1);

                Drawable drawable;
                if (scenarioStepData.isParam1Failed()) {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
                } else {
                    drawable = ContextCompat.getDrawable(AppCore.getContext(),
                            R.drawable.button_clickable_group_control);
                }
                ViewHelper.setBackground(vActionParam1, drawable);

                vActionParam1.setEnabled(false);


            }


            /**
             * A missing title shows as empty here rather than as the undefined text.
             */
            private void initViewActionParam2() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                LinkedHashMap<String, String> variantsParam2 = scenarioStepData.getVariantsParam2();
                String keyOfCurrentParam2 = scenarioStepData.getCurKeyParam2();

                String valueOfParam2 = variantsParam2.get(keyOfCurrentParam2);

                valueOfParam2 = (valueOfParam2 == null ? "" : valueOfParam2);

                ((TextView) vActionParam2).setText(valueOfParam2);

                vActionParam2.setEnabled(false);

            }

            /**
             * Either the param-2 container or the variant title is visible, never both. Named
             * variants replace the parameter view with the title of the stored value.
             */
            private void initViewActionVariantValue() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                boolean showVariantValue = scenarioStepData.getVariantsValue().size() > 0;

                if (!showVariantValue) {

                    vActionParam2Container.setVisibility(View.VISIBLE);
                    tvActionVariantValue.setVisibility(View.GONE);

                    return;
                }

                vActionParam2Container.setVisibility(View.GONE);
                tvActionVariantValue.setVisibility(View.VISIBLE);

                String keyOfValue = scenarioStepData.getValue();

                String titleOfValue = scenarioStepData.getVariantsValue().get(keyOfValue);


                String text = (titleOfValue == null ? "" : titleOfValue);

                if (!text.equals(tvActionVariantValue.getText().toString())) {
                    tvActionVariantValue.setText(text);
                }

            }


            /**
             * A value is shown only when the constant action selected by param 2 uses the
             * OutSetValue command. An entity whose parameter has a text type gets the text field,
             * and any other entity gets the color swatch. The text field treats MIN_VALUE as
             * empty. The swatch treats "0" as RgbDimmerHelper.DEFAULT_VALUE_RGB_COLOR, otherwise
             * parses the value as a color int, and uses colorDisable when parsing fails, for
             * example on "abc".
             */
            private void initViewActionValue() {

                ScenarioStepData_Ui scenarioStepData;

                synchronized (ITEMS) {
                    scenarioStepData = ITEMS.get(itemPosition);
                }

                String keyOfCurrentEntity = scenarioStepData.getCurKeyParam1();

                Action action = ActionManager.getInstance().getConstantActionByKey(scenarioStepData.getCurKeyParam2());
                String keyOfCommand = action == null ? "" : action.getCommandKey();

                boolean showValue = keyOfCommand.equals(ChannelCommandType.OutSetValue.toString());


                if (!showValue) {
                    etActionValue.setVisibility(View.GONE);
                    ivActionValue.setVisibility(View.GONE);
                    vContainerOfImageViewActionValue.setVisibility(View.GONE);
                } else {
                    boolean hasParamByTextType =
                            ActionManager.getInstance().isParamValueHasTextTypeByMasterKey(keyOfCurrentEntity);

                    etActionValue.setVisibility(hasParamByTextType ? View.VISIBLE : View.GONE);

                    ivActionValue.setVisibility(hasParamByTextType ? View.GONE : View.VISIBLE);
                    vContainerOfImageViewActionValue.setVisibility(hasParamByTextType ? View.GONE : View.VISIBLE);

                }


                if (etActionValue.getVisibility() == View.VISIBLE) {

                    String valueComand = scenarioStepData.getValue();

                    if (valueComand.equals(String.valueOf(Integer.MIN_VALUE)) ||
                            StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(valueComand)) {
                        valueComand = "";
                    }

                    String newValue = (valueComand.equals("") ? "0" : valueComand);
                    String oldValue = (etActionValue.getText().toString().equals("") ? "0" : etActionValue.getText().toString());


                    // A field that already shows the same number, such as "2.0" against "2",
                    // keeps its text (isDecimalNumberValueDifferent is true for equal numbers). An
                    // empty field, or one with a different number, takes the new value.
                    if (!etActionValue.getText().toString().equals("") &&
                            NumberHelper.isDecimalNumberValueDifferent(newValue, oldValue)) {
                        // The field is not empty and already holds the same number, so its text is
                        // kept.
                        return;
                    }

                    etActionValue.setText(valueComand);

                } else if (ivActionValue.getVisibility() == View.VISIBLE) {

                    int colorValue = 0;

                    try {
                        colorValue = scenarioStepData.getValue().equals("0") ?
                                RgbDimmerHelper.DEFAULT_VALUE_RGB_COLOR :
                                Integer.parseInt(scenarioStepData.getValue());
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                                "initViewActionValue() data.getValue() = " + scenarioStepData.getValue() + ", Exception = " + e);

                        Context context = AppCore.getContext();
                        colorValue = ContextCompat.getColor(context, R.color.colorDisable);
                    }

                    ivActionValue.setBackgroundColor(colorValue);

                }

            }


            /**
             * Touch-helper callback. It marks the row with the accent color.
             */
            @Override
            public void onItemSelected() {

                itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));

            }


            /**
             * Touch-helper callback. It restores the type color, taking the ITEMS lock that
             * decorItemByType needs.
             */
            @Override
            public void onItemClear() {

                synchronized (ITEMS) {
                    decorItemByType();
                }

            }

            /**
             * Callers must hold the ITEMS lock, as both initContainerByStepType and onItemClear
             * do. A position past the end of ITEMS gets the fail color, and types 0 to 3 get their
             * own colors. An unknown type keeps whatever color the row already had.
             */
            private void decorItemByType() {

                if (ITEMS.size() <= itemPosition) {
                    itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_fail));
                } else {
                    ScenarioStepData_Ui scenarioStepData = ITEMS.get(itemPosition);
                    int type = scenarioStepData.getType();

                    switch (type) {

                        case 0: {
                            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_action));
                            break;
                        }

                        case 1: {
                            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_clause));
                            break;
                        }

                        case 2: {
                            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_delay));
                            break;
                        }

                        case 3: {
                            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_notification));
                            break;
                        }

                        default:
                    }

                }

            }

        }


    }


}
