package com.karumi.dexter.a.a;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.util.List;

/**
 * a_2 implements this, leaving a() with an empty body.
 */
public interface b_2 {

  void a(MultiplePermissionsReport report);

  void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
      PermissionToken token);
}
