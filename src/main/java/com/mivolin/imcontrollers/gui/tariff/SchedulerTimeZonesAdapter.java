/*
 * Shows a list of scheduler time zones as rows, each with a start time, an end time, a tariff
 * spinner and a remove button. The adapter keeps its own lists of zones and tariffs and remembers
 * every view holder it creates, so it can push new tariffs to all of them. A time picked in a
 * dialog or a tariff picked in the spinner is written into the zone object, saved through
 * SchedulerTimeZoneManager, reported to the callback, and then the row is redrawn. Pressing remove
 * only informs the callback; the owner then calls removeItem, which drops the zone, shifts the
 * stored positions of later holders and notifies the RecyclerView.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZone;
import com.mivolin.core_1msmartphone.model.scheduler.time_zone.SchedulerTimeZoneManager;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffsUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SchedulerTimeZonesAdapter extends RecyclerView.Adapter<SchedulerTimeZonesAdapter.ItemViewHolder> {

    /**
     * Implemented by the owner: the change method runs after an edited zone has been saved, and
     * the remove method runs when a row's remove button is pressed while its zone still exists.
     */
    interface ISchedulerTimeZonesAdapterCallback {
        void onChangeSchedulerTimeZone(SchedulerTimeZone timeZone);
        void onClickRemoveSchedulerTimeZone(SchedulerTimeZone timeZone);
    }

    private static final String TAG = "1m_cSchedulerTimeZonesAdapter";
    private static final String TAG_LOG = "cSchedulerTimeZonesAdapter ";

    /**
     * Every holder made by onCreateViewHolder, in creation order; access is synchronized on the
     * set itself so that tariff updates and position shifts can walk it.
     */
    private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
    /**
     * Zones in display order; a holder's position is an index into this list.
     */
    private final ArrayList<SchedulerTimeZone> ITEMS = new ArrayList<>();
    /**
     * Tariffs in spinner order: a spinner index is turned back into a tariff, and a tariff into an
     * index, by position in this list.
     */
    private final List<Tariff> TARIFFS = new ArrayList<>();

    private Activity mActivity;
    private ISchedulerTimeZonesAdapterCallback mCallback;

    SchedulerTimeZonesAdapter(Activity activity,
                              Collection<SchedulerTimeZone> items,
                              Collection<Tariff> tariffs,
                              ISchedulerTimeZonesAdapterCallback callback){
        mActivity = activity;
        // Both lists get their own copies of the passed collections, but they hold the same zone
        // objects, so edits made in the rows change the caller's zones too.
        ITEMS.addAll(items);
        TARIFFS.addAll(tariffs);
        mCallback = callback;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Not attached here because the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.item_scheduler_time_zone, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(itemView, parent);
        synchronized (VIEW_HOLDERS) {
            VIEW_HOLDERS.add(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Stores the position and then sets up all four views and their listeners again for that
        // zone.
        holder.setItemDataByPosition(position);
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements DialogTime.IDialogTimeListener {
        final ViewGroup parent;
        final TextView tvStartTime;
        final TextView tvEndTime;
        final Spinner spTariff;
        final View butRemove;
        /**
         * Starts as NO_POSITION (-1). With -1, getZone's size check passes, ITEMS.get throws, and
         * the exception is logged and returns null, so clicks on an unbound row do nothing.
         */
        private int position = RecyclerView.NO_POSITION;
        /**
         * Set by the matching click, which also clears the other flag, and cleared in onChooseTime
         * after a chosen time has been applied.
         */
        private boolean mChoosingStartTime;
        private boolean mChoosingEndTime;

        ItemViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            tvStartTime = itemView.findViewById(R.id.item_scheduler_time_zone_start_time);
            tvEndTime = itemView.findViewById(R.id.item_scheduler_time_zone_end_time);
            spTariff = itemView.findViewById(R.id.item_scheduler_time_zone_tariff_time);
            butRemove = itemView.findViewById(R.id.item_scheduler_time_zone_but_remove);
        }

         /**
          * Called on every bind; the position set here is used by every later getZone lookup in
          * this holder.
          */
         void setItemDataByPosition(int position) {
            this.position = position;
            initViews();
        }

        private void initViews(){
            initTvStartTime();
            initTvEndTime();
            initSpTariff();
            initButRemove();
        }

        /**
         * Rebuilds only the spinner, so the times and the remove button are left as they are.
         */
        void updateTariffs(){
            initSpTariff();
        }

        private void initTvStartTime(){
            updateStartTimeValue();
            // Setting the listener on each bind replaces the previous one, so one holder never
            // gets two listeners.
            tvStartTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchedulerTimeZone zone = getZone();
                    if(zone == null){
                        return;
                    }
                    // The flags tell showDialogChooseTime which time to preload and onChooseTime
                    // which time to overwrite.
                    mChoosingStartTime = true;
                    mChoosingEndTime = false;
                    showDialogChooseTime();
                }
            });
        }

        private void updateStartTimeValue(){
            SchedulerTimeZone timeZone = getZone();
            // A missing zone shows empty text instead of a time.
            String startTimeStr = timeZone == null ? "" :
                    getTimeForDisplay(timeZone.getStartTimeHour(), timeZone.getStartTimeMinute());
            tvStartTime.setText(startTimeStr);
        }

        private void initTvEndTime(){
            updateEndTimeValue();
            tvEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchedulerTimeZone zone = getZone();
                    if(zone == null){
                        return;
                    }
                    mChoosingEndTime = true;
                    mChoosingStartTime = false;
                    showDialogChooseTime();
                }
            });
        }

        private void updateEndTimeValue(){
            SchedulerTimeZone timeZone = getZone();
            String endTimeStr = timeZone == null ? "" :
                    getTimeForDisplay(timeZone.getEndTimeHour(), timeZone.getEndTimeMinute());
            tvEndTime.setText(endTimeStr);
        }

        /**
         * Builds "HH:MM": for example, hour 9 and minute 5 become "09:05", and hour 24 with minute
         * 0 becomes "24:00".
         */
        private String getTimeForDisplay(int hour, int minute){
            String hourStr = addZeroAtStartIfNecessary(hour);
            String minuteStr = addZeroAtStartIfNecessary(minute);
            return hourStr.concat(":").concat(minuteStr);
        }

        private String addZeroAtStartIfNecessary(int timeValue){
            String timeValueStr = String.valueOf(timeValue);
            // Only one-character values get a leading zero; 7 becomes "07", while 12 is kept as it
            // is.
            if(timeValueStr.length() < 2){
                timeValueStr = "0".concat(timeValueStr);
            }
            return timeValueStr;
        }

        private void initSpTariff(){
            // A new adapter is made on each call, so names added or removed in TARIFFS appear at
            // once.
            ArrayAdapter<String> adapter = createTariffsAdapter();
            spTariff.setAdapter(adapter);
            int tariffIndex = getTariffIndex();
            // The selection is set before the listener, and the listener's equality check keeps
            // this initial selection from being saved as a change.
            spTariff.setSelection(tariffIndex);
            spTariff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Tariff tariff = getTariffByIndex(position);
                    if(tariff != null){
                        SchedulerTimeZone zone = getZone();
                        // When the zone already has the chosen tariff, nothing is saved; the
                        // spinner also reports the selection made while binding, and without this
                        // check every bind would save the zone again.
                        if(zone == null || zone.getTariffNumber() == tariff.getNumber()){
                            return;
                        }
                        zone.setTariffNumber(tariff.getNumber());
                        // onChangeZone rebinds the row, which also rebuilds this spinner with the
                        // new selection.
                        onChangeZone(zone);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        /**
         * Returns null for an index at or past the end; a negative index throws inside the lock
         * and is logged, and null is returned.
         */
        private Tariff getTariffByIndex(int index){
            Tariff tariff = null;
            try {
                synchronized (TARIFFS) {
                    if(index >= TARIFFS.size()){
                        return null;
                    }
                    tariff = TARIFFS.get(index);
                }
            }catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariffByIndex() Exception = " + e);
            }
            return tariff;
        }

        /**
         * Returns the index of the first tariff whose number matches the zone's tariff, and 0 when
         * the zone is missing or no tariff matches. For example, with tariff numbers [3, 5, 7] and
         * a zone on tariff 5, the result is 1.
         */
        private int getTariffIndex() {
            SchedulerTimeZone zone = getZone();
            if(zone == null){
                return 0;
            }
            int result = 0;
            for(Tariff tariff: TARIFFS){
                if(tariff.getNumber() == zone.getTariffNumber()){
                    return result;
                }
                result++;
            }
            return 0;
        }

        private ArrayAdapter<String> createTariffsAdapter(){
            List<String> tariffsNames = TariffsUtils.getTariffsNames(TARIFFS);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(),
                    R.layout.spinner_simple_item_light_text_center_medium, tariffsNames);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            return adapter;
        }

        private void initButRemove(){
            butRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SchedulerTimeZone zone = getZone();
                    // The row is not removed here; it stays until the owner calls removeItem.
                    if(zone == null || mCallback == null){
                        return;
                    }
                    mCallback.onClickRemoveSchedulerTimeZone(zone);
                }
            });
        }

        /**
         * Returns null when the stored position is past the end of ITEMS, and also when it is
         * negative, through the caught exception.
         */
        private SchedulerTimeZone getZone(){
            SchedulerTimeZone zone = null;
            synchronized (ITEMS) {
                try {
                    if(position >= ITEMS.size()){
                        return null;
                    }
                    zone = ITEMS.get(position);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getZone() Exception = " + e);
                }
            }
            return zone;
        }

        /**
         * The zone is saved first, then the callback is told, then the row is redrawn from the
         * changed zone object.
         */
        private void onChangeZone(SchedulerTimeZone timeZone){
            SchedulerTimeZoneManager.getInstance().saveZone(timeZone);
            if(mCallback != null){
                mCallback.onChangeSchedulerTimeZone(timeZone);
            }
            initViews();
        }

        /*Choose time*/

        private void showDialogChooseTime() {
            String title = getChooseTimeDialogTitle();
            SchedulerTimeZone zone = getZone();
            if(zone == null){
                return;
            }
            // When the start flag is off, the end time is preloaded.
            int hour = mChoosingStartTime ? zone.getStartTimeHour() : zone.getEndTimeHour();
            int minute = mChoosingStartTime ? zone.getStartTimeMinute() : zone.getEndTimeMinute();
            int id = 0;
            boolean is24hours = false;
            int minuteStep = 25;
            // This holder is the listener, so the picked time comes back to onChooseTime.
            DialogFactory.showDialogTime(mActivity, title, hour, minute, id, is24hours, minuteStep, this);
        }

        private String getChooseTimeDialogTitle() {
            if (mChoosingStartTime) {
                return mActivity.getResources().getString(R.string.tariff_zone_dialog_choose_start_time_title);
            } else if (mChoosingEndTime) {
                return mActivity.getResources().getString(R.string.tariff_zone_dialog_choose_end_time_title);
            } else {
                // An empty title is used only if neither flag is set.
                return "";
            }
        }

        @Override
        public void onChooseTime(int hour, int minute, int sec) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onChooseTime() hour = " + hour + ", minute = " + minute);
            // Hour 24 forces minute 0, so 24:30 is stored as 24:00 and no time goes past midnight.
            if(hour == 24){
                minute = 0;
            }
            // Each flag is cleared once its time is applied; the clicks never set both flags at
            // once.
            if (mChoosingStartTime) {
                onChooseStartTime(hour, minute);
                mChoosingStartTime = false;
            }
            if (mChoosingEndTime) {
                onChooseEndTime(hour, minute);
                mChoosingEndTime = false;
            }
        }

        private void onChooseStartTime(int hour, int minute){
            SchedulerTimeZone timeZone = getZone();
            if(timeZone == null){
                return;
            }
            timeZone.setStartTimeHour(hour);
            timeZone.setStartTimeMinute(minute);
            onChangeZone(timeZone);
        }

        private void onChooseEndTime(int hour, int minute){
            SchedulerTimeZone timeZone = getZone();
            if(timeZone == null){
                return;
            }
            timeZone.setEndTimeHour(hour);
            timeZone.setEndTimeMinute(minute);
            onChangeZone(timeZone);
        }

        /*Choose time*/

    }

    /**
     * The tariff list is replaced under its lock, and then the spinner of every created holder is
     * rebuilt, including holders not currently on screen.
     */
    public void updateTariffs(Collection<Tariff> tariffs){
        synchronized (TARIFFS){
            TARIFFS.clear();
            TARIFFS.addAll(tariffs);
        }
        synchronized (VIEW_HOLDERS) {
            for (ItemViewHolder itemViewHolder : VIEW_HOLDERS) {
                itemViewHolder.updateTariffs();
            }
        }
    }

    /**
     * Finds the zone by system key and number and does nothing if there is none. The holders are
     * shifted before notifyItemRemoved so that each holder after the gap keeps pointing at the
     * same zone.
     */
    public void removeItem(String systemKey, int number){
        int position = getItemPosition(systemKey, number);
        if(position < 0){
            return;
        }
        ITEMS.remove(position);
        decreasePositionInViewHolders(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the first created holder whose current zone matches both the key and the number, or
     * null.
     */
    private ItemViewHolder getHolder(String systemKey, int number){
        synchronized (VIEW_HOLDERS){
            for(ItemViewHolder holder: VIEW_HOLDERS){
                SchedulerTimeZone zone = holder.getZone();
                if(zone != null
                        && zone.getNumber() == number
                        && zone.getSystemKey().equals(systemKey)){
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Index of the first zone matching both the number and the system key, or -1 when none
     * matches.
     */
    private int getItemPosition(String systemKey, int number){
        int position = 0;
        for(SchedulerTimeZone zone: ITEMS){
            if(    zone.getNumber() == number
                && zone.getSystemKey().equals(systemKey)){
                return position;
                }
            position++;
        }
        return -1;
    }

    /**
     * The same match as getItemPosition, but it returns the zone itself, or null.
     */
    private SchedulerTimeZone getZone(String systemKey, int number){
        for(SchedulerTimeZone zone: ITEMS){
            if(    zone.getNumber() == number
                    && zone.getSystemKey().equals(systemKey)){
                return zone;
            }
        }
        return null;
    }

    private void decreasePositionInViewHolders(int removedPosition){
        synchronized (VIEW_HOLDERS) {
            for (ItemViewHolder itemViewHolder : VIEW_HOLDERS) {
                // Only holders past the gap are moved: after removing position 1, a holder at 3
                // becomes 2, while a holder that was at 1 keeps index 1, which now holds the next
                // zone.
                if(itemViewHolder.position > removedPosition){
                    itemViewHolder.position--;
                }
            }
        }
    }
}
