package com.telrelia.wallpaper.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;

/**
 * Shows the page at the "url" extra.
 */
public class RecommenActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected int createView() {
        return R.layout.activity_recommen;
    }

    @Override
    protected void initData() {
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        onBackPressed();
    }
}
