/*
 * Binds a list of tariffs to RecyclerView rows, each with a checkbox, a title that opens a
 * settings panel, name and factor fields, and a color swatch. The adapter holds its own copy of
 * the tariffs (ITEMS), the set the user has checked (CHECKED) and every view holder it has created
 * (VIEW_HOLDERS). A holder finds its tariff through the position it was last bound to. Edits made
 * in a row change the Tariff object in place and are reported through ITariffAdapterCallback,
 * while color selection is handed to the callback and returns through onColorPicked.
 */
package com.mivolin.imcontrollers.gui.tariff;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.tariff.Tariff;
import com.mivolin.core_1msmartphone.model.tariff.TariffsUtils;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class TariffsAdapter extends RecyclerView.Adapter<TariffsAdapter.ItemViewHolder> {

    private static final String TAG = "1m_cTariffsAdapter";
    private static final String TAG_LOG = "cTariffsAdapter ";

    /**
     * Every holder ever created, kept so getHolder can find the row showing a given tariff and
     * removeItem can shift stored positions; holders are added but never removed.
     */
    private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();
    private final ArrayList<Tariff> ITEMS = new ArrayList<>();
    /**
     * Tariffs the user has ticked, in the order ticked; membership relies on Tariff's equals and
     * hashCode.
     */
    private final LinkedHashSet<Tariff> CHECKED = new LinkedHashSet<>();

    /**
     * Icons are created once per adapter from the application context and shared by all rows.
     */
    private final Drawable CHEVRON_DOWN = VectorDrawableCompat.create(
            AppCore.getContext().getResources(),
            R.drawable.chevron_down, null);

    private final Drawable CHEVRON_UP = VectorDrawableCompat.create(
            AppCore.getContext().getResources(),
            R.drawable.chevron_up, null);

    private final Drawable CHECKBOX_BLANK = VectorDrawableCompat.create(
            AppCore.getContext().getResources(),
            R.drawable.checkbox_blank_outline, null);

    private final Drawable CHECKBOX_MARKED = VectorDrawableCompat.create(
            AppCore.getContext().getResources(),
            R.drawable.checkbox_marked_outline, null);

    TariffsAdapter(ArrayList<Tariff> tariffs, ITariffAdapterCallback callback) {

        // Copies the given list, so later changes to the caller's list do not affect the rows.
        ITEMS.addAll(tariffs);
        CHECKED.clear();

        mCallback = callback;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_tariff, parent, false);
        // Registered at creation so lookups by system key and number can reach rows that are
        // currently on screen.
        ItemViewHolder ret = new ItemViewHolder(itemView, parent);

        synchronized (VIEW_HOLDERS) {
            VIEW_HOLDERS.add(ret);
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder itemViewHolder, int i) {

        // The holder records the position and refreshes all of its views from the tariff at that
        // position.
        itemViewHolder.setItemDataByPosition(i);
    }

    @Override
    public int getItemCount() {
        return ITEMS.size();
    }

    /// Public block

    int getDefaultTariffNumber() {

        // Returns the number of the first tariff in list order, or 0 for an empty list; with
        // tariffs numbered 3 and 5 in that order the result is 3.
        if (ITEMS.size() == 0) {
            return 0;
        } else {
            Iterator iterator = ITEMS.iterator();
            Tariff tariff = (Tariff) iterator.next();

            return tariff.getNumber();
        }
    }

    /**
     * Unchecks the tariff, removes it, then shifts the stored positions of later holders so they
     * still point at their tariffs; removing position 1 of four turns a holder's stored 3 into 2
     * before the RecyclerView is told.
     */
    public void removeItem(String tariffSystemKey, int tariffNumber) {

        Tariff tariff = getTariff(tariffSystemKey, tariffNumber);
        if (tariff != null) {
            synchronized (CHECKED) {
                CHECKED.remove(tariff);
            }
        }

        int position = getItemPosition(tariffSystemKey, tariffNumber);
        // When no tariff matches, the lists are left unchanged and no notification is sent.
        if (position < 0) {
            return;
        }

        ITEMS.remove(position);

        decreasePositionInViewHolders(position);

        notifyItemRemoved(position);
    }

    Collection<Tariff> getCheckedTariffs() {

        synchronized (CHECKED) {
            // Returns a copy taken under the lock, so callers can iterate it while rows keep
            // changing CHECKED.
            return new ArrayList<>(CHECKED);
        }
    }

    /**
     * Looks the tariff up by system key and number, sets the new color on that object, repaints
     * its row if one is on screen, and reports the change so the callback can save it.
     */
    void onColorPicked(String systemKey, int number, int pickedColor) {

        Tariff tariff = getTariff(systemKey, number);
        if (tariff == null) {
            return;
        }

        tariff.setColor(pickedColor);

        ItemViewHolder holder = getHolder(systemKey, number);
        if (holder != null) {
            holder.updateColor();
        }

        if (mCallback != null) {
            mCallback.onChangeTariff(tariff);
        }
    }

    /// ITariffAdapterCallback

    interface ITariffAdapterCallback {

        void onClickSelectColor(Tariff tariff);

        void onChangeTariff(Tariff tariff);
    }

    /// Private block

    private ITariffAdapterCallback mCallback;

    private ItemViewHolder getHolder(String systemKey, int number) {

        synchronized (VIEW_HOLDERS) {

            for (ItemViewHolder holder : VIEW_HOLDERS) {
                // A holder whose current adapter position differs from the one it was last bound
                // to is skipped as stale, for instance a holder that is no longer bound, where
                // getAdapterPosition returns NO_POSITION.
                if (holder.getAdapterPosition() != holder.position) {
                    continue;
                }

                Tariff tariff = holder.getTariff();
                if (tariff == null) {
                    continue;
                }

                if (tariff.getNumber() == number &&
                    tariff.getSystemKey().equals(systemKey)) {
                    return holder;
                }
            }

            return null;
        }
    }

    private int getItemPosition(String systemKey, int number) {

        // Linear scan returning the index of the first tariff that matches both number and system
        // key, or -1.
        int ret = 0;
        for (Tariff tariff : ITEMS) {
            if (tariff.getNumber() == number &&
                tariff.getSystemKey().equals(systemKey)) {
                return ret;
            }
            ret++;
        }

        return -1;
    }

    private Tariff getTariff(String systemKey, int number) {

        for (Tariff tariff : ITEMS) {
            if (tariff.getNumber() == number &&
                tariff.getSystemKey().equals(systemKey)) {
                return tariff;
            }
        }

        return null;
    }

    private void decreasePositionInViewHolders(int posOfRemoved) {

        synchronized (VIEW_HOLDERS) {
            for (ItemViewHolder holder : VIEW_HOLDERS) {
                if (holder.position > posOfRemoved) {
                    holder.position--;
                }
            }
        }
    }


    // ItemViewHolder

    class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Position last bound, -1 until the first bind; getTariff reads it and
         * decreasePositionInViewHolders adjusts it after removals.
         */
        private int position;

        final ViewGroup parent;

        final ImageView ivChecked;
        final TextView tvTitle;
        final ViewGroup settingsContainer;
        final EditText etName;
        final EditText etFactor;
        final View vColor;

        // Watchers currently attached to etName and etFactor, so a rebind can replace them.
        private TextWatcher nameWatcher;
        private TextWatcher factorWatcher;

        ItemViewHolder(View view, ViewGroup parent) {
            super(view);

            // With -1, getTariff calls ITEMS.get(-1), which throws and is caught, so an unbound
            // holder behaves as if it had no tariff.
            position = -1;

            this.parent = parent;

            ivChecked = view.findViewById(R.id.item_tariff_chb);

            tvTitle = view.findViewById(R.id.item_tariff_title);

            settingsContainer = view.findViewById(R.id.item_tariff_settings_container);

            etName = view.findViewById(R.id.item_tariff_name);
            etFactor = view.findViewById(R.id.item_tariff_factor);

            vColor = view.findViewById(R.id.item_tariff_color);
        }

        void setItemDataByPosition(int position) {

            // Stored first because each init step below reads the tariff through getTariff.
            this.position = position;

            initIvChecked();
            initTvText();
            initEtName();
            initEtFactor();
            initViewColor();
        }

        private void initIvChecked() {

            updateCheckedDrawable();

            // setOnClickListener replaces the previous listener on each bind; a click toggles
            // whether the tariff at the current position is in CHECKED, then redraws the box.
            ivChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChecked()) {
                        uncheck();
                    } else check();
                    updateCheckedDrawable();
                }
            });
        }

        private void updateCheckedDrawable() {

            boolean checked = isChecked();
            Drawable drawable = getCheckedDrawable(checked);
            ivChecked.setImageDrawable(drawable);
        }

        private Drawable getCheckedDrawable(boolean checked) {
            return checked ? CHECKBOX_MARKED : CHECKBOX_BLANK;
        }

        private boolean isChecked() {

            Tariff tariff = getTariff();
            synchronized (CHECKED) {
                return tariff != null &&
                        CHECKED.contains(tariff);
            }
        }

        private void uncheck() {

            Tariff tariff = getTariff();
            if (tariff == null) {
                return;
            }

            synchronized (CHECKED) {
                CHECKED.remove(tariff);
            }
        }

        private void check() {

            Tariff tariff = getTariff();
            if (tariff == null) {
                return;
            }

            synchronized (CHECKED) {
                CHECKED.add(tariff);
            }
        }

        private void initTvText() {

            Tariff tariff = getTariff();
            if (tariff != null) {
                tvTitle.setText(tariff.getName());
            }

            // Each bind shows the collapsed chevron; clicking the title toggles the settings panel
            // and swaps the chevron to match.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, CHEVRON_DOWN, null);

            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingsContainer.getVisibility() == View.VISIBLE) {
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, CHEVRON_DOWN, null);
                        settingsContainer.setVisibility(View.GONE);
                    } else {
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, CHEVRON_UP, null);
                        settingsContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        private void initEtName() {

            // The old watcher is detached before setText, so filling the field during a rebind
            // does not report a change and watchers do not pile up on a reused holder.
            if (nameWatcher != null) {
                etName.removeTextChangedListener(nameWatcher);
            }

            Tariff tariff = getTariff();
            if (tariff != null) {
                etName.setText(tariff.getName());
            }

            etName.addTextChangedListener(nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The title follows the name as it is typed, and every change is written to
                    // the tariff and reported for saving.
                    tvTitle.setText(s.toString());

                    Tariff tariff = getTariff();
                    if (tariff == null) {
                        return;
                    }
                    tariff.setName(s.toString());

                    if (mCallback != null) {mCallback.onChangeTariff(tariff);}
                }
            });
        }

        private void initEtFactor() {

            if (factorWatcher != null) {
                etFactor.removeTextChangedListener(factorWatcher);
            }

            Tariff tariff = getTariff();
            if (tariff != null) {

                // The stored factor is shown through StringHelper.formatDigitalString with an
                // argument of 2.
                String factor = String.valueOf(tariff.getFactor());
                String formatted = StringHelper.formatDigitalString(factor, 2);
                etFactor.setText(formatted);
            }

            etFactor.addTextChangedListener(factorWatcher = createAllowZeroTextWatcher_Factor());
        }

        private TextWatcher createAllowZeroTextWatcher_Factor() {

            return new TextWatcher() {

                // Last accepted text, restored when new input is rejected; each bind creates a new
                // watcher, so this starts empty after a rebind.
                private String previousText = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Clearing the field saves nothing and resets previousText, so input rejected
                    // next clears the field rather than restoring an older value.
                    if (s.length() == 0) {
                        previousText = "";
                        return;
                    }

                    // After "0", previousText is empty, so if "0" itself is rejected below the
                    // field is cleared rather than showing an older value.
                    if (s.toString().equals("0")) {
                        previousText = "";
                    }

                    float value;
                    if (s.length() == 0) {
                        value = 0;
                    } else {
                        try {
                            value = Float.parseFloat(s.toString());
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "afterTextChanged() Exception = " + e);
                            // Text that does not parse gets Float.MIN_VALUE, and
                            // TariffsUtils.isFactorCorrect decides whether it passes.
                            value = Float.MIN_VALUE;
                        }
                    }

                    if (!TariffsUtils.isFactorCorrect(value) ||
                        !StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(s.toString())) {

                        // Replacing the text fires afterTextChanged again with the restored text,
                        // which goes through the same checks; restoring an empty string stops at
                        // the empty-text check.
                        s.replace(0, s.length(), previousText);
                        return;
                    }

                    // Only text that passes both checks becomes the new fallback and is written to
                    // the tariff.
                    previousText = s.toString().substring(0, s.length());

                    Tariff tariff = getTariff();
                    if (tariff == null) {
                        return;
                    }

                    tariff.setFactor(value);
                    if (mCallback != null) {mCallback.onChangeTariff(tariff);}
                }
            };
        }

        private void initViewColor() {

            updateColor();

            vColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Tariff tariff = getTariff();
                    // getTariff can return null for an unbound holder; the activity's
                    // onClickSelectColor opens no picker for null.
                    mCallback.onClickSelectColor(tariff);
                }
            });
        }

        /**
         * Used both at bind time and from the adapter's onColorPicked to repaint the swatch from
         * the tariff's current color.
         */
        private void updateColor() {

            Tariff tariff = getTariff();
            if (tariff == null) {
                return;
            }

            vColor.setBackgroundColor(tariff.getColor());
        }

        private Tariff getTariff() {

            Tariff ret = null;

            synchronized (ITEMS) {

                try {
                    // A position beyond the list gives null without an exception; a negative
                    // position such as the initial -1 throws inside get and is caught below, also
                    // giving null.
                    if (position < ITEMS.size()) {
                        ret = ITEMS.get(position);
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTariff() Exception = " + e);
                    ret = null;
                }
            }

            return ret;
        }
    }
}
