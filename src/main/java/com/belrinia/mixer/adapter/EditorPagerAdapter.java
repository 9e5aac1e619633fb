/*
 * Supplies the pages of a four-page pager, each a new StudioDetailFragment told which folder to
 * show through a "check_studio" string argument under /BVideoEditor. The one load callback given
 * to the constructor is attached to every page, so all pages report to the same listener. The page
 * count comes only from the length of the titles array, and getItem has one case for each position
 * from 0 to 3.
 */
package com.belrinia.mixer.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belrinia.mixer.fragment.StudioDetailFragment;

public class EditorPagerAdapter extends FragmentPagerAdapter {

    private static final String TITLE_CUTTER = "Cutter";
    private static final String TITLE_MERGER = "Merger";
    private static final String TITLE_CONVERTER = "Converter";
    private static final String TITLE_RECORDER = "Recorder";

    /**
     * Positions 0 to 3 must match the four titles, because getCount() returns titles.length as the page
     * count.
     */
    private static final int POSITION_CUTTER = 0;
    private static final int POSITION_SPEED = 1;
    private static final int POSITION_MERGER = 2;
    private static final int POSITION_ADD_MUSIC = 3;

    /**
     * Read only for its length; with four entries getCount returns 4, which keeps the pager inside
     * the positions getItem handles.
     */
    private String[] titles = { TITLE_CUTTER, TITLE_MERGER, TITLE_CONVERTER, TITLE_RECORDER };
    private StudioDetailFragment.ILoadCallBack listener;

    public EditorPagerAdapter(FragmentManager manager, StudioDetailFragment.ILoadCallBack listener) {
        super(manager);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case builds its own Bundle; for example, position 2 gives a fragment whose
        // "check_studio" value is /BVideoEditor/Merger.
        switch (position) {
            case POSITION_CUTTER: {
                Bundle bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Cutter");
                StudioDetailFragment studioDetailFragment = StudioDetailFragment.newInstance(bundle);
                // The callback is set on the instance rather than put in the Bundle, so it is
                // attached each time this method creates a page.
                studioDetailFragment.setLoadCallBack(listener);
                return studioDetailFragment;
            }
            case POSITION_SPEED: {
                Bundle bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Speed");
                StudioDetailFragment studioDetailFragment = StudioDetailFragment.newInstance(bundle);
                studioDetailFragment.setLoadCallBack(listener);
                return studioDetailFragment;
            }
            case POSITION_MERGER: {
                Bundle bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/Merger");
                StudioDetailFragment studioDetailFragment = StudioDetailFragment.newInstance(bundle);
                studioDetailFragment.setLoadCallBack(listener);
                return studioDetailFragment;
            }
            case POSITION_ADD_MUSIC: {
                Bundle bundle = new Bundle();
                bundle.putString("check_studio", "/BVideoEditor/AddMusic");
                StudioDetailFragment studioDetailFragment = StudioDetailFragment.newInstance(bundle);
                studioDetailFragment.setLoadCallBack(listener);
                return studioDetailFragment;
            }
            // Reached only for positions outside 0 to 3, which getCount does not produce while
            // titles has four entries.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
