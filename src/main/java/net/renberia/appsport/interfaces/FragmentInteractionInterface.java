package net.renberia.appsport.interfaces;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activity that hosts the screens, so a fragment can open another one.
 */
public interface FragmentInteractionInterface {

    /**
     * The tag names the screen in the fragment manager, for a later findFragmentByTag.
     */
    void loadFragment(Fragment fragment, String tag);
}
