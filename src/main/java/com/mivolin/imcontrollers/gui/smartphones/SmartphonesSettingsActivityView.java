/*
 * Shows the stored smartphones for a chosen controllers system and asks whether to save edits when
 * the user leaves. onStart binds this activity to the shared presenter and calls its init. The
 * presenter's background thread waits for onResume to set the ready flag and then hands over the
 * system titles. Filling the spinner reports a selection, and for each selection the presenter
 * calls showSmartphones with that system's phones. The list edits cloned items, and onBackPressed
 * compares them with the originals to choose between a plain back and a save dialog.
 */
package com.mivolin.imcontrollers.gui.smartphones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;

public class SmartphonesSettingsActivityView extends AppCompatActivity implements SmartphoneItemViewListener
{
    private static final String TAG_LOG = "cSmartphonesSettingsActivityView ";
    private static final String TAG = "1m_cSmartphonesSettingsActivityView";

    private Toolbar             mToolbar;
    private SmartphonesSettingsPresenter mPresenter;
    private SmartphonesSettingsActivityView mThisActivity;

    /**
     * Set in onResume and cleared in onStop; the presenter polls it through isReady from a
     * background thread before it sends the systems.
     */
    private boolean             mReady;
    private Spinner             mSpSystems;
    private SmartphonesListAdapter mItemsAdapter;
    /**
     * Kept so that the helper from an earlier showSmartphones call can be detached before a new
     * one is attached.
     */
    private ItemTouchHelper mTouchHelper;

