/*
 * Drives the home screen's third tab through its left and right lists, then opens a category page
 * and checks its tabs, its search and its buttons. The helpers find fragment views by class and
 * type argument, click tab views, and use idleUntil to wait until a list shows a given number of
 * rows before reading its texts. The expected names and ids come from the shared TestServer's
 * data. opened reads the next started activity, so each click meant to open a screen is followed
 * by a call to it, in order.
 */
package com.telrelia.wallpaper;

import static com.telrelia.wallpaper.TestServer.idleUntil;
import static com.telrelia.wallpaper.TestServer.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelia.wallpaper.activity.ClassActivity;
import com.telrelia.wallpaper.activity.MainActivity;
import com.telrelia.wallpaper.fragments.ClassFragment;
import com.telrelia.wallpaper.fragments.UniversalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The categories tab of the home screen and the category pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    /**
     * Returns the view of the first fragment of this class whose type argument equals arg; a null
     * arg matches any fragment, and null comes back while no matching fragment is attached.
     */
    private static View page(FragmentActivity a, Class<?> type, String arg) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (arg == null || arg.equals(f.getArguments().getString("type")))) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Clicks the i-th tab view inside the strip that TabLayout holds as its first child, as a user
     * tap would.
     */
    private static void clickTab(TabLayout tabs, int i) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out yet, so callers
     * wait before using this.
     */
    private static TextView text(RecyclerView list, int row, int id) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** The texts in the list's rows, once it shows this many. */
    private static List<String> texts(RecyclerView list, int id, int count) throws Exception {
        // Checks both counts, because the adapter can hold the items before the RecyclerView has
        // laid out rows for them.
        idleUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add(text(list, i, id).getText().toString());
        }
        return out;
    }

    private static Intent opened(String screen) throws Exception {
        Intent intent = nextStarted();
        // Short class names are relative to the package, hence the leading ".activity.".
        assertEquals(".activity." + screen, intent.getComponent().getShortClassName());
        return intent;
    }

    private static String search(ClassActivity pages) throws Exception {
        pages.findViewById(R.id.edit_search).performClick();
        Intent intent = opened("SearchHotActivity");
        // The search box passes the selected tab's sub-type id and name on to the search screen.
        return intent.getStringExtra("typeid") + " " + intent.getStringExtra("name");
    }

    @Test
    public void categoriesShowSubTypesAndOpenCategoryPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 2 is the categories tab.
        clickTab(main.findViewById(R.id.tablayout), 2);
        idleUntil(() -> page(main, ClassFragment.class, null) != null);
        RecyclerView left = page(main, ClassFragment.class, null).findViewById(R.id.left_recyclerView);
        RecyclerView right = page(main, ClassFragment.class, null).findViewById(R.id.recycler_view);
        // The left list shows the categories and the right list shows the first category's
        // sub-types; the first category starts selected and red.
        assertEquals(Arrays.asList("风景", "动物", "城市"), texts(left, R.id.tv_class_name, 3));
        assertEquals(Arrays.asList("山川", "海洋", "星空"), texts(right, R.id.tv_sub_type_name, 3));
        int red = main.getResources().getColor(R.color.red);
        assertEquals(red, text(left, 0, R.id.tv_class_name).getCurrentTextColor());

        // Choosing the second category swaps the right list to its two sub-types and moves the red
        // highlight to row 1 alone.
        left.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("猫咪", "狗狗"), texts(right, R.id.tv_sub_type_name, 2));
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1, text(left, i, R.id.tv_class_name).getCurrentTextColor() == red);
        }

        // Tapping the second sub-type opens the category pages with one tab per sub-type, already
        // on the tapped one.
        right.findViewHolderForAdapterPosition(1).itemView.performClick();
        ClassActivity pages = Robolectric.buildActivity(ClassActivity.class, opened("ClassActivity")).setup().get();
        TabLayout tabs = pages.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("狗狗", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // Each tab's fragment is found by its type argument, 202 for the tapped sub-type and 201
        // for the other, and each fragment loads its own list.
        RecyclerView dogs = page(pages, UniversalFragment.class, "202").findViewById(R.id.recycleview);
        RecyclerView cats = page(pages, UniversalFragment.class, "201").findViewById(R.id.recycleview);
        idleUntil(() -> dogs.getAdapter().getItemCount() == 2 && cats.getAdapter().getItemCount() == 3);
        assertEquals(2, dogs.getAdapter().getItemCount());
        assertEquals(3, cats.getAdapter().getItemCount());

        // Search follows the tab on show: 202 first, then 201 after switching to tab 0.
        assertEquals("202 狗狗", search(pages));
        clickTab(tabs, 0);
        assertEquals("201 猫咪", search(pages));

        pages.findViewById(R.id.iv_mine).performClick();
        opened("MineActivity");
        // Tapping R.id.image finishes the category page.
        pages.findViewById(R.id.image).performClick();
        assertTrue(pages.isFinishing());
    }
}
