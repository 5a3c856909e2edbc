/*
 * Holds the static lookup tables that ComponentClassifier.classify scans to sort an app into a
 * category. Each category has one array of exact activity class names and one array of package
 * names. classify tries the class name against every *_ACTIVITIES array first and only then the
 * package against the *_PACKAGES arrays, comparing with String.equals, so entries must be full,
 * exact, case-sensitive names. The arrays are public and their elements can be reassigned, so a
 * change made anywhere is seen by every later classification. An empty array never matches.
 */
package com.priletix.launcher;

/**
 * 分类列表
 */
public class AppComponentLists {
    /**
     * Exact class names that map to CATEGORY_DIALER. This list is scanned before every other
     * activity list, so a name that also appears in a later list still comes out as dialer.
     */
    public static final String[] DIALER_ACTIVITIES = new String[] {
        "com.android.contacts.activities.DialtactsActivity",
        "com.android.contacts.DialtactsActivity",
        "com.android.dialer.DialtactsActivity",
        "com.android.htcdialer.Dialer",
        "com.sec.android.app.dialertab.DialerTabActivity",
        "com.sonyericsson.android.socialphonebook.DialerEntryActivity",
        "com.android.htccontacts.DialerTabActivity",
        "com.android.contacts.activities.TwelveKeyDialer",
        "com.htc.contacts.DialerTabActivity",
        "com.google.android.dialer.extensions.GoogleDialtactsActivity",
        "com.android.contacts.activities.ContactsLauncherActivity",
        "com.lenovo.ideafriend.alias.DialtactsActivity",
        "com.android.contacts.DialerActivity",
        "com.android.htcdialer.DialerActivity",
        "com.yulong.android.contacts.dial.DialActivity",
        "com.android.contacts.TwelveKeyDialer",
        "com.android.dialer.ContactsLauncherActivity",
        "com.android.contacts.activities.AuroraDialActivity",
    };
    
    /**
     * Scanned right after the dialer list, and a match yields CATEGORY_CONTACTS. A
     * contacts-package class listed in DIALER_ACTIVITIES, such as ContactsLauncherActivity, is
     * classed as dialer instead.
     */
    public static final String[] CONTACTS_ACTIVITIES = new String[] {
            "com.android.contacts.DialtactsContactsEntryActivity",
            "com.android.htccontacts.ContactsTabActivity",
            "com.sec.android.app.contacts.contactBookTopMenuActivity",
            "com.sonyericsson.android.socialcontactbook.SocialcontactbookActivity",
            "com.android.htccontacts.BrowseLayerCarouselActivity",
            "com.android.contacts.activities.PeopleActivity",
            "com.htc.contacts.BrowseLayerCarouselActivity",
            "com.lenovo.ideafriend.alias.PeopleActivity",
            "com.sonyericsson.android.socialcontactbook.LaunchActivity",
            "com.sonyericsson.android.socialphonebook.activities.SocialPhonebookActivity",
            "com.sonyericsson.android.socialphonebook.LaunchActivity",
            "com.yulong.android.contacts.ui.main.ContactMainActivity",
            "com.meizu.mzsnssyncservice.ui.SnsTabActivity",
            };

    /**
     * A match yields CATEGORY_MMS. classify returns at the first equal element, so the repeated
     * ConversationList entry behaves exactly like a single one.
     */
    public static final String[] MMS_ACTIVITIES = new String[] {    
            "com.handcent.sms.ui.ConversationExList",
            "com.android.mms.MainUISelection",
            "com.android.mms.ui.ConversationList",
            "com.android.mms.ui.ConversationList",
            "com.sonyericsson.conversations.ui.ConversationListActivity",
            "com.android.mms.ui.MmsTabActivity",
            "com.android.mms.ui.ConversationComposer",
            "com.motorola.messaging.activity.ConversationListActivity",
            "com.lenovo.ideafriend.alias.MmsActivity",
            "com.android.contacts.MmsConversationActivity",
            "com.android.mms.ui.BootActivity",
            "com.htc.sense.mms.ui.MessageTabActivity",
            "com.htc.sense.mms.ui.ConversationList",
            "com.android.mms.ui.UiController",
            "com.yulong.android.mms.ui.MmsMainListFormActivity",
            "com.google.android.talk.SigningInActivity",
            "com.android.mms.ui.ConversationList",
            "com.aurora.mms.ui.AuroraConvListActivity",
    };

    /**
     * Class names that map to CATEGORY_BROWSER. A browser whose launch class is not listed can
     * still be caught through BROWSER_PACKAGES, which classify tries afterwards.
     */
    public static final String[] BROWSER_ACTIVITIES = new String[] {        
            "com.google.android.apps.chrome.Main",
            "com.google.android.apps.chrome.Main",
            "com.android.browser.BrowserActivity", 
            "com.android.browser.BrowserActivity",
            "com.sec.android.app.sbrowser.SBrowserMainActivity",
            "com.sec.android.app.sbrowser.OfflinePageActivity",
            "com.htc.sense.browser.BrowserActivity",
            "com.android.browser.BrowserActivityWithLauncher",
    };

