/*
 * RecyclerView adapter for a list of smartphones that can be reordered by dragging and shortened
 * by dismissing rows. Each row shows an editable description, the model, the server-side
 * description and a this-device marker. UIDS and ITEMS are parallel lists that every move and
 * removal changes together, and the row count comes from UIDS. ITEM_VIEW_HOLDERS tracks created
 * holders with the position each last showed, so a drag can relabel the two affected holders.
 * Multi-position drags are broken into adjacent swaps, each notifying RecyclerView and the
 * SmartphoneItemViewListener. Description edits are written straight into the Smartphone objects,
 * which getItems returns in a copied list.
 */
package com.mivolin.imcontrollers.gui.smartphones;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperAdapter;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SmartphonesListAdapter extends RecyclerView.Adapter<SmartphonesListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

  /**
   * Returned by getItemPositionByGroupKey when a uid is not in UIDS.
   */
  private static final int NUMBER_UNDEFINED = -1;

  // Tag for writing log
  private static final String TAG = "1m_cSmartphonesListAdapter";
  /**
   * Prefix for messages written through MivoLinLogWriter.
   */
  private static final String TAG_LOG = "cSmartphonesListAdapter ";

  //============================================================================================
  // data
  //============================================================================================
  // массив отображаемых смартфонов
  private final ArrayList<Smartphone> ITEMS = new ArrayList<>();
  // массив ViewHolder'ов для items
  private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
  // слушатель перемещений смартфонов
  private SmartphoneItemViewListener mListener;
  // идентификаторы для items
  private final List<String> UIDS = new ArrayList<>();
  // стили для items
  private Drawable mItemBg;
  /**
   * mItemBg is the normal row background; mItemBgSwap is shown while a row is picked up.
   */
  private Drawable mItemBgSwap;

  /**
   * A single LayoutParams object set on every row: full width, content height and a bottom margin
   * of layout_margin_s.
   */
  private LinearLayout.LayoutParams mLpForItemView;

  //============================================================================================
  // конструктор
  //============================================================================================
  SmartphonesListAdapter(List<String> uids,
                         ArrayList<Smartphone> items,
                         SmartphoneItemViewListener listener) {
    // 1
    UIDS.addAll(uids);
    // 2
    synchronized (ITEMS) {
      // 2.1
      ITEMS.clear();
      // 2.2
      ITEMS.addAll(items);
    }
    // 3
    mListener = listener;
    // 4
    initObjects();
  }

  /**
   * Called from the constructor, so the drawables and layout params exist before RecyclerView asks
   * for the first row.
   */
  private void initObjects() {

    // 1
    mItemBg = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.visual_group_item_view_bg);
    mItemBgSwap = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.controller_item_view_bg_swap);

    // 2
    initLayoutParams();

  }

  //------------------------------------------------------------------------------------------
  // предопределим расположение ITEM
  // общие ограничения для ITEMов - отступ
  //------------------------------------------------------------------------------------------
  private void initLayoutParams() {
    // 1
    int padding = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
    // 2
    mLpForItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Only a bottom margin, which spaces consecutive rows apart.
    mLpForItemView.setMargins(0, 0, 0, padding);
  }

  @NonNull
  @Override
  public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // 1
    View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smartphone, parent, false);

    // 2
    decorItemView(item);

    // 2.1
    ItemViewHolder itemViewHolder = new ItemViewHolder(item);

    // 3
    synchronized (ITEM_VIEW_HOLDERS) {
      // Registered at creation so drag swaps can find it by position; its mItemPosition is still 0
      // until it is bound.
      ITEM_VIEW_HOLDERS.add(itemViewHolder);
      return itemViewHolder;
    }
  }

  private void decorItemView(View itemView) {
    // 1 установим заранее подготовленные параметры расположения
    itemView.setLayoutParams(mLpForItemView);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
    // 1
    removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

    // 2
    synchronized (ITEM_VIEW_HOLDERS) {
      // A holder dropped from the set by an earlier cleanup for another holder is put back when it
      // is bound again.
      if (!ITEM_VIEW_HOLDERS.contains(holder)) {
        ITEM_VIEW_HOLDERS.add(holder);
      }
    }

    // 3
    holder.updatePositionAndSetItemDataByPosition(position);
  }

  /**
   * Drops other holders still claiming posToFind. For example, if an old holder last showed row 3
   * and a new one is now binding row 3, the old one is dropped, so getViewHolderByPosition finds
   * only the current one. Matches are collected first and removed after the loop, because removing
   * from the set while iterating it would throw ConcurrentModificationException.
   */
  private void removeExistViewHoldersWithThisPositionExceptThisOne(int posToFind, ItemViewHolder exceptThisOne) {
    // 1
    Set<ItemViewHolder> oldItemViewHolders = new HashSet<>();

    // 2
    synchronized (ITEM_VIEW_HOLDERS) {
      for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
        if ((itemViewHolder.mItemPosition == posToFind) &&
            (!itemViewHolder.equals(exceptThisOne))) {
          oldItemViewHolders.add(itemViewHolder);
        }
      }
      // 3
      ITEM_VIEW_HOLDERS.removeAll(oldItemViewHolders);
    }
  }

  //============================================================================================
  // implements ItemTouchHelperAdapter
  //============================================================================================
  @Override
  public void onItemDismiss(int position) {
    // 1
    UIDS.remove(position);
    // UIDS and ITEMS must lose the same index to stay parallel.
    synchronized (ITEMS) {
      ITEMS.remove(position);
    }
    notifyItemRemoved(position);
    // Rows after position have shifted up by one; the range change, with a count of the remaining
    // size, makes RecyclerView rebind them so each holder takes its new index.
    notifyItemRangeChanged(position, UIDS.size());
  }

  /**
   * Synchronized on the adapter, so two onItemMove calls never interleave their chains of swaps.
   * The move is always reported as accepted by returning true.
   */
  @Override
  public synchronized boolean onItemMove(int fromPosition, int toPosition) {
    // 1
    if (Math.abs(fromPosition - toPosition) > 1) {
      // перетаскивание более чем на 1 позицию
      onItemMovedBySeveralPosition(fromPosition, toPosition);
    } else {
      // A distance of 0 or 1 is handled as one swap; a distance of 0 swaps a row with itself.
      onItemMovedByOnePosition(fromPosition, toPosition);
    }
    // 2
    return true;
  }

  //------------------------------------------------------------------------------------------
  // перетащили чем на более чем одну позицию
  //------------------------------------------------------------------------------------------
  private void onItemMovedBySeveralPosition(int fromPosition, int toPosition) {
    // 1
    int abs = fromPosition - toPosition;
    // 2
    for (int i = 0; i < Math.abs(abs); i++) {
      // 2.1
      int fromPos;
      int toPos;
      // 2.2
      if (abs > 0) {
        // двигали вверх
        fromPos = fromPosition - i;
        // Dragging up, e.g. from 5 to 2: abs is 3, giving swaps 5 with 4, 4 with 3, then 3 with 2.
        // This carries the row to 2 and shifts the rows between down by one.
        toPos = fromPos - 1;
      } else {
        // двигали вниз
        fromPos = fromPosition + i;
        // Dragging down mirrors this: from 1 to 3 swaps 1 with 2, then 2 with 3.
        toPos = fromPos + 1;
      }
      // 2.3
      onItemMovedByOnePosition(fromPos, toPos);
    }
  }

  /**
   * Each adjacent swap updates both lists, then the holder positions, then RecyclerView, and only
   * then the listener, so the listener sees one call per single step.
   */
  private void onItemMovedByOnePosition(int fromPosition, int toPosition) {
    // 1
    Collections.swap(UIDS, fromPosition, toPosition);
    // 2
    synchronized (ITEMS) {
      Collections.swap(ITEMS, fromPosition, toPosition);
    }
    // 3
    swapPositionInViewHolders(fromPosition, toPosition);
    // 4
    notifyItemMoved(fromPosition, toPosition);

    // 5
    if (mListener != null) {
      // The listener gets the swapped pair for this step, not the drag's overall start and end.
      mListener.onItemMove(fromPosition, toPosition);
    }
  }

  //------------------------------------------------------------------------------------------
  // перебросить ViewHolder'ы по новым позициям
  //------------------------------------------------------------------------------------------
  private void swapPositionInViewHolders(int fromPosition, int toPosition) {
    // 1
    ItemViewHolder fromVH = getViewHolderByPosition(fromPosition);
    // Both holders are looked up before either is changed; after fromVH is set to toPosition, a
    // lookup of toPosition would find fromVH again.
    ItemViewHolder toVH = getViewHolderByPosition(toPosition);

    // 2
    if (fromVH != null) {
      // A null holder means no tracked holder shows that position, so nothing is relabelled for
      // it.
      fromVH.mItemPosition = toPosition;
    }

    // 3
    if (toVH != null) {
      toVH.mItemPosition = fromPosition;
    }

  }

  //============================================================================================
  // Returns the total number of items in the data set hold by the adapter.
  // @return The total number of items in this adapter.
  //============================================================================================
  @Override
  public int getItemCount() {
    // UIDS drives the count; ITEMS is read with a bounds check wherever a row indexes it.
    return UIDS.size();
  }

  private ItemViewHolder getViewHolderByPosition(int position) {
    // 1
    synchronized (ITEM_VIEW_HOLDERS) {
      for (ItemViewHolder itemViewHolder : ITEM_VIEW_HOLDERS) {
        if (itemViewHolder.mItemPosition == position) {
          // Returns the first tracked holder, in insertion order, whose last known position
          // matches.
          return itemViewHolder;
        }
      }
    }

    // 2
    return null;
  }

  //============================================================================================
  // Class which inflates layout for holding data for each item of RecyclerView.
  //============================================================================================
  class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    // view items
    final View mItemView;
    final EditText mEtDescription;
    final TextView mTvModel;
    final TextView mTvDescriptionAtServer;
    final TextView mTvThisDevice;
    /**
     * Row this holder shows, read by the edit callback and the drag lookups; volatile, so a write
     * is seen from other threads. It starts at 0, so the constructor's initViews shows the first
     * smartphone until the holder is bound.
     */
    volatile int mItemPosition;

    ItemViewHolder(View itemView) {
      super(itemView);

      // 1
      mEtDescription = (EditText) itemView.findViewById(R.id.item_smartphone_description);
      mTvModel = (TextView) itemView.findViewById(R.id.item_smartphone_model);
      mTvDescriptionAtServer = (TextView) itemView.findViewById(R.id.item_smartphone_description_at_server);
      mTvThisDevice = (TextView) itemView.findViewById(R.id.item_smartphone_this_smartphone);


      // 5
      mItemView = itemView;

      // 6
      initViews();
      // 9
      initItemView();
    }

    //------------------------------------------------------------------------------------------
    // ITEM привязан к позиции 'position', тащим данные по ней и выставляем
    //------------------------------------------------------------------------------------------
    private void updatePositionAndSetItemDataByPosition(int position) {
      // 1
      mItemPosition = position;
      // 2
      try {
        // Errors while filling the row are logged rather than thrown out of onBindViewHolder.
        initViews();
      } catch (Exception e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
      }
    }

    //========================================================================================
    // отображение данных
    //========================================================================================
    private void initViews() {
      // 1
      Smartphone smartphone;
      synchronized (ITEMS) {
        // A position at or past the size of ITEMS, such as 0 with an empty list, leaves the row's
        // views unchanged.
        if (ITEMS.size() <= this.mItemPosition) {
          return;
        }
        smartphone = ITEMS.get(this.mItemPosition);
      }

      // 2
      String description = smartphone.getDescription();
      initViewOfDescription(description);
      // 3
      String model = smartphone.getModel();
      initViewOfModel(model);
      // 4
      String descriptionAtServer = smartphone.getDescriptionAtServer();
      initViewOfDescriptionAtServer(descriptionAtServer);
      // 5
      String uid = smartphone.getUid();
      initViewThisDevice(uid);
    }

    /**
     * Shows the description and attaches a watcher that writes each edit back through
     * setSmartphoneDescription. That method finds the Smartphone from mItemPosition at edit time,
     * so a moved row writes to the item it now shows.
     */
    private void initViewOfDescription(String description) {
      // 1
      mEtDescription.setText(description);
      // 2
      mEtDescription.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // 1
          setSmartphoneDescription(s.toString());
        }
      });
    }

    private void setSmartphoneDescription(String description) {
      // 1
      Smartphone smartphone;
      synchronized (ITEMS) {
        // The lock is held across the lookup and the writes, so a swap or removal in ITEMS cannot
        // happen between them.
        if (ITEMS.size() <= this.mItemPosition) {
          return;
        }
        smartphone = ITEMS.get(this.mItemPosition);
        // 2
        smartphone.setDescription(description);

        // если текущее устройство, то продублируем изменение в описании на сервере
        if (SmartphonesUtils.isOwnSmartphone(smartphone.getUid())) {
          // For this device's own entry, the server-side description mirrors the edit and its
          // label is updated at once.
          smartphone.setDescriptionAtServer(description);
          initViewOfDescriptionAtServer(description);
        }
      }
    }

    private void initViewOfModel(String model) {
      // 1
      mTvModel.setText(model);
    }

    private void initViewOfDescriptionAtServer(String descriptionAtServer) {
      // 1
      mTvDescriptionAtServer.setText(descriptionAtServer);
    }

    /**
     * The marker shows only on the row whose uid SmartphonesUtils.isOwnSmartphone accepts; GONE
     * also frees its space.
     */
    private void initViewThisDevice(String uid) {
      // 1
      boolean thisDevice = SmartphonesUtils.isOwnSmartphone(uid);
      // 2
      mTvThisDevice.setVisibility(thisDevice ? View.VISIBLE : View.GONE);
    }

    //========================================================================================
    // implements ItemTouchHelperViewHolder
    //========================================================================================
    @Override
    public void onItemSelected() {
      // 1
      ViewHelper.setBackground(mItemView, mItemBgSwap);
    }

    /**
     * Restores the normal background, undoing the swap background that onItemSelected sets.
     */
    @Override
    public void onItemClear() {
      // 1
      ViewHelper.setBackground(mItemView, mItemBg);
    }

    //========================================================================================
    // предустановки параметров для ITEM
    //========================================================================================
    private void initItemView() {

    }

  }

  /**
   * Linear search of UIDS for uid; a miss is logged together with the full UIDS list and yields
   * NUMBER_UNDEFINED.
   */
  private int getItemPositionByGroupKey(String uid) {
    // 1
    for (int i = 0; i < UIDS.size(); i++) {
      // 2.1
      String UID = UIDS.get(i);
      // 2.2
      if (UID.equals(uid)) {
        return i;
      }
    }

    // 3
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPositionByGroupKey() " +
        "RETURN " + NUMBER_UNDEFINED + ", " +
        "uid = " + uid + ", " +
        "UIDS = " + Arrays.toString(UIDS.toArray()));

    return NUMBER_UNDEFINED;
  }

  ArrayList<Smartphone> getItems() {
    // 1
    ArrayList<Smartphone> smartphones = new ArrayList<>();
    // 2
    synchronized (ITEMS) {
      // Copied under the ITEMS lock, so the caller's list no longer changes with later moves or
      // removals. The Smartphone objects themselves are shared, so description edits made in rows
      // show up in them.
      smartphones.addAll(ITEMS);
    }
    // 3
    return smartphones;
  }
}
