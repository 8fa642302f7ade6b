/*
 * Start screen tied to the NoSystems app state. It offers three buttons that call
 * VibrateHelper.vibrateIfNecessary and then hand the choice (create a new system, import an
 * existing one, or restore a backup from a file) to the hosting MainActivity. Each time it
 * resumes, it sets the app state to NoSystems and marks the model's UI as ready.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class StartFragment extends Fragment {
    private View fragmentView;

    /**
     * No arguments are needed, but an empty Bundle is still set so creation goes through the same
     * newInstance pattern.
     */
    public static StartFragment newInstance() {
        Bundle args = createArguments();
        StartFragment fragment = new StartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments() {
        return new Bundle();
    }

    public StartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.controllers_direct_control_systems_fragment, container, false);
        initViewObjects();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)fragmentView);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only on creation, so returning to this screen restores the
        // NoSystems state before the UI is reported ready.
        AppCore.setState(AppState.NoSystems);
        AppCore.getModel().setUiReady(true);
    }

    /**
     * Must run after inflation, because each button is looked up in fragmentView.
     */
    private void initViewObjects() {
        initButNewSystem();
        initButImportSystem();
        initButBackupFromFile();
    }

    private void initButNewSystem() {
        View button = fragmentView.findViewById(R.id.but_start_new_system);
        // Each listener vibrates first and then delegates to MainActivity; the cast of
        // getActivity() requires that host.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                ((MainActivity) getActivity()).onClickedCreateNewSystem();
            }
        });
    }

    private void initButImportSystem() {
        View button = fragmentView.findViewById(R.id.but_start_import_existing_system);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                ((MainActivity) getActivity()).onClickedImportSystem();
            }
        });
    }

    private void initButBackupFromFile() {
        View button = fragmentView.findViewById(R.id.but_start_backup_from_file);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                ((MainActivity) getActivity()).onClickedBackupFromFile();
            }
        });
    }
}
