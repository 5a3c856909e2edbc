/*
 * Shows and edits the action bound to each of seven launcher gestures. Each action is a string in
 * LauncherPrefs: either a fixed key such as "disabled" or "open_drawer", or an app-launch Intent
 * URI. refreshItems runs on create after initViews and initLabels, and again after a hidden-app
 * choice. It turns each stored value into the item's right-hand text and rewrites unresolvable
 * values to "disabled". A click normalizes the stored value and opens a list dialog built from the
 * label maps; choosing "open_app" opens a second dialog with a grid of installed apps, whose pick
 * is stored as a component URI.
 */
package com.renrafen.launcher.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.DeviceProfileHolder;
import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.IconCache;
import com.renrafen.launcher.apps.AppEntry;
import com.renrafen.launcher.apps.AppQueryFilter;
import com.renrafen.launcher.apps.AppRepository;
import com.renrafen.launcher.dialog.ListDialog;
import com.renrafen.launcher.hideapp.prefs.HideAppPrefs;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.view.DrawableTextView;
import com.renrafen.launcher.view.SettingsItemView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvishew.xlog.XLog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings for gestures.
 */
public class GestureSettingsActivity extends ActionBarBaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Fixed actions offered to every gesture; insertion order is the dialog order, and
     * showOptionsDialog relies on keys and values iterating in that same order.
     */
    private Map<String, String> baseLabels = new LinkedHashMap<>();
    /**
     * Same actions plus "open_hidden_app" when the hide-app entry flag is off; offered to the four
     * *2 gestures and used by refreshItems for every lookup.
     */
    private Map<String, String> labelsWithHidden = new LinkedHashMap<>();

    SettingsItemView swipeDown1Item;
    SettingsItemView swipeUp1Item;
    SettingsItemView swipeUp2Item;
    SettingsItemView swipeDown2Item;
    SettingsItemView swipeLeft2Item;
    SettingsItemView swipeRight2Item;
    SettingsItemView doubleTapItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gesture_settings);

        context = this;

        initViews();

        initLabels();

        // initLabels must run before refreshItems, which looks stored values up in
        // labelsWithHidden; with empty maps each fixed key would fall through to resolveAppLabel,
        // fail there and be reset to disabled.
        refreshItems();

        bindListeners();

    }

    private void initViews() {
        swipeDown1Item = findViewById(R.id.siv_gesture_swipe_down_1);
        swipeUp1Item = findViewById(R.id.siv_gesture_swipe_up_1);
        swipeUp2Item = findViewById(R.id.siv_gesture_swipe_up_2);
        swipeDown2Item = findViewById(R.id.siv_gesture_swipe_down_2);
        swipeLeft2Item = findViewById(R.id.siv_gesture_swipe_left_2);
        swipeRight2Item = findViewById(R.id.siv_gesture_swipe_right_2);
        doubleTapItem = findViewById(R.id.siv_gesture_double_tap);
    }

    private void initLabels(){
        // Keys are the strings stored in LauncherPrefs; values are the localized labels shown on
        // the items and in the dialogs.
        baseLabels.put("disabled", getString(R.string.gesture_intent_type_disabled));
        baseLabels.put("global_search", getString(R.string.gesture_intent_type_global_search));
        baseLabels.put("lock_screen", getString(R.string.gesture_intent_type_lock_screen));
        baseLabels.put("open_drawer", getString(R.string.gesture_intent_type_open_drawer));
        baseLabels.put("open_app", getString(R.string.gesture_intent_type_open_app));


        labelsWithHidden.put("disabled", getString(R.string.gesture_intent_type_disabled));
        labelsWithHidden.put("global_search", getString(R.string.gesture_intent_type_global_search));
        labelsWithHidden.put("lock_screen", getString(R.string.gesture_intent_type_lock_screen));
        labelsWithHidden.put("open_drawer", getString(R.string.gesture_intent_type_open_drawer));
        labelsWithHidden.put("open_app", getString(R.string.gesture_intent_type_open_app));
        // The preference value comes back as an Object and is unboxed as Boolean; the hidden-app
        // entry is added only while IS_HIDE_ENTER is false.
        if (!(Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            labelsWithHidden.put("open_hidden_app", getString(R.string.gesture_intent_type_open_hidden_app));
        }
    }

    private void bindListeners() {
        swipeDown1Item.setOnClickListener(this);
        swipeUp1Item.setOnClickListener(this);
        swipeUp2Item.setOnClickListener(this);
        swipeDown2Item.setOnClickListener(this);
        swipeLeft2Item.setOnClickListener(this);
        swipeRight2Item.setOnClickListener(this);
        doubleTapItem.setOnClickListener(this);
    }

    /**
     * Shows the current action of each gesture. Actions whose app cannot be resolved are reset to disabled.
     */
    private void refreshItems() {
        // Each gesture follows the same steps: a fixed key shows its label, an app intent URI
        // shows the app's label, and a value that resolves to neither is overwritten with
        // "disabled" in LauncherPrefs so the stored value matches the text shown.
        String swipeDown1Intent = LauncherPrefs.getIntentSwipeDown1(context);
        String desc = labelsWithHidden.get(swipeDown1Intent);
        if (!TextUtils.isEmpty(desc)) {
            swipeDown1Item.setRightDescText(desc);
        } else {
            CharSequence appName = resolveAppLabel(swipeDown1Intent);
            if (!TextUtils.isEmpty(appName)) {
                swipeDown1Item.setRightDescText(appName);
            } else {
                LauncherPrefs.setIntentSwipeDown1(context, "disabled");
                swipeDown1Item.setRightDescText(labelsWithHidden.get("disabled"));
            }
        }

        String swipeUp1Intent = LauncherPrefs.getIntentSwipeUp1(context);
        String swipeUp1desc = labelsWithHidden.get(swipeUp1Intent);
        if (!TextUtils.isEmpty(swipeUp1desc)) {
            swipeUp1Item.setRightDescText(swipeUp1desc);
        } else {
            CharSequence swipeUp1appName = resolveAppLabel(swipeUp1Intent);
            if (!TextUtils.isEmpty(swipeUp1appName)) {
                swipeUp1Item.setRightDescText(swipeUp1appName);
            } else {
                LauncherPrefs.setIntentSwipeUp1(context, "disabled");
                swipeUp1Item.setRightDescText(labelsWithHidden.get("disabled"));
            }
        }

        String swipeUp2Intent = LauncherPrefs.getIntentSwipeUp2(context);
        // For the four *2 gestures, a stored "open_hidden_app" while IS_HIDE_ENTER is true hides
        // the item instead; this test comes first because labelsWithHidden then lacks that key,
        // and the value would otherwise be reset to disabled.
        if (TextUtils.equals(swipeUp2Intent, "open_hidden_app") && (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            swipeUp2Item.setVisibility(View.GONE);
        } else {
            String swipeUp2desc = labelsWithHidden.get(swipeUp2Intent);
            if (!TextUtils.isEmpty(swipeUp2desc)) {
                swipeUp2Item.setRightDescText(swipeUp2desc);
            } else {
                CharSequence swipeUp2appName = resolveAppLabel(swipeUp2Intent);
                if (!TextUtils.isEmpty(swipeUp2appName)) {
                    swipeUp2Item.setRightDescText(swipeUp2appName);
                } else {
                    LauncherPrefs.setIntentSwipeUp2(context, "disabled");
                    swipeUp2Item.setRightDescText(labelsWithHidden.get("disabled"));
                }
            }
        }

        String swipeDown2Intent = LauncherPrefs.getIntentSwipeDown2(context);
        if (TextUtils.equals(swipeDown2Intent, "open_hidden_app") && (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            swipeDown2Item.setVisibility(View.GONE);
        } else {
            String swipeDown2desc = labelsWithHidden.get(swipeDown2Intent);
            if (!TextUtils.isEmpty(swipeDown2desc)) {
                swipeDown2Item.setRightDescText(swipeDown2desc);
            } else {
                CharSequence swipeDown2appName = resolveAppLabel(swipeDown2Intent);
                if (!TextUtils.isEmpty(swipeDown2appName)) {
                    swipeDown2Item.setRightDescText(swipeDown2appName);
                } else {
                    LauncherPrefs.setIntentSwipeDown2(context, "disabled");
                    swipeDown2Item.setRightDescText(labelsWithHidden.get("disabled"));
                }
            }
        }

        String swipeLeft2Intent = LauncherPrefs.getIntentSwipeLeft2(context);
        if (TextUtils.equals(swipeLeft2Intent, "open_hidden_app") && (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            swipeLeft2Item.setVisibility(View.GONE);
        } else {
            String swipeLeft2desc = labelsWithHidden.get(swipeLeft2Intent);
            if (!TextUtils.isEmpty(swipeLeft2desc)) {
                swipeLeft2Item.setRightDescText(swipeLeft2desc);
            } else {
                CharSequence swipeLeft2appName = resolveAppLabel(swipeLeft2Intent);
                if (!TextUtils.isEmpty(swipeLeft2appName)) {
                    swipeLeft2Item.setRightDescText(swipeLeft2appName);
                } else {
                    LauncherPrefs.setIntentSwipeLeft2(context, "disabled");
                    swipeLeft2Item.setRightDescText(labelsWithHidden.get("disabled"));
                }
            }
        }

        String swipeRight2Intent = LauncherPrefs.getIntentSwipeRight2(context);
        if (TextUtils.equals(swipeRight2Intent, "open_hidden_app") && (Boolean) HideAppPrefs.getInstance().get(HideAppPrefs.PrefKey.IS_HIDE_ENTER)) {
            swipeRight2Item.setVisibility(View.GONE);
        } else {
            String swipeRight2desc = labelsWithHidden.get(swipeRight2Intent);
            if (!TextUtils.isEmpty(swipeRight2desc)) {
                swipeRight2Item.setRightDescText(swipeRight2desc);
            } else {
                CharSequence swipeRight2appName = resolveAppLabel(swipeRight2Intent);
                if (!TextUtils.isEmpty(swipeRight2appName)) {
                    swipeRight2Item.setRightDescText(swipeRight2appName);
                } else {
                    LauncherPrefs.setIntentSwipeRight2(context, "disabled");
                    swipeRight2Item.setRightDescText(labelsWithHidden.get("disabled"));
                }
            }
        }

        String doubleTapIntent = LauncherPrefs.getIntentDoubleTap(context);
        String doubleTapdesc = labelsWithHidden.get(doubleTapIntent);
        if (!TextUtils.isEmpty(doubleTapdesc)) {
            doubleTapItem.setRightDescText(doubleTapdesc);
        } else {
            CharSequence doubleTapappName = resolveAppLabel(doubleTapIntent);
            if (!TextUtils.isEmpty(doubleTapappName)) {
                doubleTapItem.setRightDescText(doubleTapappName);
            } else {
                LauncherPrefs.setIntentDoubleTap(context, "disabled");
                doubleTapItem.setRightDescText(labelsWithHidden.get("disabled"));
            }
        }
    }

    /**
     * Returns app name from intent uri.
     *
     * @param intentUri the uri of the intent
     * @return the label, or null if it cannot be resolved
     */
    private CharSequence resolveAppLabel(String intentUri) {
        CharSequence name = null;
        try {
            // The stored value is expected to be an Intent URI such as the
            // "#Intent;component=...;end" form written by the app chooser; only its component's
            // package is used.
            Intent intent = Intent.parseUri(intentUri, 0);
            ComponentName cn = intent.getComponent();
            PackageManager pm = context.getPackageManager();
            // Any failure, such as an unparsable string, an intent without a component (cn is
            // null) or a package that is not installed, is caught and leaves name null, which the
            // callers treat as unresolvable.
            name = pm.getApplicationLabel(pm.getApplicationInfo(cn.getPackageName(), 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public void onNavigateBack() {

    }

    /**
     * Handles clicks on the gesture items.
     */
    @Override
    public void onClick(View v) {
        String oldIntent;
        // Uses the parent view's id, matched against the ids of the items from initViews; a click
        // from any other view returns without opening a dialog.
        int id = ((View) v.getParent()).getId();
        if (id == R.id.siv_gesture_swipe_down_1) {
            oldIntent = LauncherPrefs.getIntentSwipeDown1(context);
        } else if (id == R.id.siv_gesture_swipe_up_1) {
            oldIntent = LauncherPrefs.getIntentSwipeUp1(context);
        } else if (id == R.id.siv_gesture_swipe_up_2) {
            oldIntent = LauncherPrefs.getIntentSwipeUp2(context);
        } else if (id == R.id.siv_gesture_swipe_down_2) {
            oldIntent = LauncherPrefs.getIntentSwipeDown2(context);
        } else if (id == R.id.siv_gesture_swipe_left_2) {
            oldIntent = LauncherPrefs.getIntentSwipeLeft2(context);
        } else if (id == R.id.siv_gesture_swipe_right_2) {
            oldIntent = LauncherPrefs.getIntentSwipeRight2(context);
        } else if (id == R.id.siv_gesture_double_tap) {
            oldIntent = LauncherPrefs.getIntentDoubleTap(context);
        } else {
            return;
        }
        // Normalizes the stored value into a dialog key for the check state: an empty value counts
        // as "disabled", and an app URI from the chooser, which Intent.toUri(0) writes starting
        // with "#Intent;", counts as "open_app".
        if (TextUtils.isEmpty(oldIntent)) {
            oldIntent = "disabled";
        } else if (oldIntent.startsWith("#Intent;")) {
            oldIntent = "open_app";
        }
        // The parent is the SettingsItemView whose title, id and right text showOptionsDialog
        // works with.
        showOptionsDialog((SettingsItemView) v.getParent(), oldIntent);
    }

    /**
     * Creates and shows the options dialog for a gesture.
     *
     * @param view   The gesture view that was clicked.
     * @param oldValue The old gesture selected.
     */
    private void showOptionsDialog(SettingsItemView view, String oldValue) {
        String title = view.getTitle().toString();
        Map<String, String> labels = baseLabels;
        // Only the four *2 gestures get labelsWithHidden and so can offer the hidden-app action;
        // the rest use baseLabels.
        if (view == swipeDown2Item || view == swipeUp2Item || view == swipeLeft2Item || view == swipeRight2Item) {
            labels = labelsWithHidden;
        }
        // values and keys are filled from the same LinkedHashMap, so values[i] is the label shown
        // at dialog position i and keys[i] is the key stored for it.
        String[] values = new String[labels.values().size()];
        labels.values().toArray(values);
        String[] keys = new String[labels.values().size()];
        labels.keySet().toArray(keys);
        // A copy of labels that the lambda can capture, since labels itself is reassigned above.
        Map finalLabels = labels;

        ListDialog dialog = ListDialog.create(context)
                .setTitleText(title)
                .setItems(
                        values,
                        (position, dialog1) -> {
                            String key = keys[position];
                            // Every key except "open_app" is saved directly and its label shown;
                            // "open_app" instead opens a second dialog for picking an app.
                            if (!"open_app".equals(key)) {
                                view.setRightDescText((CharSequence) finalLabels.get(key));
                                int viewId = view.getId();
                                if (viewId == R.id.siv_gesture_swipe_down_1) {
                                    LauncherPrefs.setIntentSwipeDown1(context, key);
                                } else if (viewId == R.id.siv_gesture_swipe_up_1) {
                                    LauncherPrefs.setIntentSwipeUp1(context, key);
                                } else if (viewId == R.id.siv_gesture_swipe_up_2) {
                                    if (TextUtils.equals(key, "open_hidden_app")) {
                                        // The hidden-app action hands the gesture's preference
                                        // name to HideAppPrefs instead of writing LauncherPrefs
                                        // here; refreshItems then re-reads all gesture values so
                                        // the items reflect what was stored.
                                        HideAppPrefs.getInstance().setSwipeGesture(context, "intent_swipe_up2");
                                        refreshAfterHiddenApp();
                                    } else {
                                        LauncherPrefs.setIntentSwipeUp2(context, key);
                                    }
                                } else if (viewId == R.id.siv_gesture_swipe_down_2) {
                                    if (TextUtils.equals(key, "open_hidden_app")) {
                                        HideAppPrefs.getInstance().setSwipeGesture(context, "intent_swipe_down2");
                                        refreshAfterHiddenApp();
                                    } else {
                                        LauncherPrefs.setIntentSwipeDown2(context, key);
                                    }
                                } else if (viewId == R.id.siv_gesture_swipe_left_2) {
                                    if (TextUtils.equals(key, "open_hidden_app")) {
                                        HideAppPrefs.getInstance().setSwipeGesture(context, "intent_swipe_left2");
                                        refreshAfterHiddenApp();
                                    } else {
                                        LauncherPrefs.setIntentSwipeLeft2(context, key);
                                    }
                                } else if (viewId == R.id.siv_gesture_swipe_right_2) {
                                    if (TextUtils.equals(key, "open_hidden_app")) {
                                        HideAppPrefs.getInstance().setSwipeGesture(context, "intent_swipe_right2");
                                        refreshAfterHiddenApp();
                                    } else {
                                        LauncherPrefs.setIntentSwipeRight2(context, key);
                                    }
                                } else if (viewId == R.id.siv_gesture_double_tap) {
                                    LauncherPrefs.setIntentDoubleTap(context, key);
                                }
                            } else {
                                // Created before its contents so that the item click listener
                                // below can dismiss it.
                                AlertDialog appsDialog = new AlertDialog.Builder(context).create();
                                // Lists apps through AppRepository with the default filter and
                                // drops entries from this app's own package, so this app itself
                                // cannot be chosen as a gesture target.
                                List<AppEntry> all = AppRepository.getInstance(context).queryApps(null, AppQueryFilter.getDefault());

                                IconCache iconCache = DeviceProfileHolder.getInstance().getIconCache();
                                List<AppItemInfo> chooserApps = new ArrayList<>();
                                for (AppEntry entry : all) {
                                    if (!context.getPackageName().equals(entry.getComponentName().getPackageName())) {
                                        chooserApps.add(new AppItemInfo(context, entry, entry.getUser(), iconCache));
                                    }
                                }

                                // apps whose title starts with a letter or digit come first
                                Collections.sort(chooserApps, (app1, app2) -> {
                                    // A title counts as alphanumeric-first when its first code
                                    // point is a letter or digit; an empty title does not.
                                    boolean app1StartsAlnum = app1.title.length() > 0 && Character.isLetterOrDigit(((String) app1.title).codePointAt(0));
                                    boolean app2StartsAlnum = app2.title.length() > 0 && Character.isLetterOrDigit(((String) app2.title).codePointAt(0));
                                    // Alphanumeric titles sort before the others, and within the
                                    // same group the default-locale Collator decides: "Maps" vs
                                    // "#Tool" returns -1, "#Tool" vs "Maps" reaches return 1, and
                                    // "Maps" vs "Clock" goes to the Collator.
                                    if (app1StartsAlnum && !app2StartsAlnum) {
                                        return -1;
                                    } else if (app1StartsAlnum || !app2StartsAlnum) {
                                        return Collator.getInstance().compare(app1.title, app2.title);
                                    }
                                    return 1;
                                });

                                // The adapter binds each AppItemInfo's icon and title into the
                                // item_gesture_choose_app layout.
                                GestureChooserAdapter adapter = new GestureChooserAdapter(R.layout.item_gesture_choose_app, chooserApps);

                                adapter.setOnItemClickListener((adapter1, view1, position1) -> {
                                    // The click position indexes chooserApps, the same list handed
                                    // to the adapter.
                                    AppItemInfo app = chooserApps.get(position1);
                                    // The intent carries only the component, so it is stored as a
                                    // "#Intent;component=...;end" URI, which onClick later maps to
                                    // "open_app" and resolveAppLabel turns back into a label.
                                    Intent intent = new Intent();
                                    intent.setComponent(app.componentName);
                                    String intentUri = intent.toUri(0);
                                    XLog.d(intentUri);
                                    // The app URI goes to whichever gesture was clicked, the *2
                                    // gestures included, always through LauncherPrefs and never
                                    // through HideAppPrefs.
                                    int itemId = view.getId();
                                    if (itemId == R.id.siv_gesture_swipe_down_1) {
                                        LauncherPrefs.setIntentSwipeDown1(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_swipe_up_1) {
                                        LauncherPrefs.setIntentSwipeUp1(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_swipe_up_2) {
                                        LauncherPrefs.setIntentSwipeUp2(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_swipe_down_2) {
                                        LauncherPrefs.setIntentSwipeDown2(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_swipe_left_2) {
                                        LauncherPrefs.setIntentSwipeLeft2(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_swipe_right_2) {
                                        LauncherPrefs.setIntentSwipeRight2(context, intentUri);
                                    } else if (itemId == R.id.siv_gesture_double_tap) {
                                        LauncherPrefs.setIntentDoubleTap(context, intentUri);
                                    }
                                    appsDialog.dismiss();
                                    view.setRightDescText(app.title);
                                });


                                RecyclerView recyclerView = new RecyclerView(context);

                                // 8dp-tall spaces used as header and footer give the grid room
                                // above its first row and below its last row.
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(8.0F, getResources().getDisplayMetrics()));
                                Space header = new Space(context);
                                header.setLayoutParams(params);
                                Space footer = new Space(context);
                                footer.setLayoutParams(params);
                                adapter.setHeaderView(header);
                                adapter.setFooterView(footer);
                                recyclerView.setHasFixedSize(true);
                                // Apps are laid out three per row and scroll vertically.
                                GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
                                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                                recyclerView.setLayoutManager(layoutManager);

                                recyclerView.setAdapter(adapter);
                                appsDialog.setView(recyclerView);
                                appsDialog.show();
                            }
                        })
                .setItemStateChecker((position, item) -> {
                    // Positions past the key array are never checked; otherwise the entry whose
                    // key equals the normalized old value is checked.
                    if (keys == null || position >= keys.length) {
                        return false;
                    }
                    return TextUtils.equals(oldValue, keys[position]);
                });
        dialog.show();
    }

    /**
     * Called after a hidden-app selection; it only re-runs refreshItems.
     */
    private void refreshAfterHiddenApp() {
        refreshItems();
    }

    /**
     * This is the adapter to show an app icon and label.
     */
    private static class GestureChooserAdapter extends BaseQuickAdapter {

        /**
         * The adapter is raw, so each item arrives as Object and is cast to AppItemInfo; the list
         * must hold only AppItemInfo objects.
         */
        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (AppItemInfo) item);
        }

        public GestureChooserAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        protected void bindItem(BaseViewHolder helper, AppItemInfo item) {
            DrawableTextView drawableTextView = helper.getView(R.id.gesture_item_text);

            // The cached icon bitmap is wrapped in a new BitmapDrawable and placed as the top
            // drawable, above the title text.
            drawableTextView.setCompoundDrawables(null, new BitmapDrawable(mContext.getResources(), item.iconBitmap), null, null);
            drawableTextView.setText(item.title);
        }
    }
}
