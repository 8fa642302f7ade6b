/*
 * Hosts the scenario screens for one system, whose key arrives as the "system_key" intent extra,
 * and swaps one fragment container between a scenario list, a single-scenario view and a
 * parameters view. A presenter is created and bound in onStart and destroyed in onStop. Its init
 * call starts only when the start progress dialog has been shown. The presenter's callbacks refill
 * two shared collections of scenario keys and titles, and the activity then rebuilds the views and
 * the toolbar spinner on the UI thread. A packed byte snapshot of the system's scenarios, taken at
 * creation and again on each upload tap, is compared on back press to warn about changes that were
 * never uploaded. Color picking, location settings and the location permission flow return through
 * request codes handled in onActivityResult and onRequestPermissionsResult.
 */
package com.mivolin.imcontrollers.gui.scenarios;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.config.ConfigManager;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigPacker;
import com.mivolin.core_1msmartphone.model.config.pack.PackConfigException;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepData_Model;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.ColorPickerDialog;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.fragments.FragmentsHelper;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.ScenarioIndividualFragmentView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.list.ScenariosListFragmentView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.scenario_param.ScenarioParamsFragmentView;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Implements IScenarioActivityView, the callback surface the presenter drives. Many of these
 * callbacks may arrive off the UI thread, so UI work inside them is posted with runOnUiThread.
 */
public class ScenarioActivityView extends AppCompatActivity implements IScenarioActivityView {

    private static final String TAG = "1m_"+"cScenarioActivity";
    /**
     * Prefix for every line written to MivoLinLogWriter from this class, so its entries can be
     * found in the shared log.
     */
    private static final String TAG_LOG = "cScenarioActivityView ";

    /**
     * Assigned in onCreateOptionsMenu. The toolbar decoration methods dereference it, so
     * decorating before the menu exists throws, and decorToolBarByCurrentState catches that.
     */
    private Menu mMenu;
    private Toolbar mToolbar;
    /**
     * Self-reference used inside anonymous listeners and runnables, where a bare this would mean
     * the inner object.
     */
    private ScenarioActivityView mThisActivity;
    /**
     * Only valid between onStart and onStop. onStop nulls it and the next onStart builds a new
     * instance, so any code that calls it must run inside that window.
     */
    private IScenarioActivityPresenter mPresenter;
    /**
     * Localized label appended as the last spinner entry. Selections are matched against it by
     * string equality to tell "create new" apart from a real scenario.
     */
    private String mAddScenarioItem;

    /**
     * One of the three screen states. Each selects a toolbar look in decorToolBarByCurrentState,
     * and initViews also uses the state to pick which fragment to show.
     */
    public static final int STATE_INDIVIDUAL = 0;
    public static final int STATE_LIST = 1;
    public static final int STATE_PARAMETERS = 2;

    /**
     * Starts in the list state. The show* methods and onBackPressed change it before the fragment
     * swap, so the decoration done inside setFragment already matches the new screen.
     */
    private int mState = STATE_LIST;

    private String mSystemKey;
    private int mFragmentContainerId;
    /**
     * Packed bytes of the system's scenarios, taken in onCreate and refreshed on each upload tap.
     * onBackPressed compares the current pack with it to decide whether to warn about un-uploaded
     * edits.
     */
    private byte[] mDataOfUploadedScenariosThatUserTryUpload;

    /**
     * Null until initSpinnerScenarios first runs. showScenario and hideSoftKeyboardIfNecessary use
     * it without a null check.
     */
    private Spinner mSpScenarios;
    /**
     * Scenario keys kept in the same order as the titles map, so spinner position i maps to the
     * key at index i. Locked on itself because presenter callbacks may write it from another
     * thread.
     */
    private final ArrayList<String> SCENARIOS_KEYS = new ArrayList<>();
    /**
     * Keys to titles in insertion order; its values feed the spinner adapter. Like SCENARIOS_KEYS
     * it is always read and written under its own monitor.
     */
    private final LinkedHashMap<String,String> SCENARIOS_TITLES_BY_KEYS = new LinkedHashMap<>();

    /**
     * True only between onResume and onStop. The presenter can read it through isReady before
     * touching the UI.
     */
    private boolean mReady;

