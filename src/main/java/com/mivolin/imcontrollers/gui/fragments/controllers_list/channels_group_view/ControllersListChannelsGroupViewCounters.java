/*
 * Shows a group of one controller's channels as a single-column RecyclerView, with one row per
 * channel showing its name and its value as text. The constructor copies the given channel numbers
 * into CHANNELS_NUMBERS, and the inner ItemsAdapter copies them again into ITEMS, so an adapter
 * position is an index into ITEMS. Outside updates (updateChannelsState, disableAllItems) go
 * through the adapter, which turns a channel number into a position and then finds the holder
 * bound to that position in ITEM_VIEW_HOLDERS. Binding and value formatting both look the
 * controller up again in ControllersManager by mControllerIdentifier, so a missing controller
 * leaves rows unchanged or shows raw numbers.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list.channels_group_view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewCounters extends ControllersListChannelsGroupViewBase {

  private static final String TAG_LOG = "cControllersListChannelsGroupViewCounters ";
  private static final String TAG = "1m_cControllersListChannelsGroupViewCounters";

  /**
   * With a single span, the grid stacks every channel row one under another.
   */
  private static final int GRID_COLUMNS_MAX = 1;

  private ControllerIdentifier mControllerIdentifier;

  /**
   * Channel numbers of this group in display order; updateChannelsState uses contains() on it to
   * skip channels of other groups.
   */
  private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>(); //номера каналов

  /**
   * Despite its name, this is the value color for an active controller, as getTextColor shows.
   */
  private int mTextColorInactive;
  private int mTextColorDisable;

  private ControllersListChannelsGroupViewCounters.ItemsAdapter mItemsAdapter;

  public ControllersListChannelsGroupViewCounters(Context context) {
    super(context);
  }

  public ControllersListChannelsGroupViewCounters(Context context,
                                                  ControllerIdentifier controllerIdentifier,
                                                  Collection<Integer> channelNumbers) {
    super(context);

    setLayoutManager(createRvLayoutManager_Grid());

    // The numbers must be added before initAdapter, because the adapter copies the list once in
    // its constructor and later changes to CHANNELS_NUMBERS never reach ITEMS.
    CHANNELS_NUMBERS.addAll(channelNumbers);

    mControllerIdentifier = controllerIdentifier;
    // Colors are resolved before the adapter is attached, so they already exist when the first
    // holder is bound.
    initObjects();
    initAdapter();
  }

  private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
    return new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS_MAX);
  }

  private void initObjects() {
    initColors();
  }

  private void initColors() {
    mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
    mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
  }

  private void initAdapter() {
    setAdapter(mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS));
  }

  @Override
  public void disableAllItems() {
    // Every channel in ITEMS is pushed to its bound row as inactive with value 0.
    mItemsAdapter.disableChannels();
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
    // Live updates always pass isActive true, so the value is formatted and shown in the active
    // color.
    final int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
    mItemsAdapter.updateChannelState(channel.getNumber(), true, channelValue);
  }

  @Override
  public void updateParamsState(Collection<ControllersParameter> params) {
  }

  @Override
  public void updateTime(long time) {
  }

  private class ItemsAdapter extends RecyclerView.Adapter<ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder> {

    /**
     * Adapter-owned copy of the channel numbers; position i shows channel ITEMS.get(i).
     */
    private final ArrayList<Integer> ITEMS = new ArrayList<>();
    /**
     * Holders with the position each last bound to; insertion order means a position lookup
     * returns the earliest added holder with that position.
     */
    private final LinkedHashSet<ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

    /**
     * Returned by getItemPosition when a channel number is not in ITEMS.
     */
    private static final int NUMBER_UNDEFINED = -1;

    ItemsAdapter(ArrayList<Integer> CHANNELS_NUMBERS) {
      synchronized (ITEMS) {
        ITEMS.clear();
        ITEMS.addAll(CHANNELS_NUMBERS);
      }
    }

    @Override
    public ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Rows reuse the sensor-group row layout.
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false);
      final ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder holder = new ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder(view);
      synchronized (ITEM_VIEW_HOLDERS) {
        ITEM_VIEW_HOLDERS.add(holder);
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder holder, int position) {

      // RecyclerView can bind a position to a different holder than before, so older holders still
      // claiming this position are dropped, and position-based updates then reach only the holder
      // now showing it.
      removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);

      // Puts this holder back if an earlier bind of another holder to its old position removed it.
      synchronized (ITEM_VIEW_HOLDERS) {
        if (!ITEM_VIEW_HOLDERS.contains(holder)) {
          ITEM_VIEW_HOLDERS.add(holder);
        }
      }

      holder.updatePositionAndSetItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position,
                                                                     ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder currentHolder) {
      // Matches are collected first and removed after the loop, because removing from the set
      // while iterating over it would throw ConcurrentModificationException.
      final Set<ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder> vhRemoveList = new HashSet<>();
      synchronized (ITEM_VIEW_HOLDERS) {
        for (ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder existHolder : ITEM_VIEW_HOLDERS) {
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

    void disableChannels() {
      synchronized (ITEMS) {
        for (Integer channelNumber : ITEMS) {
          // With isActive false, a row that stays visible gets mTextColorDisable and the
          // in_channel_value_undefined text.
          updateChannelState(channelNumber, false, 0);
        }
      }
    }

    void updateChannelState(int channelNumber, boolean isActive, int value) {
      // Linear search: with ITEMS [5, 6], channel 6 gives position 1 and channel 9 gives -1, which
      // is logged and dropped.
      final int position = getItemPosition(channelNumber);
      if (position < 0) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateChannelState() RETURN, position = " + position
                + ", channelNumber = " + channelNumber);
        return;
      }
      final ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder vh = getViewHolderByPosition(position);
      // Null when no holder is bound to that position at the moment; the update is lost, but the
      // next bind reads the value from the controller again.
      if (vh != null) {
        vh.updateChannelState(isActive, value);
      }
    }

    private ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder getViewHolderByPosition(int position) {
      synchronized (ITEM_VIEW_HOLDERS) {
        for (ControllersListChannelsGroupViewCounters.ItemsAdapter.ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
          if (holder.itemPosition == position) {
            return holder;
          }
        }
      }
      return null;
    }

    private int getItemPosition(int channelNumber) {
      for (int i = 0; i < ITEMS.size(); i++) {
        // Integer.equals with the autoboxed int compares values; if a number appears twice, the
        // first index wins.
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

      /**
       * Volatile, so a thread other than the one that bound the holder reads the latest position.
       */
      volatile int itemPosition;

      ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        tvChannelName = itemView.findViewById(R.id.channels_group_sensor_channel_name);
        // TextView.setTextSize(float) takes scaled pixels, so both texts are set to 16 sp in code.
        tvChannelName.setTextSize(16.f);
        tvChannelValue = itemView.findViewById(R.id.channels_group_sensor_channel_value);
        tvChannelValue.setTextSize(16.f);
        this.itemView = itemView;
      }

      void updateChannelState(boolean isControllerActive, int value) {

        // Either sentinel value hides both texts and returns before the color and text are
        // touched; any other value makes them visible again, because a recycled holder may have
        // been hidden earlier.
        if (value == ChannelsHelper.VALUE_UNDEFINED || value == -10_000) {
          tvChannelName.setVisibility(View.GONE);
          tvChannelValue.setVisibility(View.GONE);
          return;
        } else {
          tvChannelName.setVisibility(View.VISIBLE);
          tvChannelValue.setVisibility(View.VISIBLE);
        }

        final int color = getTextColor(isControllerActive);
        tvChannelValue.setTextColor(color);

        final String channelValueStr = mapChannelValue(isControllerActive, value);
        tvChannelValue.setText(channelValueStr);
      }

      private int getTextColor(boolean isControllerActive) {
        // Active controller gives text_main_light and inactive gives colorDisable.
        return isControllerActive ? mTextColorInactive : mTextColorDisable;
      }

      private String mapChannelValue(boolean controllerIsActive, int value) {
        String result;
        // An inactive controller shows the undefined-value string instead of a number.
        if (!controllerIsActive || (value == ChannelsHelper.VALUE_UNDEFINED)) {
          result = AppCore.getContext().getString(R.string.in_channel_value_undefined);
        } else {
          // The controller is looked up on each format; if it is missing, the bare integer is
          // shown, e.g. 12345 becomes "12345".
          Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
          if (controller == null) {
            result = String.valueOf(value);
          } else {
            // The raw integer is formatted by ChannelsHelper with 1000.0 and 3 as its scale and
            // precision arguments.
            final String part0Value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value,
                    1000.0F, 3);

            final String part1Unit;
            // Only the listed meter types get a space and the kWh label after the number; every
            // other type shows the number alone.
            switch (controller.getType()) {
              case PZEM3_1M:
              case PZEM3CH4_1M:
              case MeterDDS238_4W:
              case MeterZMAi90:
              case BLSP3:
              case MeterDC100:
                part1Unit = " " + AppCore.getContext().getString(R.string.unit_label_kw_h);
                break;
              default:
                part1Unit = "";
                break;

            }

            result = part0Value + part1Unit;
          }
        }

        return result;
      }

      private int getChannelNumber() {
        int result;
        // An itemPosition outside ITEMS, e.g. 2 with two items, throws IndexOutOfBoundsException;
        // it is logged with the list and mapped to CHANNEL_NUMBER_UNDEFINED.
        try {
          synchronized (ITEMS) {
            result = (int) ITEMS.get(itemPosition);
          }
        } catch (Exception e) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNumber() Exception = " + e
                  + ", itemPosition = " + itemPosition
                  + ", ITEMS = " + Arrays.toString(ITEMS.toArray())
          );
          result = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
        }
        return result;
      }

      void updatePositionAndSetItemDataByPosition(int position) {
        // The position is stored before initViews so getChannelNumber reads the new index, and it
        // stays stored even if initViews fails.
        itemPosition = position;
        try {
          initViews();
        } catch (Exception e) {
          MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePositionAndSetItemDataByPosition() Exception = " + e);
        }
      }

      private void initViews() {
        // With no controller, nothing is rebound and the recycled views keep their old content.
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
          return;
        }

        final Channel channel = controller.getChannel(channelNumber);

        final String text;
        // Channels 8, 9 and 10 get fixed fallback labels when the controller has no such channel;
        // any other missing channel gets an empty name.
        switch (channelNumber) {
          case 8: { //температура
            text = (channel == null) ? "Temp" : channel.getName();
            break;
          }
          case 9: { //влажность
            text = (channel == null) ? "Hum" : channel.getName();
            break;
          }
          case 10: { //давление
            text = (channel == null) ? "Press" : channel.getName();
            break;
          }
          default: {
            text = (channel == null) ? "" : channel.getName();
            break;
          }
        }

        tvChannelName.setText(text);
      }

      private void initChannelValue(Controller controller) {
        // A missing channel maps to VALUE_UNDEFINED, which hides both texts of the row.
        final Channel channel = controller.getChannel(getChannelNumber());
        final int channelValue = (channel == null) ? ChannelsHelper.VALUE_UNDEFINED : ChannelsHelper.getChannelValueAsInteger(channel);

        final ControllersManager controllersManager = ControllersManager.getInstance();
        // Unlike live updates, binding uses the controller's real active state, so an inactive
        // controller's row gets the disable color and undefined text.
        final boolean isControllerActive = controllersManager.isControllerActive(mControllerIdentifier);

        updateChannelState(isControllerActive, channelValue);
      }

    }
  }
}
