/*
 * Runs the app from its launcher screen against the API server replacement and prints what it
 * reaches, asserting nothing: it grants the launcher's permission request, builds MainActivity
 * from the next started intent and waits for the feed.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.TestServer.answerPermissions;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telrelia.wallpaper.activity.LunachActivity;
import com.telrelia.wallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the API server replacement, then the launcher screen under Robolectric with
 * the permissions granted, following the app to the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("API server replacement at " + TestServer.get().baseUrl());
        LunachActivity lunach = Robolectric.buildActivity(LunachActivity.class).setup().get();
        // Must follow setup: it answers the activity's last permission request and fails if there
        // is none.
        answerPermissions(lunach, true);
        Intent intent = nextStarted();
        System.out.println("screen reached: " + intent.getComponent().getShortClassName());
        // MainActivity is built whatever screen the intent names; the printed name shows which it
        // was.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView feed = main.findViewById(R.id.recycleview);
        // idleUntil gives up without failing, so the printed count can be 0.
        idleUntil(() -> feed.getAdapter().getItemCount() > 0);
        System.out.println("featured feed shows " + feed.getAdapter().getItemCount() + " pictures");
    }
}
