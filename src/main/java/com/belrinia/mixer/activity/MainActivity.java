/*
 * Main screen that hosts the home, studio and video fragments, shows banner, native and
 * interstitial ads, and mirrors a background conversion in a horizontal ProgressDialog. A running
 * ConvertService is picked up either at creation through checkConvertRunning or by the
 * "action_convert_started" broadcast; both open the dialog and create the static progressHandler
 * that takes what == 1 progress messages. The stop broadcast closes the dialog and, on success,
 * opens StudioFragment and shows an interstitial. Cancelling sets the static convertStopFlag and
 * broadcasts "XSTOP". The receiver is registered in onCreate and unregistered in onDestroy, which
 * also drops the handler.
 */
package com.belrinia.mixer.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bsoft.core.BannerAd;
import com.bsoft.core.ExitDialog;
import com.bsoft.core.InterstitialHelper;
import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belrinia.mixer.fragment.PlayVideoFragment;
import com.belrinia.mixer.fragment.HomeFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.service.ConvertService;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;

import belrinia.cutvideo.trimvideo.mixer.R;

public class MainActivity extends AbsActivity {

  public static final int PAGE_HOME = 0;
  public static final int PAGE_VIDEOS = 1;
  public static final int PAGE_STUDIO = 2;
  public static final int PAGE_SETTINGS = 3;
  public static final int PAGE_ABOUT = 4;

  private static final int MODE_PROGRESS = 1;
  private static final int MODE_CONVERT = 2;
  /**
   * Static so code outside this activity can read it; set to 1 on cancel and not reset in this
   * file.
   */
  public static int convertStopFlag;
  /**
   * Static so code outside this activity can post progress; it exists only after a conversion was
   * seen and is set to null in onDestroy.
   */
  public static Handler progressHandler;
  private static final int DEFAULT_TAB = PAGE_SETTINGS;
  private FrameLayout rootLayout;
  private ExitDialog exitDialog;
  /**
   * Counts native ads that loaded; a load failure sets it to 3, the number of ads requested.
   */
  private int adShownCount = 0;
  /**
   * Set in onStop and cleared in onResume, so showInterstitial does nothing while the activity is
   * not visible.
   */
  private boolean isInBackground = false;

