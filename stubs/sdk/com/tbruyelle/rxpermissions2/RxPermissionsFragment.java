// Part of the RxPermissions stand-in: the headless fragment that asks the system for permissions
// and passes the answer to the observable handed out by request(...).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private AsyncSubject<Boolean> result;

    Observable<Boolean> request(String[] permissions) {
        result = AsyncSubject.create();
        Observable<Boolean> answer = result;
        requestPermissions(permissions, REQUEST_CODE);
        return answer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        AsyncSubject<Boolean> answered = result;
        result = null;
        answered.onNext(granted);
        answered.onComplete();
    }
}
