/*
 * Shows one dimmer channel of a controller as a single cell in a RecyclerView grid, with its name,
 * a percentage and an on/off image. The constructor stores one channel number in CHANNELS_NUMBERS,
 * and the inner ItemsAdapter copies it into ITEMS, so the adapter always holds one item at
 * position 0. Live channel updates are filtered by that number and passed to the adapter, which
 * finds the holder bound to the position through ITEM_VIEW_HOLDERS. Colors and drawables are
 * loaded once in the constructor and shared by holders; binding and updates both look the
 * controller up by mControllerIdentifier and leave the views untouched when it is missing.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewDimmerChannels extends ControllersListChannelsGroupViewBase {

  private static final String TAG_LOG = "cControllersListChannelsGroupViewDimmerChannels ";
  private static final String TAG = "1m_cControllersListChannelsGroupViewDimmerChannels";

  /**
   * Five spans with a single item, so with default span sizes the cell takes one fifth of the
   * width.
   */
  private static final int GRID_COLUMNS_MAX = 5;

  private ControllerIdentifier mControllerIdentifier;

  /**
   * Only the constructor adds to this list, and it adds one number, so it holds at most one
   * channel.
   */
  private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>(); //номера каналов

  private int mTextColorInactive;
  private int mTextColorDisable;

  private Drawable mDrInactive;
  /**
   * getValueDrawable picks mDrInactive for value 0 and mDrActive for anything else.
   */
  private Drawable mDrActive;
  private Drawable mDrDisable;

  private ItemsAdapter mItemsAdapter;

  public ControllersListChannelsGroupViewDimmerChannels(Context context) {
    super(context);
  }

  public ControllersListChannelsGroupViewDimmerChannels(Context context,
                                                        ControllerIdentifier controllerIdentifier,
                                                        int channelNumber) {
    super(context);

    setLayoutManager(createRvLayoutManager_Grid());

    // Must be added before initAdapter, because the adapter copies the list once when it is
    // created.
    CHANNELS_NUMBERS.add(channelNumber);

    mControllerIdentifier = controllerIdentifier;
    // Colors and drawables are loaded before the adapter is attached, so holders can use them from
    // the first bind.
    initObjects();
    initAdapter();
  }

  private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
    return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
  }

  private void initObjects() {
    initColors();
    initDrawables();
  }

  private void initColors() {
    mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
    mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
  }

  private void initDrawables() {
    mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
    mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
    mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
  }

  private void initAdapter() {
    setAdapter(mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS));
  }

  @Override
  public void updateChannelsState(Collection<Channel> channels) {

    for (Channel channel : channels) {
      //обрабатываем только каналы этой группы
      if (CHANNELS_NUMBERS.contains(channel.getNumber())) {
        updateChannelState(channel);
      }
    }
  }

  private void updateChannelState(Channel channel) {
    final int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
    // No active flag is passed; the holder always formats the value as if the controller were
    // active.
    mItemsAdapter.updateChannelState(channel.getNumber(), channelValue);
  }

  @Override
  public void disableAllItems() {
  }

  @Override
  public void updateParamsState(Collection<ControllersParameter> params) {
  }

  @Override
  public void updateTime(long time) {
  }

  private class ItemsAdapter extends RecyclerView.Adapter<ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder> {

    private final ArrayList<Integer> ITEMS = new ArrayList<>();
    private final LinkedHashSet<ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

    private static final int NUMBER_UNDEFINED = -1;

    ItemsAdapter(ArrayList<Integer> CHANNELS_NUMBERS) {
      synchronized (ITEMS) {
        ITEMS.clear();
        ITEMS.addAll(CHANNELS_NUMBERS);
      }
    }

    @Override
    public ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Cells use the RGB-dimmer row layout, which holds both a dimmer image and an RGB image
      // container.
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_rgb_dimmers, parent, false);
      final ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder holder = new ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder(view);
      synchronized (ITEM_VIEW_HOLDERS) {
        ITEM_VIEW_HOLDERS.add(holder);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder holder, int position) {

      // Drops older holders that claim this position, so position-based updates reach only the
      // holder now showing it.
      removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

      // Re-adds this holder if an earlier bind of another holder removed it for sharing its old
      // position.
      synchronized (ITEM_VIEW_HOLDERS) {
        if (!ITEM_VIEW_HOLDERS.contains(holder)) {
          ITEM_VIEW_HOLDERS.add(holder);
        }
      }

      holder.updatePositionAndSetItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                     ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder currentHolder) {
      // Collected first and removed after the loop, because removing from the set while iterating
      // over it would throw ConcurrentModificationException.
      final Set<ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder> vhRemoveList = new HashSet<>();
      synchronized (ITEM_VIEW_HOLDERS) {
        for (ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder existHolder : ITEM_VIEW_HOLDERS) {
          if ((existHolder.itemPosition == position) && (!existHolder.equals(currentHolder))) {
            vhRemoveList.add(existHolder);
          }
        }
        ITEM_VIEW_HOLDERS.removeAll(vhRemoveList);
      }
    }

    @Override
    public int getItemCount() {
      return ITEMS.size();
    }

    void updateChannelState(int channelNumber, int value) {
      // For the single item, a matching channel number gives position 0 and any other gives -1,
      // which is logged and dropped.
      final int position = getItemPosition(channelNumber);
      if (position < 0) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position
                + ", channelNumber = " + channelNumber);
        return;
      }
      final ItemsAdapter.ItemViewHolder vh = getViewHolderByPosition(position);
      // Null when no holder is bound yet; the update is lost, but the next bind reads the value
      // again.
      if (vh != null) {
        vh.updateChannelState(value);
      }
    }

    private ItemsAdapter.ItemViewHolder getViewHolderByPosition(int position) {
      synchronized (ITEM_VIEW_HOLDERS) {
        for (ControllersListChannelsGroupViewDimmerChannels.ItemsAdapter.ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
          if (holder.itemPosition == position) {
            return holder;
          }
        }
      }
      return null;
    }

    private int getItemPosition(int channelNumber) {
      for (int i = 0; i < ITEMS.size(); i++) {
        // Integer.equals against the autoboxed int compares values, not references.
        if (ITEMS.get(i).equals(channelNumber)) {
          return i;
        }
      }
      return NUMBER_UNDEFINED;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

      final View itemView;
      final TextView tvChannelName;
      final TextView tvChannelValue;
      final ImageView ivChannelValueDimmer;

      final ImageView ivChannelValueRgb;

      final View ivChannelValueContainer;

      /**
       * Volatile, so a thread other than the binding thread reads the latest position.
       */
      volatile int itemPosition;

      ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        tvChannelName = itemView.findViewById(R.id.channels_group_rgb_dimmers_name);
        tvChannelValue = itemView.findViewById(R.id.channels_group_rgb_dimmers_value);
        ivChannelValueDimmer = itemView.findViewById(R.id.channels_group_rgb_dimmers_value_image);

        ivChannelValueRgb = itemView.findViewById(R.id.iv_channels_group_rgb_dimmers_value);

        ivChannelValueContainer = itemView.findViewById(R.id.iv_channels_group_rgb_dimmers_value_container);

        this.itemView = itemView;
      }

      void updateChannelState(int value) {
        final ControllersManager controllersManager = ControllersManager.getInstance();
        // With no controller, the whole update is dropped and the views keep their previous state.
        final Controller ctr = controllersManager.getControllerByIdentifier(mControllerIdentifier);
        if (ctr == null) {
          return;
        }

        // getChannelNumber has no guard here: an itemPosition outside ITEMS throws
        // IndexOutOfBoundsException, which is logged only when this runs inside
        // updatePositionAndSetItemDataByPosition.
        if (getChannelNumber() == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED
                || value == ChannelsHelper.VALUE_UNDEFINED) {
          tvChannelName.setVisibility(View.GONE);
          tvChannelValue.setVisibility(View.GONE);
          ivChannelValueDimmer.setVisibility(View.GONE);

          ivChannelValueContainer.setVisibility(View.GONE);

          return;
        } else {
          // Views are made visible again because a recycled holder may have been hidden by an
          // earlier undefined value.
          tvChannelName.setVisibility(View.VISIBLE);
          tvChannelValue.setVisibility(View.VISIBLE);
          ivChannelValueDimmer.setVisibility(View.VISIBLE);

          // The RGB container stays hidden in both branches; only the dimmer image is used here.
          ivChannelValueContainer.setVisibility(View.GONE);
        }

        // Passing true always selects mTextColorInactive, the text_main_light color.
        final int color = getTextColor(true);
        tvChannelValue.setTextColor(color);

        final String channelValueStr = mapChannelValue(true, value);
        tvChannelValue.setText(channelValueStr);

        updateChannelState_Image(value);
      }

      private void updateChannelState_Image(int value) {
        final Drawable d = getValueDrawable(value);
        ivChannelValueDimmer.setImageDrawable(d);
      }

      private Drawable getValueDrawable(int value) {
        Drawable result;

        // Only 0 counts as off: 0 gives the inactive image, and any other value, e.g. 35, gives
        // the active one.
        if (value == 0) {
          result = mDrInactive;
        } else {
          result = mDrActive;
        }

        return result;
      }

      private int getTextColor(boolean isControllerActive) {
        return isControllerActive ? mTextColorInactive : mTextColorDisable;
      }

      private String mapChannelValue(boolean controllerIsActive, int value) {
        String result;
        // Values above 100 give an empty text, e.g. 150 shows no percentage while the image still
        // shows active; 40 shows "40%".
        if (!controllerIsActive || (value == ChannelsHelper.VALUE_UNDEFINED) || value > 100) {
          result = "";
        } else {
          result = value + "%";
        }
        return result;
      }

      private int getChannelNumber() {
        synchronized (ITEMS) {
          // Unboxes the Integer at itemPosition.
          return (int) ITEMS.get(itemPosition);
        }
      }

      void updatePositionAndSetItemDataByPosition(int position) {
        // Set before initViews so the channel lookups read the new index; exceptions from binding
        // are logged and swallowed.
        itemPosition = position;
        try {
          initViews();
        } catch (Exception e) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
        }
      }

      private void initViews() {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
          return;
        }

        initChannelName();
        initChannelValue(controller);
      }

      private void initChannelName() {
        final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
          return;
        }

        final int channelNumber = getChannelNumber();
        if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
          tvChannelName.setText("");
          tvChannelName.setVisibility(View.GONE);
          return;
        }

        final Channel channel = controller.getChannel(channelNumber);
        // A missing channel empties and hides the name; initChannelValue then passes
        // VALUE_UNDEFINED, which hides the rest of the cell.
        if (channel == null) {
          tvChannelName.setText("");
          tvChannelName.setVisibility(View.GONE);
          return;
        }

        tvChannelName.setText(channel.getName());
      }

      private void initChannelValue(Controller controller) {
        final Channel channel = controller.getChannel(getChannelNumber());
        // A missing channel becomes VALUE_UNDEFINED, so updateChannelState hides the cell instead
        // of showing a stale value.
        final int channelValue = (channel == null) ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

        final ControllersManager controllersManager = ControllersManager.getInstance();
        controllersManager.isControllerActive(mControllerIdentifier);

        // The value is shown as active no matter what state the controller is in.
        updateChannelState(channelValue);
      }
    }
  }

}
