/*
 * Shows one poet, passed in as a serializable extra, with the poet's image and name in a
 * collapsing toolbar and two swipeable tabs: the poet's poetries and an about page. Both tab
 * fragments get the same argument bundle holding the poet. The options menu blocks or unblocks the
 * poet in the database and shows exactly one of the two actions to match the stored state, with a
 * snackbar undo. Selecting a poetry in the list fragment opens PoetryDetailActivity. The database
 * opened in onCreate is closed in onDestroy.
 */
package com.torbelia.poetry.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torbelia.poetry.PoetryApp;
import com.torbelia.poetry.R;
import com.torbelia.poetry.database.DatabaseManager;
import com.torbelia.poetry.model.Poet;
import com.torbelia.poetry.model.Poetry;
import com.torbelia.poetry.preference.Preferences;
import com.torbelia.poetry.ui.fragment.AboutTabFragment;
import com.torbelia.poetry.ui.fragment.PoetryListFragment;
import com.torbelia.poetry.ui.fragment.PoetryTabFragment;
import com.torbelia.poetry.util.AppConstants;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail Activity for a single poet
 */
public class PoetDetailActivity extends AppCompatActivity implements PoetryListFragment.OnItemSelectedListener {

    private Poet mPoet;
    private DatabaseManager mDbManager = null;
    private CoordinatorLayout mCoordinatorLayout;
    private MenuItem blockMenuItem;
    private MenuItem unblockMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the views are
        // inflated with the default theme.
        if (Preferences.isNightModeActive()) {
            setTheme(R.style.AppTheme_Dark_Translucent);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poet_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Get the selected poet from extra
        mPoet = (Poet) getIntent().getSerializableExtra(AppConstants.ARG_ITEM);

        // Get ImageView
        ImageView poetImage = findViewById(R.id.poet_image_view);

        // getImage falls back to the default drawable when no image matches the poet's name.
        poetImage.setImageResource(PoetListActivity
                .getImage(getApplicationContext(), mPoet.getName()));

        toolbar.setTitle(mPoet.getName());
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mDbManager = new DatabaseManager();
        // Opened here for the block queries and updates below. onDestroy closes it through the
        // static close call.
        DatabaseManager.openForWrite(this);

        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        // Use the custom typeface if one is loaded.
        if (PoetryApp.TYPE_FACE != null) {
            collapsingToolbarLayout.setCollapsedTitleTypeface(PoetryApp.TYPE_FACE);
            collapsingToolbarLayout.setExpandedTitleTypeface(PoetryApp.TYPE_FACE);
        }

        TabLayout tabLayout = findViewById(R.id.tab_layout);

        // Tabs are added in the same order as the fragments list below, so tab position i selects
        // page i.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.poetry_of_the_poet)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.about)));

        final ViewPager viewPager = findViewById(R.id.view_pager);

        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstants.ARG_ITEM, mPoet);

        List<Fragment> fragments = new ArrayList<>();

        fragments.add(new PoetryTabFragment());
        fragments.add(new AboutTabFragment());

        TabViewAdapter tabViewAdapter = new TabViewAdapter(getSupportFragmentManager(), fragments, bundle);

        viewPager.setAdapter(tabViewAdapter);
        // Pager and tabs stay in sync both ways: swiping updates the selected tab, and the tab
        // listener below moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poet_detail, menu);

        blockMenuItem = menu.findItem(R.id.action_block);
        unblockMenuItem = menu.findItem(R.id.action_unblock);

        // Only one of the two items is visible at a time, reflecting whether the poet is stored as
        // blocked.
        if (mDbManager.isBlockedPoet(mPoet.getId())) {
            blockMenuItem.setVisible(false);
            unblockMenuItem.setVisible(true);
        } else {
            blockMenuItem.setVisible(true);
            unblockMenuItem.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            case R.id.action_block:
                // Stores the poet as blocked and flips the menu to offer unblock.
                mDbManager.insertBlockedPoet(mPoet.getId());

                blockMenuItem.setVisible(false);
                unblockMenuItem.setVisible(true);

                Snackbar.make(mCoordinatorLayout, getString(R.string.blocked),
                        Snackbar.LENGTH_SHORT).setAction(R.string.snackbar_undo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Undo reuses the opposite menu action, which reverses the change
                                // and shows its own snackbar with an undo, so the user can toggle
                                // back and forth.
                                onOptionsItemSelected(unblockMenuItem);
                            }
                        }).setDuration(Snackbar.LENGTH_SHORT).show();

                return true;
            case R.id.action_unblock:
                mDbManager.removeFromBlockedPoets(mPoet.getId());

                blockMenuItem.setVisible(true);
                unblockMenuItem.setVisible(false);

                Snackbar.make(mCoordinatorLayout, getString(R.string.action_unblocked),
                        Snackbar.LENGTH_SHORT).setAction(R.string.snackbar_undo,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOptionsItemSelected(blockMenuItem);
                            }
                        }).setDuration(Snackbar.LENGTH_SHORT).show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemSelected(Poetry item, int position) {
        Intent itemIntent = new Intent(this, PoetryDetailActivity.class);
        // The list position is sent along with the poetry itself.
        itemIntent.putExtra(AppConstants.ARG_ITEM_POSITION, position);
        itemIntent.putExtra(AppConstants.ARG_ITEM, item);
        startActivity(itemIntent);
    }

    /**
     * Serves a fixed list of fragment instances. getItem returns the same instance for a position
     * rather than a new one, after handing it the shared bundle.
     */
    private class TabViewAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private Bundle args;

        public TabViewAdapter(FragmentManager fm, List<Fragment> fragments, Bundle bundle) {
            super(fm);
            this.fragments = fragments;
            this.args = bundle;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are recreated rather than kept.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        DatabaseManager.close();
    }
}
