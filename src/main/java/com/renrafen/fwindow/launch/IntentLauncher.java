/*
 * Single-method strategy that shows the window named by an intent.
 */
package com.renrafen.fwindow.launch;

import android.content.Intent;

public interface IntentLauncher {
	
   public void launch(Intent intent);

}
