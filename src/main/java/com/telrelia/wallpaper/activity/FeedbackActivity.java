/*
 * Collects free-text feedback and posts it to the server along with the session token, phone type,
 * device brand, OS version, app version and device id. Device details are read once in initData.
 * The submit button's background is red while the trimmed text is non-empty and gray otherwise. A
 * submit tap sends the request on the IO scheduler and handles the reply on the main thread.
 */
package com.telrelia.wallpaper.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.SystemUtil;
import com.telrelia.wallpaper.utils.ToastUtils;
import com.telrelia.wallpaper.utils.Utils;
import com.jaeger.library.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.edit_feedback)
    EditText editFeedback;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    private String appVersion;
    private String iphoneManufacturer;
    private String phoneVersion;
    private String deviceId;

    @Override
    protected int createView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
    }

    @Override
    protected void initData() {
        // These values are read once per screen and reused by every submit.
        appVersion = Utils.getVersionCode(this);
        iphoneManufacturer = SystemUtil.getDeviceBrand();
        phoneVersion = SystemUtil.getSystemVersion();
        deviceId = SystemUtil.getIMEI(this);
        initListener();
    }

    private void initListener() {
        editFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher reads and trims the field itself instead of using s. Whitespace-only
                // text, such as three spaces, therefore keeps the gray background.
                String content = editFeedback.getText().toString().trim();
                if (content.length() == 0) {
                    btnSubmit.setBackgroundResource(R.drawable.shape_gray);
                } else {
                    btnSubmit.setBackgroundResource(R.drawable.shape_red);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void postFeedbackContent(String token, String content, String type, String iphoneManufacturer, String phoneVersion,
                                     String appVersion, String deviceId) {
        // subscribeOn runs the network call on the IO pool. observeOn brings the reply to the main
        // thread, where the toast and finish touch the UI. bindUntilEvent disposes the
        // subscription at DESTROY, so a reply that arrives after the screen closes is dropped.
        ApiRetrofit.getInstance().postSuggestion(token, content, type, iphoneManufacturer, phoneVersion, appVersion, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean>() {
                    @Override
                    public void accept(ResultBean jsonResultBean) throws Exception {
                        String code = jsonResultBean.getCode();
                        // Only code "0" counts as success and closes the screen. Any other code,
                        // including null, keeps the screen open and shows the server's message.
                        if ("0".equals(code)) {
                            ToastUtils.showShort(FeedbackActivity.this, "提交成功");
                            finish();
                        } else {
                            ToastUtils.showShort(FeedbackActivity.this, jsonResultBean.getMsg());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and parse errors are only logged. The user sees no message, and
                        // the text stays in the field so it can be sent again.
                        Log.e("error", "" + throwable.getMessage());
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit:
                //提交建议
                String content = editFeedback.getText().toString().trim();
                // The same trimmed check as the watcher gates the request. Empty or
                // whitespace-only input shows a prompt and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(FeedbackActivity.this, getString(R.string.feedbackcontent));
                } else {
                    postFeedbackContent(Constants.token, content, Constants.phoneType, iphoneManufacturer, phoneVersion, appVersion, deviceId);
                }
                break;
        }
    }
}
