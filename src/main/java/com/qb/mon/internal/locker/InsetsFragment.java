/*
 * Holds window insets that may arrive before a subclass can use them, and retries applying them at
 * three points: when they are set, after the view is created, and on resume. A subclass overrides
 * applyInsets and returns true once it has used the insets. Returning false keeps them pending, so
 * the next of those three points tries again with the same object.
 */
package com.qb.mon.internal.locker;

import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class InsetsFragment extends Fragment {
    protected static final String TAG = "screenlocker." + InsetsFragment.class.getSimpleName();

    /**
     * Insets still waiting to be applied; null means nothing is pending.
     */
    private WindowInsets insets;

    private void applyPendingInsets() {
        if (insets != null) {
            // Clearing only on success lets a subclass whose views are not yet bound return false
            // and be retried later.
            if (applyInsets(insets)) {
                insets = null;
            }
        }
    }

    /**
     * The default reports success at once, so without an override pending insets are dropped on
     * the first attempt.
     */
    protected boolean applyInsets(WindowInsets windowInsets) { return true; }

    public void setInsets(WindowInsets insets) {
        this.insets = insets;

        applyPendingInsets();
    }

    @Override
    public void onResume() {
        super.onResume();

        applyPendingInsets();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyPendingInsets();
    }
}
