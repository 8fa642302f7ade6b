/*
 * Shows a scenario's steps as rows in a RecyclerView, where each row is an action, clause, delay
 * or notification editor chosen by the step data's type (0 to 3). Two lists are kept by position:
 * the step keys, whose size gives the row count, and the UI step data in ITEMS, which the
 * constructor fills through StepsListHelper. Each view holder carries its own itemPosition.
 * Outside code maps a step key to a position, then to a bound holder, to push new data or a cursor
 * position into a visible row. User input goes out through StepViewListener: selector taps send a
 * param number and the step key, text edits send the new text and cursor index, and drag moves
 * swap both lists before they are reported. Value text watchers are attached once per EditText,
 * and a static set, emptied by stopWork, records which ones already have one.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.ConfigHelper;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.Action;
import com.mivolin.core_1msmartphone.model.config.scenarioaction.ActionManager;
import com.mivolin.core_1msmartphone.model.config.scenarioclause.ClauseHelper;
import com.mivolin.core_1msmartphone.model.config.scenariocounter.ScenarioCounterManager;
import com.mivolin.core_1msmartphone.model.config.scenariodelay.ScenarioDelayHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationHelper;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.ScenarioNotificationProvidersHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioStepData_Ui;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperAdapter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the step rows; as an ItemTouchHelperAdapter it also takes drag moves (onItemMove)
 * and swipe removals (onItemDismiss) from the touch helper.
 */