    /**
     * The smartphones as last received from the presenter, kept as the baseline that onBackPressed
     * compares with the adapter's edited clones.
     */
    private ArrayList<Smartphone> mSmartphones;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smartphones_settings);
        initObjects();
        initToolbar();
        this.initViews();
    }

    private void initObjects()
    {
        this.mThisActivity = this;
        this.mPresenter = SmartphonesSettingsPresenter.getInstance();
    }

    private void initToolbar()
    {
        this.mToolbar = findViewById(R.id.toolbar);
        if(this.mToolbar != null)
        {
            this.mToolbar.setNavigationIcon( VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null));
            setSupportActionBar(this.mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar arrow goes through onBackPressed, so unsaved edits still lead to
                    // the save dialog.
                    onBackPressed();
                }
            });

            // set custom font for title
            setTitleTypeface();

        }

    }

    private void setTitleTypeface()
    {
        TextView tvToolBarTitle = ViewHelper.getToolBarTitleAsTextView(this.mToolbar);
        if(tvToolBarTitle != null)
        {
            tvToolBarTitle.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initViews()
    {
        initSpSystems();
    }

    private void initSpSystems()
    {
        this.mSpSystems = findViewById(R.id.sp_smartphones_systems);
        this.mSpSystems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Position i indexes the presenter's key list, whose entry 0 is the all-systems
                // key; the presenter resolves the key and calls showSmartphones back on this
                // activity.
                SmartphonesSettingsActivityView.this.mPresenter.onSelectSystem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Binding comes before init because init's background thread reads the bound view. init
        // reloads systems and smartphones on every start, so returning to the screen refreshes the
        // list.
        AppCore.setState(AppState.Notifications);
        this.mPresenter.bindView(this);
        this.mPresenter.init();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.mReady = true;
    }

    @Override
    public void onStop()
    {
        // Cleared before unbinding, so a presenter thread still polling isReady no longer sees
        // this activity as ready.
        this.mReady = false;
        super.onStop();
        this.mPresenter.unbindView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resets the shared presenter, which clears its cached systems and smartphones and unbinds
        // any view.
        this.mPresenter.reset();
    }

    public boolean isReady()
    {
        return this.mReady;
    }

    /**
     * Called from the presenter's background thread. The adapter is built there, but attaching it
     * to the spinner is posted to the UI thread. Selecting position 0 there leads the spinner to
     * report a selection, which brings the first list display.
     */
    public void setSystems(ArrayList<String> systems)
    {
        final ArrayAdapter adapter = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item_multy_lines, systems);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                initSpinner(SmartphonesSettingsActivityView.this.mSpSystems, adapter,0);
            }
        });
    }

    private void initSpinner(Spinner sp, ArrayAdapter<String> adapter, int position)
    {
        sp.setAdapter(adapter);
        // Falls back to 0 when the position is past the end; for example, position 3 with 2 items
        // selects item 0.
        int realPosition = position >= adapter.getCount() ? 0 : position;
        sp.setSelection(realPosition);
    }

    public void showSmartphones(Collection<Smartphone> smartphones)
    {
        // make copy for compare
        this.mSmartphones = new ArrayList<>(smartphones);

        // The adapter gets clones, so edits in the list change only those copies and mSmartphones
        // stays the unchanged baseline for onBackPressed. Each call replaces both lists, so
        // switching the system drops the previous list's edits from that comparison.
        ArrayList<Smartphone> localClone = new ArrayList<>();
        for(Smartphone smartphone: smartphones)
        {
            localClone.add(smartphone.clone());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initItemAdapter(localClone);
                // Each call sets a new adapter and layout manager, which replaces whatever list
                // was shown before.
                RecyclerView recyclerView = findViewById(R.id.rv_smartphones_container);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(mItemsAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(mThisActivity));

                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mItemsAdapter);
                // Detaching the old helper first stops the earlier callback, built on the previous
                // adapter, from still handling drags on this RecyclerView.
                if (mTouchHelper != null)
                    mTouchHelper.attachToRecyclerView(null);
                mTouchHelper = new ItemTouchHelper(callback);
                mTouchHelper.attachToRecyclerView(recyclerView);
            }
        });

    }

    private void initItemAdapter(ArrayList<Smartphone> smartphones)
    {
        ArrayList<String> smartphonesNames = SmartphonesUtils.getUids(smartphones);
        this.mItemsAdapter = new SmartphonesListAdapter(smartphonesNames,smartphones,this);
    }


    @Override
    public void onBackPressed()
    {
        VibrateHelper.vibrateIfNecessary();
        // Leaves at once when no list has been shown yet or the edited items equal the originals;
        // otherwise it asks whether to save.
        if(this.mItemsAdapter == null || SmartphonesUtils.isDataEqual(this.mSmartphones, this.mItemsAdapter.getItems()))
        {
            super.onBackPressed();
        }
        else
        {
            showDialoConfirmSaveChanges();
        }
    }

    private void showDialoConfirmSaveChanges()
    {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this,ThemeHelper.getIdInResourceAlertDialogTheme());
        dlg.setCustomTitle(createDialogTitle(getString(R.string.dialog_confirm_save_smartphones_data_title)));
        String message = getString(R.string.dialog_confirm_save_smartphones_data_text);
        dlg.setMessage(message);

        // Save hands the edited items to the presenter and then finishes the activity; the
        // negative button finishes without saving.
        dlg.setPositiveButton(getResources().getString(R.string.but_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VibrateHelper.vibrateIfNecessary();
                applyChanges();
                dialog.dismiss();
                mThisActivity.finish();
            }
        });


        dlg.setNegativeButton(getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VibrateHelper.vibrateIfNecessary();
                dialog.dismiss();
                mThisActivity.finish();
            }
        });

        // Cancelling with back or an outside touch only closes the dialog and keeps the activity
        // open with its edits.
        dlg.setCancelable(true);
        final AlertDialog dialog = dlg.create();
        // Buttons are styled in onShow because the dialog's buttons exist only once it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(),dialog);
            }
        });
        dialog.show();

    }

    private View createDialogTitle(String title)
    {
        // The root of the dialog_title layout must be a TextView, since it is cast to one to set
        // the title.
        View view = getLayoutInflater().inflate(R.layout.dialog_title,null);
        ((TextView) view).setText(title);
        return view;
    }

    private void applyChanges()
    {
        // The presenter passes these items on to the smartphones manager.
        this.mPresenter.saveChanges(this.mItemsAdapter.getItems());
    }

    /**
     * Required by SmartphoneItemViewListener; moves are not acted on here.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition)
    {
        // dummy
    }
}