    /**
     * A match yields CATEGORY_SETTINGS. This is the last non-empty activity list scanned before
     * the camera list.
     */
    public static final String[] SETTINGS_ACTIVITIES = new String[] {
            "com.oppo.settings.SettingsActivity",
            "com.android.settings.Settings",
            "com.android.settings.HWSettings",
            "com.android.settings.MiuiSettings",
            "com.android.settings.GridSettings",
            "com.android.settings.SettingsTabActivity",
    };
    
    public static final String[] CALENDAR_ACTIVITIES = new String[] {
    
    };
    
    public static final String[] CALCULATOR_ACTIVITIES = new String[] {
    
    };

    /**
     * Checked after the settings list and before the clock list. Because the scan stops at the
     * first equal entry, the order and repeats inside this array do not change the result.
     */
    public static final String[] CAMERA_ACTIVITIES = new String[] {        
        "com.oppo.camera.Camera",
        "com.huawei.camera",
        "com.android.camera.Camera",
        "com.motorola.camera.Camera",
        "com.android.camera.CameraEntry",
        "com.sec.android.app.camera.Camera",
        "com.android.camera.Camera",
        "com.sonyericsson.android.camera.CameraActivity",
        "com.android.camera.CameraLauncher",
        "com.android.hwcamera",
        "com.android.camera.CameraLauncher",
        "com.htc.camera.CameraEntry",
        "com.lge.camera.CameraAppLauncher",
        "com.arcsoft.camera.LaunchActivity",
        "com.pantech.app.vegacamera.Camera",
        "com.htc.camera.CameraEntry",
        "com.oppo.camera.Camera",
        "com.lge.camera.CamLoading",
        "com.android.hwcamera.Camera",
        "com.android.camera.CameraLauncher",
        "com.android.camera.CameraLauncher",
        "com.pantech.app.skycamera.Camera",
        "com.android.camera.CameraLauncher",
        "com.android.camera.CameraActivity",
        "com.android.camera.Camera",
        "com.meizu.media.camera.CameraLauncher",
    };

    public static final String[] CLOCK_ACTIVITIES = new String[] {
    
    };

    public static final String[] GALLERY_ACTIVITIES = new String[] {
    
    };
    
    public static final String[] EXTRA_ACTIVITIES_UNUSED = new String[] {
    
    };

    public static final String[] EMAIL_ACTIVITIES = new String[] {
    
    };
    
    /**
     * The dialer, contacts and MMS package arrays are empty, so those three categories are
     * returned only after an exact activity class match.
     */
    public static final String[] DIALER_PACKAGES = new String[] {
    
    };    
    
    public static final String[] CONTACTS_PACKAGES = new String[] {
    
    };

    public static final String[] MMS_PACKAGES = new String[] {
    
    };

    /**
     * Compared against the component's package, or the caller's fullPackageName when there is no
     * component, once every activity list has failed. For example, a com.android.chrome component
     * whose class is not in BROWSER_ACTIVITIES still yields CATEGORY_BROWSER here.
     */
    public static final String[] BROWSER_PACKAGES = new String[] {
            "com.android.browser",
            "com.android.chrome",
    };

    public static final String[] SETTINGS_PACKAGES = new String[] {
            "com.android.settings",
    };
    
    /**
     * Calendar, calculator, clock, gallery and email have empty activity arrays, so these package
     * arrays are the only way those categories are returned.
     */
    public static final String[] CALENDAR_PACKAGES = new String[] {
            "com.android.calendar",
    };
    
    public static final String[] CALCULATOR_PACKAGES = new String[] {
            "com.sec.android.app.popupcalculator",
            "com.android.calculator2",
    };
    
    /**
     * Camera apps can match twice over: first by class name, then by one of these packages when
     * the class is unknown.
     */
    public static final String[] CAMERA_PACKAGES = new String[] {
            "com.android.camera",
            "com.sec.android.app.camera",
    };
    
    public static final String[] CLOCK_PACKAGES = new String[] {
            "com.android.deskclock",
            "com.sec.android.app.clockpackage",
    };
    
    public static final String[] GALLERY_PACKAGES = new String[] {
            "com.android.gallery",
            "com.sec.android.gallery3d",
    };
    
    /**
     * This is the last table consulted. If the package is not here either, classify returns
     * CATEGORY_NONE.
     */
    public static final String[] EMAIL_PACKAGES = new String[] {
            "com.android.email",
            "com.samsung.android.email.ui",
    };
}
