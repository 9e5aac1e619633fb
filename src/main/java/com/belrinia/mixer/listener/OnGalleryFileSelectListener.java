/*
 * Callback that receives the int position of a selected gallery file.
 */
package com.belrinia.mixer.listener;

public interface OnGalleryFileSelectListener {

    void onGalleryFileSelectListener(int position);
}