    /**
     * Request codes for startActivityForResult. They must stay distinct from
     * APP_SETTINGS_FOR_PERMISSION so the switch in onActivityResult routes each result correctly.
     */
    private static final int DIALOG_COLOR_PICKER = 0;
    private static final int LOCATION_SOURCE_SETTINGS = 1;
    /**
     * Set when the color picker is launched and cleared after its result is handled, so a result
     * with no pending request is ignored.
     */
    private ColorPickerListener mColorPickerListener;

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenarios);

        // Read before initObjects because the snapshot built there packs the scenarios of this
        // system key.
        mSystemKey = getIntent().getStringExtra("system_key");

        initObjects();
        initToolbar();

    }

    private void initObjects(){
        mThisActivity = this;
        mFragmentContainerId = R.id.ll_scenario_fragmentContainer;
        mAddScenarioItem = getResources().getString(R.string.add_scenario);

        // Baseline snapshot, so that leaving without any edit matches on back press and exits
        // without a prompt.
        mDataOfUploadedScenariosThatUserTryUpload = getDataOfCurScenarios();
    }

    /**
     * Collects every scenario key of the system and the notification keys tied to those scenarios,
     * then packs them as one full config. Only the returned bytes matter: they are compared with
     * Arrays.equals. On PackConfigException the error is logged and an empty array is returned
     * instead of throwing.
     */
    private byte[] getDataOfCurScenarios(){
        ScenarioManager mScenarioManager = ScenarioManager.getInstance();
        ArrayList<String> allScenariosKeysOfSystem = CollectionHelper.getLinkedHashSetOfStringAsArrayList(mScenarioManager.getAllScenariosKeysOfSystem(mSystemKey));
        ArrayList<String> keysOfNotificationsOfScenarios = ConfigManager.getInstance().getKeysOfNotificationsOfScenarios(allScenariosKeysOfSystem);
        try {
            return new ConfigPacker(mPresenter).packFullConfigForSystemWithoutTimeAtHeaderAndCrc(
                    mSystemKey,allScenariosKeysOfSystem,keysOfNotificationsOfScenarios);
        } catch (PackConfigException ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getDataOfCurScenarios() PackConfigException = "+ex);
            return new byte[0];
        }
    }

    /**
     * Gives the toolbar a chevron navigation icon and routes its click to onBackPressed, so the
     * toolbar arrow goes through the same unsaved-changes check as the hardware back key.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null){
            mToolbar.setNavigationIcon(VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.chevron_left, null));
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            setTitleTypeface();
        }
    }

    /**
     * Applies the app font to the toolbar title. It does nothing when ViewHelper cannot find the
     * title TextView.
     */
    private void setTitleTypeface() {
        TextView titleTV = ViewHelper.getToolBarTitleAsTextView(mToolbar);
        if (titleTV != null)
            titleTV.setTypeface(FontHelper.getFont(AppCore.getContext()));
    }

    /**
     * Spinner selections replace the fragment only when nothing is shown yet or a single scenario
     * is already shown. In the list or parameters screen the selection is remembered but the
     * current fragment stays.
     */
    private void onActiveScenarioChanged(String newScenarioKey){

        Fragment curFrag = getCurFragment();
        if (curFrag == null || curFrag instanceof ScenarioIndividualFragmentView)
            showScenariosIndividualFragment(newScenarioKey);

    }

    @Override
    public void onStart(){
        super.onStart();

        // Marks the global app state as the scenarios screen before the presenter starts work.
        AppCore.setState(AppState.Scenarios);

        // A fresh presenter is created and bound on every start. The start dialog below calls init
        // from its onShow, so initialisation happens only after binding and once the dialog is
        // visible.
        mPresenter = new ScenarioActivityPresenter();
        mPresenter.bindView(this);

        showStartCircleDialog(getString(R.string.wait_done_task));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the toolbar look for mState, because the activity may resume into any of the
        // three states.
        decorToolBarByCurrentState();
        mReady = true;
    }

    @Override
    public void onStop(){

        // Cleared before super.onStop, so isReady already reports false while the activity is
        // stopping.
        mReady = false;

        super.onStop();

        // The presenter is destroyed and dropped here and rebuilt in onStart. Callbacks or
        // listeners that fire after this would see a null mPresenter.
        mPresenter.destroy();
        mPresenter = null;
    }

    /**
     * When FragmentsHelper says the current fragment closes the activity, or no scenarios are
     * listed, the activity exits only if the packed data still equals the snapshot or the system
     * has no scenarios; otherwise the user is warned. In every other case the state goes back to
     * the list and fresh data is requested; when onScenariosDataUpdated arrives, initViews sees
     * STATE_LIST and shows the list fragment.
     */
    @Override
    public void onBackPressed(){

        VibrateHelper.vibrateIfNecessary();

        Fragment curFrag = getCurFragment();
        int countOfScenariosTitles = getCountOfScenariosTitles();
        if (FragmentsHelper.isCloseScenarioActivityFromFragment(curFrag) || countOfScenariosTitles == 0) {
            if (isUserTryUploadChangedScenarios() || ScenarioManager.getInstance().getScenariosOfAllScenariosOfSystem(mSystemKey).size() == 0)
                super.onBackPressed();
            else
                notifyUserScenariosChangedAndNotTryUploaded();
        } else {
            mState = STATE_LIST;
            mPresenter.updateScenariosData();
        }
    }

    /**
     * Reads the size under the map's lock because the map may be rewritten concurrently by
     * presenter callbacks.
     */
    private int getCountOfScenariosTitles(){
        synchronized(SCENARIOS_TITLES_BY_KEYS){
            return SCENARIOS_TITLES_BY_KEYS.size();
        }
    }

    /**
     * Whatever fragment currently occupies the container. This is null before the first
     * transaction commits, and callers check for that.
     */
    private Fragment getCurFragment(){
        return mThisActivity.getSupportFragmentManager().findFragmentById(mFragmentContainerId);
    }

    /**
     * True when nothing changed since the snapshot. Example: the user opens the screen, edits a
     * step and presses back; the new pack differs byte-wise from the snapshot, so this returns
     * false and the warning dialog appears.
     */
    private boolean isUserTryUploadChangedScenarios(){
        return Arrays.equals(getDataOfCurScenarios(),mDataOfUploadedScenariosThatUserTryUpload);
    }

    /**
     * Warns that scenarios changed without an upload attempt. The positive button finishes the
     * activity anyway, while the negative button and cancelling both keep the user here and show
     * the upload hint.
     */
    private void notifyUserScenariosChangedAndNotTryUploaded(){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"notifyUserScenariosChangedAndNotTryUploaded() start");

        Resources res = AppCore.getContext().getResources();
        int alertTheme = ThemeHelper.getIdInResourceAlertDialogTheme();
        AlertDialog.Builder ad = new AlertDialog.Builder(ScenarioActivityView.this,alertTheme);
        ad.setCustomTitle(createDialogTitle(res.getString(R.string.attention)));
        ad.setMessage(res.getString(R.string.scenarios_changed_and_not_try_upload_text));
        ad.setPositiveButton(res.getString(R.string.scenarios_changed_and_not_try_upload_but_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"notifyUserScenariosChangedAndNotTryUploaded() onClick positiveButton");

                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();

                mThisActivity.finish();
            }
        });

        ad.setNegativeButton(res.getString(R.string.scenarios_changed_and_not_try_upload_but_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"notifyUserScenariosChangedAndNotTryUploaded() onClick negativeButton");

                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();

                showUploadInstruction();
            }
        });

        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"notifyUserScenariosChangedAndNotTryUploaded() onCancel");

                VibrateHelper.vibrateIfNecessary();

                showUploadInstruction();
            }
        });

        // Created first so the show listener can restyle the buttons. An AlertDialog's buttons
        // exist only once it is shown, so decorating earlier would find nothing.
        final AlertDialog d = ad.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),d);
            }
        });
        d.show();
    }

    /**
     * Inflates the shared dialog title layout and casts its root straight to TextView, so that
     * layout's root view must be a TextView.
     */
    private View createDialogTitle(String title){
        View ll = mThisActivity.getLayoutInflater().inflate(R.layout.dialog_title, null);
        TextView tv = (TextView)ll;
        tv.setText(title);
        return ll;
    }

    /**
     * Long toast telling the user how to upload, shown when they choose to stay after the
     * unsaved-changes warning.
     */
    private void showUploadInstruction() {
        String msg = AppCore.getContext().getString(R.string.scenarios_upload_instruction);
        ToastUtils.showToast(AppCore.getContext(), msg, Toast.LENGTH_LONG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The menu reference is kept for later state changes. Decorating right away applies the
        // current state, since earlier decoration attempts failed silently while mMenu was still
        // null.
        mMenu = menu;
        decorToolBarByCurrentState();
        return true;
    }

    /**
     * Maps mState to a toolbar look: a titled list with action icons, an untitled toolbar holding
     * the scenario spinner, or a hidden toolbar for parameters. Exceptions, for example a null
     * menu or toolbar, are printed and swallowed.
     */
    private void decorToolBarByCurrentState(){
        try {
            switch (mState) {
                case STATE_LIST:
                    mToolbar.setTitle(AppCore.getContext().getString(R.string.action_scenarios));
                    setVisibilityOfIconRemoveAndCheckAllOnly();
                    break;
                case STATE_INDIVIDUAL:
                    // The individual screen clears the title because the spinner in the toolbar
                    // shows the current scenario instead.
                    mToolbar.setTitle("");
                    hideAllIconsAtToolbar();
                    break;
                case STATE_PARAMETERS:
                    hideToolbar();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toolbar look for the single-scenario screen: toolbar visible with the primary background,
     * the spinner shown only when at least one scenario exists, and every menu action hidden.
     */
    private void hideAllIconsAtToolbar(){

        mToolbar.setVisibility(View.VISIBLE);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.toolbar_bg_primary,null));
        }

        int countOfScenariosTitles = getCountOfScenariosTitles();
        if (mSpScenarios != null)
            mSpScenarios.setVisibility(countOfScenariosTitles == 0 ? View.GONE : View.VISIBLE);

        // List
        mMenu.findItem(R.id.action_list).setVisible(false);

        // State
        mMenu.findItem(R.id.action_group_control).setVisible(false);
        mMenu.findItem(R.id.action_individual_control).setVisible(false);

        // Check All
        mMenu.findItem(R.id.action_check_all).setVisible(false);

        // Remove

        mMenu.findItem(R.id.action_remove).setVisible(false);

        // Copy

        mMenu.findItem(R.id.action_copy).setVisible(false);

        // Upload

        mMenu.findItem(R.id.action_upload).setVisible(false);

        // Read Alert

        mMenu.findItem(R.id.action_read_alert).setVisible(false);

        // Refresh

        mMenu.findItem(R.id.action_refresh).setVisible(false);

        // Voice

        mMenu.findItem(R.id.action_voice).setVisible(false);

    }

    /**
     * Toolbar look for the list screen: spinner hidden; check-all, remove, copy and upload shown;
     * every other action hidden.
     */
    private void setVisibilityOfIconRemoveAndCheckAllOnly(){

        mToolbar.setVisibility(View.VISIBLE);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.toolbar_bg_primary,null));
        }

        if (mSpScenarios != null)
            mSpScenarios.setVisibility(View.GONE);

        // List
        mMenu.findItem(R.id.action_list).setVisible(false);

        // State
        mMenu.findItem(R.id.action_group_control).setVisible(false);
        mMenu.findItem(R.id.action_individual_control).setVisible(false);

        // Check All
        mMenu.findItem(R.id.action_check_all).setVisible(true);

        // Remove

        mMenu.findItem(R.id.action_remove).setVisible(true);
        // Pins remove to the bar itself so it never drops into the overflow menu.
        mMenu.findItem(R.id.action_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Copy

        mMenu.findItem(R.id.action_copy).setVisible(true);

        // Upload

        mMenu.findItem(R.id.action_upload).setVisible(true);

        // Read Alert

        mMenu.findItem(R.id.action_read_alert).setVisible(false);

        // Refresh

        mMenu.findItem(R.id.action_refresh).setVisible(false);

        // Voice

        mMenu.findItem(R.id.action_voice).setVisible(false);

    }

    /**
     * The parameters screen hides the whole toolbar. Menu item visibility is left unchanged, and
     * the next state change makes the toolbar visible again.
     */
    private void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Each handled action id returns true after delegating to the current fragment; any other id
     * falls through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        VibrateHelper.vibrateIfNecessary();

        int id = item.getItemId();

        if (id == R.id.action_list) {

            showScenariosListFragment();

            return true;
        } else if (id == R.id.action_check_all) {

            onClickCheckAll();

            return true;
        } else if (id == R.id.action_remove) {

            onClickRemoveSelected();

            return true;
        } else if (id == R.id.action_upload) {

            onClickUpload();

            return true;
        } else if (id == R.id.action_copy) {

            onClickCopy();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The snapshot is refreshed before the list fragment starts its upload. Pressing back after an
     * upload tap therefore exits without a warning, whatever the upload's outcome.
     */
    private void onClickUpload(){

        Fragment fragment = getCurFragment();
        if (fragment == null)
            return;
        if (fragment instanceof ScenariosListFragmentView) {
            mDataOfUploadedScenariosThatUserTryUpload = getDataOfCurScenarios();
            ((ScenariosListFragmentView) fragment).onClickUploadSelected();
        }

    }

    /**
     * Copy applies only to the list fragment; the tap is ignored in any other screen.
     */
    private void onClickCopy(){

        Fragment fragment = getCurFragment();
        if (fragment == null)
            return;
        if (fragment instanceof ScenariosListFragmentView)
            ((ScenariosListFragmentView) fragment).onClickCopySelected();

    }

    /**
     * Remove applies only to the list fragment; the result comes back through onScenariosRemoved.
     */
    private void onClickRemoveSelected(){

        Fragment fragment = getCurFragment();
        if (fragment == null)
            return;
        if (fragment instanceof ScenariosListFragmentView)
            ((ScenariosListFragmentView) fragment).onClickRemoveSelected();

    }

    /**
     * Works with any fragment implementing CheckingListener, not just the list fragment.
     */
    private void onClickCheckAll(){

        Fragment fragment = getCurFragment();
        if (fragment == null)
            return;
        if (fragment instanceof CheckingListener)
            ((CheckingListener) fragment).checkAll();

    }

    /**
     * The state is set before setFragment, whose runnable decorates the toolbar with it, so the
     * toolbar is hidden as the parameters fragment appears.
     */
    private void showScenarioParamsFragment(String scenarioKey){
        mState = STATE_PARAMETERS;
        ScenarioParamsFragmentView f = ScenarioParamsFragmentView.newInstance(scenarioKey);
        setFragment(f);
    }

    /**
     * The list fragment is built with the presenter's controller filter, so this needs a live
     * presenter (between onStart and onStop).
     */
    private void showScenariosListFragment(){

        mState = STATE_LIST;

        LinkedHashSet<ControllerIdentifier> filterControllerIdentifiers = mPresenter.getFilterControllerIdentifiers();
        ScenariosListFragmentView f = ScenariosListFragmentView.newInstance(mSystemKey, filterControllerIdentifiers);
        setFragment(f);

    }

    /**
     * The state is always switched, but the fragment is replaced only when a different scenario
     * key is requested. Reselecting the scenario already shown therefore keeps that fragment and
     * its state.
     */
    private void showScenariosIndividualFragment(String scenarioKey){

        mState = STATE_INDIVIDUAL;

        Fragment curFrag = getCurFragment();
        if (curFrag != null && curFrag instanceof ScenarioIndividualFragmentView && ((ScenarioIndividualFragmentView)curFrag).getScenarioKey().equals(scenarioKey))
            return;

        ScenarioIndividualFragmentView f = ScenarioIndividualFragmentView.newInstance(scenarioKey);
        setFragment(f);

    }

    /**
     * Posted to the UI thread because presenter callbacks may reach here from elsewhere.
     * commitAllowingStateLoss lets the swap go through even after the instance state was saved, at
     * the cost of that transaction not surviving a state restore.
     */
    private void setFragment( final Fragment f){
        mThisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                decorToolBarByCurrentState();
                mThisActivity.getSupportFragmentManager().beginTransaction().replace(mFragmentContainerId, f).commitAllowingStateLoss();
            }
        });
    }

    // ===================== View Callback ====================

    public void createNewScenario(){
        // Asks the presenter to create a scenario; the new scenario is delivered later through
        // onScenarioCreated.
        mPresenter.createScenario();
    }

    @Override
    public void onStartRemovingScenarios(){
    }

    @Override
    public void onScenarioCreated(final Scenario scenario){

        synchronized(SCENARIOS_TITLES_BY_KEYS){
            SCENARIOS_TITLES_BY_KEYS.put(scenario.getKey(),scenario.getTitle());
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideViewsScenarioAbsent();
                initSpinnerScenarios();

                decorToolBarByCurrentState();

                synchronized(SCENARIOS_KEYS){
                    SCENARIOS_KEYS.add(scenario.getKey());
                }

                Fragment fragment = getCurFragment();
                if (fragment instanceof ScenariosListFragmentView)
                    ((ScenariosListFragmentView) fragment).getPresenter().onScenarioCreated(scenario);
                else
                    showScenariosIndividualFragment(scenario.getKey());

            }
        });

    }

    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void onFinishInit() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onScenariosDataUpdated(LinkedHashMap<String, String> scenariosTitlesByKeys) {

        initScenariosKeysAndTitles(scenariosTitlesByKeys);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });

    }

    /**
     * Both collections are rebuilt from the same LinkedHashMap, whose keySet keeps insertion
     * order, so titles and keys line up by index. Example: {a:"Morning", b:"Night"} gives keys [a,
     * b], and the spinner shows "Morning", "Night", then the add label.
     */
    private void initScenariosKeysAndTitles(LinkedHashMap<String, String> scenariosTitlesByKeys){

        synchronized(SCENARIOS_TITLES_BY_KEYS){
            SCENARIOS_TITLES_BY_KEYS.clear();
            for (String scenarioKey : scenariosTitlesByKeys.keySet()){
                SCENARIOS_TITLES_BY_KEYS.put(scenarioKey,scenariosTitlesByKeys.get(scenarioKey));
            }
        }

        synchronized(SCENARIOS_KEYS){
            SCENARIOS_KEYS.clear();
            SCENARIOS_KEYS.addAll(scenariosTitlesByKeys.keySet());
        }

    }

    /**
     * With no scenarios it forces the individual state, shows the "create scenario" panel and
     * dismisses the start dialog. Otherwise it shows the last viewed scenario or the list,
     * depending on mState. In the parameters state no fragment is changed here. The toolbar is
     * decorated last, after mState settles.
     */
    private void initViews(){

        if (getCountOfScenariosTitles() == 0){
            mState = STATE_INDIVIDUAL;
            initSpinnerScenarios();
            showViewsScenarioAbsent();
            onFinishInit();
        } else {
            hideViewsScenarioAbsent();
            initSpinnerScenarios();
            switch (mState){
                case STATE_INDIVIDUAL:
                    String lastScenarioKey = PreferencesHelper.getLastScenarioKey(mSystemKey);
                    showScenariosIndividualFragment(lastScenarioKey);
                    break;
                case STATE_LIST:
                    showScenariosListFragment();
                    break;
            }
        }

        decorToolBarByCurrentState();

    }

    /**
     * Swaps the fragment container for the empty-state panel and wires its button to scenario
     * creation. The listener is set anew on each call and replaces the previous one.
     */
    private void showViewsScenarioAbsent(){

        View v = findViewById(R.id.ll_scenario_fragmentContainer);
        v.setVisibility(View.GONE);

        v = findViewById(R.id.ll_scenario_absent);
        v.setVisibility(View.VISIBLE);

        View buttonAddDevice = findViewById(R.id.but_create_scenario);
        buttonAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewScenario();
            }
        });

    }

    /**
     * The reverse of showViewsScenarioAbsent: hides the empty panel and brings back the fragment
     * container.
     */
    private void hideViewsScenarioAbsent(){

        View v = findViewById(R.id.ll_scenario_absent);
        v.setVisibility(View.GONE);

        v = findViewById(R.id.ll_scenario_fragmentContainer);
        v.setVisibility(View.VISIBLE);

    }

    /**
     * Looks up the toolbar spinner, refills it and sets its visibility: shown only when scenarios
     * exist and the list screen is not active. The selection listener is attached after the
     * adapter and selection are in place.
     */
    private void initSpinnerScenarios() {

        mSpScenarios = (Spinner) findViewById(R.id.sp_toolbar);

        initSpinnerByScenariosList();

        int countOfScenariosTitles = getCountOfScenariosTitles();
        mSpScenarios.setVisibility((countOfScenariosTitles != 0 && mState != STATE_LIST) ? View.VISIBLE : View.GONE);

        setSpinnerScenariosOnItemSelectedListener();

    }

    /**
     * The add label is appended only when at least one title exists, so n scenarios give n+1
     * entries with the add entry last. The initial selection is the index of the last viewed key
     * from preferences, or 0 when that key is not found. Example: keys [a, b, c] with last key c
     * selects index 2.
     */
    public void initSpinnerByScenariosList() {

        ArrayList<String> scenariosTitles;
        synchronized(SCENARIOS_TITLES_BY_KEYS){
            scenariosTitles = new ArrayList<>(SCENARIOS_TITLES_BY_KEYS.values());
        }

        if (scenariosTitles.size() > 0)
            scenariosTitles.add(mAddScenarioItem);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_simple_item, scenariosTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mSpScenarios.setAdapter(adapter);

        String curScenarioKey = PreferencesHelper.getLastScenarioKey(mSystemKey);

        int index = 0;
        synchronized(SCENARIOS_KEYS){
            for (int i=0; i < SCENARIOS_KEYS.size(); i++){
                if (SCENARIOS_KEYS.get(i).equals(curScenarioKey)){
                    index = i;
                    break;
                }
            }
        }
        mSpScenarios.setSelection(index);
    }

    private void setSpinnerScenariosOnItemSelectedListener() {
        // Handles each spinner pick: it recolors the shown text, creates a scenario or switches to
        // the chosen one, and stores the chosen key as the last viewed scenario.
        mSpScenarios.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final android.widget.AdapterView<?> parent, android.view.View v, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                // The first child may not exist yet during layout, so recoloring is attempted
                // inside a try and failures are only printed.
                try {
                    TextView tv = ((TextView) parent.getChildAt(0));
                    tv.setTextColor(ContextCompat.getColor(AppCore.getContext(),R.color.text_main_light));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (parent.getSelectedItem().toString().equals(mAddScenarioItem)) {
                    createNewScenario();
                } else {
                    String scenarioKey;
                    try {
                        int curScenarioNumber = parent.getSelectedItem().toString().equals(mAddScenarioItem) ? 0 : position;
                        synchronized(SCENARIOS_KEYS){
                            scenarioKey = SCENARIOS_KEYS.get(curScenarioNumber);
                        }
                    } catch (Exception ex){
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onItemSelected() Exception = "+ex);
                        scenarioKey = "";
                    }
                    if (!scenarioKey.equals(""))
                        onActiveScenarioChanged(scenarioKey);
                }

                // After picking the add entry the spinner snaps back to position 0, so the add
                // label never stays selected. Example: with two scenarios, picking position 2
                // creates a scenario and the spinner returns to 0; the key at index 0 is then
                // saved as the last one.
                position = parent.getSelectedItem().toString().equals(mAddScenarioItem) ? 0 : position;
                mSpScenarios.setSelection(position);

                // This bound check keeps the stored key inside the key list, since a position can
                // point past it.
                if (SCENARIOS_KEYS.size() > position) {
                    String scenarioKey;
                    synchronized(SCENARIOS_KEYS){
                        scenarioKey = SCENARIOS_KEYS.get(position);
                    }
                    PreferencesHelper.setLastScenarioKey(mSystemKey, scenarioKey);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }

    @Override
    public void onScenariosRemoved(final Collection<String> scenariosKeys){

        synchronized(SCENARIOS_TITLES_BY_KEYS){
            for (String scenarioKey : scenariosKeys)
                SCENARIOS_TITLES_BY_KEYS.remove(scenarioKey);
        }

        synchronized(SCENARIOS_KEYS){
            SCENARIOS_KEYS.removeAll(scenariosKeys);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                stopDialog();

                initSpinnerByScenariosList();

                Fragment fragment = getCurFragment();
                if (fragment instanceof ScenariosListFragmentView)
                    ((ScenariosListFragmentView) fragment).getPresenter().onScenariosRemoved(scenariosKeys);

            }
        });

    }

    @Override
    public void showScenario(String scenarioKey) {
        PreferencesHelper.setLastScenarioKey(mSystemKey,scenarioKey);
        int scenarioNumber = getScenarioNumberByKey(scenarioKey);
        mSpScenarios.setSelection(scenarioNumber);
        showScenariosIndividualFragment(scenarioKey);
    }

    @Override
    public void showScenarioSettings(String scenarioKey) {
        showScenarioParamsFragment(scenarioKey);
    }

    @Override
    public void onScenarioStepCreated(final ScenarioStep step) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getCurFragment();
                if (fragment instanceof ScenarioIndividualFragmentView)
                    ((ScenarioIndividualFragmentView)fragment).getPresenter().onScenarioStepCreated(step);
            }
        });

    }

    @Override
    public void onScenarioStepRemoved(final String stepKey) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getCurFragment();
                if (fragment instanceof ScenarioIndividualFragmentView)
                    ((ScenarioIndividualFragmentView)fragment).getPresenter().onScenarioStepRemoved(stepKey);
            }
        });
    }

    @Override
    public void onStepDataUpdated(final String stepKey, final ScenarioStepData_Model stepData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getCurFragment();
                if (fragment instanceof ScenarioIndividualFragmentView)
                    ((ScenarioIndividualFragmentView)fragment).getPresenter().onStepDataUpdated(stepKey,stepData);
            }
        });
    }

    @Override
    public void onConfigUpdatingStart(String controllerTitle) {
        String msg = AppCore.getContext().getString(R.string.controller_uploading_config,controllerTitle);
        showCircleDialog(msg);
    }

    @Override
    public void onConfigUpdatingFinish(String controllerTitle, boolean changesPresent) {
        stopDialog();

        if (changesPresent) {
            String msg = AppCore.getContext().getString(R.string.scenarios_upload_success, controllerTitle);
            ToastUtils.showSuccessToast(AppCore.getContext(), msg, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onConfigUploadFailed(String controllerTitle) {
        stopDialog();
        final String msg = AppCore.getContext().getString(R.string.controller_upload_config_failed,controllerTitle);
        ToastUtils.showErrToast(AppCore.getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onConfigClearFailed(String controllerTitle) {
        stopDialog();
        final String msg = AppCore.getContext().getString(R.string.controller_clear_config_failed,controllerTitle);
        ToastUtils.showErrToast(AppCore.getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onConfigGettingFailed(String controllerTitle) {
        stopDialog();
        final String msg = AppCore.getContext().getString(R.string.controller_get_config_failed,controllerTitle);
        ToastUtils.showErrToast(AppCore.getContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void hideSoftKeyboardIfNecessary(){
        InputMethodManager imm = (InputMethodManager)getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mSpScenarios.getWindowToken(), 0);
    }

    @Override
    public void closeFragmentOfParamsOfScenario(){
        onBackPressed();
    }

    @Override
    public void showColorPickerDialog(String scenarioKey, ColorPickerListener colorPickerListener, int colorInit, int brightnessInit) {
        mColorPickerListener = colorPickerListener;
        Intent i = new Intent(this, ColorPickerDialog.class);
        i.putExtra("init_color",colorInit);
        i.putExtra("color_brightness",brightnessInit);
        startActivityForResult(i,DIALOG_COLOR_PICKER);
    }

    @Override
    public void showDialogNeedEnableLocationForSunriseSunset() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext());
        boolean wasNotif = sharedPrefs.getBoolean("was_notif_location_disable_sunset_sunrise", false);

        if (wasNotif)
            return;

        String msg = AppCore.getContext().getString(R.string.need_location_enable_dialog_text_sunrise_sunset);

        sharedPrefs.edit().putBoolean("was_notif_location_disable_sunset_sunrise", true).apply();

        Resources res = AppCore.getContext().getResources();
        int alertTheme = ThemeHelper.getIdInResourceAlertDialogTheme();
        final AlertDialog.Builder adWiFiScanningNeedLocation = new AlertDialog.Builder(ScenarioActivityView.this, alertTheme);
        adWiFiScanningNeedLocation.setCustomTitle(createDialogTitle(res.getString(R.string.need_location_enable_dialog_title_sunrise_sunset)));
        adWiFiScanningNeedLocation.setMessage(res.getString(R.string.need_location_enable_dialog_text_sunrise_sunset));
        adWiFiScanningNeedLocation.setPositiveButton(res.getString(R.string.wifi_scanning_need_location_dialog_but_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                VibrateHelper.vibrateIfNecessary();

                // Open the location settings
                Intent intentOpenLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intentOpenLocationSettings, LOCATION_SOURCE_SETTINGS);
                dialog.dismiss();
            }
        });
        adWiFiScanningNeedLocation.setNegativeButton(res.getString(R.string.wifi_scanning_need_location_dialog_but_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VibrateHelper.vibrateIfNecessary();
                String textToast = AppCore.getContext().getResources().getString(R.string.need_location_enable_restriction_toast_system_settings);
                ToastUtils.showErrToast(AppCore.getContext(), textToast);
                dialog.dismiss();
            }
        });
        adWiFiScanningNeedLocation.setCancelable(false);
        // Dialog creation and display are posted to the UI thread. If posting throws, the text is
        // logged and shown as an error toast instead.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog d = adWiFiScanningNeedLocation.create();
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),d);
                        }
                    });
                    d.show();
                }
            });
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onLocationDisableWhileControllersScanning() Exception = " + ex);
            ToastUtils.showErrToast(AppCore.getContext(),msg);
        }

    }

    @Override
    public void requestLocationPermission() {
        requestPermissionWithRationaleIfNecessary(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onStartWaitingConnectToControllerNetwork(String configAtNetmaskMsgText) {
        showCircleDialog(configAtNetmaskMsgText);
    }

    @Override
    public void onStopWaitingConnectToControllerNetwork() {
        stopDialog();
    }

    @Override
    public void onFailedConnectToControllerNetwork(String msg) {
        ToastUtils.showErrToast(AppCore.getContext(),msg);
    }

    @Override
    public void onFailedPackScenarios(String msg) {
        int alertTheme = ThemeHelper.getIdInResourceAlertDialogTheme();
        final AlertDialog.Builder ad = new AlertDialog.Builder(ScenarioActivityView.this, alertTheme);
        ad.setCustomTitle(createDialogTitle(getString(R.string.config_pack_failed_title)));
        ad.setMessage(msg);
        ad.setPositiveButton(getString(R.string.but_close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
            }
        });
        ad.setCancelable(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog d = ad.create();
                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),d);
                    }
                });
                d.show();
            }
        });
    }

    @Override
    public void showErrToast(String msg){
        ToastUtils.showErrToast(AppCore.getContext(),msg);
    }

    @Override
    public void showSuccessToast(String msg){
        ToastUtils.showSuccessToast(AppCore.getContext(),msg);
    }

    /**
     * Guards against overlapping permission requests. It is cleared when a permission result
     * arrives, when the rationale is declined, or when the app settings screen returns and the
     * permission is still missing.
     */
    private boolean mPermissionRequesting;
    /**
     * 51 means a first request and 52 a request made after the rationale was shown.
     * onRequestPermissionsResult uses the difference to decide whether another explanation is due.
     */
    private static final byte PERMISSIONS_LOCATION = 51;
    private static final byte PERMISSIONS_LOCATION_AFTER_RATIONAL = 52;
    /**
     * The permission to re-check when the app settings screen returns; handleAppSettingsResult
     * reads it.
     */
    private String mCurPermissionLabel = "";
    private static final byte APP_SETTINGS_FOR_PERMISSION = 2;

    /**
     * When the system says a rationale should be shown, the explanation comes first. Otherwise the
     * permission is requested straight away with the first-request code.
     */
    private void requestPermissionWithRationaleIfNecessary(String permissionLabel){
        if (mPermissionRequesting)
            return;
        mPermissionRequesting = true;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,permissionLabel)){
            mCurPermissionLabel = permissionLabel;
            showPermissionRationaleDialog(permissionLabel, false);
        } else
            requestPermissionByLabel(permissionLabel,false);
    }

    /**
     * Location uses a fixed settings text; other permissions use PermissionsHelper's rationale.
     * When that text is blank the request is made at once. In the dialog, positive either sends
     * the user to app settings (after a permanent denial) or re-requests with the after-rationale
     * code; negative releases the guard and reports the denial.
     */
    private void showPermissionRationaleDialog(final String permissionLabel, final boolean deniedWithNeverAskAgain){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;

                if (permissionLabel.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    msg = AppCore.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
                else
                    msg = PermissionsHelper.getPermissionRationale(AppCore.getContext(),permissionLabel);
                if (msg.equals("")){
                    requestPermissionByLabel(permissionLabel, false);
                } else {
                    Resources res = AppCore.getContext().getResources();
                    int alertTheme = ThemeHelper.getIdInResourceAlertDialogTheme();
                    AlertDialog.Builder ad = new AlertDialog.Builder(ScenarioActivityView.this,alertTheme);
                    ad.setCustomTitle(createDialogTitle(res.getString(R.string.permission_rationale_dialog_title)));
                    ad.setMessage(msg);
                    ad.setPositiveButton(res.getString(R.string.permission_rationale_dialog_but_positive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                            VibrateHelper.vibrateIfNecessary();

                            if (deniedWithNeverAskAgain){

                                String permissionGroupTitle = PermissionsHelper.getPermissionGroupTitle(AppCore.getContext(),permissionLabel);
                                String toastMsg = AppCore.getContext().getString(R.string.permission_rationale_app_settings,permissionGroupTitle);
                                ToastUtils.showToast(AppCore.getContext(),toastMsg);

                                mCurPermissionLabel = permissionLabel;
                                openApplicationSettings();

                            } else
                                requestPermissionByLabel(permissionLabel,true);

                            dialog.dismiss();
                        }
                    });
                    ad.setNegativeButton(res.getString(R.string.permission_rationale_dialog_but_negative), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {

                            VibrateHelper.vibrateIfNecessary();
                            mPermissionRequesting = false;
                            onLocationPermissionDenied();
                            dialog.dismiss();
                        }
                    });
                    ad.setCancelable(false);
                    final AlertDialog d = ad.create();
                    d.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),d);
                        }
                    });
                    d.show();
                }
            }
        });

    }

    /**
     * Opens this app's details page in system settings through a "package:" URI. The result
     * returns under APP_SETTINGS_FOR_PERMISSION so the permission can be re-checked.
     */
    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, APP_SETTINGS_FOR_PERMISSION);
    }

    /**
     * Only the fine-location permission maps to a request here. The flag selects which request
     * code is used.
     */
    private void requestPermissionByLabel(String permissionLabel, boolean shouldProvideRationale){
        if (permissionLabel.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            requestPermissionLocation(shouldProvideRationale);
    }

    private void requestPermissionLocation(boolean afterRationale){
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(this, permissions, afterRationale ? PERMISSIONS_LOCATION_AFTER_RATIONAL : PERMISSIONS_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        mPermissionRequesting = false;
        switch (requestCode){
            case PERMISSIONS_LOCATION:
                if (grantResults.length == 1)
                    handlePermissionLocationResponse(grantResults[0]);
                break;
            case PERMISSIONS_LOCATION_AFTER_RATIONAL:
                if (grantResults.length == 1)
                    handlePermissionLocationResponseAfterRational(grantResults[0]);
                break;
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * After a first denial, a false shouldShowRequestPermissionRationale is taken as "never ask
     * again", and the rationale dialog then offers app settings instead of re-requesting. If the
     * rationale would still show, the dialog leads to a second request under the after-rationale
     * code.
     */
    private void handlePermissionLocationResponse(int permissionResult){
        if (permissionResult == PackageManager.PERMISSION_DENIED){
            boolean deniedWithNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(ScenarioActivityView.this, Manifest.permission.ACCESS_FINE_LOCATION);
            mCurPermissionLabel = Manifest.permission.ACCESS_FINE_LOCATION;
            showPermissionRationaleDialog(Manifest.permission.ACCESS_FINE_LOCATION,deniedWithNeverAskAgain);
        } else
            onLocationPermissionGranted();
    }

    private void onLocationPermissionDenied(){
        mPresenter.onLocationPermissionDenied();
        showToastPermissionDeniedRestricts(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void onLocationPermissionGranted(){
        mPresenter.onLocationPermissionGranted();
    }

    /**
     * A denial after the rationale is final: the presenter is told and a toast explains the
     * restriction, with no further dialog, so the user is not looped.
     */
    private void handlePermissionLocationResponseAfterRational(int permissionResult){
        if (permissionResult == PackageManager.PERMISSION_DENIED){
            onLocationPermissionDenied();
        } else
            onLocationPermissionGranted();
    }

    /**
     * Picks the restriction text for the permission and skips the toast when that text comes back
     * blank.
     */
    private void showToastPermissionDeniedRestricts(String permissionLabel){
        String msg;
        if (permissionLabel.equals(Manifest.permission.ACCESS_FINE_LOCATION))
            msg = AppCore.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
        else
            msg = PermissionsHelper.getPermissionDeniedRestrictions(mThisActivity,permissionLabel);
        if (!msg.equals("")) {
            ToastUtils.showErrToast(mThisActivity,msg);
        }
    }

    /**
     * Linear search over the ordered keys. It returns 0 when the key is absent, for example when
     * key c is looked up in [a, b], so callers fall back to the first spinner entry.
     */
    private int getScenarioNumberByKey(String scenarioKey){
        synchronized(SCENARIOS_KEYS){
            for(int i=0; i < SCENARIOS_KEYS.size(); i++)
                if (SCENARIOS_KEYS.get(i).equals(scenarioKey))
                    return i;
            return 0;
        }
    }

    // ===================== View Callback ====================

    public IScenarioActivityPresenter getPresenter(){ return mPresenter; }

    // Круглый загрузчик - начало

    private Dialog mDialog;

    /**
     * Replaces any open progress dialog. Because this already runs on the UI thread, the
     * stopDialog call inside dismisses and clears the old dialog immediately, before the new one
     * is assigned. Touching outside does not cancel; back does and cancels the presenter's task,
     * and showing resets the presenter's canceled flag.
     */
    public void showCircleDialog(final String text){

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopDialog();
                    mDialog = new CircleServiceDialog(mThisActivity, text);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VibrateHelper.vibrateIfNecessary();
                            mPresenter.cancelCurrentTask();
                        }
                    });
                    mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            mPresenter.setCurrentTaskCanceled(false);
                        }
                    });
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same dialog as showCircleDialog, except that showing it starts presenter.init for the system
     * key. Initialisation therefore begins only once the wait dialog is visible, and onFinishInit
     * closes it.
     */
    public void showStartCircleDialog(final String text){

        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    stopDialog();
                    mDialog = new CircleServiceDialog(mThisActivity, text);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            VibrateHelper.vibrateIfNecessary();
                            mPresenter.cancelCurrentTask();
                        }
                    });
                    mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            mPresenter.init(mSystemKey);
                        }
                    });
                    try {
                        mDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showStartCircleDialog() ");
        }
    }

    /**
     * Does nothing when no dialog is held. Otherwise it dismisses the dialog if it is showing and
     * always drops the reference; when called off the UI thread, the dismissal is posted and runs
     * later.
     */
    public void stopDialog(){

        if (mDialog == null)
            return;

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing()) {
                        try {
                            mDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    mDialog = null;
                }
            });
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case DIALOG_COLOR_PICKER:
                handleColorPickerDialogResult(resultCode, data);
                break;
            case LOCATION_SOURCE_SETTINGS:
                handleLocationSettingDialogResult();
                break;
            case APP_SETTINGS_FOR_PERMISSION:
                handleAppSettingsResult();
                break;

        }
    }

    /**
     * Re-checks the remembered permission after the user returns from app settings. When it was
     * granted nothing else happens; otherwise the guard is released and the restriction toast is
     * shown.
     */
    private void handleAppSettingsResult(){
        if (mCurPermissionLabel.equals(""))
            return;

        boolean permissionGranted = PermissionsHelper.isPermissionGranted(AppCore.getContext(),mCurPermissionLabel);

        if (permissionGranted)
            return;

        mPermissionRequesting = false;
        showToastPermissionDeniedRestricts(mCurPermissionLabel);
    }

    /**
     * A result code of 0 (RESULT_CANCELED) reports a cancel. RESULT_OK reads color and brightness,
     * defaulting to white and 100, and any other code reaches the listener not at all. The
     * listener is cleared afterwards in every case so a stray later result is ignored.
     */
    private void handleColorPickerDialogResult(int resultCode, Intent data){

        if (mColorPickerListener == null)
            return;

        if (resultCode == 0)
            mColorPickerListener.onColorPickingCanceled();
        else {
            if (resultCode == Activity.RESULT_OK) {
                int color = data.getIntExtra("init_color",Color.WHITE);
                int brightness = data.getIntExtra("color_brightness",100);
                mColorPickerListener.onColorPicked(color,brightness);
            }
        }

        mColorPickerListener = null;
    }

    /**
     * Returning from location settings is forwarded only to the single-scenario fragment, since
     * the sunrise/sunset prompt is tied to that screen.
     */
    private void handleLocationSettingDialogResult(){
        Fragment fragment = getCurFragment();
        if (fragment instanceof ScenarioIndividualFragmentView)
            ((ScenarioIndividualFragmentView) fragment).onLocationSettingsDialogClosed();
    }

}
