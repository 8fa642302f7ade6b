/*
 * Shows the scenarios of one system as a reorderable list, with a controller filter bar and an add
 * button, and hosts the dialogs that confirm removing, uploading or copying scenarios or choose
 * filter controllers. The fragment only displays things: clicks and adapter callbacks go to a
 * presenter built in onCreateView, and the presenter calls back methods such as showScenarios,
 * showFilter or onScenariosRemoved. Each dialog is shown with this fragment as its target and a
 * request code, and reports its answer by calling onActivityResult directly, which forwards
 * confirmed choices to the presenter. Text for the upload and copy dialogs goes through static
 * fields that are set just before a dialog is shown and read when it builds its view.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Serves as the view for its presenter and as the listener for item clicks, checking and drag
 * moves coming from the list adapter. It holds no scenario logic of its own beyond keeping mItems
 * matched with the adapter.
 */
public class ScenariosListFragmentView extends Fragment implements CheckingListener, IScenariosListFragmentView, ScenarioItemListener {

    private static final String TAG = "1m_" + "cScenariosListFragment";
    private static final String TAG_LOG = "cScenariosListFragment ";

    /**
     * Request codes handed to setTargetFragment. onActivityResult switches on them to pick the
     * presenter call, so each value must stay distinct; two equal codes would send one dialog's
     * answer to another dialog's handler.
     */
    private static final int DIALOG_CONFIRM_REMOVING = 0;
    private static final int DIALOG_NOT_AVAILABLE_CONTROLLERS_UPLOAD_CONFIG = 1;
    private static final int DIALOG_CONFIRM_UPLOAD_CONFIG_TO_AVAILABLE_CONTROLLERS_ONLY = 2;
    private static final int DIALOG_CONFIRM_COPY = 3;
    private static final int DIALOG_CONFIRM_UPLOAD = 4;
    private static final int DIALOG_FILTER = 5;


    /**
     * Main-looper handler used by postOnUiThread, so presenter callbacks that may arrive on other
     * threads touch views only on the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Created in initInnerObjects on each onCreateView, and given this fragment, the host
     * activity's presenter, the system key and the initial filter.
     */
    private IScenariosListFragmentPresenter presenter;

    private View fragmentView;

    private String systemKey;

    private RecyclerView rvItems;


    /**
     * Rebuilt on every showScenarios and null before the first one. addScenarioViewToContainer,
     * setCheckedStateOfScenario and onScenariosRemoved dereference it, so they depend on
     * showScenarios having run first.
     */
    private ScenariosItemViewsListAdapter mItemsAdapter;
    /**
     * Kept so the previous helper can be detached from rvItems before a new one is attached in
     * showScenarios.
     */
    private ItemTouchHelper mTouchHelper;

    /**
     * The same list object that showScenarios receives and passes to the adapter. Additions and
     * removals here are mirrored by matching calls on mItemsAdapter, so the two stay in step.
     */
    private ArrayList<ScenarioItemDataUi> mItems;

    /**
     * True between onResume and onStop. Exposed through isReady() so callers can tell whether the
     * fragment is in the foreground.
     */
    private boolean isReady;

    private TextView mTvFilter;

    /**
     * Text colours are resolved once in initInnerObjects. showFilter and clearFilter switch
     * mTvFilter between them to mark an active filter against the hint.
     */
    private int mTextColorAccent;
    private int mTextColorAdditional;
    private View mButClearFilter;

    public ScenariosListFragmentView() {
    }

    /**
     * Factory that packs the system key and initial filter into the arguments bundle. The
     * arguments survive fragment re-creation, unlike constructor parameters.
     */
    public static ScenariosListFragmentView newInstance(String systemKey, LinkedHashSet<ControllerIdentifier> identifiers) {


        Bundle bundle = createArguments(systemKey, identifiers);

        ScenariosListFragmentView res = new ScenariosListFragmentView();
        res.setArguments(bundle);

        return res;

    }


    /**
     * The keys "system_key" and "controllers_identifiers" are read back by
     * getSystemKeyFromArguments and getFilterFromArguments. Renaming a key on one side only would
     * make the read return null.
     */
    private static Bundle createArguments(String systemKey, LinkedHashSet<ControllerIdentifier> aliases) {

        Bundle bundle = new Bundle();

        bundle.putString("system_key", systemKey);
        bundle.putSerializable("controllers_identifiers", aliases);

        return bundle;

    }


    /**
     * Order matters: initInnerObjects runs first because clearFilter, reached from
     * initViewObjects, needs mTextColorAdditional. presenter.init runs last, after every view
     * field is assigned, because the presenter may call back into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initInnerObjects();

        fragmentView = inflater.inflate(R.layout.fragment_scenarios_list, container, false);

        initViewObjects();

        presenter.init();

        return fragmentView;

    }

    private void initInnerObjects() {

        systemKey = getSystemKeyFromArguments();

        LinkedHashSet<ControllerIdentifier> identifiers = getFilterFromArguments();

        // Casts the host activity, so this fragment can only be attached to a
        // ScenarioActivityView; any other host throws ClassCastException here.
        presenter = new ScenariosListFragmentPresenter(this, ((ScenarioActivityView) getActivity()).getPresenter(), systemKey, identifiers);


        mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorAdditional = ThemeHelper.getAdditionalTextColor();

    }

    private String getSystemKeyFromArguments() {
        // Assumes arguments were set through newInstance; without them getArguments() returns null
        // and this call throws.
        return getArguments().getString("system_key");
    }
    private LinkedHashSet<ControllerIdentifier> getFilterFromArguments() {

        // If the cast or the argument read throws, the error is logged and an empty filter is
        // used. A missing key makes getSerializable return null with no exception, and that null
        // is passed to the presenter as the filter.
        try {
            return (LinkedHashSet<ControllerIdentifier>) getArguments().getSerializable("controllers_identifiers");
        } catch (Exception e) {

            MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
            logWriter.addLog(TAG_LOG + "getFilterFromArguments() Exception = " + e);

            return new LinkedHashSet<>();
        }

    }

    /**
     * initButClearFilter must run before initTvFilter, because initTvFilter calls clearFilter,
     * which hides mButClearFilter. Reversed, that field would still be null.
     */
    private void initViewObjects() {

        initRvItems();
        initButFilter();
        initButClearFilter();
        initTvFilter();
        initFab();

    }

