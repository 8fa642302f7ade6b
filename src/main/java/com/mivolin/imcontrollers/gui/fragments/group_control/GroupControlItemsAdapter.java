/*
 * Shows one prebuilt item view per item of a control group in a RecyclerView and keeps those views
 * in step with controller and channel state. The item views are built once in the constructor from
 * the group's items; view holders are only empty containers into which the view for their bound
 * position is moved. Each created or bound holder is tracked so that controller and channel
 * updates reach just the holders whose item view uses that controller. On bind, a view is first
 * set from the controller manager's current state, and later changes arrive through the
 * onControllerStateChanged and onChannelStateChanged methods.
 */
package com.mivolin.imcontrollers.gui.fragments.group_control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.ItemTouchHelperViewHolder;
import com.mivolin.imcontrollers.gui.viewitems.group_controlling_items.GroupControllingItemView;
import com.mivolin.imcontrollers.gui.viewitems.group_controlling_items.GroupControllingItemViewFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GroupControlItemsAdapter extends RecyclerView.Adapter<GroupControlItemsAdapter.ItemViewHolder> {

	private static final String TAG = "1m_c" + GroupControlItemsAdapter.class.getSimpleName();
	private static final String TAG_LOG = "c" + GroupControlItemsAdapter.class.getSimpleName() + " ";
	
	//////////////////////
	// SECTION: Fields
	//////////////////////
	
	// INTERNAL
	private ControlGroup_v2 mGroup;
	/**
	 * One view per group item, in the group's item order, indexed by adapter position; its size is
	 * the item count.
	 */
	private final ArrayList<GroupControllingItemView> ITEMS = new ArrayList<>();
	/**
	 * Holders that were created or bound, in insertion order; every access synchronizes on the set
	 * itself, and entries are dropped only when another holder is bound to the same position.
	 */
	private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
	
	//////////////////////
	// SECTION: Internal classes
	//////////////////////

	class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		final ViewGroup container;
		final View itemView;
		/**
		 * Read by getView and while scanning the holder set; it stays 0 until the first bind, so
		 * an unbound holder resolves to item 0 when one exists.
		 */
		volatile int itemPosition;

		ItemViewHolder(View itemView) {
			super(itemView);
			container = (ViewGroup) itemView.findViewById(R.id.group_control_item_container);
			this.itemView = itemView;
		}

		void updatePositionAndSetItemDataByPosition(int position) {
			this.itemPosition = position;
			initItemView();
		}

		private void initItemView() {
			GroupControllingItemView view = getView();
			if (view == null) {
				return;
			}
			
			// an item view may still be attached to a previously bound holder
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}

			// Detaching the view from its old parent first is needed because ViewGroup.addView
			// throws IllegalStateException for a view that already has a parent.
			container.removeAllViews();
			container.addView(view);

			Collection<ControllerIdentifier> identifiers_of_controllers = view.getControllersIdentifiers();
			for (ControllerIdentifier controllerIdentifier : identifiers_of_controllers) {
				final Controller controller_w = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
				if (controller_w == null) {
					continue;
				}

				NetworkDevice.State controller_state;
				// Active controllers start as EnableUnchecked and inactive ones as Disable; only
				// active ones then get their current channel list pushed to the view.
				if (ControllersManager.getInstance().isControllerActive(controllerIdentifier)) {
					controller_state = NetworkDevice.State.EnableUnchecked;
				} else {
					controller_state = NetworkDevice.State.Disable;
				}

				view.onControllerStateChanged(controller_w, controller_state);

				if (controller_state == NetworkDevice.State.EnableUnchecked) {
					// The map holds only this controller, so each controller's channels are
					// delivered in a separate call.
					Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
					map.put(controllerIdentifier, controller_w.getChannels());
					view.onChannelStateChanged(map);
				}
			}
		}

		// returns null when the bound position has no item
		private GroupControllingItemView getView() {
			// A position outside ITEMS throws IndexOutOfBoundsException, which is logged and
			// turned into null here.
			try {
				return ITEMS.get(itemPosition);
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getView() Exception = " + e);
			}
			return null;
		}

		Collection<ControllerIdentifier> getControllersIdentifiers() {
			GroupControllingItemView view = getView();
			if (view == null) {
				// An empty set makes a holder without an item match no controller in
				// getViewHolders.
				return new HashSet<>();
			}
			return view.getControllersIdentifiers();
		}

		void updateChannelsState(
				boolean enable,
				Map<ControllerIdentifier, ArrayList<Channel>> map
		) {
			GroupControllingItemView view = getView();
			if (view == null) {
				return;
			}
			view.setChannelsEnable(enable);
			// When disabled, only the enabled flag changes and the channel map is not delivered.
			if (enable) {
				view.onChannelStateChanged(map);
			}
		}

		void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
			GroupControllingItemView view = getView();
			if (view == null) {
				return;
			}
			view.onControllerStateChanged(controller, state);
		}

		@Override
		public void onItemSelected() {}

		@Override
		public void onItemClear() {}
	}
	
	//////////////////////
	// SECTION: Constructor
	//////////////////////

	GroupControlItemsAdapter(
			ControlGroup_v2 group,
			LayoutInflater inflater,
			ViewGroup container
	) {
		mGroup = group;
		initObjects(inflater, container);
	}
	
	//////////////////////
	// SECTION: Initialization
	//////////////////////
	
	private void initObjects(LayoutInflater inflater, ViewGroup container) {
		initItems(inflater, container);
	}
	
	private void initItems(LayoutInflater inflater, ViewGroup container) {
		ArrayList<ControlGroupItem_v2> items = mGroup.getItems();
		for (ControlGroupItem_v2 item: items) {
			ControllerIdentifier controller_id = ControlGroupItemHelper.getControllerIdentifierOfItem(item);
			// The view is chosen by the group type and built from the item's channel keys and its
			// controller identifier.
			GroupControllingItemView item_view = GroupControllingItemViewFactory.createGroupControllingItemView(
					AppCore.getContext(),
					inflater,
					container,
					mGroup.getType(),
					item.getChannelsKeys(),
					controller_id
			);
			ITEMS.add(item_view);
		}
	}
	
	//////////////////////
	// SECTION: Public methods
	//////////////////////

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the item view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_control, parent, false);
		ItemViewHolder holder = new ItemViewHolder(view);
		synchronized (ITEM_VIEW_HOLDERS) {
			ITEM_VIEW_HOLDERS.add(holder);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Keeps at most one tracked holder per position: if holder A was bound to position 3 and
		// holder B is now bound to 3, A is dropped, since the view it showed moves into B's
		// container.
		removeExistViewHoldersWithThisPositionExceptThisOne(position, holder);
		synchronized (ITEM_VIEW_HOLDERS) {
			// A holder pruned by an earlier bind is tracked again when it is reused.
			if (!ITEM_VIEW_HOLDERS.contains(holder))
				ITEM_VIEW_HOLDERS.add(holder);
		}
		holder.updatePositionAndSetItemDataByPosition(position);
	}

	private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder exception) {
		Set<ItemViewHolder> to_remove = new HashSet<>();
		synchronized (ITEM_VIEW_HOLDERS) {
			for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
				if (holder.itemPosition == position)
					if (!holder.equals(exception))
						to_remove.add(holder);
			}
			ITEM_VIEW_HOLDERS.removeAll(to_remove);
		}
	}

	@Override
	public int getItemCount() {
		synchronized (ITEMS) {
			return ITEMS.size();
		}
	}

	/**
	 * Returns true once any item view has its channels enabled, and false for a group with no
	 * items.
	 */
	boolean isAnyItemEnable() {
		for (GroupControllingItemView item : ITEMS) {
			if (item.isChannelsEnable()) {
				return true;
			}
		}
		return false;
	}

	void onControllerStateChanged(Controller controller, NetworkDevice.State controller_state) {
		// Only tracked holders whose view uses this controller are updated; an item not shown now
		// gets the current state through initItemView on its next bind.
		Collection<ItemViewHolder> item_view_holders = getViewHolders(controller.getIdentifier());
		for (ItemViewHolder holder : item_view_holders) {
			holder.onControllerStateChanged(controller, controller_state);
		}
	}
	
	/**
	 * all_active decides whether the channels are enabled; when it is false the channel list is
	 * not applied.
	 */
	public void onChannelStateChanged(ControllerIdentifier controllerIdentifier, ArrayList<Channel> controller_channels, boolean all_active) {
		Collection<ItemViewHolder> item_view_holders = getViewHolders(controllerIdentifier);
		for (ItemViewHolder holder : item_view_holders) {
			// Each holder gets its own single-entry map.
			Map<ControllerIdentifier, ArrayList<Channel>> controllers_channels = new HashMap<>();
			controllers_channels.put(controllerIdentifier, controller_channels);
			holder.updateChannelsState(all_active, controllers_channels);
		}
	}

	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllers_channels) {
		Set<ControllerIdentifier> controllers = controllers_channels.keySet();

		for (ControllerIdentifier controller : controllers) {
			ArrayList<Channel> controller_channels = controllers_channels.get(controller);
			// Entries with a null channel list are skipped, and every other entry is sent with
			// all_active true, so this overload only ever enables channels.
			if (controller_channels != null) {
				onChannelStateChanged(controller, controller_channels, true);
			}
		}
	}

	private Collection<ItemViewHolder> getViewHolders(ControllerIdentifier controller_identifier) {
		// A LinkedHashSet keeps the tracking order and holds each holder once.
		Collection<ItemViewHolder> holders = new LinkedHashSet<>();
		synchronized (ITEM_VIEW_HOLDERS) {
			for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
				// Each check resolves the holder's view through getView, so a holder whose
				// position has no item logs an exception and matches nothing.
				if (holder.getControllersIdentifiers().contains(controller_identifier)) {
					holders.add(holder);
				}
			}
		}
		return holders;
	}
}
