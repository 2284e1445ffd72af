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

    private UIHelper helper;

    /** Messages, dialogs and loading, on the fragment's activity. */
    public UIHelper getHelper() {
        if (helper == null) {
            helper = new UIHelper(requireActivity());
        }
        return helper;
    }

    public void showLoading() {
        getHelper().showLoading();
    }

    public void dismissLoading() {
        getHelper().dismissLoading();
    }
}
