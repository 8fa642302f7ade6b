/*
 * Shows the live energy readings of one controller as a five-column grid of cells inside a
 * RecyclerView, optionally led by a discrete channel cell. The full constructor turns a map of
 * channel numbers to sensor indexes into an ordered list of channel numbers, drops the big words
 * of the totals, and hands the list to the inner adapter. updateChannelsState and disableAllItems
 * push values through the adapter to whichever view holder is bound at the matching position,
 * while binding reads fresh values from ControllersManager. Values are formatted by controller
 * type or by the first energy monitor helper, and totals are built from a small word channel plus
 * the channel numbered one higher.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.MeterDC100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.MeterDDS238_4WHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffPowerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class ControllersListChannelsGroupViewEnergyChannels extends ControllersListChannelsGroupViewBase
{
	private static final String TAG = "1m_cControllersListChannelsGroupViewDiscreteChannels";
	private static final String TAG_LOG = "cControllersListChannelsGroupViewDiscreteChannels ";

	/**
	 * Both constants give the column count for createRvLayoutManager_Grid, so the grid has five
	 * columns whether or not a discrete channel is present.
	 */
	private static final int GRID_COLUMNS_MAX_WITH_DISCRETE_CHANNEL = 5;
	private static final int GRID_COLUMNS_MAX_WITHOUT_DISCRETE_CHANNEL = 5;

	//region ---------------- Public Variables ----------------
	public static final int INDEX_CHANNEL_POWER = 0;
	/**
	 * These indexes are the values of the sensor map and tell each cell what it measures. A total
	 * is split over two channels, and the code reads the big word from the channel numbered one
	 * above the small word.
	 */
	public static final int INDEX_CHANNEL_VOLTAGE = 1;
	public static final int INDEX_CHANNEL_AMPERAGE = 2;
	public static final int INDEX_CHANNEL_TOTAL_SMALL_WORD = 3;
	public static final int INDEX_CHANNEL_TOTAL_BIG_WORD = 4;
	public static final int INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD = 5;
	public static final int INDEX_CHANNEL_TOTAL_CALC_BIG_WORD = 6;
	//endregion

	//region ---------------- Private Variables ----------------
	private final ArrayList<Integer> CHANNELS_NUMBERS = new ArrayList<>();
	/**
	 * Set only by the full constructor through initAdapter; every later state update goes through
	 * it.
	 */
	private ItemsAdapter mItemsAdapter;
	private Drawable mDrActive, mDrInactive, mDrDisable;
	private int mTextColorInactive, mTextColorDisable;
	/**
	 * Either a real channel number or ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
	 * isPresentDiscreteChannel tests it, so it must be set before that method is first called.
	 */
	private int mNumberOfDiscreteChannel;
	/**
	 * When false, sensor cells hide their name line and show only the value.
	 */
	private boolean mNeedTitles;

	// For all types of controllers - not only Sonoff power
	private ControllerIdentifier mControllerIdentifier;
	/**
	 * Keyed by channel number with the sensor index as value; the constructor stores a copy, so
	 * later changes to the caller's map do not affect this view.
	 */
	private LinkedHashMap<Integer,Integer> mSensorsIndexesByChannelsNumbers;
	/**
	 * Captured once in initObjects and used for formatting, so formatting keeps this object even
	 * if ControllersManager later returns another one for the same identifier.
	 */
	Controller controllerWithActualData;
	/**
	 * The first energy monitor helper of the controller, or null when the controller is missing or
	 * has none; when it is set, every sensor value is formatted through it.
	 */
	EnergyMonitorHelper energyMonitorHelper;
	//endregion

	//region ---------------- Public Constructors ----------------
	public ControllersListChannelsGroupViewEnergyChannels(Context context)
	{
		// Sets up no layout, adapter or channel data; only the full constructor prepares the view
		// for state updates.
		super(context);
	}

	public ControllersListChannelsGroupViewEnergyChannels(Context context, @NonNull ControllerIdentifier controllerIdentifier, @NonNull LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers, int numberOfDiscreteChannel, boolean needTitles)
	{
		super(context);

		// Must come before the layout manager and the list setup below, because both call
		// isPresentDiscreteChannel, which reads this field.
		mNumberOfDiscreteChannel = numberOfDiscreteChannel;
		mNeedTitles = needTitles;

		// Подготавливаем лэйаут
		setLayoutManager(createRvLayoutManager_Grid(sensorsIndexesByChannelsNumbers.keySet().size()));

		// Размечаем
		if (isPresentDiscreteChannel())
			CHANNELS_NUMBERS.add(numberOfDiscreteChannel);
		// The discrete channel, when present, is added first, so it always sits at adapter
		// position 0; the view holder relies on that position to pick discrete rendering.
		CHANNELS_NUMBERS.addAll(getChannelsNumbersWithoutTotalBigWord(sensorsIndexesByChannelsNumbers));

		// Инициализируем поля
		mControllerIdentifier = controllerIdentifier;
		// The map copy must exist before initObjects and initAdapter, since binding looks up
		// sensor indexes in it.
		mSensorsIndexesByChannelsNumbers = new LinkedHashMap<>(sensorsIndexesByChannelsNumbers);

		// Дополнительные объекты
		initObjects();

		// Адаптер
		initAdapter();
	}

	/**
	 * True when the constructor received a real discrete channel number rather than the undefined
	 * marker.
	 */
	private boolean isPresentDiscreteChannel()
	{
		return mNumberOfDiscreteChannel!=ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
	}
	//endregion

	//region ---------------- Private Helpers ----------------
	private ArrayList<Integer> getChannelsNumbersWithoutTotalBigWord(LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers)
	{
		// Keeps the map's iteration order and drops entries whose index is null or a big word,
		// since those values are merged into their small word cell. Example: {10→0, 11→3, 12→4}
		// gives [10, 11].
		ArrayList<Integer> channelsNumbers = new ArrayList<>();
		for (Integer channelNumb : sensorsIndexesByChannelsNumbers.keySet())
		{
			Integer channelIndex = sensorsIndexesByChannelsNumbers.get(channelNumb);
			if (channelIndex!=null && channelIndex!=INDEX_CHANNEL_TOTAL_BIG_WORD && channelIndex!=INDEX_CHANNEL_TOTAL_CALC_BIG_WORD)
				channelsNumbers.add(channelNumb);
		}
		return channelsNumbers;
	}

	/**
	 * The grid gets a fixed column count from the constants; the count argument plays no part in
	 * the result.
	 */
	private RecyclerView.LayoutManager createRvLayoutManager_Grid(int count)
	{
		int maxItemsInGroup = isPresentDiscreteChannel()?GRID_COLUMNS_MAX_WITH_DISCRETE_CHANNEL:GRID_COLUMNS_MAX_WITHOUT_DISCRETE_CHANNEL;
		int min = maxItemsInGroup;
		return new GridLayoutManager(AppCore.getContext(), min);
	}

	private void initObjects()
	{
		// Looks the controller up once; a null result leaves energyMonitorHelper null, so
		// formatting falls back to the controller type switch.
		controllerWithActualData = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
		if (controllerWithActualData==null)
			energyMonitorHelper = null;
		else
		{
			ArrayList<EnergyMonitorHelper> energyMonitorHelpers = controllerWithActualData.getHelper().getEnergyMonitorHelpers();
			energyMonitorHelper = energyMonitorHelpers.size() != 0?energyMonitorHelpers.get(0):null;
		}

		// Рисуем дрв
		initColors();
		initDrawables();
	}

	private void initColors()
	{
		// The "inactive" color is the normal text color used for every active sensor value; the
		// disable color is used when the controller is inactive.
		mTextColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
		mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
	}

	private void initDrawables()
	{
		// Three icons for the discrete cell: active for a non-zero value, inactive for zero, and
		// disable when the controller is not active.
		mDrActive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_active, null);
		mDrInactive = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_inactive, null);
		mDrDisable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.relay_in_channel_disable, null);
	}

	private void initAdapter()
	{
		// The adapter copies CHANNELS_NUMBERS, so the list of cells is fixed once the adapter is
		// built.
		setAdapter(mItemsAdapter = new ItemsAdapter(CHANNELS_NUMBERS));
	}
	//endregion

	//region ---------------- Public Interface Methods ----------------
	@Override
	public void updateTime(long time)
	{
		
	}

	@Override
	public void disableAllItems()
	{
		// Marks every cell as not active with zero values, which changes how each bound cell is
		// drawn.
		mItemsAdapter.disableChannels();
	}

	@Override
	public void updateChannelsState(@NonNull Collection<Channel> channels)
	{
		// Only channels listed in CHANNELS_NUMBERS are handled; big word channels are skipped here
		// and only read through their small word partner.
		int value;
		for (Channel channel : channels)
		{
			Integer channelNumber = channel.getNumber();
			if (CHANNELS_NUMBERS.contains(channelNumber))
			{
				// Вытаскиваем старшее слово итогового значения, как и при первом показе элемента
				try
				{
					// If the channel number has no entry in the map, unboxing the null throws and
					// the catch sets the total to 0, as it does for any failing lookup below.
					int channelPosition = mSensorsIndexesByChannelsNumbers.get(channelNumber);
					switch (channelPosition)
					{
						case INDEX_CHANNEL_TOTAL_SMALL_WORD:
						case INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD:
						{
							// The big word is the channel numbered one higher, searched in the
							// same incoming collection; for index 3 on channel 20 the total comes
							// from channel 21.
							value = ChannelsHelper.getChannelValueAsInteger(ChannelsHelper.getChannelByNumb(channels, channelNumber+1));
						}
						break;
						default:
							// Power, voltage and amperage cells need no second word, so their
							// total argument is 0.
							value = 0;
							break;
					}
				} catch (Exception e)
				{
					value = 0;
				}

				// Обновляем состояние канала в адаптере
				updateChannelState(channel, value);
			}
		}
	}

	/**
	 * Finds the channel holding INDEX_CHANNEL_TOTAL_BIG_WORD through the map rather than by number
	 * arithmetic, and returns 0 when no such channel is mapped or present.
	 */
	private int getValueTotalBigWord(@NonNull Collection<Channel> channels)
	{
		int channelSensorPosition_TotalCalc = INDEX_CHANNEL_TOTAL_BIG_WORD;

		int channelNumberTotalCalc = getChannelNumberByIndex(channelSensorPosition_TotalCalc);
		if (channelNumberTotalCalc == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
		{
			return 0;
		}
		Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberTotalCalc);

		return (channel!=null)?ChannelsHelper.getChannelValueAsInteger(channel):0;
	}

	/**
	 * Linear scan in map order, so the first channel with the requested index wins; returns
	 * CHANNEL_NUMBER_UNDEFINED when none matches.
	 */
	private int getChannelNumberByIndex(int indexRequest)
	{
		for (int channelNumber : mSensorsIndexesByChannelsNumbers.keySet())
		{
			Integer index = mSensorsIndexesByChannelsNumbers.get(channelNumber);
			if (index!=null&&index==indexRequest)
			{
				return channelNumber;
			}
		}
		return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
	}

	@Override
	public void updateParamsState(@NonNull Collection<ControllersParameter> params)
	{

	}
	//endregion

	//region ---------------- Private Classes ----------------
	private void updateChannelState(@NonNull Channel channel, int totalSticksAsIntValue)
	{
		// Any state update coming from updateChannelsState marks the cell as active; only
		// disableChannels sends the inactive state.
		int valueAsInt = ChannelsHelper.getChannelValueAsInteger(channel);

		mItemsAdapter.updateChannelState(channel.getNumber(), true, valueAsInt, totalSticksAsIntValue);
	}

	/**
	 * Both words of each total share one name, and an unknown index yields an empty name.
	 */
	private static String getChannelNameByIndex(int channelNameIndex)
	{
		switch (channelNameIndex)
		{
			case INDEX_CHANNEL_POWER:
				return EnergyMonitorHelper.getDefaultChannelNamePower();
			case INDEX_CHANNEL_VOLTAGE:
				return EnergyMonitorHelper.getDefaultChannelNameVoltage();
			case INDEX_CHANNEL_AMPERAGE:
				return EnergyMonitorHelper.getDefaultChannelNameAmperage();
			case INDEX_CHANNEL_TOTAL_SMALL_WORD:
			case INDEX_CHANNEL_TOTAL_BIG_WORD:
				return EnergyMonitorHelper.getDefaultChannelNameTotal();
			case INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD:
			case INDEX_CHANNEL_TOTAL_CALC_BIG_WORD:
				return EnergyMonitorHelper.getDefaultChannelNameTotalCalc();
			default:
				return "";
		}
	}

	private class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemViewHolder>
	{
		/**
		 * Returned by getItemPosition when a channel number is not in ITEMS; updateChannelState
		 * treats any negative position as a miss.
		 */
		private static final int NUMBER_UNDEFINED = -1;

		private final ArrayList<Integer> ITEMS = new ArrayList<>();
		/**
		 * Tracks bound holders so a live update can find the holder currently showing a given
		 * position; insertion order decides which one getViewHolderByPosition returns first.
		 */
		private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();

		ItemsAdapter(@NonNull ArrayList<Integer> items)
		{
			synchronized (ITEMS)
			{
				ITEMS.clear();
				ITEMS.addAll(items);
			}
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Every created holder is registered at once, before it is bound to any position.
			ItemViewHolder ivh = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channels_group_sensors, parent, false));

			synchronized (ITEM_VIEW_HOLDERS)
			{
				ITEM_VIEW_HOLDERS.add(ivh);
				return ivh;
			}
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, final int itemPosition)
		{
			// Удаляем существующую holder, чтобы не создавать "двойника"
			removeExistViewHoldersWithThisPositionExceptThisOne(itemPosition, holder);

			synchronized (ITEM_VIEW_HOLDERS)
			{
				// Holders created by a different path are registered here, so every bound holder
				// can be found by position.
				if (!ITEM_VIEW_HOLDERS.contains(holder))
					ITEM_VIEW_HOLDERS.add(holder);
			}

			// Binding reads current values from ControllersManager instead of waiting for the next
			// updateChannelsState call.
			holder.updatePositionAndSetItemDataByPosition(itemPosition);
		}

		private void removeExistViewHoldersWithThisPositionExceptThisOne(int itemPosition, @NonNull ItemViewHolder holder)
		{
			// Matches are collected first and removed after the loop, because removing from the
			// set while iterating it would throw ConcurrentModificationException.
			Set<ItemViewHolder> idsToRemove = new HashSet<>();
			synchronized (ITEM_VIEW_HOLDERS)
			{
				for (ItemViewHolder vh : ITEM_VIEW_HOLDERS)
				{
					if (vh.itemPosition == itemPosition && !vh.equals(holder))
						idsToRemove.add(vh);
				}
				ITEM_VIEW_HOLDERS.removeAll(idsToRemove);
			}
		}

		@Override
		public int getItemCount()
		{
			return ITEMS.size();
		}

		//region ---------------- Public Methods ----------------
		void disableChannels()
		{
			// Holds the ITEMS lock for the whole pass, so the list cannot change between reading
			// the size and reading each entry.
			synchronized (ITEMS)
			{
				int channelNumber, value;
				for (int i1 = 0, size = ITEMS.size(); i1<size; i1++)
				{
					channelNumber = ITEMS.get(i1);
					value = 0;
					// Sensor cells then show the disable color and the undefined string, because
					// mapChannelValue checks active first; the discrete cell hides its name, value
					// and icon.
					updateChannelState(channelNumber, false, value, value);
				}
			}
		}

		void updateChannelState(int channelNumber, boolean active, int sensorValue, int totalValue)
		{
			// Updates for channels not in this group are logged and dropped.
			int position = getItemPosition(channelNumber);
			if (position<0)
			{
				MivoLinLogWriter.getInstance().addLog(
						ControllersListChannelsGroupViewEnergyChannels.this.TAG_LOG+""+"updateChannelState() RETURN, position = "+position
								+", channelNumber = "+channelNumber);
				return;
			}

			ItemViewHolder vh = getViewHolderByPosition(position);
			// No holder is bound at this position, for example when it is off screen, so the
			// update is skipped; the next bind reads fresh values anyway.
			if (vh==null)
				return;
			vh.updateChannelState(active, sensorValue, totalValue);
		}
		//endregion

		//region ---------------- Private Helpers ----------------
		private ItemViewHolder getViewHolderByPosition(int position)
		{
			synchronized (ITEM_VIEW_HOLDERS)
			{
				for (ItemViewHolder holder : ITEM_VIEW_HOLDERS)
				{
					if (holder.itemPosition == position)
						return holder;
				}
			}
			return null;
		}

		/**
		 * Linear search comparing boxed Integers with equals; with duplicate numbers the first
		 * index wins.
		 */
		private int getItemPosition(int channelNumber)
		{
			for (int i = 0; i<ITEMS.size(); i++)
			{
				if (ITEMS.get(i).equals(channelNumber))
					return i;
			}
			return NUMBER_UNDEFINED;
		}
		//endregion

		//region ---------------- ItemViewHolder ----------------
		class ItemViewHolder extends RecyclerView.ViewHolder
		{
			final TextView tvChannelName, tvChannelValue, tvItemCountDownValue;
			final ImageView ivChannelValue;
			final View itemView;

			/**
			 * volatile because updates and binding may run on different threads; it is written
			 * first on each bind so later lookups use the new item.
			 */
			volatile int itemPosition;

			ItemViewHolder(View itemView)
			{
				super(itemView);

				tvChannelName = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_name);
				tvChannelValue = (TextView) itemView.findViewById(R.id.channels_group_sensor_channel_value);
				ivChannelValue = (ImageView) itemView.findViewById(R.id.iv_channels_group_sensor_channel_value);
				tvItemCountDownValue = (TextView) itemView.findViewById(R.id.iv_channels_group_sensor_channel_text_value);

				this.itemView = itemView;
			}

			//region ------- Visual view updating -------
			void updateChannelState(boolean active, int sensorValue, int totalValue)
			{
				// Position 0 is the discrete channel only when one was given, matching how the
				// constructor ordered CHANNELS_NUMBERS.
				if (itemPosition == 0 && isPresentDiscreteChannel())
					updateChannelState_DiscreteChannel(active, sensorValue);
				else
					updateChannelState_SensorChannel(active, sensorValue, totalValue);
			}

			private void updateChannelState_SensorChannel(boolean active, int channelValue, int valueTotalSticks)
			{
				// Either marker value hides name, value and icon and leaves the cell with no text;
				// nothing else in the cell is changed.
				if (channelValue==-10000||channelValue==ChannelsHelper.VALUE_UNDEFINED)
				{
					tvChannelName.setVisibility(View.GONE);
					tvChannelValue.setVisibility(View.GONE);
					ivChannelValue.setVisibility(View.GONE);
					return;
				}

				int visibility = mNeedTitles?View.VISIBLE:View.GONE;
				tvChannelName.setVisibility(visibility);
				tvChannelValue.setVisibility(View.VISIBLE);
				ivChannelValue.setVisibility(View.GONE);

				int color = getTextColor(active);
				tvChannelValue.setTextColor(color);

				// The color depends only on active, while the text comes from mapChannelValue,
				// which chooses a formatter by helper or controller type.
				String chValueToUi = mapChannelValue(active, channelValue, valueTotalSticks);
				tvChannelValue.setText(chValueToUi);
			}

			private void updateChannelState_DiscreteChannel(boolean active, int channelValue)
			{
				// An inactive discrete cell is hidden entirely; its countdown text keeps whatever
				// visibility it had before.
				if (!active)
				{
					tvChannelName.setVisibility(View.GONE);
					tvChannelValue.setVisibility(View.GONE);
					ivChannelValue.setVisibility(View.GONE);
				}
				else
				{
					tvChannelName.setVisibility(View.VISIBLE);
					tvChannelValue.setVisibility(View.GONE);
					ivChannelValue.setVisibility(View.VISIBLE);

					updateChannelState_DiscreteChannel_Image(active, channelValue);
					updateChannelState_DiscreteChannel_TextView(active, channelValue);
				}
			}

			private void updateChannelState_DiscreteChannel_Image(boolean active, int channelValue)
			{
				Drawable channelDrawable = getValueDrawable(active, channelValue);
				ivChannelValue.setImageDrawable(channelDrawable);
			}

			private void updateChannelState_DiscreteChannel_TextView(boolean active, int channelValue)
			{
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				// The countdown text appears only when the controller is active and found, its
				// firmware supports countdown timers, and the value itself is a countdown value.
				if (active && controller != null && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion()) && ChannelsHelper.isChannelValueCountdownTimer(channelValue))
				{
					tvItemCountDownValue.setVisibility(View.VISIBLE);
					tvItemCountDownValue.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
				} else
				{
					tvItemCountDownValue.setVisibility(View.GONE);
				}
			}

			private Drawable getValueDrawable(boolean active, int channelValue)
			{
				// Example: active with value 1 gives mDrActive, active with 0 gives mDrInactive,
				// and not active gives mDrDisable whatever the value.
				return (!active)?mDrDisable:((channelValue != 0)?mDrActive:mDrInactive);
			}

			private int getTextColor(boolean active)
			{
				return (!active)?mTextColorDisable:mTextColorInactive;
			}

			private String mapChannelValue(boolean active, int sensorValue, int totalValue)
			{
				// The active check comes first, so every formatter below sees only active, defined
				// values.
				if (!active||sensorValue==ChannelsHelper.VALUE_UNDEFINED)
					return AppCore.getContext().getString(R.string.in_channel_value_undefined);

				// An energy monitor helper takes priority over the controller type; otherwise the
				// type picks the meter, DC meter or Sonoff power formatter, with any other type
				// going to Sonoff power.
				if (energyMonitorHelper != null)
					return mapChannelValue_EnergyMonitor(controllerWithActualData, sensorValue, totalValue);

				switch (controllerWithActualData.getType())
				{
					case MeterDDS238_4W:
					case MeterZMAi90:
					case BLSP3:
						return mapChannelValue_Meter(controllerWithActualData, sensorValue, totalValue);
					case MeterDC100:
						return mapChannelValue_MeterDC(controllerWithActualData, sensorValue, totalValue);
					default:
						return mapChannelValue_SonoffPower(controllerWithActualData, sensorValue, totalValue);
				}
			}

			private String mapChannelValue_SonoffPower(Controller controller, int chValue, int valueTotalSticks)
			{
				// A cell with no mapped index shows its raw number with no unit.
				int channelIndex = getChannelIndex();
				if (channelIndex==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
					return String.valueOf(chValue);

				int cfg = ControllersParametersHelper.getValueOfModeParam(controller);
				int channelNum = getChannelNumber();

				String result, postfix = "";
				// Only power, voltage, amperage and the total small word are mapped here; any
				// other index, including the calculated total, yields an empty string.
				switch (channelIndex)
				{
					case INDEX_CHANNEL_POWER:
					{
						result = RelaySonoffPowerHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaPower();
					} break;

					case INDEX_CHANNEL_VOLTAGE:
					{
						result = RelaySonoffPowerHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaVoltage();
					} break;

					case INDEX_CHANNEL_AMPERAGE:
					{
						result = RelaySonoffPowerHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaAmperage();
					} break;

					case INDEX_CHANNEL_TOTAL_SMALL_WORD:
					{
						result = RelaySonoffPowerHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaTotal();
					} break;

					default:
					{
						result = "";
						postfix = "";
					} break;
				}
				return result+postfix;
			}

			private String mapChannelValue_Meter(Controller controller, int chValue, int valueTotalSticks)
			{
				// Same flow as the Sonoff power formatter, but it uses the DDS238-4W helper and
				// also formats the calculated total small word.
				int channelIndex = getChannelIndex();
				if (channelIndex==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
					return String.valueOf(chValue);

				int cfg = ControllersParametersHelper.getValueOfModeParam(controller);
				int channelNum = getChannelNumber();

				String result, postfix = "";
				switch (channelIndex)
				{
					case INDEX_CHANNEL_POWER:
					{
						result = MeterDDS238_4WHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaPower();
					} break;

					case INDEX_CHANNEL_VOLTAGE:
					{
						result = MeterDDS238_4WHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaVoltage();
					} break;

					case INDEX_CHANNEL_AMPERAGE:
					{
						result = MeterDDS238_4WHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaAmperage();
					} break;

					case INDEX_CHANNEL_TOTAL_SMALL_WORD:
					case INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD:
					{
						result = MeterDDS238_4WHelper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaTotal();
					} break;

					default:
					{
						result = "";
						postfix = "";
					} break;
				}
				return result+postfix;
			}

			private String mapChannelValue_MeterDC(Controller controller, int chValue, int valueTotalSticks)
			{
				// Same flow as the meter formatter, but it converts through the DC100 helper.
				int channelIndex = getChannelIndex();
				if (channelIndex==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
					return String.valueOf(chValue);

				int cfg = ControllersParametersHelper.getValueOfModeParam(controller);
				int channelNum = getChannelNumber();

				String result, postfix = "";
				switch (channelIndex)
				{
					case INDEX_CHANNEL_POWER:
					{
						result = MeterDC100Helper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaPower();
					} break;

					case INDEX_CHANNEL_VOLTAGE:
					{
						result = MeterDC100Helper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaVoltage();
					} break;

					case INDEX_CHANNEL_AMPERAGE:
					{
						result = MeterDC100Helper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaAmperage();
					} break;

					case INDEX_CHANNEL_TOTAL_SMALL_WORD:
					case INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD:
					{
						result = MeterDC100Helper.getInstance().convertChannelValueFromModelToUi(cfg, channelNum, chValue);
						postfix = EnergyMonitorHelper.getMeaTotal();
					} break;

					default:
					{
						result = "";
						postfix = "";
					} break;
				}
				return result+postfix;
			}

			private String mapChannelValue_EnergyMonitor(Controller controller,  int chValue, int valueTotalSticks)
			{
				// Unlike the other formatters, this one checks the controller first and shows the
				// raw value when it is null.
				if (controller==null)
					return String.valueOf(chValue);

				int channelIndex = getChannelIndex();
				if (channelIndex==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
					return String.valueOf(chValue);

				String result, postfix = "";
				// Power, voltage and amperage convert through the instance helper with a fixed
				// first argument per measure, while totals use a static conversion on the merged
				// value.
				switch (channelIndex)
				{
					case INDEX_CHANNEL_POWER:
					{
						result = energyMonitorHelper.convertChannelValueFromModelToUi(1, chValue);
						postfix = EnergyMonitorHelper.getMeaPower();
					} break;

					case INDEX_CHANNEL_VOLTAGE:
					{
						result = energyMonitorHelper.convertChannelValueFromModelToUi(2, chValue);
						postfix = EnergyMonitorHelper.getMeaVoltage();
					} break;

					case INDEX_CHANNEL_AMPERAGE:
					{
						result = energyMonitorHelper.convertChannelValueFromModelToUi(3, chValue);
						postfix = EnergyMonitorHelper.getMeaAmperage();
					} break;

					case INDEX_CHANNEL_TOTAL_SMALL_WORD:
					case INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD:
					{
						// Bit 15 of the big word is the monitor's on/off flag, not energy.
						int totalValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(chValue, valueTotalSticks & 0x7FFF, false);
						result = EnergyMonitorHelper.convertTotalPowerValueFromModelToUi(totalValue);
						postfix = EnergyMonitorHelper.getMeaTotal();
					} break;

					default:
					{
						result = "";
						postfix = "";
					} break;
				}
				return result+postfix;
			}

			/**
			 * Maps this holder's item to its sensor index through the channel number; a channel
			 * missing from the map returns the undefined marker, which callers check.
			 */
			private int getChannelIndex()
			{
				int channelNumber = getChannelNumber();
				Integer channelIndex = mSensorsIndexesByChannelsNumbers.get(channelNumber);
				return (channelIndex==null)?ChannelsHelper.CHANNEL_NUMBER_UNDEFINED:channelIndex;
			}
			//endregion

			//region ------- Init items values -------
			private int getChannelNumber()
			{
				// Requires itemPosition to be inside ITEMS; a position outside the list makes get
				// throw.
				synchronized (ITEMS)
				{
					return ITEMS.get(itemPosition);
				}
			}

			void updatePositionAndSetItemDataByPosition(int itemPosition)
			{
				// Set before initViews, so every lookup during initialization refers to the newly
				// bound item.
				this.itemPosition = itemPosition;

				try
				{
					// Any failure while filling the views is logged instead of thrown, so binding
					// itself never fails here.
					initViews();
				}
				catch (Exception e)
				{
					MivoLinLogWriter.getInstance().addLog(
							ControllersListChannelsGroupViewEnergyChannels.this.TAG_LOG+""+"updatePositionAndSetItemDataByPosition() Exception = "+e);
				}
			}

			private void initViews()
			{
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				// Without a controller the views are left as they were, so a recycled holder keeps
				// its previous content.
				if (controller == null)
				{
					return;
				}

				initChannelName();
				initChannelValue(controller);
			}

			private void initChannelName()
			{
				if (itemPosition == 0 && isPresentDiscreteChannel())
					initChannelName_DiscreteChannel();
				else
					initChannelName_SensorChannel();
			}

			private void initChannelName_DiscreteChannel()
			{
				Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
				if (controller == null)
				{
					return;
				}

				// The discrete cell takes its name from the controller's own channel, while sensor
				// cells use the default names by index.
				Channel channel = controller.getChannel(mNumberOfDiscreteChannel);
				if (channel == null)
				{
					return;
				}

				tvChannelName.setText(channel.getName());
			}

			private void initChannelName_SensorChannel()
			{
				if (ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier)==null)
				{
					return;
				}

				int channelIndex = getChannelIndex();
				if (channelIndex==ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
				{
					return;
				}

				String name = getChannelNameByIndex(channelIndex);
				tvChannelName.setText(name);
			}

			private void initChannelValue(@NonNull Controller controller)
			{
				if (itemPosition == 0 && isPresentDiscreteChannel())
					initChannelValue_DiscreteChannel(controller);
				else
					initChannelValue_SensorChannel(controller);
			}

			private void initChannelValue_DiscreteChannel(@NonNull Controller controller)
			{
				// These visibilities are a starting state; updateChannelState then sets the final
				// visibility from the active flag.
				ivChannelValue.setVisibility(View.VISIBLE);
				tvChannelValue.setVisibility(View.GONE);

				Channel channel = controller.getChannel(mNumberOfDiscreteChannel);
				// A missing channel is reported as VALUE_UNDEFINED instead of failing.
				int value = (channel==null)?ChannelsHelper.VALUE_UNDEFINED:ChannelsHelper.getChannelValueAsInteger(channel);

				// Active comes from the controller's connection state in ControllersManager, not
				// from the channel.
				boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
				int valueTotalSticks = 0;
				updateChannelState(active, value, valueTotalSticks);
			}

			private void initChannelValue_SensorChannel(@NonNull Controller controller)
			{
				ivChannelValue.setVisibility(View.GONE);
				tvChannelValue.setVisibility(View.VISIBLE);

				Channel channel = controller.getChannel(getChannelNumber());
				int value = (channel==null)?ChannelsHelper.VALUE_UNDEFINED:ChannelsHelper.getChannelValueAsInteger(channel);

				boolean active = ControllersManager.getInstance().isControllerActive(mControllerIdentifier);
				int valueTotalSticks = 0;
				// For a total small word, the big word is read from the channel numbered one
				// higher, the same pairing that updateChannelsState uses for live updates.
				if (getChannelIndex()==INDEX_CHANNEL_TOTAL_SMALL_WORD || getChannelIndex()==INDEX_CHANNEL_TOTAL_CALC_SMALL_WORD)
				{
					// Uses channel directly, so it expects the small word channel to be present on
					// the controller.
					int channelNumberTotalLargeWord = channel.getNumber()+1;
					Channel channelTotalLargeWord = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumberTotalLargeWord);
					valueTotalSticks = ChannelsHelper.getChannelValueAsInteger(channelTotalLargeWord);
				}
				// Binding and live updates both finish in updateChannelState, so a cell is drawn
				// the same way on first show and on later refreshes.
				updateChannelState(active, value, valueTotalSticks);
			}
			//endregion
		}
		//endregion
	}
	//endregion
}
