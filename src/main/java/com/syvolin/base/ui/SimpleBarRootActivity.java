package com.syvolin.base.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvolin.yicamerasdkcore.R;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.subjects.CompletableSubject;

/**
 * A screen with the title bar of activity_simple_bar_root above its own content (setContentView),
 * the twin of SimpleBarRootFragment. Its views' clicks come to onClick; the bar's navigation icon
 * to onNavigationIconClick, which goes back. Subscriptions bound to getScopeProvider() end when the
 * screen is destroyed.
 */
public abstract class SimpleBarRootActivity extends AppCompatActivity implements View.OnClickListener {
    private final CompletableSubject destroyed = CompletableSubject.create();
    private TextView tvTitle;
    private UIHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_simple_bar_root);
        tvTitle = findViewById(R.id.tvTitle);
        ImageView ivNavigation = findViewById(R.id.ivNavigation);
        ivNavigation.setImageResource(R.drawable.ic_back);
        ivNavigation.setOnClickListener(this::onNavigationIconClick);
    }

    /** The screen's own content goes below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        ViewStub content = findViewById(R.id.layout_root_content);
        content.setLayoutResource(layoutResID);
        content.inflate();
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        tvTitle.setText(titleId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }

    public void onNavigationIconClick(View v) {
        onBackPressed();
    }

    public UIHelper getHelper() {
        if (helper == null) {
            helper = new UIHelper(this);
        }
        return helper;
    }

    public void showLoading() {
        getHelper().showLoading();
    }

    public void showLoading(int id) {
        getHelper().showLoading(id);
    }

    public void dismissLoading() {
        getHelper().dismissLoading();
    }

    public void dismissLoading(int id) {
        getHelper().dismissLoading(id);
    }

    public ScopeProvider getScopeProvider() {
        return () -> destroyed;
    }

    @Override
    protected void onDestroy() {
        destroyed.onComplete();
        if (helper != null) {
            helper.dismissAll();
        }
        super.onDestroy();
    }
}
