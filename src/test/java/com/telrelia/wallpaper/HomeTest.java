/*
 * Drives the launch screen into the home screen under Robolectric, backed by TestServer. It checks
 * the tab bar, the search, mine and gift entries, the feed grids' paging and refresh, and the ad
 * rows placed in the newest feed. launchMain grants the launch screen's permissions and then
 * builds MainActivity from the Intent that screen started. opened asserts which screen each
 * started Intent targets. find, ids and tap turn fragments and grid contents into picture ids and
 * adapter positions, so the assertions can use those. Server data edits made before launchMain are
 * what the screens load.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.TestServer.answerPermissions;
import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.JsonObject;
import com.telrelia.wallpaper.activity.LunachActivity;
import com.telrelia.wallpaper.activity.MainActivity;
import com.telrelia.wallpaper.adapter.PictureAdapter;
import com.telrelia.wallpaper.entity.UniversalListBean;
import com.telrelia.wallpaper.fragments.ClassFragment;
import com.telrelia.wallpaper.fragments.UniversalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen and its wallpaper feeds, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // The server is reached before any test edits its data or launches a screen.
        TestServer.get();
    }

    @After
    public void tearDown() {
        // Resets the server after each test so data edits made by one test are not seen by the
        // next.
        TestServer.reset();
    }

    /**
     * Building the launch screen and granting its permission request lets it start the main
     * screen. If it started anything other than MainActivity, opened fails the test.
     */
    private static MainActivity launchMain() throws Exception {
        LunachActivity lunach = Robolectric.buildActivity(LunachActivity.class).setup().get();
        answerPermissions(lunach, true);
        // MainActivity is built from the exact Intent the launch screen started, so any extras on
        // it reach the main screen.
        return Robolectric.buildActivity(MainActivity.class, opened("MainActivity")).setup().get();
    }

    /**
     * Pops the next started Intent and checks its short class name, which is relative to the app
     * package. For example, screen "MainActivity" must match ".activity.MainActivity".
     */
    private static Intent opened(String screen) throws Exception {
        Intent intent = nextStarted();
        assertEquals(".activity." + screen, intent.getComponent().getShortClassName());
        return intent;
    }

    /**
     * Returns the first attached fragment of the given type. When arg is non-null, the fragment's
     * "type" argument must also equal arg. Returns null when none matches.
     */
    private static Fragment find(FragmentActivity a, Class<?> type, String arg) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (arg == null || arg.equals(f.getArguments().getString("type")))) {
                return f;
            }
        }
        return null;
    }

    /** The ids of the grid's items, "ad" for an ad. */
    private static List<String> ids(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (Object o : ((PictureAdapter) grid.getAdapter()).getList()) {
            // Any entry that isn't a UniversalListBean is written as "ad", so list indexes line up
            // with adapter positions, ad rows included.
            out.add(o instanceof UniversalListBean ? ((UniversalListBean) o).getId() : "ad");
        }
        return out;
    }

    /** Taps the picture at this position and returns the picture screen's Intent. */
    private static Intent tap(RecyclerView grid, int position) throws Exception {
        // The holder exists only once its row is laid out. Scrolling first and waiting keeps
        // findViewHolderForAdapterPosition from returning null before the click.
        grid.scrollToPosition(position);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return opened("PictureEditActivity");
    }

    @Test
    public void homeHasTabsSearchMineAndGift() throws Exception {
        TestServer.ad("推啊广告", true);
        // Both edits go into the server data before launch, so the screens built below read them.
        TestServer.get().data().getAsJsonArray("adInfoVos").get(4).getAsJsonObject().addProperty("appKey", "4321;k");
        MainActivity main = launchMain();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(main.getResources().getStringArray(R.array.home_nav_titles)[i], tabs.getTabAt(i).getText());
        }
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // The class fragment is added only after the tab switch, so the test waits for it before
        // checking visibility.
        idleUntil(() -> find(main, ClassFragment.class, null) != null);
        assertTrue(find(main, ClassFragment.class, null).isVisible());

        View search = main.findViewById(R.id.edit_search);
        // The search field cannot take focus; a click on it opens the search screen instead.
        assertFalse(search.isFocusable());
        search.performClick();
        opened("SearchHotActivity");
        main.findViewById(R.id.iv_mine).performClick();
        opened("MineActivity");
        View gift = main.findViewById(R.id.image);
        // The gift image becomes visible only after its ad data loads, so the test waits before
        // clicking it.
        idleUntil(() -> gift.getVisibility() == View.VISIBLE);
        gift.performClick();
        assertEquals("about:blank", opened("RecommenActivity").getStringExtra("url"));
    }

    @Test
    public void feedPagesRefreshesAndOpensPicture() throws Exception {
        MainActivity main = launchMain();
        RecyclerView featured = find(main, UniversalFragment.class, "1").getView().findViewById(R.id.recycleview);
        // Feed "1" fills asynchronously; five pictures in a three-column grid means two rows.
        idleUntil(() -> featured.getAdapter().getItemCount() == 5);
        assertEquals(3, ((GridLayoutManager) featured.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("1007", "1001", "1004", "1009", "1013"), ids(featured));
        // There are no ad rows in this feed, so adapter position 4 is also index 4 in the list
        // extra the picture screen gets.
        Intent open = tap(featured, 4);
        assertEquals(4, open.getIntExtra("position", -1));
        assertEquals("1013", ((UniversalListBean) open.getParcelableArrayListExtra("list").get(4)).getId());

        View newest = find(main, UniversalFragment.class, "2").getView();
        RecyclerView grid = newest.findViewById(R.id.recycleview);
        SwipeToLoadLayout swipe = newest.findViewById(R.id.swipeToLoadLayout);
        // The SwipeToLoadLayout's third child is the load-more footer, which is checked for
        // showing and hiding below.
        View footer = swipe.getChildAt(2);
        idleUntil(() -> grid.getAdapter().getItemCount() == 15);
        // Scrolling to the last of the 15 first-page items triggers the next page, which brings
        // three more (15 + 3 = 18).
        grid.smoothScrollToPosition(14);
        idleUntil(() -> grid.getAdapter().getItemCount() == 18);
        assertEquals(18, grid.getAdapter().getItemCount());
        // A further load shows the footer, adds nothing, and the footer goes away: the feed has no
        // more pages.
        swipe.setLoadingMore(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        idleUntil(() -> footer.getVisibility() == View.GONE);
        assertEquals(18, grid.getAdapter().getItemCount());
        // A refresh replaces the list with page 1 again, so the count drops back to 15 and 1007 is
        // first again.
        swipe.setRefreshing(true);
        idleUntil(() -> grid.getAdapter().getItemCount() == 15);
        assertEquals(15, grid.getAdapter().getItemCount());
        assertEquals("1007", ids(grid).get(0));
    }

    @Test
    public void adsEveryTwelvePicturesAreNotCountedOnTap() throws Exception {
        TestServer.ad("精选广电通广告", true);
        for (int i = 0; i < 17; i++) { // 35 pictures: three pages of the newest feed
            JsonObject w = new JsonObject();
            // Ids from 6000 up are distinct from the feed's own ids, which start at 1001.
            w.addProperty("id", String.valueOf(6000 + i));
            w.addProperty("time", "2000-01-01 00:00:" + (10 + i));
            TestServer.get().data().getAsJsonArray("wallpapers").add(w);
        }
        MainActivity main = launchMain();
        View newest = find(main, UniversalFragment.class, "2").getView();
        RecyclerView grid = newest.findViewById(R.id.recycleview);
        // The first page holds 15 pictures plus one ad after the twelfth, so 16 items, with the ad
        // at position 12.
        idleUntil(() -> grid.getAdapter().getItemCount() == 16);
        assertEquals("ad", ids(grid).get(12));
        // The ad row spans all 3 columns, so it takes a full row of the grid.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(12));
        Intent open = tap(grid, 14);
        // Adapter position 14 has one ad before it, so the picture screen gets list index 14 − 1 =
        // 13. Its list holds the 15 pictures only, without ads.
        assertEquals(13, open.getIntExtra("position", -1));
        List<UniversalListBean> list = open.getParcelableArrayListExtra("list");
        assertEquals(15, list.size());
        assertEquals("1008", list.get(13).getId());
        for (int page = 2; page <= 3; page++) {
            // The count is captured in a fresh local each round, so the wait compares against the
            // size before this page's load.
            int count = grid.getAdapter().getItemCount();
            ((SwipeToLoadLayout) newest.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
            idleUntil(() -> grid.getAdapter().getItemCount() > count);
        }
        List<String> ids = ids(grid);
        // 35 pictures plus an ad after each run of 12 gives 37 items: ads at 12 and 12 + 1 + 12 =
        // 25. A third ad would need 12 more pictures after it, and only 10 remain.
        assertEquals(37, ids.size());
        assertEquals(Arrays.asList("ad", "ad"), Arrays.asList(ids.get(12), ids.get(25)));
    }
}
