package com.karumi.dexter.a.a;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * A default implementation of {@link b_2} that doesn't show the rationale.
 */
public class a_2 implements b_2 {

  /**
   * Ignores the report.
   */
  @Override public void a(MultiplePermissionsReport report) {

  }

  @Override
  public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
      PermissionToken token) {
    // Always continues the request, whatever permissions are listed.
    token.continuePermissionRequest();
  }
}
