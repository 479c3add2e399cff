/*
 * Shows one scrollable tab per subtype passed in the launching intent. Each tab is a
 * UniversalFragment given that subtype's id, and the activity opens the search screen with the
 * selected subtype's id and name. initData reads the "position" and "rightList" extras before it
 * builds the adapter, because the adapter's constructor iterates subTypeListBeans. Pages are kept
 * alive by showing and hiding their fragments.
 */
package com.telrelia.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.SubTypeListBean;
import com.telrelia.wallpaper.fragments.UniversalFragment;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassActivity extends BaseActivity {

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.iv_mine)
    ImageView ivMine;
    @BindView(R.id.edit_search)
    EditText editSearch;
    private int mPosition;
    private List<SubTypeListBean> subTypeListBeans;
    private ViewPagerAdapter viewPagerAdapter;

    @Override
    protected int createView() {
        return R.layout.activity_class;
    }

    @Override
    protected void initData() {
        // The caller must pass a position from 0 to the list size minus one. With the -1 default
        // or any other out-of-range value, getTabAt returns null and the select call below fails.
        mPosition = getIntent().getIntExtra("position", -1);
        subTypeListBeans = getIntent().getParcelableArrayListExtra("rightList");
        // The adapter has to be created after subTypeListBeans is assigned, because its
        // constructor builds one fragment per entry.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        viewpager.setAdapter(viewPagerAdapter);
        // setupWithViewPager makes the tabs from getPageTitle, so tab i shows the name of list
        // entry i.
        tablayout.setupWithViewPager(viewpager);
        tablayout.getTabAt(mPosition).select();
        // The search screen opens when the field gains focus, not when it loses it.
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                Intent intent = new Intent(ClassActivity.this, SearchHotActivity.class);
                // The selected tab index can be used as the list index because tabs are created in
                // list order.
                intent.putExtra("typeid", subTypeListBeans.get(tablayout.getSelectedTabPosition()).getId());
                intent.putExtra("name", subTypeListBeans.get(tablayout.getSelectedTabPosition()).getName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
        tablayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.red));
        tablayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimens0));//设置指示符高度
        tablayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tablayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * A tap on the field opens the same search screen as gaining focus does, with the same id and
     * name extras.
     */
    @OnClick(R.id.edit_search)
    public void onViewClicked() {
        Intent intent = new Intent(this, SearchHotActivity.class);
        intent.putExtra("typeid", subTypeListBeans.get(tablayout.getSelectedTabPosition()).getId());
        intent.putExtra("name", subTypeListBeans.get(tablayout.getSelectedTabPosition()).getName());
        startActivity(intent);
    }

    @OnClick({R.id.image, R.id.iv_mine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_mine:
                Intent intent = new Intent(this, MineActivity.class);
                startActivity(intent);
                break;
            case R.id.image:
                onBackPressed();
                break;
        }
    }

    /**
     * Pairs each tab position with a fragment that is built up front. The fragment and the title
     * at a position come from the same list entry.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;

        public FragmentManager fm;

        /**
         * Fragments are created eagerly, each holding its subtype id under the "type" argument.
         * For example, three subtypes give three fragments for positions 0 to 2.
         */
        public ViewPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.fm = fm;
            mFragments = new ArrayList<>();
            for (int i = 0; i < subTypeListBeans.size(); i++) {
                UniversalFragment universalFragment = new UniversalFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", subTypeListBeans.get(i).getId());
                universalFragment.setArguments(bundle);
                mFragments.add(universalFragment);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return subTypeListBeans.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the list size, which matches mFragments because both come from
            // the same list.
            return subTypeListBeans.size();
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment already added under this position's tag. The
            // show call then makes a page hidden by destroyItem visible again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        // Pages are hidden instead of destroyed so that fragments keep their state
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only hiding the fragment keeps it added to the manager, so instantiateItem can later
            // find it and show it again.
            Fragment fragment = mFragments.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }
    }
}
