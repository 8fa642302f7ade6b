/*
 * Shows a list of scheduler days, one row per day, and forwards the row buttons to a callback.
 * Each row has a title (a short weekday name or a day.month.year label), a remove and a copy
 * button, and a chevron that opens a settings area. That area holds a nested list of the day's
 * time zones, an add-zone button and a time bar. The adapter keeps its own copies of the days and
 * tariffs. Each holder finds its day through a stored index into that day list. Every created
 * holder is kept in a set, so tariff changes and zone updates for one day can be pushed to the
 * rows already built.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.TimerDataDetailed;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayUtils;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SchedulerDayAdapter extends RecyclerView.Adapter<SchedulerDayAdapter.ItemViewHolder>
{
    /**
     * Tag for the debug lines printed to the console.
     */
    private static final String TAG = "1m_cSchedulerAdapter";
    /**
     * Prefix for the exception messages written with addLog.
     */
    private static final String TAG_LOG = "cSchedulerAdapter ";

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates with attachToRoot false, because RecyclerView attaches item views itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scheduler_day, parent, false);
        ItemViewHolder result = new ItemViewHolder(itemLayoutView, parent);

        synchronized (VIEW_HOLDERS)
        {
            // Registers every created holder so that updateTariffs, getHolder and
            // decreasePositionInViewHolders can reach it later; LinkedHashSet keeps the holders in
            // creation order.
            VIEW_HOLDERS.add(result);
        }

        return result;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        // The holder stores the position and reads its day from ITEMS on demand, rather than
        // keeping a reference to the day.
        holder.setItemDataByPosition(position);
    }

    @Override
    public int getItemCount()
    {
        return ITEMS.size();
    }

    /**
     * Removes the day matching both the system key and the number; an unknown pair gives position
     * -1 and changes nothing.
     */
    public void removeItem(String systemKey, int number)
    {
        int position = getItemPosition(systemKey,number);

        if (position < 0)
            return;

        // The steps run in a fixed order: remove from ITEMS, shift the stored holder positions,
        // then notify RecyclerView. Holders beyond the removed row must point at the same days
        // again before any rebind reads ITEMS.
        ITEMS.remove(position);

        decreasePositionInViewHolders(position);

        notifyItemRemoved(position);
    }


    /*
    * INTERFACE ISchedulerDayAdapterCallback
    * */
    interface ISchedulerDayAdapterCallback
    {
        void onClickRemoveSchedulerTimeZoneOfDay(SchedulerDay day, int timeZoneNumber);
        void onClickAddTimeZoneToSchedulerDay(SchedulerDay day);
        void onClickRemoveSchedulerDay(SchedulerDay day);
        void onClickCopySchedulerDay(SchedulerDay day);
    }


    /*
    * CLASS ItemViewHolder
    * */
    class ItemViewHolder extends RecyclerView.ViewHolder implements SchedulerTimeZonesAdapter.ISchedulerTimeZonesAdapterCallback
    {
        /**
         * Index into ITEMS. It stays -1 until the first bind, and decreasePositionInViewHolders
         * lowers it when an earlier row is removed.
         */
        private int position = -1;
        final ViewGroup parent;

        /**
         * Guards against adding a second divider decoration, because initTimeZones runs on every
         * bind and every zone change.
         */
        private boolean dividerAdded = false;

        final TextView tvTitle;
        final ImageView ivChevron;
        final View butRemove;
        final View butCopy;
        final TariffsSchedulerTimeBar timeBar;
        final RecyclerView rvTimeZones;
        final ViewGroup settingsContainer;
        final View butAddZone;
        final View mainContainer;

        ItemViewHolder(View view, ViewGroup parent)
        {
            super(view);

            this.parent = parent;

            this.tvTitle = view.findViewById(R.id.item_tariff_scheduler_day_label);
            this.ivChevron = view.findViewById(R.id.item_tariff_scheduler_chevron);
            this.butRemove = view.findViewById(R.id.item_tariff_scheduler_but_remove);
            this.butCopy = view.findViewById(R.id.item_tariff_scheduler_but_copy);
            this.timeBar = view.findViewById(R.id.item_tariff_scheduler_time_bar);
            this.rvTimeZones = view.findViewById(R.id.item_tariff_scheduler_zones_container);
            this.settingsContainer = view.findViewById(R.id.item_tariff_scheduler_settings_container);
            this.butAddZone = view.findViewById(R.id.item_scheduler_zones_but_add);
            this.mainContainer = view.findViewById(R.id.item_tariff_scheduler_day_main_container);
        }

        /*
        * INTERFACE ISchedulerTimeZonesAdapterCallback
        * */
        @Override
        public void onClickRemoveSchedulerTimeZone(SchedulerTimeZone timeZone)
        {
            // No-op when no callback is set or the position no longer resolves to a day; otherwise
            // passes the day and the zone's number.
            if (mCallback == null)
                return;

            SchedulerDay day = getDay();

            if (day == null)
                return;

            mCallback.onClickRemoveSchedulerTimeZoneOfDay(day,timeZone.getNumber());
        }

        @Override
        public void onChangeSchedulerTimeZone(SchedulerTimeZone timeZone)
        {
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onChangeSchedulerTimeZone() ");
            onChangeTimeZones();
        }
        /*
        * END OF INTERFACE ISchedulerTimeZonesAdapterCallback
        * */

        void onChangeTimeZones()
        {
            // Rebuilds the nested zone list and the time bar from the manager's current zones for
            // this day.
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onChangeTimeZones() ");
            initTimeZones();
            initMainContainer();
        }

        void setItemDataByPosition(int position)
        {
            // Must be set before the init calls below, since each of them reads the day through
            // getDay().
            this.position = position;

            initTvTitle();
            initButRemove();
            initButCopy();
            initIvChevron();
            initTimeZones();
            initButAddZone();
            initMainContainer();
            initTimeZonesBar();
        }

        private void initButRemove()
        {
            SchedulerDay day = getDay();

            // Weekday rows hide the remove button. A row with no resolvable day, or a date row,
            // shows it.
            int visibility = !(day != null && SchedulerDayUtils.isWeekDay(day)) ?
                    View.VISIBLE : View.GONE;
            this.butRemove.setVisibility(visibility);

            // The click listener is attached only when the button is visible.
            if (visibility == View.GONE)
                return;

            this.butRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The day is looked up at click time, so it reflects any position shift made
                    // after binding.
                    mCallback.onClickRemoveSchedulerDay(getDay());
                }
            });
        }

        private void initButCopy()
        {
            this.butCopy.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mCallback.onClickCopySchedulerDay(getDay());
                }
            });
        }

        private void initTvTitle()
        {
            SchedulerDay day = getDay();
            // With no day, the previous title is left in place.
            if (day != null)
                tvTitle.setText(getLabelForDisplay(day));
        }

        private void initIvChevron()
        {
            this.ivChevron.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int visibility;
                    // Toggles the settings area: a visible area is hidden and shows the down
                    // chevron, a hidden one is shown with the up chevron.
                    if (settingsContainer.getVisibility() == View.VISIBLE)
                    {
                        ivChevron.setImageDrawable(CHEVRON_DOWN);
                        visibility = View.GONE;
                    } else
                    {
                        ivChevron.setImageDrawable(CHEVRON_UP);
                        visibility = View.VISIBLE;
                    }
                    settingsContainer.setVisibility(visibility);
                }
            });
        }

        private void initTimeZones()
        {
            // Row heights vary with the zone count, so the size is not fixed.
            rvTimeZones.setHasFixedSize(false);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppCore.getContext());
            rvTimeZones.setLayoutManager(linearLayoutManager);

            // The divider decoration is added once per holder, while the layout manager is
            // replaced on each call.
            addItemDivider(rvTimeZones);

            updateTimeZones();
        }

        private void addItemDivider(RecyclerView recyclerView)
        {
            if (dividerAdded)
                return;

            dividerAdded = true;

            Drawable itemDecorDrawable = ContextCompat.getDrawable(AppCore.getContext(),
                    R.drawable.divider_horizontal_transparent);

            // dividerAdded stays true even when the drawable is missing, so the lookup is not
            // retried.
            if (itemDecorDrawable == null)
                return;

            DividerItemDecoration dividerItemDecoration =
                    new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);

            dividerItemDecoration.setDrawable(itemDecorDrawable);
            recyclerView.addItemDecoration(dividerItemDecoration);    //set horizontal divider to zones
        }

        void updateTariffs()
        {
            updateTimeZones();
        }

        private void updateTimeZones()
        {
            // With no day, the old adapter and time bar are left unchanged.
            SchedulerDay day = getDay();

            if (day == null)
                return;

            List<SchedulerTimeZone> timeZones =
                    SchedulerTimeZoneManager.getInstance().getZonesOfDay(day,mDefaultTariffNumber);

            SchedulerTimeZonesAdapter schedulerTimeZonesAdapter =
                    new SchedulerTimeZonesAdapter(mActivity,timeZones, TARIFFS, this);

            if (rvTimeZones != null)
                rvTimeZones.setAdapter(schedulerTimeZonesAdapter);

            // Keeps the time bar in step with the list just built.
            initTimeZonesBar();
        }

        private void initButAddZone()
        {
            butAddZone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checks are made at click time, because the row may have moved or lost its
                    // day since binding.
                    if (mCallback == null)
                        return;

                    SchedulerDay day = getDay();

                    if (day == null)
                        return;

                    mCallback.onClickAddTimeZoneToSchedulerDay(day);

                }
            });
        }

        private void initMainContainer()
        {
        }

        /**
         * Picks the normal clickable background when the manager reports the day's zones as
         * correct. A null day or incorrect zones get the failed-state background.
         */
        private Drawable getContainerBgByZonesState()
        {
            SchedulerDay day = getDay();

            boolean correctZones = day != null &&
                    SchedulerDayManager.getInstance().isZonesCorrect(day);

            if (correctZones)
                return ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable);
            else
                return ContextCompat.getDrawable(AppCore.getContext(),
                        R.drawable.button_clickable_with_failed_state);
        }

        private void initTimeZonesBar()
        {
            SchedulerDay day = getDay();

            if (day == null)
                return;

            List<SchedulerTimeZone> zonesOfDay = SchedulerTimeZoneManager.getInstance().getZonesOfDay(day,mDefaultTariffNumber);

            ArrayList<Tariff> tariffs = null;

            // Copies the tariffs under the lock that updateTariffs uses, so the bar gets a
            // consistent snapshot even if the list is replaced meanwhile.
            synchronized (TARIFFS)
            {
                tariffs = new ArrayList<Tariff>(TARIFFS);
            }


            timeBar.setData(tariffs, zonesOfDay);
        }


        /**
         * Returns null when the stored position is at or past the end of ITEMS. A position of -1
         * makes get throw, and that exception is logged and also turns into null.
         */
        private SchedulerDay getDay()
        {
            synchronized (ITEMS)
            {
                try
                {
                    SchedulerDay result = null;

                    if (position < ITEMS.size())
                        result = ITEMS.get(position);

                    return result;
                }
                catch (Exception e)
                {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDay() Exception = " +e);
                    return null;
                }
            }
        }
    }
    /*
    * END OF CLASS ItemViewHolder
    * */


    void updateTimezones(SchedulerDay day)
    {
        // The local copy is changed only when a holder is found for the day. With no matching
        // holder, the method returns before touching ITEMS.
        ItemViewHolder holder = getHolder(day.getSystemKey(),day.getNumber());

        if (holder == null)
            return;

        SchedulerDay localDay = getDay(day.getSystemKey(),day.getNumber());

        if (localDay == null)
            return;

        // Copies only the zone numbers from the given day into the adapter's own instance with the
        // same key and number.
        localDay.setTimeZoneNumbers(day.getTimeZoneNumbers_IntList());

        holder.onChangeTimeZones();
    }

    /*
    * CONSTRUCTOR
    * */
    SchedulerDayAdapter(Activity activity, List<SchedulerDay> days,
                        Collection<Tariff> tariffs,
                        ISchedulerDayAdapterCallback callback,
                        int defaultTariffNumber)
    {
        super();

        mActivity = activity;
        // The constructor copies the contents of the days and tariffs, so later changes to the
        // caller's collections do not reach the adapter.
        ITEMS.addAll(days);
        TARIFFS.addAll(tariffs);
        mCallback = callback;
        mDefaultTariffNumber = defaultTariffNumber;
    }

    /*
    * END OF CONSTRUCTOR
    * */

    void updateTariffs(Collection<Tariff> tariffs)
    {
        synchronized (TARIFFS)
        {
            // The list object is kept and only its contents are swapped. Nested zone adapters were
            // given this same list, and holders copy it under this lock.
            TARIFFS.clear();
            TARIFFS.addAll(tariffs);
        }

        synchronized (VIEW_HOLDERS)
        {
            for (ItemViewHolder holder : VIEW_HOLDERS)
            {
                // Every registered holder rebuilds its zone list and time bar, not only the rows
                // on screen.
                holder.updateTariffs();
            }
        }
    }


    private static String getLabelForDisplay(SchedulerDay schedulerDay)
    {
        return SchedulerDayUtils.isWeekDay(schedulerDay) ?
                getLabelForDisplay_WeekDay(schedulerDay) :
                getLabelForDisplay_Date(schedulerDay);
    }

    /**
     * Uses the first entry of the decoded weekDays set. A code of 1 becomes index 0 in
     * week_day_short_names. An empty set makes next() throw, and the label falls back to "".
     */
    private static String getLabelForDisplay_WeekDay(SchedulerDay schedulerDay)
    {
        try
        {
            TimerDataDetailed detailedData = ScenarioTimerHelper.convertPackedDataToDetailedData(schedulerDay.getDateData());

            int weekDayCode = detailedData.weekDays.iterator().next().byteValue();

            weekDayCode--;   //decrement to get the position in list

            return getWeekDayLabel(weekDayCode);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLabelForDisplay_WeekDay() Exception = " +e);
            return "";
        }
    }

    private static String getWeekDayLabel(int positionInList)
    {
        try
        {
            // An index outside the string array throws, which is caught, and the label becomes "".
            return AppCore.getContext().getResources().getStringArray(R.array.week_day_short_names)[positionInList];
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWeekDayLabel() Exception = " +e);
            return "";
        }
    }

    private static String getLabelForDisplay_Date(SchedulerDay schedulerDay)
    {
        try
        {
            TimerDataDetailed detailedData = ScenarioTimerHelper.convertPackedDataToDetailedData(schedulerDay.getDateData());
            // Day 5 and month 3 give "5.3."; a year other than -1 is appended after the last dot,
            // and -1 leaves the label ending with the dot.
            String result = String.valueOf(detailedData.day)
                    .concat(".").concat(String.valueOf(detailedData.month)).concat(".");

            if (detailedData.year != -1)
                result = result.concat(String.valueOf(detailedData.year));

            return result;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLabelForDisplay_Date() Exception = " +e);
            return "";
        }
    }

    private ItemViewHolder getHolder(String systemKey, int number)
    {
        SchedulerDay day;

        synchronized (VIEW_HOLDERS)
        {
            for (ItemViewHolder holder : VIEW_HOLDERS)
            {
                // Skips holders whose adapter position differs from their stored index. Such a
                // holder's stored index may not match the row it currently shows.
                if (holder.getAdapterPosition() != holder.position)
                    continue;

                day  = holder.getDay();

                if (day ==  null)
                    continue;

                // Rows are matched by number and system key together, the same pair used by
                // removeItem and updateTimezones.
                if (day.getNumber() == number && day.getSystemKey().equals(systemKey))
                {
                    return holder;
                }
            }
        }

        return null;
    }

    private int getItemPosition(String systemKey, int number)
    {
        // Counts up from 0 and returns the index of the first match. This index is what
        // ITEMS.remove and notifyItemRemoved receive.
        int result = 0;
        for (SchedulerDay day : ITEMS)
        {
            if (day.getNumber() == number && day.getSystemKey().equals(systemKey))
                return result;
            result++;
        }

        return -1;
    }

    private SchedulerDay getDay(String systemKey, int number)
    {
        for (SchedulerDay day : ITEMS)
        {
            if (day.getNumber() == number && day.getSystemKey().equals(systemKey))
                return day;
        }

        return null;
    }

    private void decreasePositionInViewHolders(int position)
    {
        synchronized (VIEW_HOLDERS)
        {
            // Only holders after the removed index move down by one. With index 2 removed, holders
            // at 3 and 4 become 2 and 3, so each one still resolves to its own day.
            for (ItemViewHolder holder : VIEW_HOLDERS)
                if (holder.position > position)
                    holder.position--;
        }
    }

    private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
    private final ArrayList<SchedulerDay> ITEMS = new ArrayList<>();
    private final ArrayList<Tariff> TARIFFS = new ArrayList<>();
    /**
     * The chevron drawables are built once per adapter and shared by all rows.
     */
    private final Drawable CHEVRON_DOWN =
            VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.chevron_down,null);
    private final Drawable CHEVRON_UP =
            VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.chevron_up,null);

    private  Activity mActivity;
    private ISchedulerDayAdapterCallback mCallback;
    /**
     * Passed to every zone lookup for a day.
     */
    private int mDefaultTariffNumber;
}
