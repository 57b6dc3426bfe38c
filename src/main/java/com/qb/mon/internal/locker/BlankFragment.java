/*
 * A placeholder page that only inflates a fixed locker layout and adds no behaviour of its own.
 * Because it extends InsetsFragment without overriding applyInsets, any insets handed to it are
 * accepted and cleared by the default implementation on the first attempt.
 */
package com.qb.mon.internal.locker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qb.mon.R;

public class BlankFragment extends InsetsFragment {

    /**
     * The bundle is empty, but setting it means getArguments returns a bundle, not null, for this
     * fragment.
     */
    public static BlankFragment newInstance() {
        Bundle args = new Bundle();

        BlankFragment fragment = new BlankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.qb_mon_fragment_locker_blank, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
