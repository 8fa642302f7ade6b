/*
 * Holds the common voice command tags screen. On the first onActivityCreated, it puts a
 * VoiceSetCommonCommandsTagsFragment into the container defined by BaseContainerFragment, without
 * adding a back stack entry.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.imcontrollers.R;

/**
 * Раздел "Голосовые команды".
 * ==========================================================================================================
 */
public class VoiceCommonTagsContainerFragment extends BaseContainerFragment{

    /**
     * Stays true for the life of this instance, so a recreated view does not replace the child
     * that the child fragment manager restores.
     */
    private boolean mIsViewInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_fragment, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }


    private void initView() {
        replaceFragment(new VoiceSetCommonCommandsTagsFragment(), false);
    }

}
