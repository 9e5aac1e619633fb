/*
 * Base activity that creates an ad controller, installs the subclass's layout, asks for storage
 * read and write permissions through Dexter, and hosts fragments in the view_container frame.
 * onCreate keeps a fixed order: the controller exists before initAdListeners uses it, and the
 * layout is set before any fragment can be shown. When a permission is refused, a PermissionDialog
 * opens with REQUEST_PERMISSIONS. Its result runs the check again, and cancelling it finishes the
 * activity.
 */
package com.belrinia.mixer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bsoft.core.PermissionDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.library.ads.controller.AdController;
import com.library.ads.controller.AdControllerListener;
import com.library.ads.controller.error.ControllerException;
import com.belrinia.mixer.fragment.BaseFragment;

import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

public abstract class AbsActivity extends AppCompatActivity {

  /**
   * Request code handed to PermissionDialog and matched in onActivityResult to run the permission
   * check again.
   */
  private static final int REQUEST_PERMISSIONS = 2311;
  private AdController adController;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adController = AdController.create(this);
    setContentView(getLayoutId());
    requestPermissions();
    initAdListeners();
  }

  /**
   * The returned layout must contain R.id.view_container, since showFragment replaces whatever
   * that view holds.
   */
  public abstract int getLayoutId();

  public void showFragment(BaseFragment fragment) {
    // Each fragment replaces the current one and is pushed on the back stack, so back returns to
    // the previous fragment. If commit throws, for example after state was saved, the same
    // transaction is retried with commitAllowingStateLoss, which can be lost if the activity is
    // later restored.
    try {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.view_container, fragment)
          .addToBackStack(null)
          .commit();
    } catch (Exception e) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.view_container, fragment)
          .addToBackStack(null)
          .commitAllowingStateLoss();
      e.printStackTrace();
    }
  }

  private void requestPermissions() {
    Dexter
        .withActivity(this)
        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .withListener(new MultiplePermissionsListener() {
          @Override
          public void onPermissionsChecked(MultiplePermissionsReport report) {
            // Any refused permission opens the dialog; a full grant needs no further step.
            if (!report.areAllPermissionsGranted()) {
              showPermissionDialog();
            }
          }

          @Override
          public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            // No rationale is shown here; the request goes straight on to the system prompt.
            token.continuePermissionRequest();
          }
        })
        .check();
  }

  private void initAdListeners() {
    try {
      adController.addListener(new AdControllerListener() {
        @Override
        public void onComplete() {

        }
      });
    } catch (ControllerException e) {
      e.printStackTrace();
    }

    // A second listener with no methods of its own is added; as with the first, a
    // ControllerException is only logged.
    try {
      adController.addListener(new AdControllerListener() {
      });
    } catch (ControllerException e) {
      e.printStackTrace();
    }
  }

  /**
   * Has the DialogInterface.OnClickListener shape so it can be passed as a method reference; the
   * button index is ignored.
   */
  private void onPermissionDialogCancel(DialogInterface dialog, int which) {
    finish();
  }

  private void showPermissionDialog() {
    PermissionDialog.show(this, REQUEST_PERMISSIONS, this::onPermissionDialogCancel);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only this request code re-runs the check, and the result code is ignored, so the grant state
    // is read afresh from the system.
    if (requestCode == REQUEST_PERMISSIONS) {
      requestPermissions();
    }
  }
}
