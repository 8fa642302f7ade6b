/*
 * Tests a fragment's type: isCloseAppFromFragment is true only for a ControllersListFragment, and
 * isCloseScenarioActivityFromFragment only for a ScenariosListFragmentView; null or any other
 * fragment gives false.
 */
package com.mivolin.imcontrollers.gui.fragments;

import androidx.fragment.app.Fragment;

import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.imcontrollers.gui.scenarios.fragments.list.ScenariosListFragmentView;

public class FragmentsHelper {

    public static boolean isCloseAppFromFragment(Fragment fragment) {
        return fragment instanceof ControllersListFragment;
    }

    public static boolean isCloseScenarioActivityFromFragment(Fragment fragment) {
        return fragment instanceof ScenariosListFragmentView;
    }
}
