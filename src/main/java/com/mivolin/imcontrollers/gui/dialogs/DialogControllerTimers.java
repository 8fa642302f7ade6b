/*
 * Shows one controller's timers as a full-screen list dialog with select-all, delete, add, a
 * per-row on/off switch, and a row tap that opens a DialogControllerTimer for that timer. User
 * actions are not applied here but forwarded to IDialogControllerTimersCallback, with the activity
 * cast to IControllerTimersView. Results come back through addTimer, deleteTimers,
 * onFailChangeTimerData, updateTimers and showTimerSettings. TIMERS holds the dialog's list,
 * TimersAdapter keeps its own ITEMS copy made when the adapter is built, and
 * INDEXES_OF_CHECKED_TIMERS holds checked list positions. updateTimers rebuilds every view and a
 * new adapter, then restores the saved scroll offset.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IDialogControllerTimersCallback;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerEntity;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerManager;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimerUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

//диалог таймеров контроллера
public class DialogControllerTimers extends Dialog implements DialogControllerTimer.IDialogControllerTimerCallback {

    private static final String TAG = "1m_c" + DialogControllerTimers.class.getSimpleName();
    /**
     * Prefix of every log line written through MivoLinLogWriter in this class.
     */
    private static final String TAG_LOG = "cDialogControllerTimers ";
    //======================================================================================================================
    private ViewGroup mMainView;

    /**
     * The dialog's own timer list. Counts, position lookups, number lookups and deletions all go
     * through it while holding its lock, and updateTimers replaces its whole content.
     */
    private final ArrayList<ControllerTimer> TIMERS = new ArrayList<>();
    /**
     * Recreated on every initTimers call, so on each updateTimers. It copies TIMERS when built, so
     * later changes to TIMERS reach it only where code also edits its ITEMS, as addTimer and
     * deleteTimer do.
     */
    private TimersAdapter mAdapter;
    private RecyclerView mRvTimers;

    private ControllerIdentifier mControllerIdentifier;

    /**
     * Checked rows stored as list positions, not timer numbers. updateTimers clears them and
     * deleteTimer shifts them down, so each entry keeps pointing at the same timer.
     */
    private final ArrayList<Integer> INDEXES_OF_CHECKED_TIMERS = new ArrayList<>();

    /**
     * Must implement IControllerTimersView, because it is cast to that type for every callback
     * call; any other activity would throw ClassCastException on the first forwarded action.
     */
    private Activity mActivity;

    private IDialogControllerTimersCallback mCallback;

    /**
     * Limit checked by the add button. At or above it, the create request is not sent and a toast
     * is shown instead.
     */
    private int mMaxCountTimers;

    /**
     * Text colors for active and inactive timers. They are read once in initObjects, and
     * getTextColor picks between them for each row.
     */
    private int mTextColorLight;
    private int mTextColorDisable;

    /**
     * Ensures the divider decoration is added only once, so repeated initTimers calls on the same
     * RecyclerView do not stack dividers.
     */
    private boolean mFirstInit = true;

    /**
     * The one per-timer dialog opened from here. Any open one is dismissed before a new one
     * replaces this reference.
     */
    private DialogControllerTimer mDialogControllerTimer;

    /**
     * Vertical scroll offset in pixels, saved while the list scrolls and reapplied after each
     * rebuild.
     */
    private int mScrollY = 0;
    /**
     * False while a new adapter is attached, so the scroll events that attaching causes do not
     * overwrite mScrollY. The delayed runnable in scrollToPrevPosition turns it on.
     */
    private boolean mNeedUpdateScrollPosition = false;

    //======================================================================================================================
    //конструктор
    DialogControllerTimers(final Activity activity,
                           final ControllerIdentifier controllerIdentifier,
                           final Collection<ControllerTimer> timers,
                           final int countTimers,
                           final IDialogControllerTimersCallback callback){

        super(activity);
        // Android requires window features to be requested before setContentView, so this order is
        // fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_controller_timers);
        // Root container used for the title lookup and for font replacement.
        mMainView = (ViewGroup) findViewById(R.id.ll_controller_timers_main_container);


        mActivity = activity;
        mControllerIdentifier = controllerIdentifier;
        // updateTimers also calls initViewObjects, so views are built once here while
        // mMaxCountTimers, mCallback and the text colors are still unset. The initViewObjects call
        // below then builds them again with a fresh adapter.
        updateTimers(timers);
        mMaxCountTimers = countTimers;
        mCallback = callback;

        // Colors must be set before the second initViewObjects, because rows read them through
        // getTextColor when bound.
        initObjects();
        initViewObjects();

        // Applied after both view builds, so it reaches the final view tree under mMainView.
        FontHelper.replaceFonts(AppCore.getContext(), mMainView);

        setCancelable(true);

        // Done after the content is set; the window fills the screen in both directions.
        initWindowSize();
    }

    //======================================================================================================================
    @Override public void onTryChangeControllerTimerByUser(final ControllerTimer localeTimer) {
        //сообщаем об попытке изменить данные таймера
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTryChangeControllerTimerByUser() controllerTimer = " + localeTimer);

        // This method changes nothing in TIMERS or the adapter. The callback receives the object
        // that cloneTimer returns, not localeTimer itself.
        final ControllerTimer clonedTimer = ControllerTimerUtils.cloneTimer(localeTimer);

        if(mCallback != null) {
            mCallback.updateDataOfControllerTimer((IControllerTimersView)mActivity, mControllerIdentifier, clonedTimer);
        }
    }

    //======================================================================================================================
    private void initWindowSize(){

        final Window window = getWindow();

        if (null != window) {

            // Without this the dialog window keeps its default wrap-sized layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }
    //======================================================================================================================
    private void initObjects(){

        mTextColorLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisableDark);


    }
    //======================================================================================================================
    private void initViewObjects(){

        //заголовок
        initTitle();

        //textview 'таймеры отсутствуют'
        initViewTimersAbsent();

        //кнока "все"
        initButCheckAll();

        //кнока "удалить"
        initButDelete();

        //кнока "добавить"
        initButAdd();

        //таймеры
        initTimers();
    }

    //======================================================================================================================
    private void initTitle(){

        // If ControllersManager knows no controller for this identifier, the title keeps its
        // layout text.
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller != null){
            final TextView title = (TextView) mMainView.findViewById(R.id.tv_controller_timers_title);
            title.setText(controller.getAlias());
        }
    }
    //======================================================================================================================
    private void initViewTimersAbsent(){

        final View view = findViewById(R.id.tv_controller_timers_absent);
        // Visible only when TIMERS is empty. It is recomputed each time initViewObjects runs,
        // which means on updateTimers.
        view.setVisibility(getTimersCount() > 0 ? View.GONE : View.VISIBLE);
    }
    //======================================================================================================================
    private void initButCheckAll() {

        final View view = findViewById(R.id.controller_timers_but_check_all);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int checkedTimersCount;
                // The size is read under the lock, but the comparison and the following checkAll
                // or uncheckAll happen after the lock is released.
                synchronized (INDEXES_OF_CHECKED_TIMERS) {
                    checkedTimersCount = INDEXES_OF_CHECKED_TIMERS.size();

                }

                // Toggle rule. If not every row is checked, all get checked; otherwise all are
                // cleared. Example: 3 timers with 2 checked gives 2 != 3, so checkAll yields
                // [0,1,2]; pressing again gives 3 == 3, so uncheckAll runs.
                if(checkedTimersCount != getTimersCount()){

                    checkAll();
                }else {

                    uncheckAll();
                }
            }
        });
    }
    //======================================================================================================================
    private void checkAll() {

        synchronized (INDEXES_OF_CHECKED_TIMERS) {

            // The list is rebuilt rather than added to, so no position appears twice. Example: 4
            // timers gives [0,1,2,3].
            INDEXES_OF_CHECKED_TIMERS.clear();
            final int timersCount = getTimersCount();
            for(int timerIndex = 0 ; timerIndex < timersCount ; timerIndex++) {

                INDEXES_OF_CHECKED_TIMERS.add(timerIndex);
            }
        }

        // Full rebind, so each visible row's checkbox and number label read the new state through
        // isTimerChecked.
        mAdapter.notifyDataSetChanged();
    }
    //======================================================================================================================
    private void uncheckAll() {

        synchronized (INDEXES_OF_CHECKED_TIMERS) {

            // Clearing positions alone is enough, because rows derive their checked look from this
            // list when rebound.
            INDEXES_OF_CHECKED_TIMERS.clear();
        }

        mAdapter.notifyDataSetChanged();
    }
    //======================================================================================================================
    private void initButDelete() {

        final View view = findViewById(R.id.controller_timers_but_delete);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //удаляем все отмеченные таймеры

                final Collection<Byte> timersNumbers = new LinkedHashSet<>(0);

                // Checked positions are turned into timer numbers while holding the lock, and
                // positions with no timer are skipped. The LinkedHashSet drops repeated numbers
                // and keeps the order in which rows were checked.
                synchronized (INDEXES_OF_CHECKED_TIMERS) {

                    if(INDEXES_OF_CHECKED_TIMERS.size() == 0) {

                        //нет ни одного выделенного таймера - уведомляем клиента
                        notifyUserNothingSelected();
                        // Leaving the synchronized block through return releases the lock, and no
                        // callback is made.
                        return;
                    }


                    for(Integer timerIndex : INDEXES_OF_CHECKED_TIMERS){

                        final ControllerTimer timer = getTimerByIndex(timerIndex);

                        if(timer != null) {
                            timersNumbers.add(timer.getNumber());
                        }
                    }
                }

                // Nothing is removed locally here; the list changes only through deleteTimers. If
                // every checked position mapped to no timer, the empty set means no request is
                // sent.
                if(mCallback != null && timersNumbers.size() > 0) {

                    mCallback.onClickDeleteControllerTimers((IControllerTimersView)mActivity, mControllerIdentifier, timersNumbers);
                }
            }
        });
    }

    //======================================================================================================================
    private void notifyUserNothingSelected() {

        final String text = AppCore.getContext().getString(R.string.nothing_selected);
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }

    /**
     * Matches by timer number, not object identity, so a clone of a listed timer still finds its
     * row. Returns -1 when no number matches, and also when the lookup throws.
     */
    private int getIndexOfTimer(final ControllerTimer controllerTimer) {

        try {

            synchronized (TIMERS) {

                for(int timerIndex = 0 ; timerIndex < TIMERS.size() ; timerIndex++){

                    if(TIMERS.get(timerIndex).getNumber() == controllerTimer.getNumber()) return timerIndex;
                }

                return -1;
            }
        }catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimerByIndex() Exception = " + e);

            return -1;
        }
    }
    //======================================================================================================================
    private ControllerTimer getTimerByIndex(final int itemPosition) {

        try {

            synchronized (TIMERS) {

                // A position past the end gives null. A negative position makes ArrayList.get
                // throw, which the catch also turns into null.
                if (itemPosition >= TIMERS.size()) return null;

                return TIMERS.get(itemPosition);
            }
        }catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimerByIndex() Exception = " + e);

            return null;
        }
    }
    //======================================================================================================================
    private ControllerTimer getTimerById(final int timerNumber) {

        try {

            synchronized (TIMERS) {

                // The lookup uses both the controller identifier and the timer number, unlike the
                // position searches that compare numbers only.
                return ControllerTimerUtils.getTimer(TIMERS, mControllerIdentifier, timerNumber);
            }
        }catch (Exception e){

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimerById() Exception = " + e);

            return null;
        }
    }
    //======================================================================================================================
    private int getIndexOfTimer(final int timerNumber) {

        // Same number match as the overload that takes a timer, but without a try block. Returns
        // -1 when no listed timer has this number.
        synchronized (TIMERS) {

            for(int timerIndex = 0 ; timerIndex < TIMERS.size() ; timerIndex++){

                if(TIMERS.get(timerIndex).getNumber() == timerNumber) return timerIndex;
            }

            return -1;
        }

    }
    //======================================================================================================================
    private void initButAdd() {

        //кнока "добавить"
        final View view = findViewById(R.id.controller_timers_but_add);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with 8 timers and a limit of 8, 8 >= 8 shows the max-count toast and no
                // create request goes out.
                if(getTimersCount() >= mMaxCountTimers){

                    //уведомляем пользователя, что число таймеров максимально возможное
                    notifyUserTimersMaxCount();
                }else {

                    onClickCreateNewTimer();
                }
            }
        });
    }

    //======================================================================================================================
    private void notifyUserTimersMaxCount() {

        final String text = AppCore.getContext().getString(R.string.controllers_timers_already_max_count);
        ToastUtils.showErrToast(AppCore.getContext(), text, Toast.LENGTH_LONG);
    }
    //======================================================================================================================
    private void onClickCreateNewTimer() {

        if(mCallback != null) {

            // A null callback makes the add button do nothing beyond the limit check; the new
            // timer enters the list only through addTimer.
            mCallback.onClickCreateControllerTimer((IControllerTimersView)mActivity, mControllerIdentifier);
        }
    }

    //======================================================================================================================
    private void onClickItemView(final int itemIndex) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickItemView() timerIndex = " + itemIndex);

        // Dismissing first keeps at most one per-timer dialog tied to mDialogControllerTimer.
        if(mDialogControllerTimer != null && mDialogControllerTimer.isShowing()){

            mDialogControllerTimer.dismiss();
        }

        // The position comes from the holder's itemPosition field. A position past the end of
        // TIMERS is logged and ignored.
        final ControllerTimer timer = getTimerByIndex(itemIndex);
        if(timer == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "onClickItemView() RETURN, timer == NULL" +
                    ", timerIndex = " + itemIndex +
                    ", timersCount = " + getTimersCount());
            return;
        }

        // Passing this as the callback routes edits made in that dialog back through
        // onTryChangeControllerTimerByUser.
        mDialogControllerTimer = new DialogControllerTimer(mActivity, mControllerIdentifier, timer, this);

        mDialogControllerTimer.show();

    }
    //======================================================================================================================
    private void initTimers() {

        // Offset capture is off before the adapter swap and stays off until the delayed restore
        // runs.
        mNeedUpdateScrollPosition = false;

        mRvTimers = (RecyclerView) findViewById(R.id.rv_controller_timers);

        synchronized (TIMERS) {

            // The new adapter copies TIMERS while holding its lock, so the copy is not taken
            // mid-change.
            mAdapter = new TimersAdapter(TIMERS);
        }

        // The list stays hidden while it is rebuilt and scrolled back, so the jump from the top to
        // the old offset is not seen.
        mRvTimers.setVisibility(View.INVISIBLE);

        if(mFirstInit) {

            // The divider drawable may be null; in that case no decoration is added, but
            // mFirstInit is still cleared.
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider_horizontal_transparent);
            if (null != divider) {

                final DividerItemDecoration itemSeparator = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL);

                itemSeparator.setDrawable(divider);
                mRvTimers.addItemDecoration(itemSeparator);
            }

            mFirstInit = false;
        }

        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // of the whole view on inserts and removals.
        mRvTimers.setHasFixedSize(true);
        mRvTimers.setAdapter(mAdapter);
        // A new LinearLayoutManager starts at the first item, which is why the saved offset has to
        // be reapplied afterwards.
        mRvTimers.setLayoutManager(new LinearLayoutManager(mActivity));

        setOnScrollListenerForRvTimers();



        scrollToPrevPosition();

    }

    //======================================================================================================================
    private void setOnScrollListenerForRvTimers() {

        // From API 23 the View-level listener reports every scroll change. Older devices use
        // RecyclerView's older setter and save only when scrolling stops. Both setters replace any
        // earlier listener, so rebuilds do not add duplicates.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mRvTimers.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateIndexOfTopItem();
                }
            });

        } else {

            mRvTimers.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Saving only on idle avoids reading the offset on every frame during a fling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateIndexOfTopItem();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }
            });
        }
    }
    //======================================================================================================================
    private void updateIndexOfTopItem() {

        // Ignored until the delayed restore has run, so the offset saved before a rebuild survives
        // the adapter swap.
        if(!mNeedUpdateScrollPosition) return;

        // Pixel offset from the top of the content. Example: after scrolling past three 100-pixel
        // rows, mScrollY becomes 300, and the next rebuild scrolls by 300.
        mScrollY = mRvTimers.computeVerticalScrollOffset();
    }
    //======================================================================================================================
    private void scrollToPrevPosition() {

        // The runnable runs about 200 ms after posting. scrollBy is relative, so from a freshly
        // attached list at its top it lands at mScrollY pixels down.
        mRvTimers.postDelayed(new Runnable() {

            @Override
            public void run() {
                //включаем после добавления адаптера иначе во время добавления адаптера он это принимает как изменение позиции
                mNeedUpdateScrollPosition = true;

                // The flag was already set, so the scroll this causes also updates mScrollY
                // through the listener.
                mRvTimers.scrollBy(0, mScrollY);

                // With no timers the list stays invisible and the "no timers" text shows instead.
                mRvTimers.setVisibility(getTimersCount() > 0 ? View.VISIBLE : View.INVISIBLE);

            }
        }, 200);
    }
    //======================================================================================================================
    private int getTimersCount() {

        synchronized (TIMERS) {

            return TIMERS.size();
        }
    }

    //======================================================================================================================
    public void updateTimers(final Collection<ControllerTimer> timers) {

        // Checks are cleared first, because positions in the old list mean nothing in the new one.
        // timers must not be null, since addAll would throw.
        synchronized (INDEXES_OF_CHECKED_TIMERS) {

            INDEXES_OF_CHECKED_TIMERS.clear();
        }

        synchronized (TIMERS) {
            TIMERS.clear();
            TIMERS.addAll(timers);
        }

        // Rebuilds the title, empty-text visibility, button listeners and a new adapter from the
        // replaced TIMERS.
        initViewObjects();
    }

    //======================================================================================================================
    private void checkOrUncheckTimer(final Integer itemPosition) {

        boolean checked;

        synchronized (INDEXES_OF_CHECKED_TIMERS) {

            // The parameter is an Integer, so contains and remove below work by value. Example:
            // with checked [5,2], unchecking row 2 removes the value 2 to give [5], not the
            // element at index 2.
            checked = !INDEXES_OF_CHECKED_TIMERS.contains(itemPosition);

            if (checked) {

                INDEXES_OF_CHECKED_TIMERS.add(itemPosition);
            } else {

                INDEXES_OF_CHECKED_TIMERS.remove(itemPosition);
            }
        }

        // Only the holder currently tracking this position redraws its checkbox and number label;
        // no full rebind happens.
        mAdapter.setCheckedState(itemPosition, checked);
    }

    //======================================================================================================================
    private boolean isTimerChecked(final int itemPosition) {

        synchronized (INDEXES_OF_CHECKED_TIMERS) {

            return INDEXES_OF_CHECKED_TIMERS.contains(itemPosition);
        }
    }
    //======================================================================================================================
    public void addTimer(final ControllerTimer timer) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addTimer() timer = " + timer);

        // timer must be non-null with a non-null identifier. Timers of other controllers are
        // logged and ignored.
        if(!timer.getControllerIdentifier().equals(mControllerIdentifier)) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "updateTimerData() RETURN, WRONG controllerIdentifier" +
                    ", timer.getControllerIdentifier() = " + timer.getControllerIdentifier() +
                    ", mControllerIdentifier = " + mControllerIdentifier);
            return;
        }

        int timerIndex;

        synchronized (TIMERS) {

            TIMERS.add(timer);
            // The new timer's position is the old size. Example: with 4 timers it lands at
            // position 4.
            timerIndex = TIMERS.size() - 1;
        }

        synchronized (mAdapter.ITEMS) {
            // The adapter keeps a separate list, so the timer is appended there too, keeping both
            // lists the same length for the insert notification.
            mAdapter.ITEMS.add(timer);
        }

        mAdapter.notifyItemInserted(timerIndex);
    }
    //======================================================================================================================
    public void showTimerSettings(final ControllerTimer timer) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showTimerSettings() timer = " + timer);

        // Same flow as a row tap, but the timer is given directly instead of being looked up by
        // position.
        if(mDialogControllerTimer != null && mDialogControllerTimer.isShowing()){

            mDialogControllerTimer.dismiss();
        }

        mDialogControllerTimer = new DialogControllerTimer(mActivity, mControllerIdentifier, timer, this);

        mDialogControllerTimer.show();
    }
    //======================================================================================================================
    public void onFailChangeTimerData(final ControllerIdentifier controllerIdentifier,
                                      final int timerNumber) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailChangeTimerData() controllerIdentifier = " + controllerIdentifier +
                ", timerNumber = " + timerNumber);

        // Reports for other controllers are logged and ignored.
        if(!controllerIdentifier.equals(mControllerIdentifier)) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "onFailChangeTimerData() RETURN" +
                    ", controllerIdentifier = " + controllerIdentifier +
                    ", mControllerIdentifier = " + mControllerIdentifier);
            return;
        }

        final int itemPosition = getIndexOfTimer(timerNumber);

        final ControllerTimer timer;

        if(itemPosition >= 0) {

            // The row is refreshed with the timer ControllerTimerManager currently holds for this
            // number. Only TIMERS is changed; the adapter's ITEMS list is not.
            timer = ControllerTimerManager.getInstance().getTimer(controllerIdentifier, timerNumber);

            if (timer != null) {

                updateTimerInLocalCollection(itemPosition, timer);
            }

            // Runs even when the manager returns null. initViews re-enables the row and switch
            // that onStartChangeState disabled.
            mAdapter.updateTimer(itemPosition);

        }else {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "onFailChangeTimerData() RETURN" +
                    ", timerIndex = " + itemPosition +
                    ", timerNumber = " + timerNumber);

            // Logs every number present so a missing match can be traced in the log.
            synchronized (TIMERS){
                for(ControllerTimer curTimer : TIMERS){

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                            "onFailChangeTimerData() curTimer number = " + curTimer.getNumber());

                }
            }
        }

    }
    //======================================================================================================================
    //заменяем таймер в коллекции
    private void updateTimerInLocalCollection(final int itemPosition,
                                              final ControllerTimer timer) {

        synchronized (TIMERS) {

            // Removing and then inserting at the same position keeps the list order. itemPosition
            // must be within the list, or remove throws.
            TIMERS.remove(itemPosition);
            TIMERS.add(itemPosition, timer);
        }
    }

    //======================================================================================================================
    public void deleteTimers(final ControllerIdentifier controllerIdentifier, final Collection<Integer> timersIds) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                "deleteTimers() controllerIdentifier = " + controllerIdentifier +
                ", timersIds.size = " + timersIds.size());

        if(!controllerIdentifier.equals(mControllerIdentifier)) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "deleteTimers() RETURN, WRONG controllerIdentifier" +
                    ", controllerIdentifier = " + controllerIdentifier +
                    ", mControllerIdentifier = " + mControllerIdentifier);
            return;
        }

        // Null ids are skipped, and each timer is removed one at a time, so positions shift after
        // every removal.
        for(Integer timerId : timersIds){

            if(timerId != null) {

                deleteTimer(timerId);
            }
        }
    }
    //======================================================================================================================
    private void deleteTimer(final int timerNumber) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "deleteTimer() timerId = " + timerNumber);

        // The position is taken before removal. The object to remove comes from the lookup that
        // also checks the controller identifier.
        final int timerIndex = getIndexOfTimer(timerNumber);
        final ControllerTimer timer = getTimerById(timerNumber);

        if(timer == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "deleteTimer() RETURN, timer == null, timerId = " + timerNumber);
            return;
        }


        synchronized (TIMERS) {
            // Removal by object; the position found above is used only for the checks and the
            // adapter.
            TIMERS.remove(timer);
        }

        if(timerIndex != -1) {

            synchronized (INDEXES_OF_CHECKED_TIMERS) {
                // The value is boxed so remove drops that position rather than the element at that
                // index. Later positions then shift down by one. Example: checked [1,3,4] with row
                // 3 deleted gives [1,4], then [1,3].
                INDEXES_OF_CHECKED_TIMERS.remove(Integer.valueOf(timerIndex));
                for(int i = 0 ; i < INDEXES_OF_CHECKED_TIMERS.size() ; i++) {
                    final int checkedIndex = INDEXES_OF_CHECKED_TIMERS.get(i);
                    if(checkedIndex > timerIndex) INDEXES_OF_CHECKED_TIMERS.set(i, checkedIndex - 1);
                }
            }

            synchronized (mAdapter.ITEMS) {
                // The adapter list is trimmed at the same position, guarded by its own size.
                if(timerIndex < mAdapter.ITEMS.size()) mAdapter.ITEMS.remove(timerIndex);
            }

            // Lets RecyclerView animate the removal and shift the following rows, instead of
            // rebinding everything.
            mAdapter.notifyItemRemoved(timerIndex);
        }
    }
    //======================================================================================================================
    //попытаться изменить состояние таймера
    private void tryChangeTimerStateByUser(ControllerTimer currentTimer) {

        //сообщаем об попытке изменить состояние таймера
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryChangeTimerStateByUser() timer = " + currentTimer);

        // The row is disabled before the request goes out, and stays so until initViews redraws
        // it.
        mAdapter.onStartChangeState(currentTimer);

        currentTimer = ControllerTimerUtils.cloneTimer(currentTimer);
        // setState applies to the object that cloneTimer returns. Example: an active timer is sent
        // with state false.
        currentTimer.setState(!currentTimer.isStateActive());

        if(mCallback != null) {
            mCallback.updateDataOfControllerTimer((IControllerTimersView)mActivity, mControllerIdentifier, currentTimer);
        }
    }
    //======================================================================================================================
    public ControllerIdentifier getControllerIdentifier() {

        return mControllerIdentifier;
    }

    //======================================================================================================================
    class TimersAdapter extends RecyclerView.Adapter<TimersAdapter.ItemViewHolder> {

        /**
         * Every holder created or bound, used by getHolder to redraw a single row without a notify
         * call. The set ignores repeated adds and iterates in insertion order.
         */
        private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
        /**
         * The adapter's own timer list. Holders read their timer from here, and getItemCount
         * counts it.
         */
        private final ArrayList<ControllerTimer> ITEMS = new ArrayList<>();

        TimersAdapter(final ArrayList<ControllerTimer> timers) {

            // Copied once when the adapter is built; later updates must edit ITEMS directly.
            ITEMS.addAll(timers);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // attachToRoot is false because RecyclerView adds the item view itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_controller_timers_list, parent, false);
            final ItemViewHolder itemViewHolder = new ItemViewHolder(view);

            synchronized (ITEM_VIEW_HOLDERS) {
                ITEM_VIEW_HOLDERS.add(itemViewHolder);
            }

            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {

            // Before binding, any other holder still marked with this position is dropped from the
            // set, so getHolder finds only the holder now showing it.
            removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

            synchronized (ITEM_VIEW_HOLDERS) {
                // A holder dropped earlier for sharing a position is added back when it is bound
                // again.
                if(!ITEM_VIEW_HOLDERS.contains(holder)) {

                    ITEM_VIEW_HOLDERS.add(holder);
                }
            }

            // Stores the position and then fills every view in the row from ITEMS.
            holder.updatePositionAndSetItemDataByPosition(position);
        }

        private void removeExistViewHoldersWithThisPositionExceptThisOne(
                final int itemPosition,
                final ItemViewHolder currentViewHolder) {

            Set<ItemViewHolder> itemsToDelete = new HashSet<>();

            synchronized (ITEM_VIEW_HOLDERS) {

                for(final ItemViewHolder viewHolder : ITEM_VIEW_HOLDERS){

                    if(viewHolder.itemPosition == itemPosition && !viewHolder.equals(currentViewHolder)){

                        itemsToDelete.add(viewHolder);
                    }
                }

                ITEM_VIEW_HOLDERS.removeAll(itemsToDelete);
            }
        }

        @Override
        public int getItemCount() {

            synchronized (ITEMS) {

                return ITEMS.size();
            }
        }

        /**
         * No-op when no tracked holder has this position, for example a row off screen. That row
         * picks up the state from isTimerChecked at its next bind.
         */
        void setCheckedState(final int itemPosition, final boolean checked) {

            final ItemViewHolder viewHolder = getHolder(itemPosition);

            if (viewHolder != null) {
                viewHolder.setChbState(checked);
            }
        }

        void onStartChangeState(final ControllerTimer timer) {

            // The position is found in the dialog's TIMERS by timer number, and then mapped to the
            // tracked holder.
            final int itemPosition = getIndexOfTimer(timer);
            if(itemPosition < 0) return;

            final ItemViewHolder viewHolder = getHolder(itemPosition);

            if (viewHolder != null) {
                viewHolder.onStartChangeState();
            }
        }

        void updateTimer(final int itemPosition) {

            final ItemViewHolder viewHolder = getHolder(itemPosition);

            if (viewHolder != null) {
                // Redraws the whole row, which also re-enables the controls.
                viewHolder.initViews();
            }
        }

        /**
         * Returns the first tracked holder in set order whose itemPosition matches, or null if
         * none does.
         */
        private ItemViewHolder getHolder(final int itemPosition) {

            synchronized (ITEM_VIEW_HOLDERS) {

                final Iterator<ItemViewHolder> iterator = ITEM_VIEW_HOLDERS.iterator();

                while (iterator.hasNext()){

                    final ItemViewHolder viewHolder = iterator.next();

                    if(viewHolder.itemPosition == itemPosition) return viewHolder;
                }
            }

            return null;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Position from the last bind. Click listeners read this field when clicked, not when
             * they were set.
             */
            volatile int itemPosition;

            final ImageView chb;
            final ImageView butState;
            final View itemView;

            ItemViewHolder(final View itemView) {
                super(itemView);

                chb = (ImageView) itemView.findViewById(R.id.item_controller_timers_list_checkbox);

                butState = (ImageView) itemView.findViewById(R.id.item_controller_timers_list_state);

                this.itemView = itemView;

            }
            //======================================================================================================================
            void updatePositionAndSetItemDataByPosition(final int itemPosition) {

                // The position is stored before initViews, because every lookup in it goes through
                // itemPosition.
                this.itemPosition = itemPosition;

                initViews();
            }

            //======================================================================================================================
            void setChbState(final boolean checked) {

                // A checked row hides its timer number label, and an unchecked row shows it.
                chb.setImageDrawable(getChbDrawable(checked));

                setVisibilityTimerNumber(!checked);

            }
            //======================================================================================================================
            void setVisibilityTimerNumber(final boolean visible) {

                final View view = itemView.findViewById(R.id.item_controller_timers_number_of_timer);

                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            //======================================================================================================================
            void onStartChangeState() {

                // The visual lock while a state change is pending; a later initViews call undoes
                // it.
                setTimerDisable();
            }

            //======================================================================================================================
            private void initViews() {

                // Reads ITEMS at itemPosition; a null timer leaves the row as it was and logs the
                // counts.
                final ControllerTimer timer = getTimer();
                if (timer == null){

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                            "initViews() RETURN, timer == NULL, itemPosition = " + itemPosition +
                            ", timersCount = " + getTimersCount());
                    return;
                }

                // Read once and shared by the text colors and the switch icon, so the whole row
                // shows the same state.
                final boolean isTimerActive = isTimerStateActive();

                //все view
                initMainView();

                //дата
                final String date = ScenarioTimerHelper.convertDataForDisplay_Date(AppCore.getContext(), timer.getTimerData());
                initDate(date, isTimerActive);

                //неделя
                final String week = ScenarioTimerHelper.convertDataForDisplay_Week(AppCore.getContext(), timer.getTimerData());
                initWeek(week, isTimerActive);

                //время
                final String time = ScenarioTimerHelper.convertDataForDisplay_Time(AppCore.getContext(), timer.getTimerData());
                initTime(time, isTimerActive);

                //название/тип имолулься таймера
                initEntityName(timer, isTimerActive);

                //значение имолулься таймера
                initEntityValue(timer, isTimerActive);

                //номер таймера
                initTimerNumber(timer);

                //свитч состояния
                initButState(isTimerActive);

                //чекбокс группового изменения состояния
                initButCheck();
            }

            //======================================================================================================================
            //активен ли таймер
            private boolean isTimerStateActive() {

                final ControllerTimer timer = getTimer();

                return timer != null && timer.isStateActive();
            }
            //======================================================================================================================
            //все view
            private void initMainView() {

                // Re-enables a row that setTimerDisable turned off.
                itemView.setEnabled(true);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        onClickItemView(itemPosition);
                    }
                });
            }
            //======================================================================================================================
            //дата
            private void initDate(final String date, final boolean isTimerActive) {

                // Inactive timers use the disabled color. The same rule applies to the week, time,
                // name and value texts.
                final int textColor = getTextColor(isTimerActive);

                final TextView tvDate = (TextView)itemView.findViewById(R.id.item_controller_timers_list_date);

                tvDate.setText(date);
                tvDate.setTextColor(textColor);
            }
            //======================================================================================================================
            //неделя
            private void initWeek(final String week, final boolean isTimerActive) {

                final int textColor = getTextColor(isTimerActive);

                final TextView tvWeek = (TextView)itemView.findViewById(R.id.item_controller_timers_list_week);

                tvWeek.setText(week);
                tvWeek.setTextColor(textColor);
            }
            //======================================================================================================================
            //время
            private void initTime(final String time, final boolean isTimerActive) {

                final int textColor = getTextColor(isTimerActive);

                final TextView tvTime = (TextView)itemView.findViewById(R.id.item_controller_timers_list_time);

                tvTime.setText(time);
                tvTime.setTextColor(textColor);
            }
            //======================================================================================================================
            //название имолулься таймера
            private void initEntityName(final ControllerTimer timer, final boolean isTimerActive) {

                // The controller may be null if the manager does not know it; it is passed on as
                // is.
                final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(timer.getControllerIdentifier());

                final String entityName = ControllerTimerUtils.getEntityNameForDisplay(controller, timer);

                final int textColor = getTextColor(isTimerActive);

                final TextView tvName = (TextView)itemView.findViewById(R.id.item_controller_timers_list_entity_name);
                tvName.setText(entityName);
                tvName.setTextColor(textColor);
            }
            //======================================================================================================================
            //значение имолуься таймера
            private void initEntityValue(final ControllerTimer timer, final boolean isTimerActive) {

                //rgb составляющие
                final ArrayList<ControllerTimerEntity> entities = timer.getEntities();

                // Ends at the index of the first entity whose type is 0, or at the list size if
                // none has type 0.
                int redOrOutlet = 0;

                //индекс первой сущности с типом 0
                for(;redOrOutlet < entities.size() ; redOrOutlet++){

                    if(entities.get(redOrOutlet).type == 0) break;
                }

                // Index 3 selects a color swatch built from the first three entity values; any
                // other index shows text. Example: types [1,1,1,0] stop at 3, giving a swatch;
                // three entities with no type 0 also end at 3; types [0,...] stop at 0, giving
                // text.
                if(redOrOutlet != 3){

                    final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(timer.getControllerIdentifier());

                    final String entityValue = ControllerTimerUtils.getEntityValueForDisplay(controller, timer);

                    final int textColor = getTextColor(isTimerActive);

                    ((FrameLayout)itemView.findViewById(R.id.item_controller_timers_list_entity_value_image_cnt)).setVisibility(View.GONE);

                    ((TextView)itemView.findViewById(R.id.item_controller_timers_list_entity_value)).setVisibility(View.VISIBLE);

                    final TextView tvValue = (TextView)itemView.findViewById(R.id.item_controller_timers_list_entity_value);
                    tvValue.setText(entityValue);

                    tvValue.setTextColor(textColor);
                }else {

                    ((TextView)itemView.findViewById(R.id.item_controller_timers_list_entity_value)).setVisibility(View.GONE);

                    ((FrameLayout)itemView.findViewById(R.id.item_controller_timers_list_entity_value_image_cnt)).setVisibility(View.VISIBLE);

                    // The swatch branch assumes at least three entities and reads them in order as
                    // red, green and blue.
                    final int red = entities.get(0).value;
                    final int green = entities.get(1).value;
                    final int blue = entities.get(2).value;

                    final int rgbColor = RgbHelper.getRgbColor(red, green, blue);


                    ImageView entityImage = (ImageView)itemView.findViewById(R.id.item_controller_timers_list_entity_value_image);

                    entityImage.setBackgroundColor(rgbColor);
                }
            }
            //======================================================================================================================
            //номер таймера
            private void initTimerNumber(final ControllerTimer timer) {

                // Timer numbers are zero-based and shown one higher. Example: number 0 displays
                // "1".
                final String timerNumber = String.valueOf(timer.getNumber() + 1);

                ((TextView) itemView.findViewById(R.id.item_controller_timers_number_of_timer)).setText(timerNumber);

                // Keeps the number label hidden on rows that are checked when bound.
                final boolean checked = isTimerChecked(itemPosition);
                setVisibilityTimerNumber(!checked);
            }
            //======================================================================================================================
            //свитч состояния
            private void initButState(final boolean newTimerState) {

                // Re-enables the switch that setTimerDisable turned off.
                butState.setEnabled(true);

                final Drawable drawable = getDrawableButState(newTimerState);

                butState.setImageDrawable(drawable);

                // getTimer runs at click time, so the toggle acts on whatever ITEMS holds at
                // itemPosition then.
                butState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tryChangeTimerStateByUser(getTimer());
                    }
                });
            }
            //======================================================================================================================
            //цвет текста
            private int getTextColor(final boolean timerActive) {

                final int textColor;

                if(timerActive){

                    textColor = mTextColorLight;
                }else {

                    textColor = mTextColorDisable;
                }

                return textColor;
            }
            //======================================================================================================================
            //картинка свитча состояния
            private Drawable getDrawableButState(final boolean isNewTimerState) {

                // The on icon is shown for true and the off icon for false.
                return isNewTimerState ?
                        VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.toggle_switch_outline, null) :
                        VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.toggle_switch_off_outline, null);
            }
            //======================================================================================================================
            //чекбокс группового изменения состояния
            private void initButCheck() {

                // Read from the dialog's checked list each bind, so recycled holders do not keep a
                // stale checkbox.
                final boolean checked = isTimerChecked(itemPosition);

                chb.setImageDrawable(getChbDrawable(checked));

                chb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The int is boxed into the Integer parameter, so the dialog removes by
                        // value when unchecking.
                        checkOrUncheckTimer(itemPosition);

                    }
                });
            }
            //======================================================================================================================
            private ControllerTimer getTimer() {

                synchronized (ITEMS) {

                    // itemPosition must be within ITEMS, because ArrayList.get throws for any
                    // position outside it.
                    return ITEMS.get(itemPosition);
                }
            }
            //======================================================================================================================
            private Drawable getChbDrawable(final boolean isChecked) {

                // Vector icons come from the application resources for the marked and blank
                // states.
                return isChecked ?
                        VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null) :
                        VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_blank_outline, null);
            }
            //======================================================================================================================
            private void setTimerDisable() {

                //отключаем элементы управления
                itemView.setEnabled(false);
                // Both the row tap and the switch stay disabled until initViews sets them enabled
                // again.
                butState.setEnabled(false);
            }
        }
    }

}
