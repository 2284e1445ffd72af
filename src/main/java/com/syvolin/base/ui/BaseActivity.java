package com.syvolin.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's activities.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A view of this activity's layout. */
    public View findView(int id) {
        return findViewById(id);
    }

    /** A handler on the main thread, for this screen's delayed work. */
    public Handler getHandler() {
        return handler;
    }
}
