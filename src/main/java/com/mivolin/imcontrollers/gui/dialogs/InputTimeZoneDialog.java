/*
 * Lists every available time zone in a full-screen dialog, lets the user narrow the list by typed
 * text, and returns the chosen zone's ID to the target fragment. onCreateView sets the title,
 * inflates the layout and fills TIMEZONES in sorted order. It then shows a search view only for
 * long lists and builds the recycler view. Each change of the query rebuilds the list with a new
 * adapter holding the matching subset of TIMEZONES. A click on a row logs the zone, sends its ID
 * through the target fragment's onActivityResult with RESULT_OK and dismisses the dialog.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

public class InputTimeZoneDialog extends DialogFragment {

    private static final String  TAG = "1m_c" + "InputTimezoneDialog";
    private static final String  TAG_LOG = "cInputTimezoneDialog ";

    // 2*60*60*1000
    private static final int UTC_OFFSET_KIEV_MILLISECOND = 7200000;

    /**
     * With 8 or fewer zones in TIMEZONES the search view is hidden; from 9 on it is shown.
     */
    private static final int MAX_COUNT_OF_ITEMS_WITHOUT_SEARCHVIEW = 8;

    /**
     * Full sorted list that filtering always searches, so each query is matched against all zones,
     * not the subset currently shown.
     */
    private final ArrayList<TimeZone> TIMEZONES = new ArrayList<>();
    private RecycleViewAdapterTimeZones mAdapter;
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment builds its dialog before it
        // inflates the view.
        getDialog().setTitle(AppCore.getContext().getResources().getString(R.string.dialog_input_timezone_title));
        mainView = inflater.inflate(R.layout.dialog_input_timezone, container, false);

        // Must run before initViews: the search view's visibility and the first adapter both read
        // TIMEZONES.
        initObjects();
        initViews();

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                // MATCH_PARENT on both axes makes the dialog cover the screen; any exception is
                // only logged and the dialog keeps its default size.
                dialog.getWindow().setLayout(width, height);
            }
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "onStart()" +
                            " Exception = " + e);
        }
    }

    private void initObjects() {
        initTimeZones();
    }

    private void initTimeZones() {
        String[] ids = TimeZone.getAvailableIDs();
        if (ids == null) {
            return;
        }

        ArrayList<TimeZone> timeZonesTemp = new ArrayList<>();
        for (String id : ids){
            TimeZone timeZone = TimeZone.getTimeZone(id);
            if(timeZone != null){
                timeZonesTemp.add(timeZone);
            }
        }

        TIMEZONES.addAll(sortTimeZones(timeZonesTemp));
    }

    /**
     * Builds three groups in order. First comes the default zone, then every other zone whose raw
     * offset in minutes equals the winter offset DateHelper reports, then all remaining zones,
     * each group keeping input order. The default zone's ID is left out of both later groups, so
     * it appears only at the top. Example: if DateHelper reports 120, zones with a raw offset of
     * 7200000 ms come second and the rest third.
     */
    private ArrayList<TimeZone> sortTimeZones(Collection<TimeZone> unsortedTimeZones){
        ArrayList<TimeZone> sortedTimezones = new ArrayList<>();

        TimeZone defaultTimeZone = getDefaultTimeZone();
        sortedTimezones.add(defaultTimeZone);

        String defaultTimeZoneId = defaultTimeZone.getID();
        int defaultUtcOffsetMinutes = DateHelper.getUtcOffset_Minutes_WinterTime();

        ArrayList<TimeZone> timeZonesWithDefaultUtcOffsetWithoutDefaultTimeZone =
                getTimeZonesWithDefaultUtcOffsetWithoutDefaultTimeZone(unsortedTimeZones, defaultUtcOffsetMinutes, defaultTimeZoneId);
        sortedTimezones.addAll(timeZonesWithDefaultUtcOffsetWithoutDefaultTimeZone);

        ArrayList<TimeZone> timeZonesWithNoDefaultUtcOffsetWithoutDefaultTimeZone =
                getTimeZonesWithNoDefaultUtcOffsetWithoutDefaultTimeZone(unsortedTimeZones, defaultUtcOffsetMinutes, defaultTimeZoneId);
        sortedTimezones.addAll(timeZonesWithNoDefaultUtcOffsetWithoutDefaultTimeZone);

        return sortedTimezones;
    }

    private TimeZone getDefaultTimeZone(){
        TimeZone defaultTimeZone = TimeZone.getDefault();
        // Only the raw offset is checked, so any default zone with this standard offset, whatever
        // its ID, goes through the Kiev lookup; other defaults are used unchanged.
        if(defaultTimeZone.getRawOffset() == UTC_OFFSET_KIEV_MILLISECOND){
            return getDefaultTimeZone_Kiev();
        }
        else {
            return defaultTimeZone;
        }

    }

    private TimeZone getDefaultTimeZone_Kiev(){
        String[] ids = TimeZone.getAvailableIDs();
        if (ids == null) {
            return TimeZone.getDefault();
        }

        // Returns the zone for the first available ID containing the substring; when none contains
        // it, falls back to the device default.
        for (String id : ids){
            TimeZone timeZone = TimeZone.getTimeZone(id);
            if(timeZone != null){
                if(timeZone.getID().contains("Kiev")){
                    return timeZone;
                }
            }
        }

        return TimeZone.getDefault();
    }

    /**
     * This and the next method use exactly opposite offset tests with the same ID exclusion, so
     * every zone except the default one lands in exactly one of the two lists.
     */
    private ArrayList<TimeZone> getTimeZonesWithDefaultUtcOffsetWithoutDefaultTimeZone(Collection<TimeZone> unsortedTimeZones, int defaultUtcOffsetMinutes, String defaultTimeZoneId){
        ArrayList<TimeZone> timeZonesWithDefaultUtcOffset = new ArrayList<>();

        for(TimeZone timeZone : unsortedTimeZones){
            if(isOffsetTimeZoneEqual(timeZone, defaultUtcOffsetMinutes)){
                if(!timeZone.getID().equals(defaultTimeZoneId)){
                    timeZonesWithDefaultUtcOffset.add(timeZone);
                }
            }
        }

        return timeZonesWithDefaultUtcOffset;
    }

    private ArrayList<TimeZone> getTimeZonesWithNoDefaultUtcOffsetWithoutDefaultTimeZone(Collection<TimeZone> unsortedTimeZones, int defaultUtcOffsetMinutes, String defaultTimeZoneId){
        ArrayList<TimeZone> timeZonesWithNoDefaultUtcOffset = new ArrayList<>();

        for(TimeZone timeZone : unsortedTimeZones){
            if(!isOffsetTimeZoneEqual(timeZone, defaultUtcOffsetMinutes)){
                if(!timeZone.getID().equals(defaultTimeZoneId)){
                    timeZonesWithNoDefaultUtcOffset.add(timeZone);
                }
            }
        }

        return timeZonesWithNoDefaultUtcOffset;
    }

    private boolean isOffsetTimeZoneEqual(TimeZone timeZone, int defaultUtcOffsetMinutes){
        // Raw offsets ignore daylight saving, so zones are grouped by standard time only.
        return DateHelper.convertMillisecondToMinutes(timeZone.getRawOffset()) == defaultUtcOffsetMinutes;
    }

    private void initViews() {
        initSearchView();
        initRecyclerView(TIMEZONES);
    }

    private void initSearchView() {
        final SearchView searchView = (SearchView) mainView.findViewById(R.id.sv_select_timezone);
        if (TIMEZONES.size() <= MAX_COUNT_OF_ITEMS_WITHOUT_SEARCHVIEW) {
            searchView.setVisibility(View.GONE);
        }
        else {
            searchView.setVisibility(View.VISIBLE);

            // search_src_text is the SearchView's own text field; it is reached directly to set
            // the accent colour and the app font on the typed text.
            TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
            searchText.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
            FontHelper.replaceFont(AppCore.getContext(), searchText);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the SearchView's default handling;
                    // filtering already happens on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Also fires when the field is cleared; an empty query is contained in every
                    // alias, so the full list comes back.
                    filterTimeZones(newText);
                    return false;
                }
            });
        }
    }

    /**
     * A brand-new adapter is built for each query instead of updating the current one.
     */
    private void filterTimeZones(final String titlePart){
        ArrayList<TimeZone> filteredTimeZones = filterTimezonesByTitles(titlePart);
        // indicate that the dataset has changed
        initRecyclerView(filteredTimeZones);
    }

    private ArrayList<TimeZone> filterTimezonesByTitles(final String titlePart){
        ArrayList<TimeZone> filteredTimeZones = new ArrayList<>();
        // Case-insensitive substring match against each zone's row text, the ID plus its bracketed
        // offset, so a fragment of either can match.
        String lowerCaseTitlePart = titlePart.toLowerCase();

        for(TimeZone timeZone : TIMEZONES){
            String alias = getAliasOfTimeZone(timeZone);
            alias = alias.toLowerCase();
            if(alias.contains(lowerCaseTitlePart)){
                filteredTimeZones.add(timeZone);
            }
        }

        return filteredTimeZones;
    }

    /**
     * Reconfigures the same RecyclerView on each call with a fresh layout manager and a fresh
     * adapter. The adapter copies the list, so later changes to the passed list do not reach the
     * rows.
     */
    private void initRecyclerView(ArrayList<TimeZone> timeZones){
        RecyclerView rvTimeZones = (RecyclerView)mainView.findViewById(R.id.rv_select_timezone_items);
        rvTimeZones.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(AppCore.getContext());
        rvTimeZones.setLayoutManager(layoutManager);

        mAdapter = new RecycleViewAdapterTimeZones(timeZones);
        rvTimeZones.setAdapter(mAdapter);
    }

    /**
     * Serves as both row label and search key: the zone ID, a line break, then DateHelper's text
     * for the raw offset in brackets. A null zone yields an empty string, which only an empty
     * query matches.
     */
    private static String getAliasOfTimeZone(TimeZone timeZone){
        if(timeZone == null){
            return "";
        }
        String UTCPart =
                DateHelper.convertMillisecToHoursAndMinutes(timeZone.getRawOffset());
        return timeZone.getID() + "\n" + "(" + UTCPart + ")";
    }

    /**
     * Keeps its own copy of the zones; VIEW_HOLDERS records each holder it creates, under a lock,
     * in creation order.
     */
    class RecycleViewAdapterTimeZones extends RecyclerView.Adapter<RecycleViewAdapterTimeZones.ItemViewHolder>{

        private static final String TAG = "1m_cs" + "RecycleViewAdapterForVariantsOfParam";
        private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();

        private final ArrayList<TimeZone> mItems = new ArrayList<>();


        RecycleViewAdapterTimeZones(ArrayList<TimeZone> items) {
            mItems.addAll(items);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate( R.layout.item_time_zone, parent, false);
            ItemViewHolder vh = new ItemViewHolder(view, parent);

            synchronized (VIEW_HOLDERS){
                VIEW_HOLDERS.add(vh);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // Binding only stores the position; the title and the click target are both read from
            // mItems by that index.
            holder.setItemDataByPosition(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{
            /**
             * Stays -1 until the holder is first bound; a recycled holder gets the new position on
             * rebind.
             */
            private int position = -1;

            final ViewGroup parent;
            final View container;
            final TextView tvText;

            ItemViewHolder(View itemView, ViewGroup parent) {
                super(itemView);
                this.parent = parent;
                this.container = itemView.findViewById(R.id.item_time_zone_container);
                this.tvText = itemView.findViewById(R.id.item_time_zone_title);
            }

            void setItemDataByPosition(int position){
                this.position = position;
                initContainer();
                initTvText();
            }

            private void initContainer(){
                // Each bind replaces the listener; the listener reads position when clicked, so it
                // follows the latest bind.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TimeZone timeZone = mItems.get(position);
                        if(timeZone == null){
                            MivoLinLogWriter.getInstance().addLog(
                                    TAG_LOG + "onClick()" +
                                            " RETURN, timeZone == NULL, mItems.size = " + mItems.size() +
                                            ", position = " + position);
                            return;
                        }

                        onClickTimeZone(timeZone);
                    }
                });
            }

            private void initTvText() {
                String itemText = getItemTitle();
                tvText.setText(itemText);
            }

            private String getItemTitle(){
                String itemAlias = "";
                TimeZone timeZone = mItems.get(position);
                if(timeZone != null) {
                    itemAlias = getAliasOfTimeZone(timeZone);
                }
                return itemAlias;
            }
        }
    }

    private void onClickTimeZone(TimeZone timeZone){
        MivoLinLogWriter.getInstance().addLog(
                TAG_LOG + "onClickTimeZone()" +
                        " timeZone = " + timeZone);
        // The result goes out before dismiss, so the target receives the ID while this dialog
        // still exists.
        sendResult(timeZone.getID());
        dismiss();
    }

    private void sendResult(String idOfTimezone) {
        Intent intent = new Intent();
        intent.putExtra("time_zone_id", idOfTimezone);
        // Calls the target fragment's onActivityResult directly, with the request code registered
        // along with the target and the ID under time_zone_id.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
