package com.syvolin.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's screens.
 */
public abstract class BaseFragment extends Fragment {

    /** A view of this fragment's layout; only once the view is created. */
    public View findView(int id) {
        return getView().findViewById(id);
    }
}
