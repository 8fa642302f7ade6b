package com.mivolin.imcontrollers.gui.statistics;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataBlockModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsUiDataMapper;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

/**
 * Presenter for the statistics list. The list shows model blocks in reverse order, so list index 0
 * is the last model block, and every index passed between the two is mirrored.
 */
public class StatisticsFragmentPresenter implements IStatisticsFragmentPresenter {

    private static final String TAG = "1m_c" + StatisticsFragmentPresenter.class.getSimpleName();
    private static final String TAG_LOG = "c" + StatisticsFragmentPresenter.class.getSimpleName() + " ";

    private static final int PAGINATION_ELEMENTS_COUNT = 20;

    //синглетон
    private static StatisticsFragmentPresenter mPresenter;

    //модель
    private StatisticsDataModel mStatisticsDataModel;

    //система, для которой показываем статистику
    private String mSystemKey = "";

    //View, с которым связан
    private IStatisticsFragmentView mView;

    //какой блок данных сейчас последний в ui отображен
    private int mIndexInModelOfLastLoadedItem = 0;

    private StatisticsFragmentPresenter() {
    }

    /**
     * One shared instance, so the model and system key outlive any single fragment; only setData
     * or reset clear them, and attachView rewinds the loaded counter.
     */
    public static synchronized StatisticsFragmentPresenter getInstance() {
        if (mPresenter == null) {
            mPresenter = new StatisticsFragmentPresenter();
        }
        return mPresenter;
    }

    @Override
    public void attachView(IStatisticsFragmentView view) {
        mView = view;
        showHeader();
        // Loads the first page from list index 0, so the loaded counter is rewound first and then
        // advanced by 20.
        mIndexInModelOfLastLoadedItem = 0;
        mapBlocksForUiAndDisplayThem(0, PAGINATION_ELEMENTS_COUNT);
    }

    @Override
    public void clearView() {
        mView = null;
    }

    @Override
    public void setData(String systemKey, StatisticsDataModel statisticsDataModel) {
        // reset runs first so the loaded counter starts at zero for the new model.
        reset();
        mSystemKey = systemKey;
        mStatisticsDataModel = statisticsDataModel;
    }

    @Override
    public void reset() {
        mSystemKey = "";
        mStatisticsDataModel = null;
        mIndexInModelOfLastLoadedItem = 0;
    }

    @Override
    public void onChangeLastVisibleItem(int lastVisibleItem) {
        //если дошли до N элементов до конца, грузим следующие
        if (lastVisibleItem > (mIndexInModelOfLastLoadedItem - 10)) {
            mapBlocksForUiAndDisplayThem(mIndexInModelOfLastLoadedItem, PAGINATION_ELEMENTS_COUNT);
        }
    }

