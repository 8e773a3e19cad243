/*
 * Keeps one on-screen view per fragment state (loading, empty, error, model) inside a container
 * that subclasses supply. Showing a state that is not yet cached hides the others, asks
 * createViewOfState for a view, adds it to the container and caches it. Hiding a state removes its
 * view and drops it from the cache.
 */
package com.raltalia.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment  {

    /**
     * Views currently added to the container, keyed by state.
     */
    private HashMap<FragmentViewState, View> stateViewMap = new HashMap<FragmentViewState, View>();

    public static enum FragmentViewState {
        LOADING, EMPTY, ERROR, MODEL,
    }

    /**
     * Subclasses return the group that state views go into; a null container means nothing is
     * added or removed.
     */
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected View createViewOfState(FragmentViewState state) {
        return null;
    }

    protected View showViewOfState(FragmentViewState state) {
        View stateView;
        // Only an uncached state hides the others; asking again for a state already shown just
        // returns its cached view.
        if (!stateViewMap.containsKey(state)) {
            for (FragmentViewState tmpState : FragmentViewState.values()) {
                if (tmpState != state) {
                    hideViewOfState(tmpState);
                }
            }

            stateView = createViewOfState(state);
            // Nothing is cached when there is no view or no container, so a later call tries to
            // create the view again.
            if (stateView != null && getContainer() != null) {
                ViewGroup container = getContainer();
                container.addView(stateView);
                stateViewMap.put(state, stateView);
            }
            return stateView;
        } else {
            stateView = stateViewMap.get(state);
            return stateView;
        }
    }

    protected void hideViewOfState(FragmentViewState state) {
        if (stateViewMap.containsKey(state)) {
            View stateView = stateViewMap.get(state);
            if (stateView != null && getContainer() != null) {
                ViewGroup container = getContainer();
                container.removeView(stateView);
            }
            // The entry is dropped even when no container was available to remove the view from.
            stateViewMap.remove(state);
        }
    }
}
