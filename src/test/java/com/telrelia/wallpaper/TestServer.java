package com.telrelia.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import apiserver.WallpaperApiServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrelia.wallpaper.utils.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The API server replacement, started once for all tests, with the app pointed at it before its
 * first request; and the waits that a paused main looper needs.
 */
public final class TestServer {
    private static WallpaperApiServer server;
    private static JsonObject original;

    public static WallpaperApiServer get() {
        // ButterKnife drops clicks until the looper runs the re-enable posted by the last one,
        // which a test that ended straight after a click never ran.
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server == null) {
            server = WallpaperApiServer.start();
            original = server.data().deepCopy();
            Constants.baseUrl = server.baseUrl();
        }
        return server;
    }

    /** Puts the server's data back as the data file has it. */
    public static void reset() {
        JsonObject data = get().data();
        synchronized (data) {
            for (String key : data.deepCopy().keySet()) {
                data.remove(key);
            }
            for (Map.Entry<String, JsonElement> e : original.deepCopy().entrySet()) {
                data.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Switches the ad config entry with this remark on or off. */
    public static void ad(String remark, boolean display) {
        for (JsonElement e : get().data().getAsJsonArray("adConfigs")) {
            if (remark.equals(e.getAsJsonObject().get("remark").getAsString())) {
                e.getAsJsonObject().addProperty("display", display);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the activity's pending permission request as a user would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits for the next screen that the app starts, passing over the system's own screens. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil(() -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && (next[0].getComponent() != null || next[0].getData() != null);
        });
        return next[0];
    }
}
