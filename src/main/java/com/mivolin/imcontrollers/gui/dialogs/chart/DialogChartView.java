/*
 * Hosts the chart feature in a full-screen dialog and acts as the view side of a presenter. It
 * builds the title and content container, then on show fetches the ChartPresenter instance,
 * attaches itself and hands over the statistics model and default channel. The presenter then
 * drives what the container shows through IChartView, swapping in either the item chooser or a
 * ChartsView, and asks the hosting activity for wait indicators. Back presses go to the presenter,
 * while dismissal clears the presenter's data and view.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartDataUi;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.LinkedHashMap;

public class DialogChartView extends Dialog implements IChartView {
    private final static String TAG_LOG = "cDialogChart ";
    private final static String TAG = "1m_cDialogChart";

    /**
     * Used by the show listener to attach this dialog as the presenter's view.
     */
    private DialogChartView mThisDialog;
    private Controller mController;
    private MainActivity mActivity;
    private ViewGroup mContentContainer;
    /**
     * Set only in onShow; the dismiss and back handlers dereference it, so they rely on the dialog
     * having been shown first.
     */
    private IChartPresenter mPresenter;

    public DialogChartView(final MainActivity activity, Controller controller, final StatisticsDataModel dataModel,
                           final int channelNumberForDefaultChart) {
        super(activity);

        // Android requires window features to be requested before content is added, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chart);

        mContentContainer = (ViewGroup) findViewById(R.id.dialog_chart_content_container);

        mThisDialog = this;
        mActivity = activity;
        mController = controller;

        initViewObjects();
        FontHelper.replaceFonts(AppCore.getContext(), mContentContainer);
        setCancelable(true);

        // Presenter work starts only once the dialog is visible, after the container and title
        // exist.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mPresenter = ChartPresenter.getInstance();
                mPresenter.attachView(mThisDialog);
                mPresenter.setData(dataModel, channelNumberForDefaultChart);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Data is cleared before the view is detached from the presenter.
                mPresenter.clearData();
                mPresenter.clearView();
            }
        });

        // Applied after the content is set so the window fills the screen in both directions;
        // getWindow can return null, hence the check.
        initWindowSize();
    }

    private void initWindowSize() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void initViewObjects() {
        initDialogTitle();
    }

    private void initDialogTitle() {
        String title;

        // Without a controller the generic chart string is used; otherwise the controller's alias
        // is shown.
        if (mController == null) {
            title = AppCore.getContext().getString(R.string.chart);
        } else {
            title = mController.getAlias();
        }

        TextView tvTitle = (TextView) findViewById(R.id.dialog_chart_title);
        tvTitle.setText(title);
    }

    @Override
    public void showSelectChartItems(LinkedHashMap<ChartEntityKey, String> channelToTitle) {
        // Each show call empties the container first, so only one screen is present at a time.
        mContentContainer.removeAllViews();
        mContentContainer.addView(createViewChooseItems(channelToTitle));
    }

    private View createViewChooseItems(LinkedHashMap<ChartEntityKey, String> channelToTitle) {
        // The chooser reports picks directly to the presenter, which is why IChartPresenter
        // extends its callback.
        return new ChartViewChooseItems(AppCore.getContext(), channelToTitle, mPresenter);
    }

    @Override
    public void showItemsAbsent() {
    }

    @Override
    public void notifyUserNothingSelected() {
        String text = AppCore.getContext().getString(R.string.nothing_selected);
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }

    ///////////// SHOW PROGRESS //////////
    @Override
    public void showWait() {
        String waitMessage = AppCore.getContext().getString(R.string.wait_done_task);
        mActivity.showCircleDialog(waitMessage);
    }

    @Override
    public void stopWait() {
        mActivity.stopDialog();
    }

    @Override
    public void showChart(LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart) {
        mContentContainer.removeAllViews();
        mContentContainer.addView(createViewCharts(itemsToChart));
    }

    private View createViewCharts(LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart) {
        return new ChartsView(AppCore.getContext(), itemsToChart);
    }

    @Override
    public void onBackPressed() {
        // Default back handling is replaced by delegating to the presenter; the dialog only closes
        // through stop.
        mPresenter.onBackPressed();
    }

    @Override
    public void stop() {
        // Runs Dialog's own back handling, which cancels the dialog because it is cancelable, and
        // that fires the dismiss listener.
        super.onBackPressed();
    }

}
