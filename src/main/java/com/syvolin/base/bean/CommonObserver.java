package com.syvolin.base.bean;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that only needs onNext: errors are logged, the rest is ignored.
 */
public abstract class CommonObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("CommonObserver", "onError", e);
    }

    @Override
    public void onComplete() {
    }
}
