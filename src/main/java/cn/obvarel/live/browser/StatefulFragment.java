package cn.obvarel.live.browser;

import android.app.Fragment;
import android.os.Bundle;

/**
 * The StatefulFragment contains a minimal implementation of {@link Fragment}
 * which includes an easy {@link #loadInitialData()} method and view state
 * management via {@link #saveViewState(Bundle)} and
 * {@link #restoreViewState(Bundle)} methods. The view state is kept in the
 * fragment's arguments bundle.
 */
public class StatefulFragment extends Fragment {

    /**
     * The view state saved into the arguments bundle.
     */
    Bundle savedViewState;


    /**
     * View state is collected only while the view exists. Otherwise the last saved bundle is kept.
     */
    private void storeViewState() {
        if (getView() != null) {
            Bundle saveBundle = new Bundle();
            this.saveViewState(saveBundle);
            this.savedViewState = saveBundle;
        }

        if (this.savedViewState != null) {
            // The bundle goes into the arguments under this fixed key so it outlives the view. onActivityCreated
            // reads it back under the same key.
            getArguments().putBundle("internalSavedViewState8954201239547", this.savedViewState);
        }
    }

    /**
     * Subclasses should not override this, use {@code loadInitialData()} to load any
     * data i.e. data requests
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.savedViewState = getArguments().getBundle(
                "internalSavedViewState8954201239547");

        boolean didRestoreState = false;
        // Saved state replaces the initial load. loadInitialData runs only when the arguments hold
        // no saved view state.
        if (this.savedViewState != null) {
            if (this.savedViewState != null) {
                this.restoreViewState(this.savedViewState);
            }

            didRestoreState = true;
        }

        if (!didRestoreState) {
            this.loadInitialData();
        }
    }

    /**
     * Save your view state in this method for later restore. It is called while the view
     * still exists, before the state is stored in the arguments
     */
    protected void saveViewState(Bundle saveBundle) {
    }

    /**
     * Restore your view state in this method
     */
    protected void restoreViewState(Bundle savedState) {
    }

    /**
     * This method will be called if no saved view state is available
     */
    protected void loadInitialData() {
    }

    /**
     * Stores the view state before the instance state is saved
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        this.storeViewState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // State is stored here as well, so the arguments are up to date before the superclass's
        // onDestroyView() runs.
        this.storeViewState();
        super.onDestroyView();
    }
}
