package com.karumi.dexter.listener.multi;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * A default implementation of {@link MultiplePermissionsListener} that doesn't show the rationale.
 */
public class BaseMultiplePermissionsListener implements MultiplePermissionsListener {

  /**
   * Ignores the report.
   */
  @Override public void onPermissionsChecked(MultiplePermissionsReport report) {

  }

  @Override
  public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
      PermissionToken token) {
    // Always continues the request, whatever permissions are listed.
    token.continuePermissionRequest();
  }
}
