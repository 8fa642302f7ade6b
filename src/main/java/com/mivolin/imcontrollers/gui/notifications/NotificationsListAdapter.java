/*
 * Binds the rows of the notifications list to the ITEMS list shared with the activity. Each view
 * holder stores the position it was last bound to and reads the title, body, time and checked flag
 * from ITEMS at that index under the ITEMS lock. An index outside the list gives an empty string
 * or the bell icon. The adapter records bound holders in ITEM_VIEW_HOLDERS so updateCheckedState
 * can find the holder for a key's position and rebind just that row. Icon clicks turn the holder's
 * position back into a key and pass it to the listener.
 */
package com.mivolin.imcontrollers.gui.notifications;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ItemViewHolder> {
    private static final String TAG = "1m_cNotificationsListAdapter",
                                TAG_LOG = "cNotificationsListAdapter ";
    /**
     * The same list instance the activity owns. Inside this adapter only onItemDismiss changes it.
     */
    private final ArrayList<NotificationsListItemData> ITEMS;
    /**
     * Holders that have been bound, with other holders for the same position dropped at each bind.
     * Insertion order decides which match getViewHolderByPosition returns first.
     */
    private final LinkedHashSet<ItemViewHolder> ITEM_VIEW_HOLDERS = new LinkedHashSet<>();
    private final int NUMBER_UNDEFINED = -1;
    private INotificationsListItemListener mListener;
    /**
     * Picked once in the constructor from the current theme, so a theme change afterwards does not
     * reach an adapter that already exists.
     */
    private Drawable mDrChecked,
                     mDrBell;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Position from the last bind, 0 before any bind. After inserts or removals it can point
         * at a different item until the row is rebound.
         */
        int mItemPosition;
        final ImageView mButIcon;
        final TextView mTvTitle,
                       mTvText,
                       mTvTime;

        ItemViewHolder(View itemView) {
            super(itemView);
            mButIcon = itemView.findViewById(R.id.iv_notification_item_list_icon);
            mTvTitle = itemView.findViewById(R.id.tv_notification_item_list_title);
            mTvText = itemView.findViewById(R.id.tv_notification_item_list_text);
            mTvTime = itemView.findViewById(R.id.tv_notification_item_list_time);
        }

        /**
         * A new click listener replaces the old one on every bind. The key is read when the click
         * happens, from the position current at that moment. A position outside the list is logged
         * and no callback is made.
         */
        private void initButIcon() {
            updateIconImg();
            mButIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        String notificationKey = null;
                        try {
                            synchronized (ITEMS) {
                                notificationKey = ITEMS.get(mItemPosition).key;
                            }
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() Exception = " + e);
                            return;
                        }
                        mListener.onClickIcon(notificationKey);
                    }
                }
            });
        }

        private void updateIconImg() {
            mButIcon.setImageDrawable(getIconImage());
        }

        /**
         * A checked item shows the checkbox drawable. An unchecked item, or a position outside the
         * list, shows the bell.
         */
        private Drawable getIconImage() {
            boolean iconState;
            try {
                synchronized (ITEMS) {
                    iconState = ITEMS.get(mItemPosition).checked;
                }
                return (iconState) ? mDrChecked : mDrBell;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconImage() Exception = " + e);
            }
            return mDrBell;
        }

        void setItemDataByPosition(int position) {
            // The position has to be stored first because every setter below reads ITEMS at
            // mItemPosition.
            mItemPosition = position;
            setTitle();
            setText();
            setTime();
            initButIcon();
        }

        private void setTitle() {
            String title = getItemTitle();
            mTvTitle.setText(title);
        }

        private void setText() {
            String text = getItemText();
            mTvText.setText(text);
        }

        private void setTime() {
            String time = getItemTime();
            mTvTime.setText(time);
        }

        /**
         * An out-of-range index throws inside the try block; it is logged and the getter returns
         * an empty string. The same applies to getItemText and getItemTime.
         */
        private String getItemTitle() {
            try {
                synchronized (ITEMS) {
                    return ITEMS.get(mItemPosition).title;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemTitle() Exception = " + e);
            }
            return "";
        }

        private String getItemText() {
            try {
                synchronized (ITEMS) {
                    return ITEMS.get(mItemPosition).body;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemText() Exception = " + e);
            }
            return "";
        }

        private String getItemTime() {
            try {
                synchronized (ITEMS) {
                    return ITEMS.get(mItemPosition).time;
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemTime() Exception = " + e);
            }
            return "";
        }
    }

    NotificationsListAdapter(ArrayList<NotificationsListItemData> items, INotificationsListItemListener listener) {
        super();
        ITEMS = items;
        mListener = listener;
        mDrChecked = (ThemeHelper.isDarkTheme())
                ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline_primary, null);
        mDrBell = (ThemeHelper.isDarkTheme())
                ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.bell, null)
                : VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.bell_primary, null);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notifications_list, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        // Other holders recorded for this position are dropped first, so a lookup by position
        // finds the holder just bound. If holder A was at 3 and holder B is now bound to 3, A is
        // removed from the set.
        removeExistViewHoldersWithThisPositionExceptThisOne(position, viewHolder);
        synchronized (ITEM_VIEW_HOLDERS) {
            if (!ITEM_VIEW_HOLDERS.contains(viewHolder)) {
                ITEM_VIEW_HOLDERS.add(viewHolder);
            }
        }
        viewHolder.setItemDataByPosition(position);
    }

    private void removeExistViewHoldersWithThisPositionExceptThisOne(int position, ItemViewHolder holderException) {
        Set<ItemViewHolder> removed = new HashSet<>();
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
                if (holder.mItemPosition == position && !holder.equals(holderException)) {
                    removed.add(holder);
                }
            }
            ITEM_VIEW_HOLDERS.removeAll(removed);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (ITEMS) {
            return ITEMS.size();
        }
    }

    /**
     * Same removal steps as the activity's removeItem. An unknown key returns without notifying.
     */
    void onItemDismiss(String notificationKey) {
        int position = NUMBER_UNDEFINED;
        synchronized (ITEMS) {
            for (int i=0;i<ITEMS.size();i++) {
                if (ITEMS.get(i).key.equals(notificationKey)) {
                    position = i;
                    break;
                }
            }
            if (position == NUMBER_UNDEFINED) {
                return;
            }
            ITEMS.remove(position);
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, ITEMS.size());
    }

    void updateCheckedState(String notificationKey) {
        // An unknown key gives -1. Bound positions are never negative, so no holder matches and
        // the call is only logged.
        int position = getItemPositionByKey(notificationKey);
        // update viewHolder if it exists
        ItemViewHolder viewHolder = getViewHolderByPosition(position);
        if (viewHolder != null) {
            // Rebinding refreshes the title, text and time as well as the icon.
            viewHolder.setItemDataByPosition(position);
        }
        else {
            synchronized (ITEMS) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateCheckedState() viewHolder == NULL, position = " + position + ", ITEMS.size = " + ITEMS.size() + ", ITEM_VIEW_HOLDERS.size = " + ITEM_VIEW_HOLDERS.size());
            }
        }
    }

    private int getItemPositionByKey(String notificationKey) {
        synchronized (ITEMS) {
            for (int i = 0; i < ITEMS.size(); i++) {
                NotificationsListItemData itemData = ITEMS.get(i);
                if (itemData.key.equals(notificationKey)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Linear search under the ITEM_VIEW_HOLDERS lock, returning the first holder in insertion
     * order that has the position.
     */
    private ItemViewHolder getViewHolderByPosition(int position) {
        synchronized (ITEM_VIEW_HOLDERS) {
            for (ItemViewHolder holder : ITEM_VIEW_HOLDERS) {
                if (holder.mItemPosition == position) {
                    return holder;
                }
            }
        }
        return null;
    }

}
