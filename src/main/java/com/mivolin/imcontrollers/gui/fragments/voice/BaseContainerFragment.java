/*
 * Hosts one child fragment at a time in R.id.container_framelayout, using the child fragment
 * manager, and tracks the last fragment put there in curFragment. Each replacement is committed
 * and then run right away, so the new child is attached when replaceFragment returns. popFragment
 * goes back only when this container's own back stack has an entry.
 */
package com.mivolin.imcontrollers.gui.fragments.voice;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivolin.imcontrollers.R;

public class BaseContainerFragment extends Fragment {

    protected Fragment curFragment;

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        // curFragment is set before the commit, so it names the requested fragment even though
        // popFragment never updates it.
        curFragment = fragment;
        final FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();

        if (addToBackStack) {
            // A null name adds an unnamed back stack entry, and popFragment pops these entries one
            // at a time.
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.replace(R.id.container_framelayout, fragment);
        fragmentTransaction.commit();
        // Forces the commit to run now instead of on a later main-loop pass.
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Same as the two-argument form, but the child also gets a tag that can later be used to find
     * it by tag.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        curFragment = fragment;
        final FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.replace(R.id.container_framelayout, fragment, tag);
        fragmentTransaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Returns true only when an entry existed. popBackStack is asynchronous, so the pop itself
     * runs after this method returns.
     */
    public boolean popFragment() {
        boolean isPop = false;

        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            getChildFragmentManager().popBackStack();
        }

        return isPop;
    }
}
