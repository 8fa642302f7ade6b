/*
 * Shows one selectable system in the backup-save list as a checkbox that holds that system's key.
 * The constructor stores the key, name and listener and then builds the checkbox. Every toggle is
 * reported to the listener by key, through onChecked or onUnchecked, so callers track the
 * selection by key rather than by view.
 */
package com.mivolin.imcontrollers.gui.backup.save_backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class BackupItemView extends FrameLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private ViewGroup mParentViewGroup;


    private CheckBox mMainView;

    private String mSystemKey;
    private String mSystemName;

    private IBackupItemViewListener mListener;

    public BackupItemView(
            Context context,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            String systemKey,
            String systemName,
            boolean isChecked,
            IBackupItemViewListener listener
    ) {
        super(context);
        mContext = context;
        mInflater = inflater;
        mParentViewGroup = parentViewGroup;
        mSystemKey = systemKey;
        mSystemName = systemName;
        mListener = listener;
        initViews(isChecked);
    }

    private void initViews(boolean isChecked) {
        // The layout is inflated with attachToRoot false, so the parent only supplies layout
        // params; the checkbox is attached to this frame instead.
        mMainView = (CheckBox) mInflater.inflate(R.layout.item_backup_save, mParentViewGroup, false);
        mMainView.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no listener, toggles still change the box but report nothing.
                if(mListener == null) {return;}
                if(isChecked)
                {
                    mListener.onChecked(mSystemKey);
                }
                else
                {
                    mListener.onUnchecked(mSystemKey);
                }
            }
        });
        addView(mMainView);
        initSystemName(mSystemName);
        // Runs after the change listener is attached, so a true initial state that differs from
        // the inflated state reports onChecked for this key during construction.
        setCheckedState(isChecked);
    }


    private void initSystemName(String name) {
        mMainView.setText(name);
        mMainView.setTypeface(FontHelper.getFont(mContext));
    }

    public void setCheckedState(boolean isChecked) {
        mMainView.setChecked(isChecked);
    }


    public String getSystemKey() {
        return mSystemKey;
    }

    public boolean isChecked() {
        return mMainView.isChecked();
    }
}
