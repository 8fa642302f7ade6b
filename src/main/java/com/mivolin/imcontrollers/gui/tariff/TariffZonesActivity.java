/*
 * Shows and edits the tariffs of one system, whose key comes from the launching intent's
 * "system_key" extra. Tariffs are read from and saved through the TariffManager singleton. A
 * TariffsAdapter lists them in a RecyclerView and reports name, factor and color edits back
 * through ITariffAdapterCallback. Each change is saved and then pushed into the SchedulerView,
 * while adding or removing tariffs rebuilds the adapter from TariffManager. Color editing goes
 * through ColorPickerDialog started for a result, with the tariff being edited held in
 * mTariffForSelectColor between the request and its answer.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;
import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.ColorPickerDialog;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;

public class TariffZonesActivity extends AppCompatActivity implements
        TariffsAdapter.ITariffAdapterCallback, ColorPickerListener {

    private static final String TAG = "1m_cTariffZonesDialog";
    private static final String TAG_LOG = "cTariffZonesDialog ";

    /**
     * Request code passed to startActivityForResult; onActivityResult only handles results
     * carrying this code.
     */
    private static final int DIALOG_COLOR_PICKER = 1;

    private String mSystemKey;
    private RecyclerView mRvTariffs;
    private TariffsAdapter mTariffsAdapter;
    private Toolbar mToolbar;
    private Menu mMenu;

    /**
     * Set in onClickSelectColor and cleared once a color is picked or picking is canceled, so
     * onColorPicked ignores results when no tariff is waiting for one.
     */
    private Tariff mTariffForSelectColor;

    private SchedulerView mSchedulerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_tariff_zones);

        // Read before initViews because every tariff lookup and creation below is keyed by it.
        mSystemKey = getIntent().getStringExtra("system_key");

        initViews();
        initToolbar();
    }

    private void initToolbar() {

        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            Drawable chevronLeftDrawable = VectorDrawableCompat.create(
                    AppCore.getContext().getResources(),
                    R.drawable.chevron_left, null);
            // The chevron replaces the default navigation icon, and the click listener below makes
            // it behave like the back button.
            mToolbar.setNavigationIcon(chevronLeftDrawable);
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            setToolbarTitleTypeface();
        }
    }

    private void setToolbarTitleTypeface() {

        // ViewHelper may not find a title TextView, in which case the toolbar keeps its default
        // font.
        TextView textView = ViewHelper.getToolBarTitleAsTextView(mToolbar);
        if (textView != null) {
            textView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    /// Views init

    private void initViews() {

        // Order matters: initTariffs creates the adapter before initSchedulerView asks it for the
        // default tariff number; reversed, the scheduler would always get 0.
        initButAddTariff();
        initButRemoveTariffs();
        initTariffs();
        initSchedulerView();
    }

    private void initButAddTariff() {

        View v = findViewById(R.id.dialog_tariffs_but_add_tariff);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButAddTariff();
            }
        });
    }

    private void onClickButAddTariff() {

        // With an empty system key nothing is created, and updateTariffs would skip the refresh as
        // well.
        if (mSystemKey.equals("")) {
            return;
        }

        TariffManager tariffManager = TariffManager.getInstance();
        tariffManager.createTariff(
                mSystemKey, TariffUiConstants.DEFAULT_NAME,
                TariffUiConstants.DEFAULT_MEA,
                TariffUiConstants.DEFAULT_COLOR);

        // The new tariff appears because the adapter is rebuilt from TariffManager, which also
        // clears any checked rows; the scheduler is then given the new list.
        updateTariffs();
        onChangeTariffs();
    }

    // Adapter
    private void initTariffs() {
        mRvTariffs = findViewById(R.id.dialog_tariffs_tariffs_container);
        mRvTariffs.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(AppCore.getContext());
        mRvTariffs.setLayoutManager(llm);

        addItemDivider(mRvTariffs);

        updateTariffs();
    }


    private void addItemDivider(RecyclerView rvTariffs) {

        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.divider_horizontal_transparent);
        if (dividerDrawable != null) {
            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(rvTariffs.getContext(),
                            DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(dividerDrawable);
            rvTariffs.addItemDecoration(dividerItemDecoration);
        }
    }

    /**
     * Builds a fresh adapter over a copy of the manager's current list instead of updating the old
     * one, so checked rows and per-row listeners start over on every add or remove.
     */
    private void updateTariffs() {
        if (mSystemKey.equals("")) {
            return;
        }

        TariffManager tariffManager = TariffManager.getInstance();
        ArrayList<Tariff> tariffs = new ArrayList<>(tariffManager.getTariffs(mSystemKey));

        mTariffsAdapter = new TariffsAdapter(tariffs, this);
        if (mRvTariffs != null) {
            mRvTariffs.setAdapter(mTariffsAdapter);
        }
    }

    private void initButRemoveTariffs() {

        View v = findViewById(R.id.dialog_tariffs_but_remove_tariffs);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButRemove();
            }
        });
    }

    private void onClickButRemove() {

        // The adapter is null when the system key is empty, because updateTariffs then never
        // creates one.
        if (mTariffsAdapter == null) {
            return;
        }
        Collection<Tariff> checked = mTariffsAdapter.getCheckedTariffs();
        // An empty selection only produces an error toast; nothing is removed.
        if (checked.size() == 0) {
            notifyUserNothingSelected();
        } else removeTariffs(checked);
    }

    private void notifyUserNothingSelected() {

        final int TOAST_DURATION = Toast.LENGTH_LONG;
        String text = ResourceUtils.getString(this, R.string.nothing_selected);
        ToastUtils.showErrToast(this, text, TOAST_DURATION);
    }

    /**
     * Removes from the manager, rebuilds the list from it, then refreshes the scheduler, the same
     * sequence as adding.
     */
    private void removeTariffs(Collection<Tariff> tariffs) {
        TariffManager.getInstance().removeTariffs(tariffs);
        updateTariffs();
        onChangeTariffs();
    }

    // ITariffAdapterCallback

    @Override
    public void onClickSelectColor(Tariff tariff) {
        mTariffForSelectColor = tariff;

        // The adapter passes null for a row that has no tariff bound, and no picker is opened
        // then.
        if (mTariffForSelectColor != null) {
            showColorPickerDialog();
        }
    }

    @Override
    public void onChangeTariff(Tariff tariff) {
        TariffManager tariffManager = TariffManager.getInstance();
        tariffManager.saveTariff(tariff);
        onChangeTariffs();
    }

    // Show ColorPickerDialog

    private void showColorPickerDialog() {

        // RgbHelper splits the stored color int into a displayable color and a brightness
        // percentage, which ColorPickerDialog receives as "init_color" and "color_brightness".
        int rgb = mTariffForSelectColor.getColor();
        int color = getColorForDisplay(rgb);
        int brightness = getBrightness(rgb);

        Intent intent = new Intent(this, ColorPickerDialog.class);
        intent.putExtra("init_color", color);
        intent.putExtra("color_brightness", brightness);
        startActivityForResult(intent, DIALOG_COLOR_PICKER);
    }

    private int getColorForDisplay(int rgbColorWithBrightnessAtAlphaPlace) {

        return RgbHelper.getColorFromRgbColorWithBrightnessAtAlphaPlace(rgbColorWithBrightnessAtAlphaPlace);
    }

    private int getBrightness(int rgbColorWithBrightnessAtAlphaPlace) {

        return RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(rgbColorWithBrightnessAtAlphaPlace);
    }

    /// ColorPickerListener

    @Override
    public void onColorPicked(int pickedColor, int percentageBrightness) {

        // Without a pending tariff the picked color has nowhere to go, for example when a result
        // arrives after picking was canceled.
        if (mTariffForSelectColor == null) {
            return;
        }

        // Reverses the split done in showColorPickerDialog: the percentage is turned back into a
        // brightness value and packed with the color before the adapter updates the row and saves
        // it through onChangeTariff.
        int brightness = RgbHelper.getBrightnessByPercentage(percentageBrightness);
        int rgbColor = RgbHelper.createRgbColorWithBrightnessAtAlphaPlace(pickedColor, brightness);

        mTariffsAdapter.onColorPicked(mTariffForSelectColor.getSystemKey(),
                mTariffForSelectColor.getNumber(), rgbColor);

        // Cleared so a later result is not applied to this tariff again.
        mTariffForSelectColor = null;
    }

    @Override
    public void onColorPickingCanceled() {
        mTariffForSelectColor = null;
    }

    //// onActivityResult

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent currentIntent) {

        if (requestCode == DIALOG_COLOR_PICKER) {handleColorPickerDialogResult(resultCode, currentIntent);}
    }

    private void handleColorPickerDialogResult(int resultCode, Intent currentIntent) {

        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // The result reuses the request's extra keys; a missing color yields -1 and a missing
            // brightness yields 100 percent.
            final int NO_COLOR = -1;
            int pickedColor = currentIntent.getIntExtra("init_color", NO_COLOR);
            int brightness = currentIntent.getIntExtra("color_brightness", 100);
            onColorPicked(pickedColor, brightness);
        }
    }

    /// Scheduler

    private void initSchedulerView() {

        // The scheduler receives the activity, the tariff list, the system key and a default
        // tariff number, which is the first tariff's number, or 0 when there is no adapter or no
        // tariff.
        mSchedulerView = findViewById(R.id.dialog_tariffs_scheduler);

        mSchedulerView.setActivity(this);

        TariffManager tariffManager = TariffManager.getInstance();
        mSchedulerView.setTariffs(tariffManager.getTariffs(mSystemKey));

        mSchedulerView.setSystemKey(mSystemKey);
        // the adapter is not created for an empty system key
        mSchedulerView.setDefaultTariffNumber(mTariffsAdapter != null ? mTariffsAdapter.getDefaultTariffNumber() : 0);
    }

    /**
     * Re-reads the list from TariffManager rather than from the adapter, so the scheduler sees the
     * saved state after each add, remove or edit.
     */
    private void onChangeTariffs() {

        TariffManager tariffManager = TariffManager.getInstance();
        mSchedulerView.updateTariffs(tariffManager.getTariffs(mSystemKey));
    }

    /// options menu (toolbar menu)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tariffs, menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The upload item is passed on to super in every case, after onClickUpload runs.
        if (id == R.id.action_upload) {
            onClickUpload();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onClickUpload() {


    }

}
