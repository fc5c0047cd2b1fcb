package cn.obvarel.live.browser;

import android.os.Bundle;
import android.support.v4.b.k;

/**
 * The StatefulFragment contains a minimal implementation of {@link k}
 * which includes an easy {@link #loadInitialData()} method and view state
 * management via {@link #saveViewState(Bundle)} and
 * {@link #restoreViewState(Bundle)} methods. The view state is kept in the
 * fragment's arguments bundle.
 */
public class StatefulFragment extends k {

    /**
     * The view state saved into the arguments bundle.
     */
    Bundle savedViewState;


    /**
     * View state is collected only while S is set. Otherwise the last saved bundle is kept.
     */
    private void storeViewState() {
        if (this.S != null) {
            Bundle saveBundle = new Bundle();
            this.saveViewState(saveBundle);
            this.savedViewState = saveBundle;
        }

        if (this.savedViewState != null) {
            // The bundle goes into the arguments under this fixed key so it outlives the view. c
            // reads it back under the same key.
            this.r.putBundle("internalSavedViewState8954201239547", this.savedViewState);
        }
    }

    /**
     * Subclasses should not override this, use {@code loadInitialData()} to load any
     * data i.e. data requests
     */
    @Override
    public final void c(final Bundle savedInstanceState) {
        super.c(savedInstanceState);

        this.savedViewState = this.r.getBundle(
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
    public final void d(final Bundle outState) {
        this.storeViewState();
        super.d(outState);
    }

    @Override
    public void e() {
        // State is stored here as well, so the arguments are up to date before the superclass's
        // e() runs.
        this.storeViewState();
        super.e();
    }
}
