/*
 * Checks the GDPR link on AboutActivity under a German default locale: the link is shown and opens
 * the privacy dialog. The dialog's two buttons first store a refusal of data collection and then
 * overturn it. The default locale is process-wide, so it is captured when the test object is made
 * and restored after each test.
 */
package com.renrafen.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.renrafen.launcher.settings.AboutActivity;
import com.renrafen.lib.statistical.R;
import com.renrafen.lib.statistical.StatisticalLibPreference;
import com.renrafen.lib.statistical.privacy.PrivacyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHelperTest {
    /**
     * JUnit makes a new instance for each test, so this holds the locale as it was before the test
     * changed it.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void inTheEuAboutOpensTheGdprDialogAndTheChoiceIsKept() {
        Locale.setDefault(Locale.GERMANY);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The link's id comes from the launcher's R, while the dialog's ids and title come from
        // the statistical library's R imported above.
        View link = about.findViewById(com.renrafen.launcher.lib.R.id.tv_gdpr);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gdpr_dialog_title), ((TextView) dialog.findViewById(R.id.privacy_dialog_title)).getText().toString());
        dialog.findViewById(R.id.privacy_dialog_action_no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(StatisticalLibPreference.isUserRefusedDataCollection(app));
        // the ad requests ask for non-personalised ads
        assertFalse(PrivacyManager.getInstance().isPrivacyAccepted(app));

        // Opening the dialog again and pressing the other button clears the stored refusal, so a
        // later choice replaces an earlier one.
        link.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_privacy_dialog_btn).performClick();
        assertFalse(StatisticalLibPreference.isUserRefusedDataCollection(app));
    }
}
