package com.belrinia.mixer.custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the studio's tabs.
 */
public class LayoutMangager extends LinearLayoutManager {

    /**
     * Keeps LinearLayoutManager's default: vertical, not reversed.
     */
    public LayoutMangager(Context context) {
        super(context);
    }
}
