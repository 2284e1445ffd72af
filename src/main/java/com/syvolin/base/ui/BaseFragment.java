package com.syvolin.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.uber.autodispose.ScopeProvider;

import io.reactivex.subjects.CompletableSubject;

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

    /** Whether the screen is drawn over a transparent background (set by screens that want it). */
    protected boolean needTransparent;

    private final CompletableSubject destroyed = CompletableSubject.create();

    /** Subscriptions made with this scope end when the fragment is destroyed. */
    public ScopeProvider getScopeProvider() {
        return () -> destroyed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed.onComplete();
    }
}
