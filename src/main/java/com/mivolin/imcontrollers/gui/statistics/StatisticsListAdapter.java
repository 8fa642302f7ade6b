/*
 * Binds a RecyclerView list of statistics blocks, one card per block. Each card shows its time and
 * an optional mode, then builds rows for the block's entries inside one container. The rows come
 * in a fixed order: out channels or controller states, in channels, the remaining parameters, and
 * the additional parameters. The last row of a group gets a thin grey underline when a later group
 * follows it. Holders are recycled, so each bind clears the container and rebuilds it from the
 * item at the holder's stored position.
 */
package com.mivolin.imcontrollers.gui.statistics;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.ui.StatisticsDataBlockUi;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;

class StatisticsListAdapter extends RecyclerView.Adapter<StatisticsListAdapter.ItemViewHolder>
{

    /**
     * Prefix for messages sent to MivoLinLogWriter when reading an item's time or mode fails.
     */
    private static final String TAG_LOG = "cStatisticsListAdapter ";

    private static final String TAG = "1m_cStatisticsListAdapter";

    //----------------------------------------------------------------------------------------------------------------

    private final ArrayList<StatisticsDataBlockUi> mItems;

    /**
     * Inflates the entity rows added to each card; onCreateViewHolder uses an inflater from the
     * parent's context instead.
     */
    private final LayoutInflater mInflater;

    /**
     * Pixel size of padding_m, read once here; it is used only as top padding for entity rows on
     * devices older than Lollipop.
     */
    private int mPaddingNormal;

    private LinearLayout.LayoutParams mLpBottomMargin;

    //----------------------------------------------------------------------------------------------------------------

    StatisticsListAdapter(LayoutInflater inflater, ArrayList<StatisticsDataBlockUi> items)
    {
        mInflater = inflater;
        // Keeps the caller's list by reference, so getItemCount and every bind read its current
        // contents.
        mItems = items;

        // getDimension returns a float pixel value, and the cast drops any fraction.
        mPaddingNormal = (int) AppCore.getContext().getResources().getDimension(R.dimen.padding_m);

        int bottomMargin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        mLpBottomMargin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLpBottomMargin.setMargins(0, 0, 0, bottomMargin);
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public StatisticsListAdapter.ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        LayoutInflater adbInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View contactView = adbInflater.inflate(R.layout.item_statistics_list, parent, false);
        return new ItemViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        holder.setItemDataByPosition(position);
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    //----------------------------------------------------------------------------------------------------------------

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final ViewGroup mVgContainer;

        final View mLlModeContainer;

        final TextView mTvTime;
        final TextView mTvMode;

        /**
         * Index into mItems that every helper below reads through, so it must be set before any of
         * them run.
         */
        int mItemPosition;

        //----------------------------------------------------------------------------------------------------------------

        ItemViewHolder(View itemView)
        {
            super(itemView);

            mVgContainer = itemView.findViewById(R.id.ll_statistics_item_container);

            mLlModeContainer = itemView.findViewById(R.id.ll_statistics_item_mode_container);

            mTvTime = itemView.findViewById(R.id.tv_statistics_item_time);
            mTvMode = itemView.findViewById(R.id.tv_statistics_item_mode);
        }

        //----------------------------------------------------------------------------------------------------------------

        void setItemDataByPosition(int position)
        {
            // Storing the position first matters, because time, mode and all row builders look up
            // the item through it.
            mItemPosition = position;

            setTime();

            setMode();

            // Recycled holders still carry rows from the item they showed before, and without this
            // those rows would pile up under the new ones.
            mVgContainer.removeAllViews();

            addChannels();

            addParamsWithoutMode();

            addAddParams();
        }

        //----------------------------------------------------------------------------------------------------------------

        private void setTime()
        {
            mTvTime.setText(getItemTime());
        }

        private String getItemTime()
        {
            try
            {
                // An out-of-range position or a null item lands in the catch, and the time text
                // becomes empty.
                return mItems.get(mItemPosition).time;
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemTime() Exception = " + e);
                return "";
            }
        }

        private void setMode()
        {
            String mode = getItemMode();

            // An empty mode hides the whole mode line; that happens when the parameter list is
            // empty (get(0) throws) or when its first value is null.
            if (mode.equals(""))
            {
                mLlModeContainer.setVisibility(View.GONE);
            }
            else
            {
                mLlModeContainer.setVisibility(View.VISIBLE);
                mTvMode.setText(mode);
            }
        }

        private String getItemMode()
        {
            try
            {
                // The first parameter is taken as the mode, which is why later code skips index 0.
                StatisticsEntityDataUi data = mItems.get(mItemPosition).valuesOfParamsByNames.get(0);
                return data.value != null ? data.value : "";
            }
            catch (Exception e)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemMode() Exception = " + e);
                return "";
            }
        }

        //----------------------------------------------------------------------------------------------------------------

        private void addChannels()
        {
            // All three checks run before any row is added, because they decide whether a group
            // needs an underline separating it from a later group.
            boolean isAnyOutChannels = isAnyValuesOfOutChannels();
            boolean isAnyInChannels = isAnyValuesOfInChannels();
            boolean isAnyParams = isAnyValuesOfParamsExceptMode();

            if (isAnyOutChannels)
            {
                addOutChannelsOrControllerStates();

                // Example: with 2 out channels, 1 in channel and no parameters beyond the mode,
                // the second out row is underlined but the in row is not.
                if (isAnyInChannels || isAnyParams)
                {
                    decorLastItemOfBlock();
                }
            }

            if (isAnyInChannels)
            {
                addInChannels();

                if (isAnyParams)
                {
                    decorLastItemOfBlock();
                }
            }
        }

