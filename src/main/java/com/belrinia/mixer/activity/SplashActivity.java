/*
 * Splash screen that asks for storage read and write permissions, then loads an interstitial ad
 * and moves on to MainActivity when the load either succeeds or fails. A refusal opens a dialog
 * that leads to the app's system settings page; coming back from there runs the check again, and
 * cancelling finishes the activity. canLaunchMain keeps MainActivity from being started twice, and
 * isPaused tells MainActivity whether the splash was in the background at launch.
 */
package com.belrinia.mixer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bsoft.core.InterstitialHelper;
import com.bsoft.core.InterstitialLoader;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.belrinia.mixer.util.Logger;

import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public class SplashActivity extends AppCompatActivity {

  /**
   * Cleared by the first ad callback that launches MainActivity, so any later callback does
   * nothing.
   */
  private boolean canLaunchMain = true;
  /**
   * True between onPause and onResume; sent as extra_is_stop_activity so MainActivity skips its
   * opening interstitial when the user had left the splash.
   */
  private boolean isPaused = false;
  private static final int REQUEST_SETTINGS = 123;

  protected void launchMain() {
    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
    intent.putExtra("extra_is_stop_activity", isPaused);
    startActivity(intent);
    // The splash is finished so back from MainActivity does not return to it.
    finish();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    requestPermissions();
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPaused = true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    isPaused = false;
  }

  protected void loadFullAd() {
    // Success and failure both launch MainActivity, so the splash waits only as long as this load
    // takes.
    InterstitialHelper.load(this, getString(R.string.admod_full_id), new InterstitialLoader.Listener() {
      @Override
      public void onAdLoaded() {
        Logger.log("xxx onLoaded");
        if (canLaunchMain) {
          canLaunchMain = false;
          launchMain();
        }
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Logger.log("xxx onLoaded");
        if (canLaunchMain) {
          canLaunchMain = false;
          launchMain();
        }
      }

      @Override
      public void onAdClosed() {

      }
    });
  }

  private void requestPermissions() {
    Dexter
        .withActivity(this)
        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .withListener(new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Ad loading starts only after both permissions are granted; otherwise the rationale
            // dialog takes over.
            if (report.areAllPermissionsGranted()) {
              loadFullAd();
            } else {
              showPermissionRationale();
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            token.continuePermissionRequest();
          }
        })
        .check();
  }

  private void showPermissionRationale() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.msg_need_permission));
    builder.setMessage(getString(R.string.msg_need_write_setting_permission));
    builder.setPositiveButton(getString(R.string.goto_settings), this::onGoToSettings);
    builder.setNegativeButton(android.R.string.cancel, this::onPermissionCancel);
    builder.show();
  }

  private void onGoToSettings(DialogInterface dialog, int which) {
    // The dialog is closed before the settings screen opens so it is not left behind on return.
    dialog.cancel();
    openAppSettings();
  }

  private void onPermissionCancel(DialogInterface dialog, int which) {
    dialog.cancel();
    finish();
  }

  private void openAppSettings() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package URI makes the settings screen open this app's own details page.
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivityForResult(intent, REQUEST_SETTINGS);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The result code is ignored; the check reads the current grants, so a permission still
    // refused brings the rationale dialog back.
    if (requestCode == REQUEST_SETTINGS) {
      requestPermissions();
    }
  }
}
