/*
 * Shows one web page in a WebView under a caller-given title; launch packs the title and URL as
 * extras, which onCreate reads back.
 */
package com.syvolin.bindcamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web page (help and FAQ pages of the pairing flow) under its title.
 */
public class WebViewActivity extends AppCompatActivity {

    public static void launch(Context context, String title, String url) {
        // Any Context works, but a non-activity context would need FLAG_ACTIVITY_NEW_TASK, which
        // is not added here.
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // The view is built in code, so the activity needs no layout.
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