  /**
   * Errors while closing are only logged, so the interstitial step still runs. The field is set to
   * null, so late progress messages find no dialog and are dropped.
   */
  private void dismissProgress(boolean needShowFullAd) {
    try {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    if (!needShowFullAd) {
      return;
    }
    showInterstitial(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupBanner();
    loadNativeAds();
    // The home fragment and opening interstitial come only on a fresh start; after recreation the
    // fragment manager restores fragments itself. SplashActivity sends extra_is_stop_activity true
    // when it was paused at launch, and then the interstitial is skipped.
    if (savedInstanceState == null) {
      showFragment(HomeFragment.newInstance());
      if (!getIntent().getBooleanExtra("extra_is_stop_activity", false)) {
        Logger.log("xxx 111111");
        InterstitialHelper.show();
      }
    }
    // These run on every creation, recreation included, so a conversion already running gets its
    // dialog and receiver again.
    checkConvertRunning();
    registerConvertReceiver();
    // Confirming the exit dialog calls finish; it cannot be dismissed by cancelling or touching
    // outside.
    exitDialog = new ExitDialog.Builder(this, getString(R.string.admod_native_id), this::finish)
        .setCancelable(false)
        .setCanceledOnTouchOutside(false)
        .setLayout(R.layout.dialog_exit_app)
        .build();
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_main;
  }

  private void loadNativeAds() {
    AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admod_native_id))
        .forUnifiedNativeAd(nativeAd -> {
          onNativeAdLoaded(nativeAd);
        });
    builder.withAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int errorCode) {
        adShownCount = 3;
      }
    })
        .build().loadAds(new AdRequest.Builder().build(), 3);
  }

  private void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
    NativeAdManager.getInstance().addAd(nativeAd);
    adShownCount++;
  }

  private void checkConvertRunning() {
    if (MediaUtils.isServiceRunning(ConvertService.class, this)) {
      showProgress(MODE_PROGRESS);
      createProgressHandler();
    }
  }

  private ProgressDialog progressDialog = null;
  private BroadcastReceiver convertReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      // Broadcasts without an action are ignored.
      if ((intent == null) || (intent.getAction() == null)) {
        return;
      }

      switch (intent.getAction()) {
        case "action_convert_started":
          showProgress(MODE_PROGRESS);
          createProgressHandler();
          break;
        case "acction_convert_stopped":
          // The extra defaults to false, so a stop broadcast without it only closes the dialog,
          // with no fragment change and no ad.
          boolean isSuccessCreateFile = intent.getBooleanExtra("extra_is_success_create_file", false);
          if (isSuccessCreateFile) {
            try {
              Bundle bundle = new Bundle();
              // The Studio fragment gets the tab to open, the cutter tab when the extra is missing.
              bundle.putInt("open_fragment", intent.getIntExtra("extra_open_tab_studio", StudioFragment.TAB_CUTTER));
              showFragment(StudioFragment.newInstance(bundle));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // The dialog closes after the studio fragment is shown; the interstitial appears only on
          // success.
          dismissProgress(isSuccessCreateFile);
          break;
      }
    }
  };


  private void registerConvertReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_convert_started");
    filter.addAction("acction_convert_stopped");
    registerReceiver(convertReceiver, filter);
  }

  private void showProgress(int mode) {
    // Only MODE_PROGRESS builds a dialog; any other mode does nothing.
    if (mode == MODE_PROGRESS) {
      try {
        // ProgressDialog's default maximum is 100, so the integers sent to progressHandler read as
        // percentages.
        progressDialog = new ProgressDialog(this, R.style.StyleProgess);
        progressDialog.setMessage(getString(R.string.progress_dialog_saving));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), this::onCancelConvertClicked);
        progressDialog.setProgress(0);
        progressDialog.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void onCancelConvertClicked(DialogInterface dialog, int which) {
    // Sets the shared flag and also broadcasts "XSTOP", so a stop request reaches both code that
    // polls the flag and code that listens for the broadcast.
    convertStopFlag = 1;
    sendBroadcast(new Intent("XSTOP"));
    dialog.dismiss();
  }

  @SuppressLint("HandlerLeak")
  private void createProgressHandler() {
    // The no-argument Handler binds to the looper of the calling thread, here the main thread, so
    // setProgress runs on the UI thread.
    progressHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // msg.obj is cast to int, so it must hold an Integer; updates that arrive once the dialog
        // is gone or hidden are dropped.
        if (msg.what == 1) {
          if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setProgress((int) msg.obj);
          }
        }
      }
    };
  }

  @Override
  protected void onResume() {
    super.onResume();
    isInBackground = false;
  }

  @Override
  protected void onStop() {
    isInBackground = true;
    super.onStop();
  }

  public void showInterstitial(boolean showImmediateIfLoaded) {
    if (isInBackground) return;
    if (showImmediateIfLoaded) {
      InterstitialHelper.show();
    } else {
      // Without the immediate flag the ad shows about half the time, by the parity of the current
      // millisecond count: 1000 shows it, 1001 does not.
      if (System.currentTimeMillis() % 2 == 0) {
        InterstitialHelper.show();
      }
    }
  }

  private void setupBanner() {
    BannerAd
        .with(this, findViewById(R.id.fl_ad_banner))
        .setAdUnitId(getString(R.string.admod_banner_id))
        .load();
  }

  @Override
  public void onBackPressed() {
    Logger.log("backkkkkkkkkkkkkkkkk");
    // A PlayVideoFragment in view_container1 is closed first by popping one back stack entry,
    // before the main container is looked at.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view_container1);
    if (fragment != null && fragment instanceof PlayVideoFragment) {
      getSupportFragmentManager().popBackStack();
    } else {
      fragment = getSupportFragmentManager().findFragmentById(R.id.view_container);
      if (fragment instanceof HomeFragment) {
        // The interstitial is shown only when exitDialog.show() returns true.
        if (exitDialog.show()) {
          InterstitialHelper.show();
        }
      } else if (fragment instanceof StudioFragment) {
        // The whole back stack is popped before going back to HomeFragment.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
          getSupportFragmentManager().popBackStack();
        }
        showFragment(HomeFragment.newInstance());
      } else {
        // Any other fragment pops one entry; with an empty back stack back does nothing, so the
        // activity is never finished from this branch.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
          getSupportFragmentManager().popBackStack();
      }
    }
  }

  @Override
  protected void onDestroy() {
    try {
      // unregisterReceiver throws if the receiver is not registered; that is only logged so the
      // cleanup below still runs.
      unregisterReceiver(convertReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    NativeAdManager.getInstance().clear();
    InterstitialHelper.release();
    // Lets the destroyed activity go; a new one makes its own handler if a conversion still runs.
    progressHandler = null;
    super.onDestroy();
  }
}