    /**
     * Only the view is found here; the adapter, layout manager and touch helper are attached
     * later, in showScenarios.
     */
    private void initRvItems() {

        rvItems = (RecyclerView) fragmentView.findViewById(R.id.rv_scenarios_list_container);

    }

    private void initTvFilter() {

        mTvFilter = (TextView) fragmentView.findViewById(R.id.tv_scenarios_list_filter_items);

        // Puts the filter bar into its empty state: hint text, secondary colour, clear button
        // hidden.
        clearFilter();

    }

    private void initButFilter() {

        View but = fragmentView.findViewById(R.id.iv_scenarios_list_filter);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onClickFilter();
            }
        });
    }

    private void initButClearFilter() {

        mButClearFilter = fragmentView.findViewById(R.id.iv_scenarios_list_filter_clear);

        mButClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onClickClearFilter();
            }
        });

    }

    private void initFab() {

        FloatingActionButton fab = (FloatingActionButton) fragmentView.findViewById(R.id.fab_scenarios_list);

        // Tints the button background with the dark accent colour and loads the plus icon as a
        // vector drawable.
        fab.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.colorAccentDark, null)));

        fab.setImageDrawable(VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.plus, null));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createScenario();
            }
        });

    }

    private void createScenario() {
        presenter.createScenario();
    }

    /**
     * Builds a new adapter from the current mItems, passing both the list of keys and the items
     * themselves, with this fragment as item listener.
     */
    private void initItemAdapter() {

        ArrayList<String> keys = getKeysFromScenarioItemDataUi(mItems);

        mItemsAdapter = new ScenariosItemViewsListAdapter(keys, mItems, this);

    }

    /**
     * Keeps list order and emits one key per item, duplicates included. For example, items keyed
     * "a", "b", "a" give ["a", "b", "a"].
     */
    private ArrayList<String> getKeysFromScenarioItemDataUi(ArrayList<ScenarioItemDataUi> items) {

        ArrayList<String> res = new ArrayList<>();

        for (ScenarioItemDataUi item : items) {
            res.add(item.key);
        }

        return res;

    }

    /**
     * Presenter callback for a new scenario. It appends the scenario and then scrolls so the new
     * last row is visible.
     */
    @Override
    public void onScenarioCreated(ScenarioItemDataUi scenario) {
        addScenarioViewToContainer(scenario);
        scrollItemsViewsToBottom();
    }

    private void addScenarioViewToContainer(ScenarioItemDataUi scenario) {

        // A null scenario is ignored, so neither mItems nor the adapter changes.
        if (scenario == null)
            return;

        // The item is added to both mItems and the adapter, so the two lists keep the same length
        // and order.
        mItems.add(scenario);

        mItemsAdapter.addItem(scenario);

    }

    /**
     * Scrolls to the last position, count minus one. For example, 5 items scroll to position 4.
     * The guard skips an empty list, where the target would be -1. getAdapter() must already be
     * set by showScenarios.
     */
    private void scrollItemsViewsToBottom() {

        if (rvItems.getAdapter().getItemCount() > 0)
            rvItems.scrollToPosition(rvItems.getAdapter().getItemCount() - 1);


    }


    @Override
    public void notifyUserNothingSelected() {

        // Short error toast. The wrong-connection message below uses Toast.LENGTH_LONG instead.
        String message = getResources().getString(R.string.nothing_selected);

        ToastUtils.showErrToast(AppCore.getContext(), message);

    }

    @Override
    public void notifyUserWrongConnectionForUploadScenarios() {

        String message = getResources().getString(R.string.upload_config_banned_by_connection_type);

        ToastUtils.showErrToast(AppCore.getContext(), message, Toast.LENGTH_LONG);

    }

    @Override
    public void notifyUserNotAvailableControllersForUploadScenarios(Collection<String> mAliasOfControllersWithFirmwareWithoutScenarios,
                                                                    Collection<String> mAliasOfNotConnectedControllers,
                                                                    Collection<String> mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset,
                                                                    Collection<String> failedScenarios
    )

    {

        // The four alias and title collections are passed through unchanged to the dialog helper.
        showDialogNotifyUserNotAvailableControllersForUploadConfig(mAliasOfControllersWithFirmwareWithoutScenarios,
                mAliasOfNotConnectedControllers,
                mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset,
                failedScenarios);

    }

    /**
     * The dialog is a static nested class built with no arguments and reads these static fields
     * when it creates its view, so the fields must be assigned before show(). Their values stay in
     * place until the next call overwrites them.
     */
    private void showDialogNotifyUserNotAvailableControllersForUploadConfig(Collection<String> mAliasOfControllersWithFirmwareWithoutScenarios,
                                                                            Collection<String> mAliasOfNotConnectedControllers,
                                                                            Collection<String> mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset,
                                                                            Collection<String> failedScenarios) {

        ScenariosListFragmentView.mAliasOfControllersWithFirmwareWithoutScenarios = mAliasOfControllersWithFirmwareWithoutScenarios;
        ScenariosListFragmentView.mAliasOfNotConnectedControllers = mAliasOfNotConnectedControllers;
        ScenariosListFragmentView.mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset = mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset;
        ScenariosListFragmentView.mTitlesOfFailedScenarios = failedScenarios;

        // Uses the activity's fragment manager with this fragment as target, so the dialog's
        // sendResult reaches this onActivityResult with
        // DIALOG_NOT_AVAILABLE_CONTROLLERS_UPLOAD_CONFIG.
        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = new NotifyNotAvailableControllersOrScenariosForUploadScenariosDialog();
        dialog.setTargetFragment(this, DIALOG_NOT_AVAILABLE_CONTROLLERS_UPLOAD_CONFIG);

        dialog.show(manager, "DialogFragment_NotAvailableControllersForUploadConfig");

    }

    @Override
    public void showDialogConfirmUploadScenariosToAvailableControllersOnly(Collection<String> mAliasOfAvailableControllers,
                                                                           Collection<String> mAliasOfControllersWithFirmwareWithoutScenarios,
                                                                           Collection<String> mAliasOfNotConnectedControllers,
                                                                           Collection<String> mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset,
                                                                           Collection<String> failedScenarios)

    {

        // Same hand-off as above, plus the available controllers, which only
        // DialogConfirmUploadAvailableScenariosOnlyToAvailableControllersOnly reads.
        ScenariosListFragmentView.mAliasOfAvailableControllers = mAliasOfAvailableControllers;
        ScenariosListFragmentView.mAliasOfControllersWithFirmwareWithoutScenarios = mAliasOfControllersWithFirmwareWithoutScenarios;
        ScenariosListFragmentView.mAliasOfNotConnectedControllers = mAliasOfNotConnectedControllers;
        ScenariosListFragmentView.mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset = mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset;
        ScenariosListFragmentView.mTitlesOfFailedScenarios = failedScenarios;

        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = new DialogConfirmUploadAvailableScenariosOnlyToAvailableControllersOnly();
        dialog.setTargetFragment(this, DIALOG_CONFIRM_UPLOAD_CONFIG_TO_AVAILABLE_CONTROLLERS_ONLY);

        dialog.show(manager, "DialogFragment_ConfirmUploadScenariosToAvailableControllers");

    }

    /**
     * Needs no data; the dialog shows fixed text and answers with DIALOG_CONFIRM_REMOVING.
     */
    @Override
    public void showConfirmRemovingDialog() {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = new ConfirmRemovingScenariosDialog();
        dialog.setTargetFragment(this, DIALOG_CONFIRM_REMOVING);

        dialog.show(manager, "DialogFragment_ConfirmRemovingScenarios");

    }

    @Override
    public void confirmUploadScenarios(String text) {

        // Stored before show() because ConfirmUploadScenariosDialog reads this field in
        // onCreateView.
        ScenariosListFragmentView.textForConfirmUpload = text;

        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = new ConfirmUploadScenariosDialog();
        dialog.setTargetFragment(this, DIALOG_CONFIRM_UPLOAD);

        dialog.show(manager, "DialogFragment_ConfirmUploadScenarios");

    }

    @Override
    public void confirmCopyScenarios(String text) {

        // Stored before show() because ConfirmCopyScenariosDialog reads this field in
        // onCreateView.
        ScenariosListFragmentView.textForConfirmCopy = text;

        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = new ConfirmCopyScenariosDialog();
        dialog.setTargetFragment(this, DIALOG_CONFIRM_COPY);

        dialog.show(manager, "DialogFragment_ConfirmCopyScenarios");

    }

    /**
     * Unlike the other dialogs, the filter dialog gets its data through a serializable arguments
     * bundle, built by FilterDialog.newInstance.
     */
    @Override
    public void selectControllersForFilter(LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> selected) {

        FragmentManager manager = getActivity().getSupportFragmentManager();

        DialogFragment dialog = FilterDialog.newInstance(controllers, selected);
        dialog.setTargetFragment(this, DIALOG_FILTER);

        dialog.show(manager, "DialogFragment_FilterControllers");

    }

    /**
     * Posted to the UI thread. It replaces mItems with the given list and builds a fresh adapter,
     * so any earlier adapter and its item state are dropped rather than updated.
     */
    @Override
    public void showScenarios(final ArrayList<ScenarioItemDataUi> itemsDataUi) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                mItems = itemsDataUi;

                initItemAdapter();

                rvItems.setVisibility(View.VISIBLE);
                rvItems.setHasFixedSize(false);
                rvItems.setAdapter(mItemsAdapter);

                // A new LinearLayoutManager is set on every call. The old touch helper is detached
                // first, so only one helper handles drags and swipes on rvItems at a time.
                rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mItemsAdapter);
                if (mTouchHelper != null)
                    mTouchHelper.attachToRecyclerView(null);
                mTouchHelper = new ItemTouchHelper(callback);
                mTouchHelper.attachToRecyclerView(rvItems);

            }
        });

    }

    /**
     * Joins the aliases with ", ", so ["Hall", "Yard"] shows "Hall, Yard". It then shows the text
     * in the accent colour and reveals the clear button. Posted, so it may run after the calling
     * presenter method returns.
     */
    @Override
    public void showFilter(final Collection<String> controllersAliases) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = StringHelper.createStringByWordsWithDivider(controllersAliases, ", ");
                mTvFilter.setText(text);

                mTvFilter.setTextColor(mTextColorAccent);

                mButClearFilter.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Not posted: it changes views on the calling thread. initTvFilter calls it during
     * onCreateView, before presenter.init.
     */
    @Override
    public void clearFilter() {

        String hint = AppCore.getContext().getString(R.string.filter_by_devices_for_uploading_scenarios);

        mTvFilter.setText(hint);
        mTvFilter.setTextColor(mTextColorAdditional);

        mButClearFilter.setVisibility(View.GONE);

    }

    @Override
    public void setCheckedStateOfScenario(String scenarioKey, boolean isChecked) {

        // An unknown key is ignored. Otherwise the shared item object is changed in place and the
        // adapter is asked to redraw it.
        ScenarioItemDataUi item = getItemByScenarioKey(scenarioKey);

        if (item == null)
            return;

        item.checked = isChecked;

        mItemsAdapter.updateViewState(item);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with onStop below; between them isReady() reports true.
        isReady = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        isReady = false;
    }

    /**
     * Entry point for removing the checked scenarios; the presenter decides whether to confirm or
     * report that nothing is selected.
     */
    public void onClickRemoveSelected() {
        presenter.onClickRemoveScenarios();
    }

    /**
     * Matching items are first gathered into a set and removed from mItems only after the loop, so
     * mItems is not changed while getItemByScenarioKey iterates over it. The adapter is told to
     * remove every key, even one with no matching item here.
     */
    @Override
    public void onScenariosRemoved(Collection<String> scenarios) {

        Set<ScenarioItemDataUi> itemsForRemoving = new HashSet<>();

        for (String scenarioKey : scenarios) {

            ScenarioItemDataUi item = getItemByScenarioKey(scenarioKey);
            if (item != null) {
                itemsForRemoving.add(item);
            }

            mItemsAdapter.removeItem(scenarioKey);

        }

        mItems.removeAll(itemsForRemoving);

    }

    /**
     * Linear search that returns the first item whose key equals scenarioKey, or null if none
     * does. Every item must have a non-null key, since equals is called on item.key.
     */
    private ScenarioItemDataUi getItemByScenarioKey(String scenarioKey) {

        for (ScenarioItemDataUi item : mItems)
            if (item.key.equals(scenarioKey)) {
                return item;
            }

        return null;

    }

    /**
     * Checking is decided by the presenter, which then calls setCheckedStateOfScenario for the
     * items it changes.
     */
    @Override
    public void checkAll() {
        presenter.checkAllScenarios();
    }

    public String getSystemKey() {
        return systemKey;
    }

    @Override
    public void onClickMainLayout(String key) {

        // A tap on a row's main area opens that scenario via the presenter.
        goToScenarioIndividualFragment(key);

    }

    private void goToScenarioIndividualFragment(String scenarioKey) {
        presenter.onScenarioSelectedByUser(scenarioKey);
    }

    @Override
    public void onClickSettings(String key) {

        presenter.onScenarioSettingsSelectedByUser(key);

    }

    /**
     * Reflects the onResume/onStop window tracked in the isReady field.
     */
    @Override
    public boolean isReady() {
        return isReady;
    }

    @Override
    public void onScenarioDataUpdated(final ArrayList<ScenarioItemDataUi> scenarios) {

        // This posts to the UI thread, and showScenarios posts again, so the rebuild runs on a
        // later main-loop turn than this post.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                showScenarios(scenarios);
            }
        });

    }

    public IScenariosListFragmentPresenter getPresenter() {
        return presenter;
    }

    public void onClickUploadSelected() {
        presenter.tryUploadScenarios();
    }

    public void onClickCopySelected() {
        presenter.tryCopyScenarios();
    }

    /**
     * The dialogs call this directly from their sendResult, not through the framework. Each case
     * drops non-OK results. DIALOG_NOT_AVAILABLE_CONTROLLERS_UPLOAD_CONFIG has no case, so that
     * dialog's answer leads to no presenter call. Most dialogs' negative buttons only dismiss and
     * send nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case DIALOG_CONFIRM_REMOVING:

                if (resultCode != Activity.RESULT_OK)
                    return;

                presenter.onClickConfirmRemoveScenarios();


                break;

            case DIALOG_CONFIRM_UPLOAD_CONFIG_TO_AVAILABLE_CONTROLLERS_ONLY:

                if (resultCode != Activity.RESULT_OK)
                    return;

                presenter.onConfirmUploadScenariosToAvailableControllersOnly();

                break;


            case DIALOG_CONFIRM_UPLOAD:

                if (resultCode != Activity.RESULT_OK)
                    return;

                presenter.onConfirmUploadScenarios();


                break;

            case DIALOG_CONFIRM_COPY:

                if (resultCode != Activity.RESULT_OK)
                    return;

                presenter.onConfirmCopyScenarios();


                break;

            case DIALOG_FILTER:

                if (resultCode != Activity.RESULT_OK)
                    return;

                // Reads the ordered identifier set that FilterDialog.sendResult puts under the
                // same "controllers_identifiers" key. An empty set is still forwarded when the
                // user confirms with nothing checked.
                LinkedHashSet<ControllerIdentifier> res = (LinkedHashSet<ControllerIdentifier>) data.getSerializableExtra("controllers_identifiers");

                presenter.onSelectedControllersForFilter(res);

                break;


        }

    }

    @Override
    public void onClickIco(String key) {
        // An icon tap toggles the scenario's checked state through the presenter, which answers
        // with setCheckedStateOfScenario.
        presenter.changeCheckingStateOfScenario(key);
    }

    //вызывается из адаптера
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Adapter positions are passed to the presenter unchanged, so the presenter's order must
        // match the adapter's.
        presenter.onScenarioMove(fromPosition, toPosition);
    }


    private void postOnUiThread(Runnable runnable) {
        // Posts even when already on the main thread, so the runnable always runs on a later loop
        // turn, never inline.
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    /**
     * Full-screen dialog that lists controllers as checkable rows, pre-checks those whose
     * identifiers came in as selected, and on confirm returns the identifiers of the checked rows
     * to the target fragment.
     */
    public static class FilterDialog extends DialogFragment {

        private View mMainViewDialog;

        //Список всех контроллеров
        private ArrayList<FilterControllerItemView> mItemsOfControllers = new ArrayList<>();

        /**
         * Empty defaults, replaced in initObjects. The getters below never return null, so
         * initItemsOfControllers can iterate without a check.
         */
        private LinkedHashSet<Controller> mControllers = new LinkedHashSet<>();

        private LinkedHashSet<ControllerIdentifier> mSelected = new LinkedHashSet<>();


        public static FilterDialog newInstance(LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> selected) {


            // Packs the data into arguments so it survives dialog re-creation, unlike fields set
            // through a constructor.
            Bundle bundle = createArguments(controllers, selected);

            FilterDialog res = new FilterDialog();
            res.setArguments(bundle);

            return res;
        }

        private static Bundle createArguments(LinkedHashSet<Controller> controllers, LinkedHashSet<ControllerIdentifier> selected) {

            Bundle bundle = new Bundle();

            bundle.putSerializable("controllers", controllers);
            bundle.putSerializable("controllers_identifiers", selected);

            return bundle;

        }

        /**
         * Sizing is done after super.onStart, once the dialog window exists, so the dialog fills
         * the screen instead of wrapping its content.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {

                Window window = dialog.getWindow();

                if (window != null)
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Reuses the layout and view ids of the controller-selection dialog for visual groups.
            mMainViewDialog = inflater.inflate(R.layout.dialog_select_controllers_for_adding_to_visual_group, container, false);

            // initObjects must come before initViews, because the rows are built from mControllers
            // and mSelected.
            initObjects();

            initViews();

            return mMainViewDialog;

        }

        private void initObjects() {

            mControllers = getAliasesByIdentifiersFromArguments();

            mSelected = getSelectedFromArguments();

        }

        private LinkedHashSet<Controller> getAliasesByIdentifiersFromArguments() {

            try {
                // A missing key gives null and becomes an empty set. A failed cast or missing
                // arguments is logged and also gives an empty set.
                LinkedHashSet<Controller> res = (LinkedHashSet<Controller>) getArguments().getSerializable("controllers");

                if (res == null)
                    return new LinkedHashSet<>();

                return res;
            } catch (Exception e) {

                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "getAliasesByIdentifiersFromArguments() Exception = " + e);

                return new LinkedHashSet<>();
            }

        }

        private LinkedHashSet<ControllerIdentifier> getSelectedFromArguments() {

            try {
                // Same fallback rules as getAliasesByIdentifiersFromArguments, applied to the
                // preselected identifiers.
                LinkedHashSet<ControllerIdentifier> res = (LinkedHashSet<ControllerIdentifier>) getArguments().getSerializable("controllers_identifiers");

                if (res == null)
                    return new LinkedHashSet<>();

                return res;
            } catch (Exception e) {

                MivoLinLogWriter logWriter = MivoLinLogWriter.getInstance();
                logWriter.addLog(TAG_LOG + "getSelectedFromArguments() Exception = " + e);

                return new LinkedHashSet<>();
            }

        }

        private void initViews() {

            initDialogTitle();

            initItemsOfControllers();
            initButPositive();
            initButNegative();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            // setTextAlignment exists only from API 17, so older devices rely on setGravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            // getDimension returns pixels as a float, and the cast truncates it; for example,
            // 12.75 becomes 12. The same padding goes on all four sides.
            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            titleTv.setTypeface(FontHelper.getFont(AppCore.getContext()));

            getDialog().setTitle(AppCore.getContext().getResources().getString(R.string.visual_group_select_controllers));


        }


        private void initItemsOfControllers() {

            // One row per controller, in the set's insertion order. A row starts checked when its
            // identifier is in mSelected, which relies on ControllerIdentifier equality and hash
            // code.
            for (Controller ch : mControllers) {

                addViewOfController(ch, mSelected.contains(ch.getIdentifier()));

            }

        }

        private void addViewOfController(Controller controller, boolean isSelected) {

            // The row gets the controller and its initial checked state. It is also kept in
            // mItemsOfControllers so getIdentifiersSelectedControllers can read the checkboxes
            // later.
            FilterControllerItemView

                    newView = new FilterControllerItemView(getActivity(), getLayoutInflater(), null, controller,
                    isSelected, null);

            mItemsOfControllers.add(newView);

            // The container is looked up on each call and each row is appended, so rows appear in
            // the order initItemsOfControllers adds them.
            ViewGroup container = (ViewGroup) mMainViewDialog.findViewById(R.id.ll_add_controllers_container);

            container.addView(newView);

        }

        private void initButPositive() {

            TextView rightBut = (TextView) mMainViewDialog.findViewById(R.id.but_positive_add_controllers_dialog);

            String selectCaption = AppCore.getContext().getString(R.string.but_select);

            rightBut.setText(selectCaption);

            // Sends OK with the checked identifiers, then dismisses. An empty selection is still
            // sent as OK.
            mMainViewDialog.findViewById(R.id.but_positive_add_controllers_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinkedHashSet<ControllerIdentifier> identifiers = getIdentifiersSelectedControllers();

                    sendResult(Activity.RESULT_OK, identifiers);

                    dismiss();
                }
            });

        }

        private void initButNegative() {

            mMainViewDialog.findViewById(R.id.but_negative_add_controllers_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends RESULT_CANCELED with an empty set. onActivityResult returns early for
                    // non-OK results, so the current filter is left as it was.
                    sendResult(Activity.RESULT_CANCELED, new LinkedHashSet<ControllerIdentifier>());

                    dismiss();
                }
            });

        }

        private void sendResult(int resultCode, LinkedHashSet<ControllerIdentifier> controllers) {
            Intent i = new Intent();


            i.putExtra("controllers_identifiers", controllers);
            // Calls the target fragment directly. getTargetFragment() must be set, as
            // selectControllersForFilter does; a dialog shown without a target would throw here.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }

        //Вернет идентификаторы отмеченных контроллеров
        private LinkedHashSet<ControllerIdentifier>

        getIdentifiersSelectedControllers() {

            // Collects identifiers in row order; identical identifiers collapse to one because the
            // result is a set.
            LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();

            for (FilterControllerItemView item : mItemsOfControllers) {
                if (item.isChecked()) {
                    identifiers.add(item.getControllerIdentifier());
                }
            }

            return identifiers;

        }

    }

    /**
     * Static state shared between the fragment and the upload dialogs. The show methods write it,
     * and the dialogs read it in initTextOfDialog. It belongs to the class, not an instance, and
     * keeps its last values between dialogs.
     */
    private static Collection<String> mAliasOfControllersWithFirmwareWithoutScenarios = new HashSet<>();
    private static Collection<String> mAliasOfNotConnectedControllers = new HashSet<>();
    private static Collection<String> mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset = new HashSet<>();
    private static Collection<String> mTitlesOfFailedScenarios = new ArrayList<>();

    /**
     * One-button dialog explaining why scenarios cannot be uploaded. Its message is built from the
     * static alias and title collections set by
     * showDialogNotifyUserNotAvailableControllersForUploadConfig.
     */
    public static class NotifyNotAvailableControllersOrScenariosForUploadScenariosDialog extends DialogFragment {

        private View mainView;

        /**
         * Lets the anonymous click listener dismiss this dialog without qualifying the outer
         * instance.
         */
        private NotifyNotAvailableControllersOrScenariosForUploadScenariosDialog thisDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mainView = inflater.inflate(R.layout.dialog_one_but, container, false);

            initViews();

            return mainView;

        }

        private void initViews() {

            initDialogTitle();
            initTextOfDialog();
            initButPositive();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            String title = AppCore.getContext().getResources().getString(R.string.uploading_config);

            // Sets the window title to the uploading-config string; styling above only changes how
            // that title is drawn.
            getDialog().setTitle(title);


        }

        /**
         * Picks one of two lead sentences: the controllers version if any of the three controller
         * lists is non-empty, else the scenarios version. Each non-empty list then adds a
         * paragraph after a blank line. For example, 0 failed scenarios and not-connected aliases
         * "A" and "B" give the controllers lead plus one paragraph naming "A, B".
         */
        private void initTextOfDialog() {

            String text = "";

            int failedScenariosCount = mTitlesOfFailedScenarios.size();
            int controllersWithFirmwareWithoutScenariosCount = mAliasOfControllersWithFirmwareWithoutScenarios.size();
            int controllersWithFirmwareWithoutSunriseSunset = mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset.size();
            int controllersNotConnectedCount = mAliasOfNotConnectedControllers.size();

            if (controllersWithFirmwareWithoutScenariosCount > 0 || controllersWithFirmwareWithoutSunriseSunset > 0 || controllersNotConnectedCount > 0) {

                String title = AppCore.getContext().getString(R.string.uploading_config_not_available_controllers);
                text += title;
            } else {

                String title = AppCore.getContext().getString(R.string.uploading_config_not_available_scenarios);
                text += title;

            }

            if (failedScenariosCount > 0) {

                String failedScenariosString = StringHelper.createStringByWordsWithDivider(mTitlesOfFailedScenarios, ", ");

                // getQuantityString picks the plural form from the count and fills its format
                // argument with the joined titles. For example, a count of 1 uses the singular
                // form with one title.
                String

                        add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.scenarios_with_failed_entities,
                        failedScenariosCount, failedScenariosString);

                text += add;

            }

            //Контроллеры, прошивка которых не поддерживает сценарии
            if (controllersWithFirmwareWithoutScenariosCount > 0) {

                String controllersWithFirmwareWithoutScenariosString = StringHelper.createStringByWordsWithDivider(mAliasOfControllersWithFirmwareWithoutScenarios, ", ");

                String add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.uploading_config_firmware_without_scenarios,
                        controllersWithFirmwareWithoutScenariosCount, controllersWithFirmwareWithoutScenariosString);

                text += add;

            }

            if (controllersWithFirmwareWithoutSunriseSunset > 0) {

                String controllersWithFirmwareWithoutSunriseSunsetString =
                        StringHelper.createStringByWordsWithDivider(mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset, ", ");

                String add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.uploading_config_firmware_without_sunrise_sunset,
                        controllersWithFirmwareWithoutSunriseSunset, controllersWithFirmwareWithoutSunriseSunsetString);

                text += add;

            }

            if (controllersNotConnectedCount > 0) {

                String controllersNotConnectedString = StringHelper.createStringByWordsWithDivider(mAliasOfNotConnectedControllers, ", ");

                String add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.controllers_not_connected,
                        controllersNotConnectedCount, controllersNotConnectedString);

                text += add;

            }

            ((TextView) mainView.findViewById(R.id.tv_dialog_one_but_text)).setText(text);

        }

        /**
         * The only button reports OK and closes. onActivityResult has no case for this request
         * code, so nothing further runs.
         */
        private void initButPositive() {

            mainView.findViewById(R.id.but_dialog_one_but).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendResult(Activity.RESULT_OK);

                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();

            // The Intent carries no extras, because this dialog only acknowledges.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }


    }

    /**
     * Set only by showDialogConfirmUploadScenariosToAvailableControllersOnly and read only by the
     * dialog below.
     */
    private static Collection<String> mAliasOfAvailableControllers = new HashSet<>();

    /**
     * Two-button dialog that lists the problem controllers and scenarios and asks whether to
     * upload to the available controllers. Upload sends OK, which leads to
     * presenter.onConfirmUploadScenariosToAvailableControllersOnly; the left button only
     * dismisses.
     */
    public static class DialogConfirmUploadAvailableScenariosOnlyToAvailableControllersOnly extends DialogFragment {

        private View mainView;


        private DialogConfirmUploadAvailableScenariosOnlyToAvailableControllersOnly thisDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mainView = inflater.inflate(R.layout.dialog_two_but, container, false);

            initViews();

            return mainView;

        }

        private void initViews() {

            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            String title = AppCore.getContext().getResources().getString(R.string.uploading_config);

            getDialog().setTitle(title);


        }

        /**
         * Built like the one-button dialog's text, but with no lead sentence and with a closing
         * paragraph naming the available controllers. The two firmware paragraphs are appended
         * with no blank-line separator before them.
         */
        private void initTextOfDialog() {


            String text = "";

            int failedScenariosCount = mTitlesOfFailedScenarios.size();
            int controllersWithFirmwareWithoutScenariosCount = mAliasOfControllersWithFirmwareWithoutScenarios.size();
            int controllersWithFirmwareWithoutSunriseSunset = mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset.size();
            int controllersNotConnectedCount = mAliasOfNotConnectedControllers.size();


            if (failedScenariosCount > 0) {

                String failedScenariosString = StringHelper.createStringByWordsWithDivider(mTitlesOfFailedScenarios, ", ");

                String

                        add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.scenarios_with_failed_entities,
                        failedScenariosCount, failedScenariosString);

                text += add;

            }

            //Контроллеры, прошивка которых не поддерживает сценарии
            if (controllersWithFirmwareWithoutScenariosCount > 0) {

                String controllersWithFirmwareWithoutScenariosString = StringHelper.createStringByWordsWithDivider(mAliasOfControllersWithFirmwareWithoutScenarios, ", ");

                String add = AppCore.getContext().getResources().getQuantityString(R.plurals.uploading_config_firmware_without_scenarios,
                        controllersWithFirmwareWithoutScenariosCount, controllersWithFirmwareWithoutScenariosString);

                text += add;

            }

            if (controllersWithFirmwareWithoutSunriseSunset > 0) {

                String controllersWithFirmwareWithoutSunriseSunsetString =
                        StringHelper.createStringByWordsWithDivider(mAliasOfControllersUsedSunriseSunsetAndWithFirmwareWithoutSunriseSunset, ", ");

                String add = AppCore.getContext().getResources().getQuantityString(R.plurals.uploading_config_firmware_without_sunrise_sunset,
                        controllersWithFirmwareWithoutSunriseSunset, controllersWithFirmwareWithoutSunriseSunsetString);

                text += add;

            }

            if (controllersNotConnectedCount > 0) {

                String controllersNotConnectedString = StringHelper.createStringByWordsWithDivider(mAliasOfNotConnectedControllers, ", ");

                String add = "\n\n" + AppCore.getContext().getResources().getQuantityString(R.plurals.controllers_not_connected,
                        controllersNotConnectedCount, controllersNotConnectedString);

                text += add;

            }

            // Stays empty unless there are failed scenarios. It is the second format argument of
            // the closing paragraph, so that paragraph adds the without-mistakes wording only when
            // some scenarios failed.
            String additionalText = "";

            if (failedScenariosCount != 0) {

                additionalText = AppCore.getContext().getString(R.string.without_mistakes);
            }


            // With no available controllers, the closing paragraph is left out and the message
            // lists only the problems.
            if (mAliasOfAvailableControllers.size() > 0) {

                String availableControllersAliasesString = StringHelper.createStringByWordsWithDivider(mAliasOfAvailableControllers, ", ");

                String

                        add = "\n\n" + AppCore.getContext().getString(R.string.upload_scenarios_to_controllers_only,
                        availableControllersAliasesString, additionalText);

                text += add;

            }

            ((TextView) mainView.findViewById(R.id.tv_dialog_two_but_text)).setText(text);

        }

        private void initButPositive() {

            // The right button is relabelled to the upload caption; it is the only path that sends
            // a result.
            View button = mainView.findViewById(R.id.but_dialog_two_but_right);
            ((TextView) button).setText(AppCore.getContext().getString(R.string.but_upload));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendResult(Activity.RESULT_OK);

                    thisDialog.dismiss();
                }
            });

        }

        private void initButNegative() {

            // Dismisses without sending a result, so onActivityResult is not called for a cancel.
            mainView.findViewById(R.id.but_dialog_two_but_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }


    }

    /**
     * Message bodies for the upload and copy confirmation dialogs, set by confirmUploadScenarios
     * and confirmCopyScenarios just before each dialog is shown.
     */
    private static String textForConfirmUpload = "";
    private static String textForConfirmCopy = "";

    /**
     * Confirmation dialog for removing scenarios. It has fixed text and, on confirm, sends OK
     * under DIALOG_CONFIRM_REMOVING, which leads to presenter.onClickConfirmRemoveScenarios.
     */
    public static class ConfirmRemovingScenariosDialog extends DialogFragment {

        private View mainView;


        private ConfirmRemovingScenariosDialog thisDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mainView = inflater.inflate(R.layout.dialog_confirm, container, false);

            initViews();

            return mainView;

        }

        private void initViews() {

            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            String title = AppCore.getContext().getResources().getString(R.string.confirm_removing_scenario_title);

            getDialog().setTitle(title);


        }

        private void initTextOfDialog() {

            String feedbackText = AppCore.getContext().getString(R.string.confirm_removing_scenarios_text);

            ((TextView) mainView.findViewById(R.id.tv_confirm_dialog_text)).setText(feedbackText);

            // The shared confirm layout has a second text line that this dialog hides.
            mainView.findViewById(R.id.tv_confirm_dialog_text_add).setVisibility(View.GONE);

        }

        private void initButPositive() {

            mainView.findViewById(R.id.but_positive_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendResult(Activity.RESULT_OK);

                    thisDialog.dismiss();
                }
            });

        }

        private void initButNegative() {

            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelling only dismisses; no result is sent, so the scenarios stay.
                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }


    }

    /**
     * Confirmation dialog for uploading, whose body is textForConfirmUpload. On confirm it sends
     * OK under DIALOG_CONFIRM_UPLOAD, which leads to presenter.onConfirmUploadScenarios.
     */
    public static class ConfirmUploadScenariosDialog extends DialogFragment {

        private View mainView;


        private ConfirmUploadScenariosDialog thisDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mainView = inflater.inflate(R.layout.dialog_confirm, container, false);

            initViews();

            return mainView;

        }

        private void initViews() {

            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            String title = AppCore.getContext().getResources().getString(R.string.confirm_upload_scenario_title);

            getDialog().setTitle(title);


        }

        private void initTextOfDialog() {

            // Reads the static text at view-creation time, so it shows whatever
            // confirmUploadScenarios stored most recently.
            String text = textForConfirmUpload;

            ((TextView) mainView.findViewById(R.id.tv_confirm_dialog_text)).setText(text);

            mainView.findViewById(R.id.tv_confirm_dialog_text_add).setVisibility(View.GONE);

        }

        private void initButPositive() {

            // The positive button of the shared confirm layout is relabelled with the upload
            // caption.
            View but = mainView.findViewById(R.id.but_positive_confirm_dialog);

            ((TextView) but).setText(AppCore.getContext().getString(R.string.but_upload));

            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendResult(Activity.RESULT_OK);

                    thisDialog.dismiss();
                }
            });

        }

        private void initButNegative() {

            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }


    }

    /**
     * Confirmation dialog for copying, whose body is textForConfirmCopy. On confirm it sends OK
     * under DIALOG_CONFIRM_COPY, which leads to presenter.onConfirmCopyScenarios.
     */
    public static class ConfirmCopyScenariosDialog extends DialogFragment {

        private View mainView;


        private ConfirmCopyScenariosDialog thisDialog = this;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            mainView = inflater.inflate(R.layout.dialog_confirm, container, false);

            initViews();

            return mainView;

        }

        private void initViews() {

            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();

        }

        private void initDialogTitle() {

            //android.R.id.title это id заголовка
            TextView titleTv = (TextView) getDialog().findViewById(android.R.id.title);

            if (titleTv == null) {
                return;
            }

            titleTv.setSingleLine(false);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                titleTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


            titleTv.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));

            titleTv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));

            int paddingSizeInPx = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

            titleTv.setPadding(paddingSizeInPx, paddingSizeInPx, paddingSizeInPx, paddingSizeInPx);

            String title = AppCore.getContext().getResources().getString(R.string.confirm_copy_scenario_title);

            getDialog().setTitle(title);


        }

        private void initTextOfDialog() {

            // Reads the static text at view-creation time, so it shows whatever
            // confirmCopyScenarios stored most recently.
            String text = textForConfirmCopy;

            ((TextView) mainView.findViewById(R.id.tv_confirm_dialog_text)).setText(text);

            mainView.findViewById(R.id.tv_confirm_dialog_text_add).setVisibility(View.GONE);

        }

        private void initButPositive() {

            View but = mainView.findViewById(R.id.but_positive_confirm_dialog);

            ((TextView) but).setText(AppCore.getContext().getString(R.string.but_copy));

            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sendResult(Activity.RESULT_OK);

                    thisDialog.dismiss();
                }
            });

        }

        private void initButNegative() {

            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismisses without a result, so no copy is started.
                    thisDialog.dismiss();
                }
            });

        }

        private void sendResult(int resultCode) {
            Intent i = new Intent();

            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        }


    }
}
