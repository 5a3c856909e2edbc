/*
 * Callbacks for one request of several permissions: the outcome arrives as a single report, and
 * the rationale callback passes a token that the listener uses to go on.
 */
package com.karumi.dexter.listener.multi;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * BaseMultiplePermissionsListener implements this, leaving onPermissionsChecked() with an empty body.
 */
public interface MultiplePermissionsListener {

  void onPermissionsChecked(MultiplePermissionsReport report);

  void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
      PermissionToken token);
}
