/*
 * Shows a controller's statistics list as a fragment driven by the shared
 * StatisticsFragmentPresenter. onStart attaches the view, which makes the presenter fill the
 * header and append the first 20 blocks, and onStop detaches it. While the user scrolls, the last
 * visible position goes to the presenter, which appends further pages through addItems. The search
 * button opens a date and time dialog whose values the presenter uses to find the nearest block,
 * preload up to it on a worker thread and scroll there with showItem. addItems, showItem and
 * showHeader post their work to the UI thread, and mItems is shared with the adapter under its own
 * lock.
 */
package com.mivolin.imcontrollers.gui.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataBlockUi;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.pickers.DatePicker;
import com.mivolin.imcontrollers.gui.viewitems.pickers.TimePickerSunriseSunset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StatisticsFragmentView extends Fragment implements IStatisticsFragmentView {

    private static final String TAG = "1m_c" + StatisticsFragmentView.class.getSimpleName();
    private static final String TAG_LOG = "c" + StatisticsFragmentView.class.getSimpleName() + " ";

    //элементы View
    private View mFragmentView;
    /**
     * Holds the blocks; its layout manager is read back in getLastVisibleItemPosition to find the
     * last visible position.
     */
    private RecyclerView mRvItemsContainer;

    /**
     * Set only while a search dialog is open; the Set button clears them after reading, and
     * getDetailedTimerDataByPickers turns a null picker into -1 for each of its fields.
     */
    private DatePicker mDatePicker;
    private TimePickerSunriseSunset mTimePickerSunriseSunset;

    //Последний позиция, когда произошла прокрутка списка. Нужно, чтобы определить когда
    //пользователь долистал список и даём команду на показ следующих элементов
    private int mLastScrolled = -1;

    /**
     * Backing list passed to mAdapter, so items are only appended here and then announced to the
     * adapter; it also serves as the lock for addItems and showItem.
     */
    private final ArrayList<StatisticsDataBlockUi> mItems = new ArrayList<>();
    private StatisticsListAdapter mAdapter;

    /**
     * Set in onStart to the process-wide presenter singleton, so its model and system key survive
     * this fragment being recreated.
     */
    private IStatisticsFragmentPresenter mPresenter;

    /**
     * Kept in a field so the button listeners, created before create(), can dismiss the dialog
     * when clicked.
     */
    private AlertDialog mAdTimer;

    //контейнер с пикерами выбора времени и даты в диалоге ввода времени
    private ScrollView mSvContainer;

    /**
     * Takes no arguments; all state comes from the presenter singleton in onStart.
     */
    public static StatisticsFragmentView newInstance() {
        return new StatisticsFragmentView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        //раздуваем layout
        mFragmentView = inflater.inflate(R.layout.fragment_statistics, container, false);

        //создаём эл-ты View
        createViewObjects();

        //заменяем шрифты
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mFragmentView);

        return mFragmentView;
    }

    /**
     * Runs inside onCreateView, where getActivity() is available for the adapter's inflater.
     */
    private void createViewObjects() {
        initButSearch();
        initRecycleView();
    }

    private void initButSearch() {
        mFragmentView.findViewById(R.id.iv_statistics_but_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeDateAndPickerDialog();
            }
        });
    }

    /**
     * Builds and shows the search dialog preset to the current local date and time with seconds at
     * zero; confirming passes the picked values to the presenter, while cancelling only dismisses.
     */
    private void showTimeDateAndPickerDialog() {
        AlertDialog.Builder alBuilder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());

        //получаем текущую дату
        TimerDataDetailed timerDataDetailed = new TimerDataDetailed();
        timerDataDetailed.year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added; for example March gives 2 and is stored as
        // 3.
        timerDataDetailed.month = (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1);
        timerDataDetailed.day = (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        timerDataDetailed.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        timerDataDetailed.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
        timerDataDetailed.sec = 0;

        // createTimerLayout must run before scrollContainerOfPickersToBottom because it assigns
        // mSvContainer to this dialog's ScrollView; otherwise the scroll would target the previous
        // dialog's container or nothing.
        View view = createTimerLayout(getActivity().getLayoutInflater(), timerDataDetailed);
        //прокручиваем контейнер с пикерами вниз
        scrollContainerOfPickersToBottom();
        alBuilder.setView(view);

        alBuilder.setPositiveButton(AppCore.getContext().getResources().getString(R.string.but_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are read before the pickers are nulled on the next lines, since a
                // null picker would yield -1 fields.
                onTimerDataInputted();

                mDatePicker = null;
                mTimePickerSunriseSunset = null;

                mAdTimer.dismiss();
            }
        });

        alBuilder.setNegativeButton(AppCore.getContext().getResources().getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAdTimer.dismiss();
            }
        });

        mAdTimer = alBuilder.create();
        // Button colours are applied on show, once the dialog's buttons exist.
        mAdTimer.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //красим текст кнопок в цвет текущей темы
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), mAdTimer);
            }
        });

        mAdTimer.show();
    }

    /**
     * Scrolls the picker container to its bottom edge; does nothing before the first dialog has
     * been built.
     */
    private void scrollContainerOfPickersToBottom() {
        if (mSvContainer != null) {
            mSvContainer.scrollTo(0, mSvContainer.getBottom());
        }
    }

    /**
     * Inflates the scenario timer layout and trims it for searching: title and week-day picker
     * hidden, "every" values and sunrise/sunset modes off, both pickers preset from timerData. It
     * also stores the container and pickers in fields for later reading.
     */
    private View createTimerLayout(LayoutInflater layoutInflater, TimerDataDetailed timerData) {
        View view = layoutInflater.inflate(R.layout.dialog_scenario_timer, null);

        //нужно скрыть заголовок
        view.findViewById(R.id.tv_date_time_picker_title).setVisibility(View.GONE);

        //скроллвью, который содержит пикеры выбора времени и даты
        mSvContainer = (ScrollView) view.findViewById(R.id.sv_scenario_timer);
        /////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////DATE PICKER///////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////
        //пикер выбора даты
        mDatePicker = (DatePicker) view.findViewById(R.id.date_picker);
        //показываем пикеры выбора даты
        mDatePicker.showPickers();
        //отключаем использование значений "каждый"
        mDatePicker.setNeedUseEntitiesEvery(false);
        //устанавливаем дату
        mDatePicker.setDate(timerData.year, timerData.month, timerData.day);

        //в диалоге не отображаем пикер выбора дня недели
        view.findViewById(R.id.week_days_picker).setVisibility(View.GONE);

        //////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////TIME PICKER///////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////////////
        //пикер выбора времени
        mTimePickerSunriseSunset = (TimePickerSunriseSunset) view.findViewById(R.id.time_picker);
        //отключаем использование значений "каждый"
        mTimePickerSunriseSunset.setNeedUseEntitiesEvery(false);
        //прячем виды отображения sr/ss
        mTimePickerSunriseSunset.hideSunriseSunset();
        //устанавливаем время
        mTimePickerSunriseSunset.setTime(timerData.hour, timerData.min, timerData.sec);

        return view;
    }

    /**
     * The presenter converts the picked time to a timestamp, shows the waiting dialog and then
     * finds, preloads and scrolls to the block nearest that time.
     */
    private void onTimerDataInputted() {
        TimerDataDetailed timerDataDetailed = getDetailedTimerDataByPickers();
        mPresenter.onSearchTimeInputted(timerDataDetailed);
    }

    //получаем введённую дату и время (-128 - значение игнорируемого пикера)
    private TimerDataDetailed getDetailedTimerDataByPickers() {
        // Each field maps the ignored-picker value -128 to a default: year, month, hour, minute
        // and second become 0, while day becomes -1.
        int year = mDatePicker == null ? -1 : mDatePicker.getYear();
        if (year == -128) {
            year = 0;
        }

        byte month = mDatePicker == null ? -1 : mDatePicker.getMonth();
        if (month == -128) {
            month = 0;
        }

        byte day = mDatePicker == null ? -1 : mDatePicker.getDay();
        if (day == -128) {
            day = -1;
        }

        byte hour = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getHour();
        if (hour == -128) {
            hour = 0;
        }

        byte min = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getMin();
        if (min == -128) {
            min = 0;
        }

        byte sec = mTimePickerSunriseSunset == null ? -1 : mTimePickerSunriseSunset.getSec();
        if (sec == -128) {
            sec = 0;
        }

        TimerDataDetailed timerDataDetailed = new TimerDataDetailed();

        timerDataDetailed.year = year;
        timerDataDetailed.month = month;
        timerDataDetailed.day = day;
        timerDataDetailed.hour = hour;
        timerDataDetailed.min = min;
        timerDataDetailed.sec = sec;

        return timerDataDetailed;
    }

    /**
     * Connects the adapter to mItems and a vertical LinearLayoutManager; the scroll listener
     * drives pagination.
     */
    private void initRecycleView() {
        mAdapter = new StatisticsListAdapter(getActivity().getLayoutInflater(), mItems);

        mRvItemsContainer = (RecyclerView) mFragmentView.findViewById(R.id.rv_statistics_items_container);
        mRvItemsContainer.setHasFixedSize(true);
        mRvItemsContainer.setAdapter(mAdapter);
        mRvItemsContainer.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRvItemsContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //определяем позицию последнего отображённого на экране элемента
                int lastVisibleItemPosition = getLastVisibleItemPosition();

                // onScrolled fires for small movements too, so the position is forwarded only when
                // it changes.
                if (lastVisibleItemPosition == mLastScrolled) {
                    return;
                }
                // The presenter appends the next 20 blocks once the position passes the loaded
                // count minus 10; with 20 loaded, position 10 does nothing and 11 appends blocks
                // 20 to 39.
                mLastScrolled = lastVisibleItemPosition;

                //сообщаем об этом presenter'у, так презентер решит - нужно ли получать и отображать
                //дополнительные данные
                mPresenter.onChangeLastVisibleItem(lastVisibleItemPosition);
            }
        });
    }

    /**
     * Returns the adapter position of the last visible item, or -1 when the layout manager is
     * neither a LinearLayoutManager nor a StaggeredGridLayoutManager, nor a subclass of either.
     */
    private int getLastVisibleItemPosition() {
        int position = -1;
        RecyclerView.LayoutManager lm = mRvItemsContainer.getLayoutManager();
        Class cls = lm.getClass();
        if (cls == LinearLayoutManager.class || LinearLayoutManager.class.isAssignableFrom(cls)) {
            position = ((LinearLayoutManager) mRvItemsContainer.getLayoutManager())
                    .findLastVisibleItemPosition();
        } else if (cls == StaggeredGridLayoutManager.class || StaggeredGridLayoutManager.class.isAssignableFrom(cls)) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mRvItemsContainer.getLayoutManager();
            // A staggered grid reports one last position per span, so the largest is taken; spans
            // ending at 14 and 15 give 15.
            int lastVisibleItemPositions[] = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            // get maximum element within the list
            List<Integer> listPositions = new ArrayList<Integer>();
            for (int val : lastVisibleItemPositions) {
                listPositions.add(val);
            }
            position = Collections.max(listPositions);
        }
        return position;
    }

    @Override
    public void onStart() {
        super.onStart();

        // attachView rewinds the presenter's loaded counter to 0, shows the header and appends the
        // first page of 20 blocks through addItems; this repeats on every onStart.
        mPresenter = StatisticsFragmentPresenter.getInstance();
        mPresenter.attachView(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The presenter's later calls into the view then hit a null reference, which it catches
        // and logs instead of reaching this fragment.
        mPresenter.clearView();
    }

    /**
     * The min and max strings arrive empty when the model's bound is 0 or Long.MAX_VALUE.
     */
    @Override
    public void showHeader(final String controllerAlias, final String minDate, final String maxDate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) mFragmentView.findViewById(R.id.tv_statistics_controller_alias)).setText(controllerAlias);
                ((TextView) mFragmentView.findViewById(R.id.tv_statistics_min_date_value)).setText(minDate);
                ((TextView) mFragmentView.findViewById(R.id.tv_statistics_max_date_value)).setText(maxDate);
            }
        });
    }

    @Override
    public void addItems(ArrayList<StatisticsDataBlockUi> items) {

        // Copied before posting, so later changes to the caller's list do not affect what gets
        // inserted.
        final ArrayList<StatisticsDataBlockUi> newItems = new ArrayList<>(items);

        // The list is changed and the adapter notified together on the UI thread, which
        // RecyclerView requires.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int positionStart;
                final int insertedItemsCount;

                //добавляем полученные блоки в список и сообщаем об этом
                // адаптеру, чтобы он добавил их визуально в конец сущетвующего списка
                synchronized (mItems) {
                    // Start and count are captured inside the lock, so the notification matches
                    // exactly the range added here.
                    positionStart = mItems.size();
                    insertedItemsCount = newItems.size();

                    // Appends at the end; with 20 items present and 20 new ones, positionStart is
                    // 20 and the notification covers positions 20 to 39.
                    mItems.addAll(positionStart, newItems);
                }

                mAdapter.notifyItemRangeInserted(positionStart, insertedItemsCount);
            }
        });
    }

    /**
     * Called from the presenter's search worker with a position counted from the top of the list;
     * an index past the loaded items scrolls to the last one.
     */
    @Override
    public void showItem(final int itemIndex) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locked on mItems so the size is not read while addItems is appending.
                synchronized (mItems) {
                    //если индекс за пределами списка, прокручиваем до последнего элемента
                    if (itemIndex >= mItems.size()) {
                        mRvItemsContainer.scrollToPosition(mItems.size() - 1);
                    } else {
                        mRvItemsContainer.scrollToPosition(itemIndex);
                    }
                }
            }
        });
    }

    /**
     * Called by the presenter on the main thread before its worker starts; the worker then polls
     * isCircleDialogShown until this dialog is up.
     */
    @Override
    public void showWaiting() {
        ((MainActivity) getActivity()).showCircleDialog(AppCore.getContext().getString(R.string.wait_done_task));
    }

    /**
     * Called by the search worker once preloading is done, just before showItem.
     */
    @Override
    public void stopShowWaiting() {
        ((MainActivity) getActivity()).stopDialog();
    }

    /**
     * Polled by the presenter every 50 ms for up to 2 seconds before it preloads blocks; any
     * exception here, such as a detached activity, counts there as not shown.
     */
    @Override
    public boolean isCircleDialogShown() {
        return ((MainActivity) getActivity()).isCircleDialogShown();
    }

    @Override
    public void showChartDialog(StatisticsDataModel statisticsDataModel, Controller controller) {
    }
}
