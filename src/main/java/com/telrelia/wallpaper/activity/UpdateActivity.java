/*
 * Fetches an update package from the address in the "url" extra on a background OkHttp call and
 * writes it to update.apk in the app's files. Back on the UI thread, it then either starts the
 * package installer or shows a failure message. The network callbacks run off the main thread, so
 * both failed() and install() are posted through runOnUiThread.
 */
package com.telrelia.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import butterknife.BindView;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.utils.DownloadFileProvider;
import com.telrelia.wallpaper.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the new package from the "url" extra into the app's files and hands it to the
 * installer through DownloadFileProvider.
 */
public class UpdateActivity extends BaseActivity {

    /**
     * The content-URI authority passed to DownloadFileProvider.getUriForFile in install; the file
     * is shared under this name.
     */
    public static final String AUTHORITY = "com.telrelia.wallpaper.fileprovider";

    @BindView(R.id.tv_update_status)
    TextView tvUpdateStatus;

    @Override
    protected int createView() {
        return R.layout.activity_update;
    }

    @Override
    protected void initData() {
        // The name is the same on every run, so a new download overwrites the previous file.
        final File file = new File(getFilesDir(), "update.apk");
        Request request = new Request.Builder().get().url(getIntent().getStringExtra("url")).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status counts as failure, and then nothing is written; the flag is
                // final so the UI runnable can read it.
                final boolean saved = response.isSuccessful();
                if (saved) {
                    FileOutputStream out = new FileOutputStream(file);
                    // The whole body is read into memory before it is written out.
                    out.write(response.body().bytes());
                    out.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            install(file);
                        } else {
                            failed();
                        }
                    }
                });
            }
        });
    }

    private void failed() {
        tvUpdateStatus.setText(R.string.updatefailed);
        ToastUtils.showShort(this, getString(R.string.updatefailed));
    }

    private void install(File file) {
        Uri uri = DownloadFileProvider.getUriForFile(this, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it in its
        // own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
