/*
 * Drives the two search screens under Robolectric against the API server replacement. The first is
 * the hot-search screen, with its tag list, banner and search box; the second is the results
 * screen, with its grid, refresh, load-more and ad rows. Tests edit server data and Constants, and
 * setUp and tearDown set both back, so no test sees another's changes. The helpers feed input as a
 * device would, and waits go through idleUntil because the main looper only runs when told.
 * Robolectric only records started intents, so each one is taken with nextStarted and its screen
 * built by hand with start.
 */
package com.telrelia.wallpaper;

import static android.os.Looper.getMainLooper;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qq.e.ads.banner.BannerView;
import com.telrelia.wallpaper.activity.PictureEditActivity;
import com.telrelia.wallpaper.activity.SearchContentActivity;
import com.telrelia.wallpaper.activity.SearchHotActivity;
import com.telrelia.wallpaper.adapter.PictureAdapter;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.UniversalListBean;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.widget.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Search start and search results, in touch mode as on a device. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Starts the server on first use and points Constants.baseUrl at it, and re-enables
        // ButterKnife clicks a prior test left off; it must run before any screen makes a request.
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Non-empty position ids, since the BannerView stub reports onNoAD for an empty one.
        Constants.BannerPosID = "2000000001";
        Constants.NativeExpressPosID = "2000000003";
    }

    @After
    public void tearDown() {
        // Restores the server data from the copy taken at first start, undoing ad switches and
        // added wallpapers.
        TestServer.reset();
        Constants.configListBeans = new ArrayList<>();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Switches on the ad entry with this remark, then parses the whole adConfigs array into
     * Constants.configListBeans, so screens built afterwards see it. If no entry has the remark,
     * the list is still set but nothing is on.
     */
    private static void config(String remark) {
        TestServer.ad(remark, true);
        Constants.configListBeans = Arrays.asList(
                new Gson().fromJson(TestServer.get().data().getAsJsonArray("adConfigs"), ConfigListBean[].class));
    }

    /**
     * idleUntil returns after its time limit without failing, so this assertion turns a timeout
     * into a test failure.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        idleUntil(condition);
        assertTrue(condition.call());
    }

    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
    }

    /** Taps the box, types the text and presses the keyboard's search key. */
    private static void search(Activity a, String text) {
        EditText box = a.findViewById(R.id.edit_search);
        box.requestFocus();
        box.setText(text);
        // Makes the activity's getCurrentFocus() return the focused box, as on a device.
        shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Writes "ad" for any adapter entry that is not a UniversalListBean, so ad rows keep their
     * place, e.g. "5009 5008 ad 5007"; an empty adapter gives "".
     */
    private static String ids(RecyclerView grid) {
        StringBuilder s = new StringBuilder();
        for (Object o : ((PictureAdapter) grid.getAdapter()).getList()) {
            s.append(o instanceof UniversalListBean ? ((UniversalListBean) o).getId() : "ad").append(' ');
        }
        return s.toString().trim();
    }

    /**
     * Down, move and up at the same x, 50 ms apart; from y 50 to 400 this is a 350 px pull down,
     * well past touch slop, which starts a refresh on release when the grid is at its top.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Clicks as on a device, where getCurrentFocus() is the window's focused view. */
    private static void click(Activity a, int id) {
        // Idling after the click lets posted work, such as finishing or starting a screen, run
        // before the test checks.
        shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A narrow screen, so the six tags wrap onto a second row, which the check on tag 5's top
     * relies on.
     */
    @Test
    @Config(qualifiers = "w180dp")
    public void hotTagsAndTypedTextOpenResultsWithTheCategoryType() throws Exception {
        config("搜索页Banner");
        // The category's typeid must be passed on to every results intent, whether from a tag or
        // typed text.
        Intent fromCategory = new Intent(RuntimeEnvironment.getApplication(), SearchHotActivity.class)
                .putExtra("typeid", "201").putExtra("name", "橘猫");
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<SearchHotActivity> screen = Robolectric.buildActivity(SearchHotActivity.class, fromCategory);
        SearchHotActivity hot = screen.setup().windowFocusChanged(true).get();
        TagFlowLayout tags = hot.findViewById(R.id.fl_hot);
        idleUntil(() -> tags.getChildCount() == 6);
        String titles = "";
        for (int i = 0; i < 6; i++) {
            titles += ((TextView) tags.getChildAt(i)).getText() + " ";
        }
        assertEquals("猫 海 星空 雪 cat night ", titles);
        // The last tag lies below the first, so the flow layout wrapped.
        assertTrue(tags.getChildAt(5).getTop() > tags.getChildAt(0).getTop());
        assertTrue(((ViewGroup) hot.findViewById(R.id.container)).getChildAt(0) instanceof BannerView);

        // Tag index 3 is "雪"; its text becomes the key.
        tags.getChildAt(3).performClick();
        Intent tag = nextStarted();
        assertEquals("雪", tag.getStringExtra("key"));
        assertEquals("201", tag.getStringExtra("typeid"));
        SearchContentActivity results = start(SearchContentActivity.class, tag);
        RecyclerView grid = results.findViewById(R.id.recycleview);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        // Within type 201 this key matches only wallpaper 1011 in the server data.
        assertEquals("1011", ids(grid));
        // With the box focused, a pull-down refresh must reload the same key and end with the same
        // single result.
        results.findViewById(R.id.edit_search).requestFocus();
        drag(results.findViewById(R.id.swipeToLoadLayout), 50, 400);
        await(() -> ids(grid).equals("1011"));

        // Surrounding spaces are trimmed from the key, and typeid is still carried.
        search(hot, "  night ");
        Intent typed = nextStarted();
        assertEquals(SearchContentActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("night", typed.getStringExtra("key"));
        assertEquals("201", typed.getStringExtra("typeid"));
        // After one intent, idling must start no second screen, so the search key starts results
        // once.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(hot, R.id.tv_cancle);
        assertTrue(hot.isFinishing());
        // Destroying the screen must remove the banner from its container.
        screen.destroy();
        assertEquals(0, ((ViewGroup) hot.findViewById(R.id.container)).getChildCount());
    }

    /**
     * The 20 added wallpapers have ids 5000–5019 and times 00–19 seconds, so 5019 is the newest;
     * no typeid is sent.
     */
    @Test
    public void resultsPageRefreshLoadMoreAdsAndOpenPicture() throws Exception {
        config("搜索广点通广告");
        for (int i = 0; i < 20; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("id", String.valueOf(5000 + i));
            w.addProperty("title", "zq " + i);
            w.addProperty("subType", "201");
            w.addProperty("time", String.format("2030-01-01 00:00:%02d", i));
            TestServer.get().data().getAsJsonArray("wallpapers").add(w);
        }
        SearchContentActivity a = start(SearchContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchContentActivity.class).putExtra("key", "zq"));
        RecyclerView grid = a.findViewById(R.id.recycleview);
        // The first page is 15 pictures, newest first (5019…5005), with one ad after the first 12.
        // That gives 16 entries, with the ad at index 12 spanning all three columns.
        idleUntil(() -> grid.getAdapter().getItemCount() == 16);
        assertEquals("zq", ((EditText) a.findViewById(R.id.edit_search)).getText().toString());
        GridLayoutManager grid3 = (GridLayoutManager) grid.getLayoutManager();
        assertEquals(3, grid3.getSpanCount());
        assertTrue(ids(grid).endsWith("5009 5008 ad 5007 5006 5005"));
        assertEquals(3, grid3.getSpanSizeLookup().getSpanSize(12));

        grid.scrollToPosition(14);
        shadowOf(getMainLooper()).idle();
        // Position 14 is 5006, but the intent says 13 because the list sent on holds only the 15
        // pictures, without the ad.
        grid.findViewHolderForAdapterPosition(14).itemView.performClick();
        Intent open = nextStarted();
        assertEquals(PictureEditActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(13, open.getIntExtra("position", -1));
        List<UniversalListBean> list = open.getParcelableArrayListExtra("list");
        assertEquals(15, list.size());
        assertEquals("5006", list.get(13).getId());

        grid.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Scrolling to the end loads the next page, the last five pictures with no ad: 16 + 5 = 21
        // entries.
        grid.smoothScrollToPosition(15);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> grid.getAdapter().getItemCount() == 21);
        assertTrue(ids(grid).endsWith("5005 5004 5003 5002 5001 5000"));

        grid.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // A refresh from the top replaces everything with the first page again, 16 entries.
        drag(a.findViewById(R.id.swipeToLoadLayout), 50, 400);
        idleUntil(() -> grid.getAdapter().getItemCount() == 16);
        assertTrue(ids(grid).endsWith("ad 5007 5006 5005"));

        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newSearchReplacesResultsAndNoMatchEmptiesTheGrid() throws Exception {
        // No extras and no ad entry switched on, so no banner is added.
        SearchHotActivity hot = start(SearchHotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchHotActivity.class));
        assertEquals(0, ((ViewGroup) hot.findViewById(R.id.container)).getChildCount());
        search(hot, "zzz");
        SearchContentActivity a = start(SearchContentActivity.class, nextStarted());
        RecyclerView grid = a.findViewById(R.id.recycleview);
        // The refresh header, taken as the layout's second child.
        View header = ((ViewGroup) a.findViewById(R.id.swipeToLoadLayout)).getChildAt(1);
        drag(a.findViewById(R.id.swipeToLoadLayout), 50, 400);
        // The header shows right away, then must hide once the refresh brings back no match.
        assertEquals(View.VISIBLE, header.getVisibility());
        await(() -> header.getVisibility() == View.GONE && grid.getAdapter().getItemCount() == 0);

        // A new search from the results screen replaces the grid in place, in server order, and
        // the box shows the trimmed text.
        search(a, " 海");
        await(() -> ids(grid).equals("1004 1002 1005 1006"));
        assertEquals("海", ((EditText) a.findViewById(R.id.edit_search)).getText().toString());
        // A search with no match empties the grid rather than keeping the old results.
        search(a, "zzz");
        await(() -> grid.getAdapter().getItemCount() == 0);

        click(a, R.id.tv_cancle);
        assertTrue(a.isFinishing());
    }
}