    /**
     * Turns the picked date and time into a timestamp plus the UTC offset, then scrolls to the
     * block nearest that time. The index is found on the calling thread; preloading and scrolling
     * run on a daemon thread.
     */
    @Override
    public void onSearchTimeInputted(TimerDataDetailed timeDataDetailed) {
        //записываем выбранное время
        long timeFromPickers = DateHelper.convertToTimestamp(timeDataDetailed.year, timeDataDetailed.month, timeDataDetailed.day, timeDataDetailed.hour, timeDataDetailed.min, timeDataDetailed.sec)
                + DateHelper.getUtcOffset_Milliseconds();

        // mView is null between clearView and the next attachView; that case is only logged.
        try {
            mView.showWaiting();
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSearchTimeInputted() showWaiting Exception = " + npe);
        }

        //ищем элемент ближайший к заданному по времени
        final int indexOfItemWithTime = getIndexOfItemWithNearestTime(timeFromPickers);
        // Runs off the calling thread so the polling wait below does not block it.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                //ждём пока появится диалог ожидания
                waitingForCircleDialog();

                //Так как расчёт индекса найденного элемента ведется от последнего блока, то ищем по
                //количеству блоков, которые нужно загрузить, чтобы дойти до него
                int countItemsNeedPreLoad;
                // The target is already loaded, so nothing is preloaded.
                if (indexOfItemWithTime <= mIndexInModelOfLastLoadedItem) {
                    countItemsNeedPreLoad = 0;
                } else {
                    // Loads up to the target plus one extra page. Example: 20 loaded, target 35
                    // gives 35 - 20 + 20 = 35 more, covering list items 20 to 54.
                    countItemsNeedPreLoad = indexOfItemWithTime - mIndexInModelOfLastLoadedItem + PAGINATION_ELEMENTS_COUNT;
                }

                //дозагружаем список до него
                if (countItemsNeedPreLoad > 0) {
                    mapBlocksForUiAndDisplayThem(mIndexInModelOfLastLoadedItem, countItemsNeedPreLoad);
                }

                //прокручиваяем список до найденного элемента
                try {
                    // Dismissing and scrolling share one try, so a null view skips both.
                    mView.stopShowWaiting();
                    mView.showItem(indexOfItemWithTime);
                } catch (NullPointerException npe) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSearchTimeInputted() stopShowWaiting Exception = " + npe);
                }
            }
        }).start();
    }

    @Override
    public void onClickChart() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mStatisticsDataModel.controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() RETURN, controller == NULL" + ", controllerIdentifier = " + mStatisticsDataModel.controllerIdentifier);
            return;
        }

        if (mView == null) {
            //View уже отсоединён
            return;
        }

        try {
            mView.showChartDialog(mStatisticsDataModel, controller);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChart() Exception = " + e);
        }
    }

    //ждём, когда диалог ожидания будет запущен
    private void waitingForCircleDialog() {
        // Polls every 50 ms for up to 2 s until the view reports the waiting dialog as shown, so
        // stopShowWaiting does not run before it. After the timeout it continues anyway; an
        // interrupt is only printed and the loop goes on.
        final long finalTime = System.currentTimeMillis() + (1000 * 2);
        long currentTime = System.currentTimeMillis();
        while (!isCircleDialogShown() && (currentTime < finalTime)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            currentTime = System.currentTimeMillis();
        }
    }

    /**
     * Any exception, including a null view, counts as not shown, so the wait then ends only by
     * timeout.
     */
    private boolean isCircleDialogShown() {
        try {
            return mView.isCircleDialogShown();
        } catch (Exception exc) {
            return false;
        }
    }

    //ищем элемент с самым близким временем
    private int getIndexOfItemWithNearestTime(long searchTime) {
        // Holds a model index, converted at the end as size - 1 - index. Example: size 50, model
        // index 45 gives list index 4. It stays 0 if no block has a valid date, which gives list
        // index size - 1, and an empty model gives -1.
        int indexOfNearestElement = 0;
        long timeDiff = Long.MAX_VALUE;

        //в списке модели данные идут с конца к началу, поэтому нужно перебирать все
        //блоки, так как время может быть неправильным, но это становится известно только после
        //прохода всех элементов
        for (int i = mStatisticsDataModel.blocks.size() - 1; i >= 0; i--) {
            StatisticsDataBlockModel block = mStatisticsDataModel.blocks.get(i);

            //время может быть неправильным, такое не учитываем для скролла
            if (!ImTimeHelper.isTimeWithCorrectDate(block.timeMillisecond)) {
                continue;
            }

            //если найден с меньшим расстоянием или с тем же, но самый первый блок с правильной
            //датой, то записываем его
            long newDiff = Math.abs(block.timeMillisecond - searchTime);
            // Iteration runs from the end and uses <=, so a tie goes to the lowest model index,
            // which is the highest list index.
            if (newDiff <= timeDiff) {
                timeDiff = newDiff;
                indexOfNearestElement = i;
            }
        }

        //В модели элементы идут с конца к началу, а в списке от 0, поэтому переводим индекс
        //(для загрузки дополнительных элементов элементов лучше рассчитывать от конца)
        return ((mStatisticsDataModel.blocks.size() - 1) - indexOfNearestElement);
    }

    private void showHeader() {
        if (mStatisticsDataModel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showHeader() RETURN, mStatisticsDataModel == NULL");
            return;
        }

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mStatisticsDataModel.controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showHeader() RETURN, controller == NULL" + ", controllerIdentifier = " + mStatisticsDataModel.controllerIdentifier);
            return;
        }

        String controllerAlias = controller.getAlias();
        // 0 and Long.MAX_VALUE are treated as unset and shown as an empty string.
        String minCorrectDate = (mStatisticsDataModel.minCorrectDate == 0) || (mStatisticsDataModel.minCorrectDate == Long.MAX_VALUE) ? ""
                : DateHelper.getDateAndTime_Short(AppCore.getContext(), mStatisticsDataModel.minCorrectDate);
        String maxCorrectDate = (mStatisticsDataModel.maxCorrectDate == 0) || (mStatisticsDataModel.maxCorrectDate == Long.MAX_VALUE) ? ""
                : DateHelper.getDateAndTime_Short(AppCore.getContext(), mStatisticsDataModel.maxCorrectDate);

        try {
            mView.showHeader(controllerAlias, minCorrectDate, maxCorrectDate);
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showHeader() Exception = " + npe);
        }
    }

    private void mapBlocksForUiAndDisplayThem(int from, int count) {
        // Nothing is loaded until setData has supplied a non-empty key and a model.
        if (mSystemKey.equals("") || (mStatisticsDataModel == null)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mapBlocksForUiAndDisplayThem() RETURN, mSystemKey ==" + mSystemKey + ", mStatisticsDataModel = " + mStatisticsDataModel);
            return;
        }

        StatisticsDataModel parameterModel = getDataForDisplay(from, count);

        //конвертируем в Ui
        StatisticsDataUi mappedDataUi = new StatisticsUiDataMapper().mapDataFromModel(AppCore.getContext(), mSystemKey, parameterModel);

        // The counter advances by the requested count, even when fewer blocks were left, so near
        // the end it can exceed the number of blocks.
        mIndexInModelOfLastLoadedItem += count;

        // Called from both the UI thread and the search daemon thread.
        try {
            //отображаем блоки в списке
            mView.addItems(mappedDataUi.blocks);
        } catch (NullPointerException npe) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mapBlocksForUiAndDisplayThem() Exception = " + npe);
        }
    }

    //возвращаем модель с блоками, начиная с from и до N (count)
    private StatisticsDataModel getDataForDisplay(int from, int count) {
        StatisticsDataModel newModel = new StatisticsDataModel();
        newModel.controllerIdentifier = mStatisticsDataModel.controllerIdentifier;

        // Example: from 20, count 20 gives to 39. A count of 0 from 0 gives -1 and an empty model.
        int to = (from + count) - 1;
        if (to >= 0) {
            ArrayList<StatisticsDataBlockModel> blockModels = getStatisticsBlocks(mStatisticsDataModel.blocks, from, to);
            newModel.blocks.addAll(blockModels);
        }

        return newModel;
    }

    //получаем список блоков, начинаяс блока под индексом from и до to, с учётом того, что исходник идёт
    //от конца к началу (берём элементы с конца)
    private ArrayList<StatisticsDataBlockModel> getStatisticsBlocks(ArrayList<StatisticsDataBlockModel> sourceBlocks, int from, int to) {
        ArrayList<StatisticsDataBlockModel> blocks = new ArrayList<>();

        // Clamps to the last list index, so a page running past the end returns only the remaining
        // blocks.
        if (sourceBlocks.size() <= to) {
            to = sourceBlocks.size() - 1;
        }

        // Mirrors list indexes to model indexes. Example: size 50, list 0 to 19 becomes model 49
        // down to 30. A from at or past the size becomes negative and yields an empty list.
        from = sourceBlocks.size() - from - 1;
        to = sourceBlocks.size() - to - 1;

        for (int i = from; i >= to; i--) {
            try {
                StatisticsDataBlockModel blockModel = sourceBlocks.get(i);
                blocks.add(blockModel);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getStatisticsBlocks() Exception = " + e);
                break;
            }
        }

        return blocks;
    }
}