class ScenarioStepsListAdapter extends RecyclerView.Adapter<ScenarioStepsListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Tag for console debug output through printDebugLogToConsole.
     */
    private static final String TAG = "1m_csScenarioStepsListAdapter";
    /**
     * Prefix put on every line this class writes to the MivoLinLogWriter log.
     */
    private static final String TAG_LOG = "csScenarioStepsListAdapter ";
    /**
     * Param numbers handed to StepViewListener.onClickParam; 0 to 3 are passed as literals for the
     * entity mode and the three params, and 4 and 5 also appear as literals at their call sites.
     */
    static final int PARAM_NUMBER_VARIANT_VALUE = 4;
    static final int PARAM_NUMBER_ADD_PARAM = 5;
    static final int PARAM_NUMBER_COUNTER_STATUS = 6;
    static final int PARAM_NUMBER_COUNTER_MEA = 7;
    /**
     * Returned by removeStepData when the key is not among the step keys.
     */
    private static final int NUMBER_UNDEFINED = -1;
    /**
     * Every EditText that already has a value TextWatcher from createTextWatcherForValue. Because
     * a holder's views are reused on each bind, this check keeps a second watcher off the same
     * field. The set is static, so all adapter instances share it.
     */
    private static final Set<Object> OBJECTS_WITH_TEXT_CHANGE_LISTENERS = new HashSet<>();

    /**
     * Text shown when a selector's current key has no title in its variants map; read from
     * resources once in the constructor.
     */
    private String mTitleUndefined;

    /**
     * Step UI data indexed by adapter position. Reads and writes lock on the list itself, though
     * click callbacks read it without the lock.
     */
    private final ArrayList<ScenarioStepData_Ui> ITEMS = new ArrayList<>();
    /**
     * Every holder from onCreateViewHolder is added here. Two holders can carry the same
     * itemPosition until onBindViewHolder prunes the older one.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();   //linked - to return the first found value in methods

    /**
     * Step keys by position; getItemCount and the key-to-position lookups use this list, and moves
     * swap it together with ITEMS.
     */
    private final List<String> mStepsKeys = new ArrayList<>();
    private Context mContext;
    /**
     * Receives every user action from the rows: param and flag clicks, value text changes,
     * removal, drag start and moves.
     */
    private StepViewListener mListener;

    ScenarioStepsListAdapter(Context context, List<String> stepsKeys, ArrayList<ScenarioStepData_Ui> stepsData,
                             StepViewListener listenerData) {
        // The context is kept for string lookups and for ScenarioTimerHelper display text.
        mContext = context;
        mStepsKeys.addAll(stepsKeys);

        // ITEMS is replaced as a whole, under its lock, by the list StepsListHelper builds from
        // the given data with the clause subsidiary data added.
        synchronized (ITEMS) {
            ITEMS.clear();
            ITEMS.addAll(StepsListHelper.addSubsidiaryStepsDataOfClauses(stepsData));
        }

        mListener = listenerData;

        // If the passed context cannot supply the string, the title is read through the
        // application context from AppCore instead, and the failure is logged.
        try {
            mTitleUndefined = mContext.getString(R.string.undefined);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ScenarioStepsListAdapter() Exception = " + e);
            mTitleUndefined = AppCore.getContext().getString(R.string.undefined);
        }
    }

    @Override
    @NonNull
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scenario_step, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);

        // Registering the new holder lets getViewHolderByPosition find it once onBindViewHolder
        // gives it a position.
        synchronized (ITEM_VIEW_HOLDERS) {
            ITEM_VIEW_HOLDERS.add(itemViewHolder);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // A recycled holder keeps its old itemPosition, so another holder can still claim this
        // position. Those are pruned first so that getViewHolderByPosition, which returns the
        // first match in insertion order, finds the holder being bound.
        removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

        synchronized (ITEM_VIEW_HOLDERS) {
            // A holder pruned on an earlier bind is put back here, since it is now bound again.
            if (!ITEM_VIEW_HOLDERS.contains(holder)) {
                ITEM_VIEW_HOLDERS.add(holder);
            }
        }

        // true marks the bind path. Only clause and delay rows use it, to fill an empty value
        // field from stored data that is zero.
        holder.updatePositionAndSetItemDataByPosition(position, true);
    }

    /** Drops the other holders bound to this position, so lookups by position find only the given one */
    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holderExceptThis) {
        Set<ItemViewHolder> forRemoving = new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder vh : ITEM_VIEW_HOLDERS) {
                if (vh.itemPosition == position && !vh.equals(holderExceptThis)) {
                    forRemoving.add(vh);
                }
            }

            ITEM_VIEW_HOLDERS.removeAll(forRemoving);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the key list shrinks here, which lowers getItemCount. The range change makes the
        // RecyclerView rebind rows from the removed position on, and that rebinding gives their
        // holders new itemPositions.
        mStepsKeys.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mStepsKeys.size());
    }

    @Override
    public synchronized boolean onItemMove(int fromPosition, int toPosition) {
        if (Math.abs(fromPosition - toPosition) > 1) {
            onItemMovedBySeveralPosition(fromPosition, toPosition);
        } else {
            onItemMovedByOnePosition(fromPosition, toPosition);
        }

        return true;
    }

    private void onItemMovedBySeveralPosition(int fromPosition, int toPosition) {
        // delta > 0 means the row moves up. Example: from 5 to 2 gives delta 3 and the swaps 5→4,
        // 4→3, 3→2. From 2 to 5 gives 2→3, 3→4, 4→5.
        int delta = fromPosition - toPosition;
        for (int i = 0; i < Math.abs(delta); i++) {
            int from;
            int to;
            if (delta > 0) {
                from = fromPosition - i;
                to = from - 1;
            } else {
                from = fromPosition + i;
                to = from + 1;
            }
            onItemMovedByOnePosition(from, to);
        }
    }

    private void onItemMovedByOnePosition(int fromPosition, int toPosition) {
        // Both lists are swapped before notifyItemMoved, so any rebinding the RecyclerView does
        // reads data already in the new order.
        Collections.swap(mStepsKeys, fromPosition, toPosition);
        synchronized (ITEMS) {
            Collections.swap(ITEMS, fromPosition, toPosition);
        }

        // The holders' positions are swapped as well, so lookups and click callbacks on the two
        // rows resolve to the swapped data without a rebind.
        swapPositionInViewHolders(fromPosition, toPosition);

        // The listener is told only after the adapter state and the RecyclerView are updated.
        notifyItemMoved(fromPosition, toPosition);

        if (mListener != null) {
            mListener.onItemMove(fromPosition, toPosition);
        }
    }

    private void swapPositionInViewHolders(int position, int prevPosition) {
        // Both holders are looked up before either one changes. Renumbering the first holder
        // before the second lookup would make that lookup find the same holder again.
        ItemViewHolder holder = getViewHolderByPosition(position);
        ItemViewHolder prevHolder = getViewHolderByPosition(prevPosition);

        if (holder != null) {
            holder.itemPosition = prevPosition;
        }

        if (prevHolder != null) {
            prevHolder.itemPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the key list, not ITEMS, so a key with no matching entry in ITEMS
        // still counts as a row.
        return mStepsKeys.size();
    }

    /**
     * Appends to the end of both lists. No notify call is made here.
     */
    void addStepData(String stepKey, ScenarioStepData_Ui stepData) {
        mStepsKeys.add(stepKey);
        synchronized (ITEMS) {
            ITEMS.add(stepData);
        }
    }

    /* Returns position of the removed step key, or NUMBER_UNDEFINED if it isn't in the list */
    int removeStepData(String removedStepKey) {
        // The data entry is removed first. The key stays in mStepsKeys, and its index is what this
        // method returns.
        removeItem(removedStepKey);

        // Locks on the key list while scanning; the first equal key wins.
        synchronized (mStepsKeys) {
            for (int i = 0; i < mStepsKeys.size(); i++) {
                if (mStepsKeys.get(i).equals(removedStepKey)) {
                    return i;
                }
            }
        }

        return NUMBER_UNDEFINED;
    }

    /**
     * Removes only the first entry whose step key matches. It returns right after the remove, so
     * the for-each iterator never advances past a changed list, which would throw
     * ConcurrentModificationException.
     */
    private synchronized void removeItem(String removedStepKey) {
        synchronized (ITEMS) {
            for (ScenarioStepData_Ui data : ITEMS) {
                if (data.getStepKey().equals(removedStepKey)) {
                    ITEMS.remove(data);
                    return;
                }
            }
        }
    }

    /**
     * Goes from step key to position to the bound holder. A row with no holder for that position,
     * such as one not bound, is only logged and gets no cursor.
     */
    void setCursorInEditTextOfValue(@NonNull String stepKey, int cursorPosition, int indexOfParam) {
        int itemPosition = getItemPositionByStepKey(stepKey);
        ItemViewHolder viewHolder = getViewHolderByPosition(itemPosition);
        if (viewHolder != null) {
            viewHolder.updatePositionAndSetCursorInEditTextOfValue(itemPosition, cursorPosition, indexOfParam);
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetCursorInEditTextOfValue() viewHolder == NULL, position = " + itemPosition + ", ITEMS.size = " + ITEMS.size() + ", ITEM_VIEW_HOLDERS.size = " + ITEM_VIEW_HOLDERS.size());
        }
    }

    /**
     * The key must be present. An unknown key gives -1, and ITEMS.get(-1) throws
     * IndexOutOfBoundsException.
     */
    void updateStepData(@NonNull String stepKey, @NonNull ScenarioStepData_Ui stepData) {
        int itemPosition = getItemPositionByStepKey(stepKey);

        synchronized (ITEMS) {
            // The new data is copied into the existing ITEMS entry rather than put in its place,
            // so that entry object stays the same.
            ScenarioStepHelper.cloneScenarioStepData(stepData, ITEMS.get(itemPosition));
        }

        ItemViewHolder viewHolder = getViewHolderByPosition(itemPosition);
        if (viewHolder != null) {
            // false marks this as a data update, not a bind, so empty value fields are not reset
            // from stored zero values.
            viewHolder.updatePositionAndSetItemDataByPosition(itemPosition, false);
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateStepData() viewHolder == NULL, position = " + itemPosition + ", ITEMS.size = " + ITEMS.size() + ", ITEM_VIEW_HOLDERS.size = " + ITEM_VIEW_HOLDERS.size());
        }
    }

    /**
     * Returns the first holder in insertion order whose itemPosition matches, or null when none
     * does.
     */
    private ItemViewHolder getViewHolderByPosition(int position) {
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder vh : ITEM_VIEW_HOLDERS) {
                if (vh.itemPosition == position) {
                    return vh;
                }
            }
        }

        return null;
    }

    /**
     * Linear search over the keys; the first equal key wins, and -1 means not found.
     */
    private int getItemPositionByStepKey(@NonNull String stepKeyTarget) {
        for (int i = 0; i < mStepsKeys.size(); i++) {
            if (mStepsKeys.get(i).equals(stepKeyTarget)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds the watcher for one value field of a holder. indexOfParam is 0 for the main value
     * field and 1 for the clause counter field. The holder is captured, not a position, so each
     * report uses the holder's current itemPosition and follows rebinds and moves.
     */
    private TextWatcher createTextWatcherForValue(final ItemViewHolder itemViewHolder, final int indexOfParam) {
        return new TextWatcher() {
            private String previousText = "";
            int indexOfCursor = 0;

            // The text before the edit is recorded along with start + count. Example: deleting the
            // last character of "12" gives start 1 and count 1, so indexOfCursor is 2; typing at
            // the end of "12" gives start 2 and count 0, so 2.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                indexOfCursor = start + count;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String currentText = s.toString();
                // Edits that leave the text as it was, such as a setText from a bind with the same
                // content, are not reported. A lone "-" is not reported either, so the listener
                // never receives just the sign that starts a negative number.
                if (!previousText.equals(currentText) && !currentText.equals("-")) {
                    mListener.onUserTryChangeParamValue(mStepsKeys.get(itemViewHolder.itemPosition), currentText, indexOfCursor, indexOfParam);
                }
            }
        };
    }

    /**
     * The step key is captured when the listener is created, on each init of the image value, so
     * the click reports the key for that bind.
     */
    private View.OnClickListener createOnClickListenerForNotTextValueOfAction(final String keyOfStep) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickNotTextValueOfAction(keyOfStep);
            }
        };
    }

    /**
     * Long-press hint for the speak-aloud toggle: a long toast with the resource text, shown on
     * the application context.
     */
    private void showInfoNotificationSpeakAloud() {
        final String TEXT_TEMPLATE = AppCore.getContext().getString(R.string.notification_flag_speak_aloud);
        final String RESULT_TEXT = TEXT_TEMPLATE;
        ToastUtils.showToast(AppCore.getContext(), RESULT_TEXT, Toast.LENGTH_LONG);
    }

    /**
     * Long-press hint for the vibrate toggle, shown the same way as the speak-aloud hint.
     */
    private void showInfoNotificationVibrate() {
        final String TEXT_TEMPLATE = AppCore.getContext().getString(R.string.notification_flag_vibrate);
        final String RESULT_TEXT = TEXT_TEMPLATE;
        ToastUtils.showToast(AppCore.getContext(), RESULT_TEXT, Toast.LENGTH_LONG);
    }

    /**
     * Clears the shared watcher set for all instances. Once it is empty, the next init of any
     * value EditText attaches a watcher to it again.
     */
    void stopWork() {
        synchronized (OBJECTS_WITH_TEXT_CHANGE_LISTENERS) {
            OBJECTS_WITH_TEXT_CHANGE_LISTENERS.clear();
        }
    }

    /////////////////// ------------------------- CLASS ItemViewHolder ---------------------------------
    class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        final View itemView;
        /**
         * The adapter position this holder shows. It is written by binds, by updates and by move
         * swaps, and read at click time to fetch the step key. volatile makes each write visible
         * to reads on other threads.
         */
        volatile int itemPosition;

        final View vClauseContainer;
        final View vClauseElseContainer;
        final View vClauseEndIfContainer;
        final EditText etClauseValue;
        final TextView vClauseVariantValue;
        final TextView tvClauseAdditionalText1;
        final TextView tvClauseAdditionalText2;
        final View vClauseParam1;
        final View vClauseParam2;
        final View vClauseParam3;
        final View vClauseCounterContainer;
        final View vClauseCounterStatus;
        final EditText etClauseCounterValue;
        final View vClauseCounterMea;

        final View vActionContainer;
        final View vActionParam1;
        final View vActionParam2;
        final View vActionParam2Container;
        final TextView tvActionVariantValue;
        final View vContainerOfImageViewActionValue;
        final EditText etActionValue;
        final ImageView ivActionValue;

        final View vDelayContainer;
        final EditText etDelayValue;
        final View vDelayMeasure;

        final View vNotificationContainer;
        final ImageView vNotificationSpeakAloud;
        final ImageView vNotificationVibrate;
        final View vNotificationParam1;
        final View vNotificationParam2;
        final View vNotificationParam3;
        final EditText etNotificationMessage;

        final TextView tvClauseAddParamLabel;
        final TextView tvClauseAddParamValue;
        final View vClauseEntityMode;
        final View vNotificationMessageContainer;
        final ImageView butDelete;

        /**
         * The four toggle icons are built once per holder in the constructor and swapped on each
         * notification init according to the step flags.
         */
        private Drawable drSpeakAloudOn;
        private Drawable drSpeakAloudOff;
        private Drawable drVibrateOn;
        private Drawable drVibrateOff;

        ItemViewHolder(View v) {
            super(v);

            butDelete = v.findViewById(R.id.iv_step_item_delete);
            itemView = v;
            vClauseContainer = v.findViewById(R.id.ll_item_step_clause);
            vClauseElseContainer = v.findViewById(R.id.ll_item_step_clause_else);
            vClauseEndIfContainer = v.findViewById(R.id.ll_item_step_clause_end_if);
            vClauseCounterContainer = v.findViewById(R.id.ll_clause_counter_container);
            vClauseCounterStatus = v.findViewById(R.id.sp_clause_counter_status);
            etClauseCounterValue = v.findViewById(R.id.et_clause_counter_value);
            vClauseCounterMea = v.findViewById(R.id.sp_clause_counter_measure);
            vActionContainer = v.findViewById(R.id.ll_item_step_action);
            vDelayContainer = v.findViewById(R.id.ll_item_step_delay);
            vNotificationContainer = v.findViewById(R.id.ll_item_step_notification);
            vActionParam1 = v.findViewById(R.id.sp_step_action_param1);
            vActionParam2 = v.findViewById(R.id.sp_step_action_param2);
            vActionParam2Container = v.findViewById(R.id.sp_step_action_param2_container);
            etActionValue = v.findViewById(R.id.et_step_action_value);
            tvActionVariantValue = v.findViewById(R.id.sp_step_action_variant_value);

            // The action value field starts at "0", before any watcher is attached, so the first
            // comparison in initViewActionValue has a number to compare against.
            etActionValue.setText("0");
            ivActionValue = v.findViewById(R.id.iv_step_action_value);
            vContainerOfImageViewActionValue = v.findViewById(R.id.fl_step_action_value_container);
            tvClauseAdditionalText1 = v.findViewById(R.id.tv_step_item_clause_additional_text1);
            tvClauseAdditionalText2 = v.findViewById(R.id.tv_step_item_clause_additional_text2);
            vClauseEntityMode = v.findViewById(R.id.sp_step_clause_entity_mode);
            vClauseParam1 = v.findViewById(R.id.sp_step_clause_param1);
            vClauseParam2 = v.findViewById(R.id.sp_step_clause_param2);
            vClauseParam3 = v.findViewById(R.id.sp_step_clause_param3);
            etClauseValue = v.findViewById(R.id.et_step_clause_value);
            vClauseVariantValue = v.findViewById(R.id.step_clause_variant_of_value);
            tvClauseAddParamLabel = v.findViewById(R.id.tv_step_clause_add_param_label);
            tvClauseAddParamValue = v.findViewById(R.id.step_clause_variant_of_add_param);
            etDelayValue = v.findViewById(R.id.et_delay_value);
            vDelayMeasure = v.findViewById(R.id.sp_step_delay_measure);
            vNotificationParam1 = v.findViewById(R.id.sp_step_notification_controller);
            vNotificationParam2 = v.findViewById(R.id.sp_step_notification_provider);
            vNotificationParam3 = v.findViewById(R.id.sp_step_notification_addresses);
            etNotificationMessage = v.findViewById(R.id.et_notification_message);
            vNotificationSpeakAloud = v.findViewById(R.id.but_scenario_step_notification_speak_aloud);
            vNotificationVibrate = v.findViewById(R.id.but_scenario_step_notification_vibrate);
            vNotificationMessageContainer = v.findViewById(R.id.notification_message_container);

            initButDelete();

            drSpeakAloudOn = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.volume_high, null);
            drSpeakAloudOff = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.volume_mute, null);
            drVibrateOn = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.vibrate, null);
            drVibrateOff = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.vibrate_off, null);
        }

        /**
         * The step key is read from ITEMS at click time through the current itemPosition. A failed
         * lookup, such as a position past the end of ITEMS, is logged and the click is dropped.
         */
        private void initButDelete() {
            butDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        try {
                            String stepKey;
                            synchronized (ITEMS) {
                                stepKey = ITEMS.get(itemPosition).getStepKey();
                            }

                            mListener.onClickRemove(stepKey);
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initButDelete onClick() Exception = " + e);
                        }
                    }
                }
            });
        }

        /**
         * Sets the position, rebuilds the row and places the cursor. Any exception from the
         * rebuild is logged rather than thrown.
         */
        void updatePositionAndSetCursorInEditTextOfValue(int itemPosition, int cursorPosition, int indexOfParam) {
            this.itemPosition = itemPosition;

            try {
                initContainerByStepTypeWithCursorPositionOfValue(cursorPosition, indexOfParam);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetCursorInEditTextOfValue() Exception = " + e);
            }
        }

        /**
         * Sets the position and rebuilds the row for its step type. Any exception from the rebuild
         * is logged rather than thrown.
         */
        void updatePositionAndSetItemDataByPosition(int itemPosition, boolean isOnBind) {
            this.itemPosition = itemPosition;

            try {
                initContainerByStepType(isOnBind);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
            }
        }

        private void initContainerByStepTypeWithCursorPositionOfValue(int cursorPosition, int indexOfParam) {
            // The whole rebuild runs under the ITEMS lock. decorItemByType runs before the range
            // check, so a position past the end of ITEMS still gets the fail background before the
            // early return.
            synchronized (ITEMS) {
                decorItemByType();

                if (ITEMS.size() <= itemPosition) {
                    return;
                }

                int type = ITEMS.get(itemPosition).getType();

                // Types 0 to 3 choose a container. Any other type leaves the containers as they
                // were, with no background set.
                switch (type) {
                    case 0: {   // action
                        showContainerActionOnlyWithCursorPositionOfValue(cursorPosition);
                        break;
                    }

                    case 1: {   // clause
                        showContainerClauseOnlyWithCursorPositionOfValue(cursorPosition, indexOfParam);
                        break;
                    }

                    case 2: {   // delay
                        showContainerDelayOnlyWithCursorPositionOfValue(cursorPosition);
                        break;
                    }

                    case 3: {   // notification
                        showContainerNotificationOnlyWithCursorPositionOfValue(cursorPosition);
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }

        private void showContainerClauseOnlyWithCursorPositionOfValue(int cursorPosition, int indexOfParam) {
            // false keeps the clause fields from being reset, so the text the user is typing stays
            // as it is.
            showContainerClauseOnly(false);

            // indexOfParam 0 places the cursor in the clause value field and 1 in the counter
            // value field; any other index places none. When the position is past the text length,
            // setSelection throws IndexOutOfBoundsException and the cursor goes to the end.
            if (indexOfParam == 0) {
                try {
                    etClauseValue.setSelection(cursorPosition);
                } catch (Exception e) {
                    etClauseValue.setSelection(etClauseValue.length());
                }
            } else if (indexOfParam == 1) {
                try {
                    etClauseCounterValue.setSelection(cursorPosition);
                } catch (Exception e) {
                    etClauseCounterValue.setSelection(etClauseCounterValue.length());
                }
            }
        }

        private void showContainerActionOnlyWithCursorPositionOfValue(int cursorPosition) {
            // The action value field gets the cursor, or the end of its text when the given
            // position is out of range.
            showContainerActionOnly();

            try {
                etActionValue.setSelection(cursorPosition);
            } catch (Exception e) {
                etActionValue.setSelection(etActionValue.length());
            }
        }

        private void showContainerDelayOnlyWithCursorPositionOfValue(int cursorPosition) {
            // false keeps the delay field from being reset before the cursor is placed; an
            // out-of-range cursor falls back to the end of the text.
            showContainerDelayOnly(false);

            try {
                etDelayValue.setSelection(cursorPosition);
            } catch (Exception e) {
                etDelayValue.setSelection(etDelayValue.length());
            }
        }

        private void showContainerNotificationOnlyWithCursorPositionOfValue(int cursorPosition) {
            // The message field gets the cursor, or the end of its text when the given position is
            // out of range.
            showContainerNotificationOnly();

            try {
                etNotificationMessage.setSelection(cursorPosition);
            } catch (Exception e) {
                etNotificationMessage.setSelection(etNotificationMessage.length());
            }
        }

        private void initContainerByStepType(boolean isOnBind) {
            // The same flow as the cursor variant: background first, then a range check, then the
            // container for the type. Only clause and delay rows receive isOnBind.
            synchronized (ITEMS) {
                decorItemByType();

                if (ITEMS.size() <= itemPosition) {
                    return;
                }

                int type = ITEMS.get(itemPosition).getType();
                switch (type) {
                    case 0: {   // action
                        showContainerActionOnly();
                        break;
                    }

                    case 1: {   // clause
                        showContainerClauseOnly(isOnBind);
                        break;
                    }

                    case 2: {   // delay
                        showContainerDelayOnly(isOnBind);
                        break;
                    }

                    case 3: {   // notification
                        showContainerNotificationOnly();
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }

        @SuppressWarnings("unused")
        private void showContainerClauseEndIfOnly() {
            vClauseElseContainer.setVisibility(View.GONE);
            vClauseEndIfContainer.setVisibility(View.VISIBLE);

            vClauseContainer.setVisibility(View.GONE);
            vActionContainer.setVisibility(View.GONE);
            vDelayContainer.setVisibility(View.GONE);
            vNotificationContainer.setVisibility(View.GONE);
        }

        @SuppressWarnings("unused")
        private void showContainerClauseElseOnly() {
            vClauseElseContainer.setVisibility(View.VISIBLE);
            vClauseEndIfContainer.setVisibility(View.GONE);

            vClauseContainer.setVisibility(View.GONE);
            vActionContainer.setVisibility(View.GONE);
            vDelayContainer.setVisibility(View.GONE);
            vNotificationContainer.setVisibility(View.GONE);
        }

        /**
         * The clause container becomes the only visible one. The entity mode selector is filled
         * before param 1 because initViewClauseParam1 can disable the selector that
         * initViewClauseEntityMode just enabled.
         */
        private void showContainerClauseOnly(boolean isInitParam) {
            vClauseElseContainer.setVisibility(View.GONE);
            vClauseEndIfContainer.setVisibility(View.GONE);
            vClauseContainer.setVisibility(View.VISIBLE);

            vActionContainer.setVisibility(View.GONE);
            vDelayContainer.setVisibility(View.GONE);
            vNotificationContainer.setVisibility(View.GONE);

            initAdditionalTexts();
            initViewClauseEntityMode();
            initViewClauseParam1();
            initViewClauseParam2();
            initViewClauseParam3();
            initEditTextClauseValue(isInitParam);
            initViewClauseVariantValue();

            // The add-param container's visibility is set before its label and value. Those two
            // return early when no add param is needed.
            initViewClauseAddParamContainer();
            initViewClauseAddParamLabel();
            initViewClauseAddParamValue();

            initViewsClauseCounter(isInitParam);
        }

        /**
         * Picks the two labels around the clause. The state pair is used when the title of the
         * current param 0 key equals the R.string.state text, and the event pair otherwise. The
         * match is on the displayed string, not on the key.
         */
        private void initAdditionalTexts() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            final String CUR_KEY_PARAM_0 = data.getCurKeyParam0();
            // A current key missing from the param 0 variants gives null here, and the equals call
            // below then treats it as not the state title.
            final String CUR_VALUE_PARAM_0 = data.getVariantsParam0().get(CUR_KEY_PARAM_0);

            String text1 = AppCore.getContext().getString(R.string.clause_label_if_event);
            String text2 = AppCore.getContext().getString(R.string.clause_label_then_event);

            final String STATE_LINE = AppCore.getContext().getString(R.string.state);
            if (STATE_LINE.equals(CUR_VALUE_PARAM_0)) {
                text1 = AppCore.getContext().getString(R.string.clause_label_if_state);
                text2 = AppCore.getContext().getString(R.string.clause_label_then_state);
            }

            tvClauseAdditionalText1.setText(text1);
            tvClauseAdditionalText2.setText(text2);
        }

        /**
         * Shows the title of the current param 0 key, or the undefined title when it has none. The
         * selector is enabled here and may be disabled again by initViewClauseParam1.
         */
        private void initViewClauseEntityMode() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            final String CUR_KEY_PARAM_0 = data.getCurKeyParam0();
            String mode = data.getVariantsParam0().get(CUR_KEY_PARAM_0);

            if (mode == null) {
                mode = mTitleUndefined;
            }

            ((TextView) vClauseEntityMode).setText(mode);
            vClauseEntityMode.setEnabled(true);

            // On a touch release while the view has no focus, the click is triggered directly. The
            // listener returns false, so the view's own touch handling still runs.
            vClauseEntityMode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            // The step key is read at click time through the current itemPosition, without the
            // ITEMS lock, and sent with param number 0.
            vClauseEntityMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(0, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewClauseParam1() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Timer clauses hide param 1, and none of its text, background, enabled state or
            // listeners is set for them.
            if (data.isTimerData()) {
                vClauseParam1.setVisibility(View.GONE);
                return;
            } else {
                vClauseParam1.setVisibility(View.VISIBLE);
            }

            final String CUR_KEY = data.getCurKeyParam1();

            // With the MOBILE_MAC_ALL key selected, the entity mode selector is disabled.
            if (CUR_KEY.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
                vClauseEntityMode.setEnabled(false);
            }

            String param = data.getVariantsParam1().get(CUR_KEY);
            if (param == null) {
                param = mTitleUndefined;
            }

            ((TextView) vClauseParam1).setText(param);

            // A failed param 1 gets the failed-state background; any other gets the normal
            // clickable background.
            final Drawable drawable;
            if (data.isParam1Failed()) {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
            } else {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);
            }
            ViewHelper.setBackground(vClauseParam1, drawable);

            // For the two universal entity keys, param 1 is enabled only for the INTERNET key with
            // counter data; MOBILE_MAC_ALL always disables it. Any other key is enabled only when
            // there is more than one variant to pick from. Example: a single variant gives size 1,
            // so the selector is disabled.
            if (CUR_KEY.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY)
                    || CUR_KEY.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY)) {
                if (CUR_KEY.equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_INTERNET_KEY)
                        && data.isCounterData()) {
                    vClauseParam1.setEnabled(true);
                } else {
                    vClauseParam1.setEnabled(false);
                }
            } else {
                boolean isAnyEnabled = data.getVariantsParam1() != null && data.getVariantsParam1().size() > 1;
                if (isAnyEnabled) {
                    vClauseParam1.setEnabled(true);
                } else {
                    vClauseParam1.setEnabled(false);
                }
            }

            vClauseParam1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vClauseParam1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(1, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewClauseParam2() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // The title is looked up before the visibility check; ClauseHelper decides from the
            // whole step data whether the clause type is shown.
            final String CUR_KEY = data.getCurKeyParam2();
            String param = data.getVariantsParam2().get(CUR_KEY);
            if (!ClauseHelper.isNeedClauseTypeBeShown(data)) {
                vClauseParam2.setVisibility(View.GONE);
                return;
            } else {
                vClauseParam2.setVisibility(View.VISIBLE);
            }

            if (param == null) {
                param = mTitleUndefined;

            }

            ((TextView) vClauseParam2).setText(param);

            // The clause type selector is enabled only when param 1 has not failed and there are
            // at least two variants.
            boolean isAnyEnabled = data.getVariantsParam2() != null && data.getVariantsParam2().size() > 1;
            if (!data.isParam1Failed() && isAnyEnabled) {
                vClauseParam2.setEnabled(true);
            } else {
                vClauseParam2.setEnabled(false);
            }

            vClauseParam2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vClauseParam2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(2, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewClauseParam3() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Param 3 is hidden when the value has its own variants, when ClauseHelper says a
            // typed value is shown for the param 3 key, or with the MOBILE_MAC_ALL entity. In
            // those cases the value selector or value field, or nothing, takes its place.
            boolean isParam3Hidden = data.getVariantsValue().size() > 0
                    || ClauseHelper.isNeedClauseValueBeShown(data.getCurKeyParam3())
                    || data.getCurKeyParam1().equals(ConfigHelper.UNIVERSAL_ENTITY_FOR_CLAUSE_MOBILE_MAC_ALL_KEY);

            if (isParam3Hidden) {
                vClauseParam3.setVisibility(View.GONE);
                return;
            } else {
                vClauseParam3.setVisibility(View.VISIBLE);
            }

            String text;

            // A timer clause shows text formatted from its timer data, trying the kept context
            // first and then the application context. Its enabled state is not set here, so it
            // keeps whatever it had.
            if (data.isTimerData()) {
                try {
                    text = ScenarioTimerHelper.convertDataForDisplay(mContext, data.getTimerData());
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewClauseParam3() Exception = " + e);
                    text = ScenarioTimerHelper.convertDataForDisplay(AppCore.getContext(), data.getTimerData());
                }
            } else {
                // A missing title becomes an empty string here, so only the timer branch can reach
                // the undefined fallback below with null.
                text = data.getVariantsParam3().get(data.getCurKeyParam3());
                if (text == null) {
                    text = "";
                }

                boolean isAnyEnabled = data.getVariantsParam3() != null && data.getVariantsParam3().size() > 1;
                if (!data.isParam1Failed() && isAnyEnabled) {
                    vClauseParam3.setEnabled(true);
                } else {
                    vClauseParam3.setEnabled(false);
                }
            }

            if (text == null) {
                text = mTitleUndefined;
            }

            ((TextView) vClauseParam3).setText(text);

            vClauseParam3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vClauseParam3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(3, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        /**
         * The typed clause value is shown only when there are no value variants, the data is not a
         * timer, and ClauseHelper says the param 3 key takes a value.
         */
        private void initEditTextClauseValue(boolean isInitParam) {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            boolean needShowVariants = data.getVariantsValue().size() == 0
                    && !data.isTimerData()
                    && ClauseHelper.isNeedClauseValueBeShown(data.getCurKeyParam3());

            int visibilityF = View.GONE; // visibility FUNCTION
            if (needShowVariants) {
                visibilityF = View.VISIBLE;
            }
            etClauseValue.setVisibility(visibilityF);

            if (etClauseValue.getVisibility() == View.VISIBLE) {
                // The watcher is attached once per field, before the text is set. A setText with
                // changed content on this bind therefore passes through it.
                if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etClauseValue)) {
                    etClauseValue.addTextChangedListener(createTextWatcherForValue(this, 0));
                    OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etClauseValue);
                }

                // Integer.MIN_VALUE, in either plain or decimal-formatted form, marks an unset
                // value and is shown as an empty field.
                String clauseValue = String.valueOf(data.getValue());
                if (clauseValue.equals(String.valueOf(Integer.MIN_VALUE))
                        || StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(clauseValue)) {
                    clauseValue = "";
                }

                String clauseValueOrZero = clauseValue;
                if (clauseValue.equals("")) {   // empty value is compared as zero
                    clauseValueOrZero = "0";
                }

                // An empty field is treated as "0" so it can be compared with the stored value.
                final String clauseCurrentValue = etClauseValue.getText().toString().equals("") ? "0" : etClauseValue.getText().toString();
                int newClauseValue = 0;
                try {
                    // A stored value that is not a plain integer, such as "2.5", throws here; this
                    // is logged and the value stays 0, which only affects the empty-field reset
                    // below.
                    newClauseValue = Integer.parseInt(clauseValueOrZero);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextClauseValue() Exception = " + e + ", newClauseValue = " + clauseValueOrZero);
                }

                // The field is rewritten only when NumberHelper finds the stored and shown numbers
                // not different, or on a bind with a stored 0 and an empty field. Other shown text
                // is left as typed. Example: stored MIN_VALUE gives "" and "0", an empty field
                // gives "0", so the field is set to "".
                if (!NumberHelper.isDecimalNumberValueDifferent(clauseValueOrZero, clauseCurrentValue) || (isInitParam && newClauseValue == 0 && etClauseValue.getText().toString().equals(""))) {
                    // if initing this and cursor returned to beginning
                    etClauseValue.setText(clauseValue);
                }

                // The field is editable unless param 1 has failed.
                boolean isAnyEnabled = !data.isParam1Failed();
                if (isAnyEnabled) {
                    etClauseValue.setEnabled(true);
                } else {
                    etClauseValue.setEnabled(false);
                }
            }
        }

        private void initViewClauseVariantValue() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            int visibilityF = View.GONE; // visibility FUNCTION
            // The value selector is the counterpart of the typed value. It is shown when the value
            // has variants and the clause is not a timer.
            if (data.getVariantsValue().size() > 0 && !data.isTimerData()) {
                visibilityF = View.VISIBLE;
            }

            vClauseVariantValue.setVisibility(visibilityF);

            if (vClauseVariantValue.getVisibility() == View.VISIBLE) {
                // Here the stored value is a key into the value variants, and its title is what
                // gets shown.
                final String CUR_KEY = data.getValue();
                String param = data.getVariantsValue().get(CUR_KEY);

                if (param == null) {
                    param = "";
                }

                // The title is set only when it differs from the shown text.
                if (!param.equals(vClauseVariantValue.getText().toString())) {
                    vClauseVariantValue.setText(param);
                }

                // Enabled only when param 1 has not failed and there are at least two value
                // variants.
                boolean isAnyEnabled = data.getVariantsValue() != null && data.getVariantsValue().size() > 1;
                if (!data.isParam1Failed() && isAnyEnabled) {
                    vClauseVariantValue.setEnabled(true);
                } else {
                    vClauseVariantValue.setEnabled(false);
                }

                vClauseVariantValue.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                            v.performClick();
                        }

                        return false;
                    }
                });

                vClauseVariantValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickParam(4, ITEMS.get(itemPosition).getStepKey());
                        }
                    }
                });
            }
        }

        private void initViewClauseAddParamContainer() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // The container is looked up by id on each init, since the holder keeps no field for
            // it.
            final View vParamLySupport = itemView.findViewById(R.id.ll_step_add_params_container);

            int visibilityF = View.GONE; // visibility FUNCTION
            if (data.isNeedAddParam()) {
                visibilityF = View.VISIBLE;
            }

            vParamLySupport.setVisibility(visibilityF);
        }

        private void initViewClauseAddParamLabel() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Without an add param the label keeps its previous text; its container was already
            // hidden by initViewClauseAddParamContainer.
            if (!data.isNeedAddParam()) {
                return;
            }

            tvClauseAddParamLabel.setText(data.getTitleOfAddParam());
        }

        private void initViewClauseAddParamValue() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            if (!data.isNeedAddParam()) {
                return;
            }

            // Shows the title of the current add-param key, or empty when it has none. It is
            // enabled only when param 1 has not failed and there are two or more variants.
            final String CUR_KEY = data.getCurKeyOfAddParam();
            String param = data.getVariantsAddParam().get(CUR_KEY);

            if (param == null) {
                param = "";
            }

            tvClauseAddParamValue.setText(param);

            boolean isAnyEnabled = data.getVariantsAddParam() != null && data.getVariantsAddParam().size() > 1;
            if (!data.isParam1Failed() && isAnyEnabled) {
                tvClauseAddParamValue.setEnabled(true);
            } else {
                tvClauseAddParamValue.setEnabled(false);
            }

            tvClauseAddParamValue.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            tvClauseAddParamValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(5, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewsClauseCounter(boolean isInitParam) {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Clauses without counter data hide the whole counter block, and its three parts are
            // left untouched.
            if (!data.isCounterData()) {
                vClauseCounterContainer.setVisibility(View.GONE);
                return;
            } else {
                vClauseCounterContainer.setVisibility(View.VISIBLE);
            }

            initClauseCounterStatus(data);
            initClauseCounterValue(data, isInitParam);
            initClauseCounterValueMea(data);
        }

        /**
         * Shows the title of the current counter status, set only when it changes. It is enabled
         * only when param 1 has not failed and there are at least two statuses.
         */
        private void initClauseCounterStatus(ScenarioStepData_Ui data) {
            final String CUR_KEY = data.getCurKeyCounterStatus();
            String param = data.getCounterStatusesTitlesByKeys().get(CUR_KEY);

            if (param == null) {
                param = "";
            }

            if (!param.equals(((TextView) vClauseCounterStatus).getText().toString())) {
                ((TextView) vClauseCounterStatus).setText(param);
            }

            boolean isAnyEnabled = data.getCounterStatusesTitlesByKeys().size() > 1;
            if (!data.isParam1Failed() && isAnyEnabled) {
                vClauseCounterStatus.setEnabled(true);
            } else {
                vClauseCounterStatus.setEnabled(false);
            }

            vClauseCounterStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vClauseCounterStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(PARAM_NUMBER_COUNTER_STATUS, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initClauseCounterValue(ScenarioStepData_Ui data, boolean isInitParam) {
            String counterValue = data.getCounterValue();

            // An unset counter value, Integer.MIN_VALUE in either form, is shown as "0" rather
            // than as an empty field.
            if (counterValue.equals(String.valueOf(Integer.MIN_VALUE))
                    || StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(counterValue)) {
                counterValue = "";
            }

            if (counterValue.equals("")) {   // if empty
                counterValue = "0";
            }

            final String oldCounterValue = etClauseCounterValue.getText().toString().equals("") ? "0" : etClauseCounterValue.getText().toString();
            // stepKey here holds the counter key that ScenarioStepManager returns for this step,
            // and the measure factor is looked up with it.
            final String stepKey = ScenarioStepManager.getInstance().getCounterKey(data.getStepKey());
            final int factor = ScenarioCounterManager.getInstance().getFactorByMeasureKey(stepKey, data.getCurKeyCounterValueMea());

            int oldCounterValueInt = 0;
            try {
                // oldCounterValueInt holds the parsed stored value, not the shown one. A
                // non-integer stored value is logged and counts as 0.
                oldCounterValueInt = Integer.parseInt(counterValue);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initClauseCounterValue() Exception = " + e + ", newValue = " + counterValue);
            }

            // Beyond the equal-value and empty-on-bind cases used for clause values, a factor of 1
            // with a "." in the field also forces a rewrite. Example: factor 1, field "3.5",
            // stored "3" gives the text "3" even though the values differ.
            if (!NumberHelper.isDecimalNumberValueDifferent(counterValue, oldCounterValue) || (factor == 1 && oldCounterValue.contains(".")) || (isInitParam && oldCounterValueInt == 0 && etClauseCounterValue.getText().toString().equals(""))) {
                // if initing this and cursor returned to beginning
                etClauseCounterValue.setText(counterValue);
            }

            boolean isAnyEnabled = !data.isParam1Failed();
            if (isAnyEnabled) {
                etClauseCounterValue.setEnabled(true);
            } else {
                etClauseCounterValue.setEnabled(false);
            }

            // The watcher is attached after the text is set, so the very first fill of a fresh
            // field is not reported; later changes carry index 1.
            if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etClauseCounterValue)) {
                etClauseCounterValue.addTextChangedListener(createTextWatcherForValue(this, 1));
                OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etClauseCounterValue);
            }
        }

        /**
         * Shows the title of the current counter measure, set only when it changes. It is enabled
         * only when param 1 has not failed and there are two or more measures.
         */
        private void initClauseCounterValueMea(ScenarioStepData_Ui data) {
            final String CUR_KEY = data.getCurKeyCounterValueMea();
            String param = data.getVariantsCounterValueMea().get(CUR_KEY);

            if (param == null) {
                param = "";
            }

            if (!param.equals(((TextView) vClauseCounterMea).getText().toString())) {
                ((TextView) vClauseCounterMea).setText(param);
            }

            boolean isAnyEnabled = data.getVariantsCounterValueMea().size() > 1;
            if (!data.isParam1Failed() && isAnyEnabled) {
                vClauseCounterMea.setEnabled(true);
            } else {
                vClauseCounterMea.setEnabled(false);
            }

            vClauseCounterMea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vClauseCounterMea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(PARAM_NUMBER_COUNTER_MEA, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void showContainerActionOnly() {
            vClauseElseContainer.setVisibility(View.GONE);
            vClauseEndIfContainer.setVisibility(View.GONE);
            vClauseContainer.setVisibility(View.GONE);
            vActionContainer.setVisibility(View.VISIBLE);
            vDelayContainer.setVisibility(View.GONE);
            vNotificationContainer.setVisibility(View.GONE);

            // Param 1 and 2 come before the variant value, which decides whether the param 2
            // container or the value selector is visible; the value input comes last.
            initViewActionParam1();
            initViewActionParam2();
            initViewActionVariantValue();
            initViewActionValue();
        }

        private void showContainerDelayOnly(boolean isInitParam) {
            vClauseElseContainer.setVisibility(View.GONE);
            vClauseEndIfContainer.setVisibility(View.GONE);
            vClauseContainer.setVisibility(View.GONE);
            vActionContainer.setVisibility(View.GONE);
            vDelayContainer.setVisibility(View.VISIBLE);
            vNotificationContainer.setVisibility(View.GONE);

            // The measure is filled before the value; the value reads the measure key from param 1
            // for its factor.
            initViewDelayMeasure();
            initViewDelayValue(isInitParam);
        }

        private void initViewDelayValue(boolean isInitParam) {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // An unset delay, Integer.MIN_VALUE in either form, or an empty one, is shown as "0".
            String delay = data.getValue();

            if (delay.equals(String.valueOf(Integer.MIN_VALUE))
                    || StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(delay)) {
                delay = "";
            }

            if (delay.equals("")) {   // if empty
                delay = "0";
            }

            final String curDelayValueStr = etDelayValue.getText().toString().equals("") ? "0" : etDelayValue.getText().toString();
            // The factor comes from the measure key held in param 1; a factor of 1 with a "." in
            // the field forces the field back to the stored value.
            final int factor = ScenarioDelayHelper.getFactorByMeasureKey(data.getCurKeyParam1());

            int newDelayValue = 0;
            try {
                newDelayValue = Integer.parseInt(delay);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewDelayValue() Exception = " + e + ", newDelayValue = " + delay);
            }

            if (!NumberHelper.isDecimalNumberValueDifferent(delay, curDelayValueStr)
                    || (factor == 1 && curDelayValueStr.contains("."))
                    || (isInitParam && newDelayValue == 0 && etDelayValue.getText().toString().equals(""))) { // if initing this and cursor returned to beginning
                etDelayValue.setText(delay);
            }

            // The watcher is attached after the text is set and reports with index 0.
            if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etDelayValue)) {
                etDelayValue.addTextChangedListener(createTextWatcherForValue(this, 0));
                OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etDelayValue);
            }
        }

        private void initViewDelayMeasure() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // For delays, param 1 holds the measure; its title falls back to the undefined title.
            // No enabled state is set, and a click reports param number 1.
            final String CUR_KEY = data.getCurKeyParam1();

            String param = data.getVariantsParam1().get(CUR_KEY);
            if (param == null) {
                param = mTitleUndefined;
            }

            ((TextView) vDelayMeasure).setText(param);


            vDelayMeasure.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vDelayMeasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(1, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void showContainerNotificationOnly() {
            vClauseElseContainer.setVisibility(View.GONE);
            vClauseEndIfContainer.setVisibility(View.GONE);
            vClauseContainer.setVisibility(View.GONE);
            vActionContainer.setVisibility(View.GONE);
            vDelayContainer.setVisibility(View.GONE);
            vNotificationContainer.setVisibility(View.VISIBLE);

            initViewNotificationSpeakAloud();
            initViewNotificationVibrate();
            initViewNotificationParam1();
            initViewNotificationParam2();
            initViewNotificationParam3();
            initViewNotificationMessage();
        }

        private void initViewNotificationSpeakAloud() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // A null entry in ITEMS hides the toggle, keeping its space with INVISIBLE, and logs
            // the list.
            if (data == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewNotificationSpeakAloud() RETURN, data == NULL, itemPosition = " + itemPosition + ", ITEMS.size = " + String.valueOf(ITEMS));
                vNotificationSpeakAloud.setVisibility(View.INVISIBLE);
                return;
            } else {
                vNotificationSpeakAloud.setVisibility(View.VISIBLE);
            }

            Drawable drImage;
            // The flags decide which of the prebuilt icons is shown.
            if (ScenarioNotificationHelper.isNeedSpeakAloudByFlags(data.getFlags())) {
                drImage = drSpeakAloudOn;
            } else {
                drImage = drSpeakAloudOff;
            }

            vNotificationSpeakAloud.setImageDrawable(drImage);

            // A click reports flag 0, speak aloud, with the step key read at click time.
            vNotificationSpeakAloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickFlag(0, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });

            // A long press shows the hint toast and returns false, leaving the long press
            // unconsumed.
            vNotificationSpeakAloud.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showInfoNotificationSpeakAloud();
                    return false;
                }
            });
        }

        private void initViewNotificationVibrate() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // A null entry hides the vibrate toggle the same way as the speak-aloud toggle.
            if (data == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewNotificationVibrate() RETURN, data == NULL, itemPosition = " + itemPosition + ", ITEMS.size = " + String.valueOf(ITEMS));
                vNotificationVibrate.setVisibility(View.INVISIBLE);
                return;
            } else {
                vNotificationVibrate.setVisibility(View.VISIBLE);
            }

            Drawable drImage;
            if (ScenarioNotificationHelper.isNeedVibrateByFlags((data.getFlags()))) {
                drImage = drVibrateOn;
            } else {
                drImage = drVibrateOff;
            }

            vNotificationVibrate.setImageDrawable(drImage);

            // A click reports flag 1, vibrate, with the step key read at click time.
            vNotificationVibrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickFlag(1, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });

            vNotificationVibrate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showInfoNotificationVibrate();
                    return false;
                }
            });
        }

        private void initViewNotificationParam1() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            final String CUR_KEY = data.getCurKeyParam1();

            // When the current key has no title, the first variant's title in map iteration order
            // is shown, or the undefined title when there are no variants.
            String param = data.getVariantsParam1().get(CUR_KEY);
            if (param == null) {
                if (data.getVariantsParam1().size() == 0) {
                    param = mTitleUndefined;
                } else {
                    final String firstKey = data.getVariantsParam1().keySet().iterator().next();
                    param = data.getVariantsParam1().get(firstKey);
                }
            }

            ((TextView) vNotificationParam1).setText(param);

            // The background marks a failed param 1; the selector is enabled only with at least
            // two variants.
            final Drawable drawable;
            if (data.isParam1Failed()) {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
            } else {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);
            }
            ViewHelper.setBackground(vNotificationParam1, drawable);

            boolean isAnyEnabled = data.getVariantsParam1().size() > 1;
            if (isAnyEnabled) {
                vNotificationParam1.setEnabled(true);
            } else {
                vNotificationParam1.setEnabled(false);
            }

            vNotificationParam1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vNotificationParam1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(1, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewNotificationParam2() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            final String CUR_KEY = data.getCurKeyParam2();

            // Same fallback as param 1: a missing key shows the first variant's title, or the
            // undefined title when the map is empty.
            String param = data.getVariantsParam2().get(CUR_KEY);
            if (param == null) {
                if (data.getVariantsParam2().size() == 0) {
                    param = mTitleUndefined;
                } else {
                    final String firstKey = data.getVariantsParam2().keySet().iterator().next();
                    param = data.getVariantsParam2().get(firstKey);
                }
            }

            ((TextView) vNotificationParam2).setText(param);

            final Drawable drawable;
            // The background follows the param 2 failure flag, not the param 1 flag used by most
            // other selectors.
            if (data.isParam2Failed()) {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
            } else {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);
            }
            ViewHelper.setBackground(vNotificationParam2, drawable);

            boolean isAnyEnabled = data.getVariantsParam2().size() > 1;
            if (isAnyEnabled) {
                vNotificationParam2.setEnabled(true);
            } else {
                vNotificationParam2.setEnabled(false);
            }

            vNotificationParam2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vNotificationParam2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(2, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewNotificationParam3() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            final String CUR_KEY = data.getCurKeyParam3();

            // Unlike params 1 and 2, a missing key here shows the undefined title even when
            // variants exist; the background follows the param 3 failure flag.
            String param = data.getVariantsParam3().get(CUR_KEY);
            if (param == null) {
                param = mTitleUndefined;
            }

            ((TextView) vNotificationParam3).setText(param);

            final Drawable drawable;
            if (data.isParam3Failed()) {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
            } else {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);
            }
            ViewHelper.setBackground(vNotificationParam3, drawable);

            boolean isAnyEnabled = data.getVariantsParam3().size() > 1;
            if (isAnyEnabled) {
                vNotificationParam3.setEnabled(true);
            } else {
                vNotificationParam3.setEnabled(false);
            }

            vNotificationParam3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vNotificationParam3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(3, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewNotificationMessage() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Param 2 holds the provider key; ScenarioNotificationProvidersHelper decides whether
            // that provider needs message text.
            final String CUR_KEY = data.getCurKeyParam2();

            if (!ScenarioNotificationProvidersHelper.needNotificationText(CUR_KEY)) {
                vNotificationMessageContainer.setVisibility(View.GONE);
                return;
            } else {
                vNotificationMessageContainer.setVisibility(View.VISIBLE);
            }

            String text = data.getValue();

            // The message is set only when it differs from the shown text. The watcher, attached
            // once, reports with index 0.
            if (!etNotificationMessage.getText().toString().equals(text)) {
                etNotificationMessage.setText(text);
            }

            if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etNotificationMessage)) {
                etNotificationMessage.addTextChangedListener(createTextWatcherForValue(this, 0));
                OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etNotificationMessage);
            }
        }

        private void initViewActionParam1() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // Shows the title of the current param 1 key, or the undefined title. The background
            // marks a failure, and the selector is enabled only with two or more variants.
            final String CUR_KEY = data.getCurKeyParam1();

            String param = data.getVariantsParam1().get(CUR_KEY);
            if (param == null) {
                param = mTitleUndefined;
            }

            ((TextView) vActionParam1).setText(param);

            final Drawable drawable;
            if (data.isParam1Failed()) {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_with_failed_state);
            } else {
                drawable = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.button_clickable_group_control);
            }
            ViewHelper.setBackground(vActionParam1, drawable);

            boolean isAnyEnabled = data.getVariantsParam1().size() > 1;
            if (isAnyEnabled) {
                vActionParam1.setEnabled(true);
            } else {
                vActionParam1.setEnabled(false);
            }

            vActionParam1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vActionParam1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(1, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewActionParam2() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // A missing param 2 title shows as empty. The selector is enabled only when param 1
            // has not failed and there are at least two variants.
            String param = data.getVariantsParam2().get(data.getCurKeyParam2());

            if (param == null) {
                param = "";
            }

            ((TextView) vActionParam2).setText(param);

            boolean isAnyEnabled = !data.isParam1Failed()
                    && data.getVariantsParam2() != null
                    && data.getVariantsParam2().size() > 1;

            if (isAnyEnabled) {
                vActionParam2.setEnabled(true);
            } else {
                vActionParam2.setEnabled(false);
            }

            vActionParam2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            vActionParam2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(2, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewActionVariantValue() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // With value variants, the selector tvActionVariantValue is shown in place of
            // vActionParam2Container; without them the container is shown and nothing else is set
            // here.
            boolean needShowVariants = data.getVariantsValue().size() > 0;
            if (!needShowVariants) {
                vActionParam2Container.setVisibility(View.VISIBLE);
                tvActionVariantValue.setVisibility(View.GONE);
                return;
            } else {
                vActionParam2Container.setVisibility(View.GONE);
                tvActionVariantValue.setVisibility(View.VISIBLE);
            }

            // The stored value is the key of the selected variant; its title, or empty, is set
            // only when it changes.
            final String CUR_KEY = data.getValue();
            String actionValue = data.getVariantsValue().get(CUR_KEY);
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "initViewActionVariantValue() keyOfVariant = " + CUR_KEY + ", actionValue = " + actionValue);

            if (actionValue == null) {
                actionValue = "";
            }

            if (!actionValue.equals(tvActionVariantValue.getText().toString())) {
                tvActionVariantValue.setText(actionValue);
            }

            // Enabled only when param 1 has not failed and there are at least two value variants.
            boolean isAnyEnabled = !data.isParam1Failed()
                    && data.getVariantsValue() != null
                    && data.getVariantsValue().size() > 1;

            if (isAnyEnabled) {
                tvActionVariantValue.setEnabled(true);
            } else {
                tvActionVariantValue.setEnabled(false);
            }

            tvActionVariantValue.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && !v.hasFocus()) {
                        v.performClick();
                    }

                    return false;
                }
            });

            tvActionVariantValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClickParam(4, ITEMS.get(itemPosition).getStepKey());
                    }
                }
            });
        }

        private void initViewActionValue() {
            ScenarioStepData_Ui data;
            synchronized (ITEMS) {
                data = ITEMS.get(itemPosition);
            }

            // The action for the param 2 key decides the value input. Only the OutSetValue command
            // shows one, and an unknown key gives an empty command key, which hides every value
            // view.
            final String CUR_PARAM_2_KEY = data.getCurKeyParam2();
            final Action action = ActionManager.getInstance().getConstantActionByKey(CUR_PARAM_2_KEY);
            final String commandKey = action == null ? "" : action.getCommandKey();

            if (!commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                etActionValue.setVisibility(View.GONE);
                ivActionValue.setVisibility(View.GONE);
                vContainerOfImageViewActionValue.setVisibility(View.GONE);
            } else {
                String stepKey;
                synchronized (ITEMS) {
                    stepKey = ITEMS.get(itemPosition).getStepKey();
                }

                // For OutSetValue the listener decides the form of the value: a text field, or an
                // image inside its container.
                boolean stepParamValueHasTextType = mListener.isParamValueHasTextType(stepKey);
                etActionValue.setVisibility(stepParamValueHasTextType ? View.VISIBLE : View.GONE);
                ivActionValue.setVisibility(stepParamValueHasTextType ? View.GONE : View.VISIBLE);
                vContainerOfImageViewActionValue.setVisibility(stepParamValueHasTextType ? View.GONE : View.VISIBLE);
            }

            if (etActionValue.getVisibility() == View.VISIBLE) {
                if (!OBJECTS_WITH_TEXT_CHANGE_LISTENERS.contains(etActionValue)) {
                    etActionValue.addTextChangedListener(createTextWatcherForValue(this, 0));
                    OBJECTS_WITH_TEXT_CHANGE_LISTENERS.add(etActionValue);
                }

                // Integer.MIN_VALUE in either form becomes an empty field, and an empty value is
                // compared as "0".
                String actionValue = data.getValue();

                if (actionValue.equals(String.valueOf(Integer.MIN_VALUE))
                        || StringHelper.isStrValueEqualsIntegerMinValueDecimalFormat(actionValue)) {
                    actionValue = "";
                }

                String actionValueOrZero = actionValue;
                if (actionValue.equals("")) {   // empty value is compared as zero
                    actionValueOrZero = "0";
                }

                final String previousValue = etActionValue.getText().toString().equals("") ? "0" : etActionValue.getText().toString();
                // When the stored and shown numbers are not different, the field is rewritten. It
                // shows "0" instead when param 1 has failed or ScenarioStepManager rejects the
                // value.
                if (!NumberHelper.isDecimalNumberValueDifferent(actionValueOrZero, previousValue)) {
                    if (data.isParam1Failed() || !ScenarioStepManager.getInstance().isValueCorrect(data.getStepKey(), actionValueOrZero, 0)) {
                        actionValue = "0";
                    }

                    etActionValue.setText(actionValue);
                }
            }

            if (ivActionValue.getVisibility() == View.VISIBLE) {
                // A click on the image reports the row's step key, taken from mStepsKeys at init
                // time.
                ivActionValue.setOnClickListener(createOnClickListenerForNotTextValueOfAction(mStepsKeys.get(itemPosition)));

                int backgroundColor;
                try {
                    // The color comes from RgbHelper; a stored "0" uses the default RGB color. A
                    // value that is not an integer falls back to the disabled color and is logged.
                    backgroundColor = RgbHelper.getRgbColor(data.getValue().equals("0") ? RgbDimmerHelper.DEFAULT_VALUE_RGB_COLOR : Integer.parseInt(data.getValue()));
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViewActionValue() data.getValue() = " + data.getValue() + ", Exception = " + e);
                    backgroundColor = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
                }

                ivActionValue.setBackgroundColor(backgroundColor);
            }
        }


        /**
         * While a row is being dragged, it is highlighted with the accent color and the listener
         * is told.
         */
        @Override
        public void onItemSelected() {
            mListener.onItemSelected();

            itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
        }

        @Override
        public void onItemClear() {
            // When the drag ends, the type color is restored under the ITEMS lock.
            synchronized (ITEMS) {
                decorItemByType();
            }
        }

        /**
         * Reads ITEMS without locking; every caller in this class holds the ITEMS lock. A position
         * past the end gets the fail color, types 0 to 3 get their own colors, and any other type
         * leaves the background unchanged.
         */
        private void decorItemByType() {
            if (ITEMS.size() <= itemPosition) {
                itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_fail));
            } else {
                int type = ITEMS.get(itemPosition).getType();
                switch (type) {
                    case 0: {   // action
                        itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_action));
                        break;
                    }

                    case 1: {   // clause
                        itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_clause));
                        break;
                    }

                    case 2: {   // delay
                        itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_delay));
                        break;
                    }

                    case 3: {   // notification
                        itemView.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.color_scenario_notification));
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }
}