        private boolean isAnyValuesOfOutChannels()
        {
            return mItems.get(mItemPosition).valuesOfOutChannelsOrControllerStateByNames.size() > 0;
        }

        private boolean isAnyValuesOfInChannels()
        {
            return mItems.get(mItemPosition).valuesOfInChannelsByNames.size() > 0;
        }

        private boolean isAnyValuesOfParamsExceptMode()
        {
            // The threshold is greater than 1 because the first parameter is the mode, which is
            // not shown as a row.
            return mItems.get(mItemPosition).valuesOfParamsByNames.size() > 1;
        }

        private void addOutChannelsOrControllerStates()
        {
            for (StatisticsEntityDataUi item: mItems.get(mItemPosition).valuesOfOutChannelsOrControllerStateByNames)
            {
                addViewOfEntity(item);
            }
        }

        private void addInChannels()
        {
            for (StatisticsEntityDataUi item: mItems.get(mItemPosition).valuesOfInChannelsByNames)
            {
                addViewOfEntity(item);
            }
        }

        //----------------------------------------------------------------------------------------------------------------

        private void addParamsWithoutMode()
        {
            // the first param is the mode, shown separately
            boolean isPassedFirst = false;

            for (StatisticsEntityDataUi item: mItems.get(mItemPosition).valuesOfParamsByNames)
            {
                // The first pass only sets the flag, so the mode entry is never added as a row.
                if (!isPassedFirst)
                {
                    isPassedFirst = true;
                }
                else
                {
                    addViewOfEntity(item);
                }
            }

            // This underlines the container's current last child, whichever group it belongs to.
            // Example: with 2 out channels, no in channels, only the mode, and 3 additional
            // parameters, addChannels adds no underline, so the second out row is underlined here.
            if (isAnyAddParam())
                decorLastItemOfBlock();
        }

        private boolean isAnyAddParam()
        {
            return mItems.get(mItemPosition).valuesOfAddParamsByNames.size() > 0;
        }

        private void addAddParams()
        {
            for (StatisticsEntityDataUi item: mItems.get(mItemPosition).valuesOfAddParamsByNames)
            {
                addViewOfEntity(item);
            }
        }

        //----------------------------------------------------------------------------------------------------------------

        private void addViewOfEntity(StatisticsEntityDataUi entity)
        {
            // The row is inflated without a parent, and addView then gives it the container's
            // default layout params.
            View view = mInflater.inflate(R.layout.item_statistics_controller_entity, null, false);

            TextView tvName = view.findViewById(R.id.tv_statistics_item_entity_name);
            tvName.setText(entity.name);

            // Values that StatisticsHelper recognises as RGB are shown as a colour swatch instead
            // of text.
            if (StatisticsHelper.isValueRgbColor(entity.value))
            {
                setRgbValueToView(view, entity);
            }
            else
            {
                setValueToView(view, entity);
            }

            decorItemView(view);

            mVgContainer.addView(view);
        }

        private void setValueToView(View view, StatisticsEntityDataUi item)
        {
            view.findViewById(R.id.tv_statistics_item_entity_name).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_statistics_item_entity_value).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fl_statistics_item_entity_value_rgb_container).setVisibility(View.GONE);

            // Any additional data follows the value after a comma; value "12" with addData "on"
            // shows "12, on", and with empty addData just "12".
            String valueAndAddData = item.addData.equals("") ? item.value : item.value + ", " + item.addData;
            TextView tvValue = view.findViewById(R.id.tv_statistics_item_entity_value);
            tvValue.setText(valueAndAddData);
        }

        private void setRgbValueToView(View view, StatisticsEntityDataUi item)
        {
            // In swatch mode the name and value text are both hidden, leaving only the colour box.
            view.findViewById(R.id.tv_statistics_item_entity_name).setVisibility(View.GONE);
            view.findViewById(R.id.tv_statistics_item_entity_value).setVisibility(View.GONE);
            view.findViewById(R.id.fl_statistics_item_entity_value_rgb_container).setVisibility(View.VISIBLE);

            // StatisticsHelper turns the value string into the int colour that the background
            // setter takes.
            int rgb = StatisticsHelper.getValueForRgbAsInt(item.value);
            View flRgb = view.findViewById(R.id.fl_statistics_item_entity_value_rgb);
            flRgb.setBackgroundColor(rgb);
        }

        //----------------------------------------------------------------------------------------------------------------

        private void decorItemView(View view)
        {
            // Only pre-Lollipop rows get extra top padding; newer versions keep the row's layout
            // as inflated.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                view.setPadding(0, mPaddingNormal, 0, 0);
            }
        }

        private void decorLastItemOfBlock()
        {
            // The index is -1 when the container has no rows, and the early return avoids calling
            // getChildAt with it.
            int childRelLastIndex = mVgContainer.getChildCount() - 1;

            if(childRelLastIndex < 0)
                return;

            // The underline drawable replaces the last row's background, which marks where one
            // group ends and the next begins.
            Drawable bg = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.bg_underline_tiny_grey);

            View viewLast = mVgContainer.getChildAt(childRelLastIndex);
            ViewHelper.setBackground(viewLast, bg);
        }

    }

}
