package com.telrelia.wallpaper;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Sets the layout from createView(), binds the views, then runs initView() and initData(). Every
 * screen is on ActivityStackManager from its creation to its destruction.
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());
        ButterKnife.bind(this);
        ActivityStackManager.getsInstance().add(this);
        initView();
        initData();
    }

    protected abstract int createView();

    protected void initView() {
    }

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        ActivityStackManager.getsInstance().remove(this);
        super.onDestroy();
    }
}
