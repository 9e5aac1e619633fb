package com.belrinia.mixer.listener;

import com.belrinia.mixer.model.VideoModel;

import java.util.List;

/**
 * Told the new list after SortAdapter moved or removed an item.
 */
public interface DataCallback {

    /**
     * Called with the list as it stands after the change.
     */
    void onDataChanged(List<VideoModel> videos);
}
