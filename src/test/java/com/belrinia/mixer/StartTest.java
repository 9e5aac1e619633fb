/*
 * Checks that a start from the splash screen, with access granted, ends on MainActivity showing
 * HomeFragment, and that each home button is shown, has a click listener and carries its label.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.activity.SplashActivity;
import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithSixButtons() {
        Device.boot(true);
        Device.launch(SplashActivity.class);

        Activity top = Device.top();
        assertTrue(top instanceof MainActivity);
        assertTrue(((MainActivity) top).getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof HomeFragment);
        // buttons and words pair by index, so the two arrays must keep the same order and length.
        int[] buttons = {R.id.iv_cutter, R.id.iv_speed, R.id.iv_merger, R.id.iv_add_music, R.id.iv_studio, R.id.iv_more_app};
        String[] words = {"Cutter", "Speed", "Merger", "Add music", "Studio", "More apps"};
        for (int i = 0; i < buttons.length; i++) {
            View button = top.findViewById(buttons[i]);
            assertTrue(button.isShown() && button.hasOnClickListeners());
            assertEquals(words[i], ((TextView) button).getText().toString());
        }
    }
}
