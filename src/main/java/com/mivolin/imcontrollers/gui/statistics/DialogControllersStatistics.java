/*
 * Shows a full-screen statistics dialog and acts as the view for a presenter. The presenter is
 * fetched and attached on each show and detached on dismiss. Chart clicks, a searched date-time
 * and changes of the last visible row go to the presenter. The presenter calls back through the
 * view interface to set the header, append rows, scroll, show waiting state or open a chart.
 * mPresenter is assigned only in the show listener, so the click and scroll paths assume the
 * dialog has been shown. Rows live in mItems, which is shared with the list adapter and locked
 * while it is read or grown.
 */
package com.mivolin.imcontrollers.gui.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataBlockUi;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.chart.DialogChartView;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.DatePicker;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePickerSunriseSunset;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DialogControllersStatistics extends Dialog implements IStatisticsFragmentView {

	private static final String TAG = "1m_cDialogControllersStatistics";
	/**
	 * Prefix for every message this class sends to the log writer.
	 */
	private static final String TAG_LOG = "cDialogControllersStatistics ";

	/**
	 * Row data behind the list; the adapter is given this same instance, so it must only grow
	 * before the matching adapter notification.
	 */
	private final ArrayList<StatisticsDataBlockUi> mItems = new ArrayList<>();

	private MainActivity mActivity;
	private RecyclerView mRvItemsContainer;
	private StatisticsListAdapter mAdapter;

	private IStatisticsFragmentPresenter mPresenter;

	private DatePicker mDatePicker;
	private TimePickerSunriseSunset mTimePickerSunriseSunset;

	/**
	 * Kept because inside the anonymous listeners "this" is the listener, not the dialog that
	 * attachView needs.
	 */
	private DialogControllersStatistics mThisDialog;
	/**
	 * The current date-time picker dialog; its own buttons dismiss it through this field, and each
	 * search click replaces it.
	 */
	private AlertDialog mAdTimer;

	/**
	 * Last row position reported to the presenter, or -1 before any report; used to drop scroll
	 * events that leave the last visible row unchanged.
	 */
	private int mLastScrolled = -1;

	private ViewGroup mMainView;
	/**
	 * Scroll view of the most recently built picker layout, or null before the first search click.
	 */
	private ScrollView mSvContainer;

	public DialogControllersStatistics(MainActivity activity) {
		super(activity);

		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_statistics);

		// Found before createViewObjects and the font pass, since both look up views inside this
		// container.
		mMainView = (ViewGroup) findViewById(R.id.ll_controller_statistics_main_container);
		mThisDialog = this;
		mActivity = activity;

		createViewObjects();

		FontHelper.replaceFonts(AppCore.getContext(), mMainView);

		setCancelable(true);

		// Runs on every show, so a dialog shown again rebinds itself to the shared presenter
		// instance.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mPresenter = StatisticsFragmentPresenter.getInstance();
				mPresenter.attachView(mThisDialog);
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Detaches this view so the presenter no longer calls into a dismissed dialog.
				mPresenter.clearView();
			}
		});

		initWindowSize();
	}

	private void initWindowSize() {
		Window window = getWindow();

		if (window != null) {
			// Stretches the dialog window to full screen width and height, after the content has
			// been set.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	private void createViewObjects() {
		initButChart();
		initButSearch();
		initRecycleView();
	}

	private void initButChart() {
		mMainView.findViewById(R.id.iv_statistics_but_chart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter decides what to chart and answers through showChartDialog.
				mPresenter.onClickChart();
			}
		});
	}

	@Override
	public void showChartDialog(StatisticsDataModel statisticsDataModel, Controller controller) {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showChartDialog() ");

		// Opens the chart with the channel-undefined constant rather than a particular channel
		// number.
		DialogChartView dialogView = new DialogChartView(mActivity, controller, statisticsDataModel, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
		dialogView.show();
	}

	private void initButSearch() {
		mMainView.findViewById(R.id.iv_statistics_but_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDateAndPickerDialog();
			}
		});
	}

	/**
	 * Builds a date-time picker dialog prefilled with the current local date and time; confirming
	 * it sends the picked value to the presenter as a search time.
	 */
	private void showTimeDateAndPickerDialog() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showTimeDateAndPickerDialog() ");

		AlertDialog.Builder ad = new AlertDialog.Builder(mActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

		TimerDataDetailed timerDataDetailed = new TimerDataDetailed();
		timerDataDetailed.year = Calendar.getInstance().get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added to get 1 to 12; March is read as 2 and
		// stored as 3.
		timerDataDetailed.month = (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
		timerDataDetailed.day = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		timerDataDetailed.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		timerDataDetailed.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
		// Seconds always start at zero.
		timerDataDetailed.sec = 0;

		View view = createTimerLayout(mActivity.getLayoutInflater(), timerDataDetailed);
		// Scrolls to a y offset equal to the container's bottom edge.
		scrollContainerOfPickersToBottom();

		ad.setView(view);
		ad.setPositiveButton(AppCore.getContext().getResources().getString(R.string.but_set), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Reads the pickers before the fields are cleared below; cleared pickers would
				// make every value -1.
				onTimerDataInputted();
				mDatePicker = null;
				mTimePickerSunriseSunset = null;
				mAdTimer.dismiss();
			}
		});
		ad.setNegativeButton(AppCore.getContext().getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				mAdTimer.dismiss();
			}
		});

		mAdTimer = ad.create();
		mAdTimer.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Styled in the show callback because an alert dialog creates its buttons only
				// when it is shown.
				ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), mAdTimer);
			}
		});

		mAdTimer.show();
	}

	private void scrollContainerOfPickersToBottom() {
		if (mSvContainer != null)
			mSvContainer.scrollTo(0, mSvContainer.getBottom());
	}

	private View createTimerLayout(LayoutInflater li, TimerDataDetailed timerDataDetailed) {
		// Reuses the scenario timer layout, hiding its title and the week-days picker so only date
		// and time remain.
		View v = li.inflate(R.layout.dialog_scenario_timer, null);

		v.findViewById(R.id.tv_date_time_picker_title).setVisibility(View.GONE);

		// Kept so scrollContainerOfPickersToBottom can reach this layout's scroll view.
		mSvContainer = (ScrollView) v.findViewById(R.id.sv_scenario_timer);

		mDatePicker = (DatePicker) v.findViewById(R.id.date_picker);
		mDatePicker.showPickers();
		mDatePicker.setNeedUseEntitiesEvery(false);
		mDatePicker.setDate(timerDataDetailed.year, timerDataDetailed.month, timerDataDetailed.day);

		v.findViewById(R.id.week_days_picker).setVisibility(View.GONE);

		mTimePickerSunriseSunset = (TimePickerSunriseSunset) v.findViewById(R.id.time_picker);
		mTimePickerSunriseSunset.setNeedUseEntitiesEvery(false);
		mTimePickerSunriseSunset.hideSunriseSunset();
		mTimePickerSunriseSunset.setTime(timerDataDetailed.hour, timerDataDetailed.min, timerDataDetailed.sec);

		return v;
	}

	private void onTimerDataInputted() {
		TimerDataDetailed timerDataDetailed = getDetailedTimerDataByPickers();
		mPresenter.onSearchTimeInputted(timerDataDetailed);
	}

	/**
	 * Turns the picker state into a search value. A missing picker gives -1 for its fields. A -128
	 * from a picker becomes 0, except day, which becomes -1. For example, an unset day and month
	 * give day -1 and month 0. Year is an int but follows the same mapping.
	 */
	private TimerDataDetailed getDetailedTimerDataByPickers() {
		// -128 marks a value that the picker has not set
		int year = mDatePicker == null ? -1 : mDatePicker.getYear();
		if (year == -128)
			year = 0;

		byte month = mDatePicker == null ? -1 : mDatePicker.getMonth();
		if (month == -128)
			month = 0;

		byte day = mDatePicker == null ? -1 : mDatePicker.getDay();
		if (day == -128)
			day = -1;

		byte hour = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getHour();
		if (hour == -128)
			hour = 0;

		byte min = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getMin();
		if (min == -128)
			min = 0;

		byte sec = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getSec();
		if (sec == -128)
			sec = 0;

		TimerDataDetailed detailedTimerData = new TimerDataDetailed();
		detailedTimerData.year = year;
		detailedTimerData.month = month;
		detailedTimerData.day = day;
		detailedTimerData.hour = hour;
		detailedTimerData.min = min;
		detailedTimerData.sec = sec;

		return detailedTimerData;
	}

	private void initRecycleView() {
		// The adapter shares mItems, so addItems only has to notify it of the inserted range.
		mAdapter = new StatisticsListAdapter(mActivity.getLayoutInflater(), mItems);

		mRvItemsContainer = (RecyclerView) mMainView.findViewById(R.id.rv_statistics_items_container);
		mRvItemsContainer.setHasFixedSize(true);
		mRvItemsContainer.setAdapter(mAdapter);
		mRvItemsContainer.setLayoutManager(new LinearLayoutManager(mActivity));

		// Reports the last visible position only when it changes; scrolling while row 7 stays last
		// sends 7 once.
		mRvItemsContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
		    @Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int lastVisibleItemPosition = getLastVisibleItemPosition();
				if (lastVisibleItemPosition == mLastScrolled)
					return;

				mLastScrolled = lastVisibleItemPosition;

                mPresenter.onChangeLastVisibleItem(lastVisibleItemPosition);
            }
        });
	}

	/**
	 * Works for linear and staggered layout managers; any other manager gives -1. For a staggered
	 * grid it takes the largest position over the spans, so spans ending at 4 and 6 give 6.
	 */
	private int getLastVisibleItemPosition() {
		int result = -1;
		Class<?> c = mRvItemsContainer.getLayoutManager().getClass();

		if (c == LinearLayoutManager.class || LinearLayoutManager.class.isAssignableFrom(c)) {
			result = ((LinearLayoutManager) mRvItemsContainer.getLayoutManager()).findLastVisibleItemPosition();

		} else if (c == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom(c)) {
			int[] indexes = ((StaggeredGridLayoutManager) mRvItemsContainer.getLayoutManager()).findLastVisibleItemPositions(null);
			List<Integer> list = new ArrayList<>();

			for (int pos : indexes) {
				list.add(pos);
			}

			result = Collections.max(list);
		}

		return result;
	}

	@Override
	public void showHeader(final String controllerAlias, final String minDate, final String maxDate) {
		// Posted to the UI thread so the presenter can call this from any thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) mMainView.findViewById(R.id.tv_statistics_controller_alias)).setText(controllerAlias);
				((TextView) mMainView.findViewById(R.id.tv_statistics_min_date_value)).setText(minDate);
				((TextView) mMainView.findViewById(R.id.tv_statistics_max_date_value)).setText(maxDate);
			}
		});
	}

	/**
	 * Appends at the end of the list. The list grows on the UI thread right before the matching
	 * notification, so the adapter never sees items it has not been told about. An empty batch
	 * notifies a range of 0.
	 */
	@Override
	public void addItems(ArrayList<StatisticsDataBlockUi> items) {
		// Copied at call time, so later changes to the caller's list do not affect this batch.
		final ArrayList<StatisticsDataBlockUi> newItems = new ArrayList<>(items);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final int positionStart;
				final int insertedItemsCount;

				synchronized (mItems) {
					// Appends at the current end. With 10 rows and 5 new ones, positionStart is 10
					// and rows 10 to 14 are reported.
					positionStart = mItems.size();
					insertedItemsCount = newItems.size();

					mItems.addAll(positionStart, newItems);
				}

				mAdapter.notifyItemRangeInserted(positionStart, insertedItemsCount);
			}
		});
	}

	@Override
	public void showItem(final int itemIndex) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mItems) {
					// An index past the end is clamped to the last row: with 20 rows, index 25
					// scrolls to 19. With no rows this passes -1, and a negative index passes
					// unchanged.
					mRvItemsContainer.scrollToPosition(itemIndex >= mItems.size() ? mItems.size() - 1 : itemIndex);
				}
			}
		});
	}

	@Override
	public void showWaiting() {
		// The waiting indicator is the activity's circle dialog, so its state is queried from the
		// activity too.
		mActivity.showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));
	}

	@Override
	public void stopShowWaiting() {
		mActivity.stopDialog();
	}

	@Override
	public boolean isCircleDialogShown() {
		return mActivity.isCircleDialogShown();
	}
}
