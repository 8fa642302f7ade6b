/*
 * Shows an ordered map of parameter variants in a RecyclerView, one row per entry. Each row's text
 * comes from VariantOfParamData.text, and its delete button is visible only when needButDelete is
 * set. Row clicks and delete clicks pass the row's key to an optional listener. Each view holder
 * stores a position and finds its key by walking the map's key order. removeItem drops an entry
 * and shifts down the stored positions of every created holder, so later clicks still resolve to
 * the right key.
 */
package com.mivolin.imcontrollers.gui.scenarios.fragments.individual;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.config.ui.RecycleViewVariantsOfParamItemListener;
import com.mivolin.imcontrollers.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

// адаптер для отображения данных
class RecycleViewAdapterForVariantsOfParam extends RecyclerView.Adapter<RecycleViewAdapterForVariantsOfParam.ItemViewHolder> {
    private static final String TAG = "1m_csRecycleViewAdapterForVariantsOfParam";

    /**
     * Copy of the constructor's variants, and its iteration order defines row positions.
     * removeItem is the only place entries leave.
     */
    private final LinkedHashMap<String, VariantOfParamData> mItems = new LinkedHashMap<>();
    /**
     * Holds every holder created by onCreateViewHolder so that removeItem can adjust their
     * positions; holders are added here and never removed.
     */
    private final Set<ItemViewHolder> VIEW_HOLDERS = new LinkedHashSet<>();   // use LinkedHashSet to save item order in set
    /**
     * May be null; both click handlers check before calling it.
     */
    private RecycleViewVariantsOfParamItemListener mListener;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        final ViewGroup parent;
        final View container;
        final TextView tvText;
        final View butDelete;

        // 0<=position<=mItems.size()-1, or position==-1 if it is uninitialized ViewHolder
        private int position = -1;

        ItemViewHolder(@NonNull View root, final ViewGroup parent) {
            super(root);

            this.parent = parent;

            container = root.findViewById(R.id.ll_item_scenario_variant_of_param_container);
            tvText = root.findViewById(R.id.tv_item_scenario_variant_of_param_text);
            butDelete = root.findViewById(R.id.iv_item_scenario_variant_of_param_but_delete);

        }

        /**
         * Called from onBindViewHolder. The listeners set here read position when clicked rather
         * than when bound, so a later shift by decreasePositionInViewHolders is picked up.
         */
        void setItemDataByPosition(int position) {
            this.position = position;

            initContainer();
            initTvText();
            initButDelete();
        }

        private void initContainer() {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String itemKey = ItemViewHolder.this.getItemKey();
                    if (null != mListener) {
                        mListener.onItemClick(itemKey);
                    }
                }
            });
        }

        private void initTvText() {
            tvText.setText(getItemTitle());
        }

        /**
         * An empty key means the stored position is out of range, and the text is then empty.
         */
        private String getItemTitle() {
            String itemKey = getItemKey();
            String res = "";
            if (!itemKey.equals("")) {
                VariantOfParamData dta = mItems.get(itemKey);
                res = dta.text;
            }

            return res;
        }

        /**
         * Advances the key iterator position+1 times. For example, position 2 over keys a, b, c
         * stops on c. Position -1 or a position past the end returns an empty key.
         */
        private String getItemKey() {
            String itemKey = "";
            if ((position >= 0) && (position < mItems.size())) {
                Iterator<String> iterator = mItems.keySet().iterator();
                for (int i = 0; i <= position; ++i) {
                    itemKey = iterator.next();
                }
            }
            return itemKey;
        }

        private void initButDelete() {
            // Visibility is set on every bind because a holder can be rebound to a different row.
            butDelete.setVisibility(needButDelete() ? View.VISIBLE : View.GONE);

            butDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String itemKey = ItemViewHolder.this.getItemKey();
                    if (null != mListener) {
                        mListener.onClickDelete(itemKey);
                    }
                }
            });
        }

        private boolean needButDelete() {
            // A holder that has never been bound shows no delete button.
            if (position < 0) return false;

            String itemKey = getItemKey();
            boolean res = false;
            if (!itemKey.equals("")) {
                VariantOfParamData dta = mItems.get(itemKey);
                res = dta.needButDelete;
            }

            return res;
        }
    }

    RecycleViewAdapterForVariantsOfParam(@NonNull LinkedHashMap<String, VariantOfParamData> variants,
                                         @Nullable RecycleViewVariantsOfParamItemListener listener) {
        // putAll copies the entries, so later changes to the caller's map do not reach the
        // adapter.
        mItems.putAll(variants);
        mListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // инфлейтим layout
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.item_scenario_variant_of_param, viewGroup, false);

        // создаем ViewHolder
        ItemViewHolder res = new ItemViewHolder(view, viewGroup);

        // добавляем его в список
        synchronized (VIEW_HOLDERS) {
            VIEW_HOLDERS.add(res);
        }

        return res;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        viewHolder.setItemDataByPosition(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Unknown keys are ignored. The entry is removed and the holder positions are shifted before
     * notifyItemRemoved, so rebinding reads the updated map. For example, removing b from a, b, c
     * gives pos 1, and the holder showing c moves from 2 to 1 and still resolves to c.
     */
    public void removeItem(String itemKey) {
        final int pos = getItemPositionByKey(itemKey);
        if (pos < 0) return;

        mItems.remove(itemKey);
        decreasePositionInViewHolders(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Linear scan in map order; returns -1 when the key is absent.
     */
    private int getItemPositionByKey(String itemKey) {
        int pos = 0;
        for (String key : mItems.keySet()) {
            if (key.equals(itemKey)) return pos;

            ++pos;
        }
        return -1;
    }

    private void decreasePositionInViewHolders(int removedPos) {
        synchronized (VIEW_HOLDERS) {
            for (ItemViewHolder vh : VIEW_HOLDERS) {
                // Only positions greater than the removed one change. A holder at exactly
                // removedPos keeps it, so it now resolves to the following key, or to an empty key
                // if the removed entry was last.
                if (vh.position > removedPos) vh.position--;  // могут быть неинитаильзированные ItemViewHolder, но ничего страшного
            }
        }
    }
}
