package com.belrinia.mixer.fragment;

import android.os.Bundle;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Placeholder screen: it only inflates its layout and wires no views.
 */
public class MergerFragment extends BaseFragment {

    public MergerFragment() {
    }

    public static MergerFragment newInstance(Bundle bundle) {
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void setupViews() {

    }
}
