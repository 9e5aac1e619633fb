/*
 * Shows a four-page pager of StudioDetailFragment lists with a toolbar whose menu switches between
 * a search-and-sort mode and a selection mode. Toolbar actions such as search, select all and
 * delete are passed to every added page by walking the pager adapter's items. Pages report their
 * selection count back through showAction, which drives updateActionMenu. Sort choices are saved
 * to preferences and broadcast. Because updateActionMenu reads menu and toolbar, which only
 * initToolbar sets, initToolbar must run before the tabs are used.
 */
package com.belrinia.mixer.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.belrinia.mixer.adapter.EditorPagerAdapter;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.util.PreferenceHelper;

import belrinia.cutvideo.trimvideo.mixer.R;

public class StudioFragment extends BaseFragment implements StudioDetailFragment.ILoadCallBack {

    /**
     * These are page indices in both the adapter and the TabLayout, and labels are set by index,
     * so the adapter must supply at least four pages or getTabAt returns null.
     */
    public static final int TAB_CUTTER = 0;
    public static final int TAB_SPEED = 1;
    public static final int TAB_MERGER = 2;
    public static final int TAB_ADD_MUSIC = 3;

    private EditorPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private int selectionCount = 0;
    private SearchView searchView;
    private StudioDetailFragment currentFragment;
    private Menu menu;
    /**
     * Defaults to the cutter page and is overwritten from the fragment arguments in setupTabs.
     */
    private int openTab = TAB_CUTTER;
    private MenuItem[] menuItems;
    private void setupTabs() {
        // Reads the arguments set by newInstance; if the key is missing, the cutter page opens.
        openTab = getArguments().getInt("open_fragment", TAB_CUTTER);

        pagerAdapter = new EditorPagerAdapter(getChildFragmentManager(), this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        // A limit of 3 keeps every one of the four pages attached, so the loops below reach all of
        // them, not only the visible page.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(TAB_CUTTER).setText(getString(R.string.cutter));
        tabLayout.getTabAt(TAB_SPEED).setText(getString(R.string.speed));
        tabLayout.getTabAt(TAB_MERGER).setText(getString(R.string.merger));
        tabLayout.getTabAt(TAB_ADD_MUSIC).setText(getString(R.string.add_music));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs leaves selection mode and clears each page's selection, so a
                // count from the previous page does not stay in the toolbar.
                updateActionMenu(0);
                PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // instantiateItem is used here to fetch each page's fragment, and the isAdded
                    // check skips any that is not attached yet.
                    Fragment fragment= (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                        ((StudioDetailFragment) fragment).resetSelection();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Logger.log(" open nnnnn "+openTab);
        // Any value other than cutter, speed or add music falls through to the merger page; for
        // example, 7 opens page 2.
        if (openTab == TAB_CUTTER) {
            viewPager.setCurrentItem(TAB_CUTTER);
        } else if (openTab == TAB_SPEED) {
            viewPager.setCurrentItem(TAB_SPEED);
        }else if(openTab == TAB_ADD_MUSIC){
            viewPager.setCurrentItem(TAB_ADD_MUSIC);
        } else {
            viewPager.setCurrentItem(TAB_MERGER);
        }

        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void setupViews() {
        setupTabs();
    }

    @Override
    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.inflateMenu(R.menu.menu_studio);
        menu = toolbar.getMenu();
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        updateActionMenu(0);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        setupSearch();
    }

    /**
     * popBackStack is asynchronous, so the entry count stays fixed while the loop runs, and one
     * pop is queued per entry before Home is shown.
     */
    private void onNavigationClick(View v) {

        MediaUtils.cleanUp(getActivity());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }

        showFragment(HomeFragment.newInstance());
    }

    /**
     * Returns true only for the four sort entries; delete, select all, the sort parent and unknown
     * ids all return false.
     */
    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_all -> {
                showDeleteConfirm();
                return false;
            }
            case R.id.action_select_all -> {
                selectAll();
                return false;
            }
            // The stored order codes are 0 for A–Z, 1 for Z–A, 2 for date ascending and 3 for date
            // descending.
            case R.id.item_a_z -> {
                return saveSortOrder(0);
            }
            case R.id.item_z_a -> {
                return saveSortOrder(1);
            }
            case R.id.item_date_ascending -> {
                return saveSortOrder(2);
            }
            case R.id.item_date_descending -> {
                return saveSortOrder(3);
            }
            case R.id.action_sort -> {
                return false;
            }
        }
        return false;
    }

    /**
     * show dialog delete
     */
    private void showDeleteConfirm() {
        // Deletion happens only through the OK button; Cancel just dismisses the dialog.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_file)
                .setMessage(R.string.delete_this_record)
                .setPositiveButton(android.R.string.ok, this::deleteSelected)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Every added page deletes its own selection, not only the visible page, and then the toolbar
     * returns to search mode.
     */
    private void deleteSelected(DialogInterface dialogInterface, int i) {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int j = 0; j < adapter.getCount(); j++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, j);
            if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                ((StudioDetailFragment) fragment).deleteSelected();
            }
        }
        updateActionMenu(0);
    }

    /**
     * Saves the order under "current_sort_order" and broadcasts the same value so that receivers
     * can re-sort; choosing Z–A, for example, stores and sends 1.
     */
    private boolean saveSortOrder(int order) {
        PreferenceHelper.getInstance().put("current_sort_order", order);
        getContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", order));
        return true;
    }

    private void setupSearch() {
        // The search item in menu_studio must have a SearchView action view, or the listener calls
        // below fail.
        searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.item_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing and filtering happens on submit, but SearchView never
                // submits an empty query, so emptying the box resets the page lists here.
                if (newText.isEmpty()) onQueryTextSubmit(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query goes to every added page, so currentFragment ends up holding the last
                // added page in index order.
                PagerAdapter adapter = viewPager.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
                    if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                        currentFragment = (StudioDetailFragment) fragment;
                        if (currentFragment != null) {
                            currentFragment.searchVideos(query);
                        }
                    }
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(this::onSearchClick);
        searchView.setOnCloseListener(this::onSearchClosed);
    }

    /**
     * Sort is hidden while the search box is expanded so the two do not compete for toolbar space.
     */
    private void onSearchClick(View v) {
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    /**
     * Returning false lets SearchView carry out its default close behaviour after sort is shown
     * again.
     */
    private boolean onSearchClosed() {
        menu.findItem(R.id.action_sort).setVisible(true);
        return false;
    }
    /**
     * select all
     */
    private void selectAll() {
        // Each added page toggles its own select-all state independently of the others.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded() && fragment instanceof StudioDetailFragment) {
                ((StudioDetailFragment) fragment).toggleSelectAll();
            }
        }
    }

    /**
     * A positive count shows the selection group with the count as the title, so 3 gives the title
     * "3"; zero or less restores the search group and the studio title.
     */
    public void updateActionMenu(int selectionCount) {
        if (selectionCount > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            menu.setGroupVisible(R.id.group_search, false);
            toolbar.setTitle(String.valueOf(selectionCount));
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            menu.setGroupVisible(R.id.group_search, true);
            toolbar.setTitle(R.string.studio);
        }
    }

    /**
     * This does nothing until setupSearch has run; clearFocus drops focus from the box even when
     * the query is kept.
     */
    public void resetSearch(boolean clearQuery) {
        if (searchView != null) {
            searchView.clearFocus();
            if (clearQuery) {
                // Emptying the query runs the filter with "", which resets the page lists.
                searchView.setQuery("", true);
            }
        }
    }

    /**
     * The args bundle is expected to carry "open_fragment" with one of the TAB_ values.
     */
    public static StudioFragment newInstance(Bundle args) {
        StudioFragment fragment = new StudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showAction(int count) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        updateActionMenu(count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }
}
