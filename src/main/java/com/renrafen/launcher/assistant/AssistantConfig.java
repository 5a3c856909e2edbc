/*
 * Stores the message assistant's switches in a private shared-preferences table and turns them
 * into the set of package names whose notifications the assistant handles. One lazily created
 * instance reads and writes every switch through the base class's getConfig and setConfig, using
 * the context it was built with. Static maps give each known messaging package an icon resource
 * and a short tag, and unknown packages fall back to a generic icon and an empty tag.
 * isNotAssistantPackage rebuilds the package list on every call, so a changed switch takes effect
 * at the next lookup without any cache to refresh.
 */
package com.renrafen.launcher.assistant;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import arch.talent.permissions.PermissionManager;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.AbTestPrefs;
import com.renrafen.lib.storage.impl.AbsConfigSharedPreference;
import com.renrafen.module.search.core.SearchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AssistantConfig extends AbsConfigSharedPreference {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is not fully constructed.
     */
    private static volatile AssistantConfig instance;
    /**
     * Kept from construction and used by every load, save, permission check and A/B lookup; the
     * singleton keeps whichever context arrived first.
     */
    private Context context;

    /**
     * 获取图标
     */
    public static int getIconRes(String pkgName) {
        // A null from the map means the package is not one of the seven known keys, so it gets the
        // generic ic_assis_message icon.
        Integer integer = iconResMap.get(pkgName);
        return integer == null ? R.drawable.ic_assis_message : integer;
    }

    /**
     * 获取Tag
     */
    public static String getTag(String pkgName) {
        String tag = tagMap.get(pkgName);
        return tag == null ? "" : tag;
    }

    // 短信相关（需要获取权限）
    public static final List<String> smsPackages = new ArrayList<>
            (Arrays.asList("com.android.mms", "com.samsung.android.messaging", "com.google.android.apps.messaging"));

    // 包名对应的图标
    private static HashMap<String, Integer> iconResMap = new HashMap<>();

    /**
     * Filled together with iconResMap in initPackageMaps, so both maps share the same seven
     * package keys.
     */
    private static HashMap<String, String> tagMap = new HashMap<>();

    static {
        // Static initializers run in textual order, so this block must stay after the map
        // declarations or initPackageMaps would write into null maps.
        initPackageMaps();
    }

    public AssistantConfig(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The outer null test avoids locking once the instance exists, and the inner test stops two
     * threads that both saw null from each building one; every later call ignores its context
     * argument.
     */
    public static final AssistantConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) {
                    instance = new AssistantConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * The three SMS packages share one icon and the tag "sms", so they display as a single kind of
     * message.
     */
    private static void initPackageMaps() {
        iconResMap.put("com.android.mms", R.drawable.ic_assis_sms);
        iconResMap.put("com.samsung.android.messaging", R.drawable.ic_assis_sms);
        iconResMap.put("com.google.android.apps.messaging", R.drawable.ic_assis_sms);
        iconResMap.put("com.facebook.katana", R.drawable.ic_assis_facebook);
        iconResMap.put("com.whatsapp", R.drawable.ic_assis_whatsapp);
        iconResMap.put("com.facebook.orca", R.drawable.ic_assis_messenger);
        iconResMap.put("com.google.android.talk", R.drawable.ic_assis_hangouts);

        tagMap.put("com.android.mms", "sms");
        tagMap.put("com.samsung.android.messaging", "sms");
        tagMap.put("com.google.android.apps.messaging", "sms");
        tagMap.put("com.facebook.katana", "facebook");
        tagMap.put("com.whatsapp", "whatsapp");
        tagMap.put("com.facebook.orca", "messager");
        tagMap.put("com.google.android.talk", "hangout");
    }

    /**
     * The base class uses this table name and the private mode returned below to open its backing
     * preference file.
     */
    @Override
    protected String getTabName(Context context) {
        return "assis_config";
    }

    @Override
    protected int getTabMode(Context context) {
        return Context.MODE_PRIVATE;
    }

    /**
     * 获取被监听的包名列表
     */
    private List<String> getAssistantPackages() {
        // Returns an empty list whenever the master switch is off, whatever the per-app keys hold.
        List<String> resultPackages = new ArrayList<>();

        if (isAssistantEnabled()) {
            // 用于调试
            resultPackages.add("com.renrafen.demo.bubble");

            // Per-app keys default to true in isKeyEnabled, so an app whose switch was never saved
            // counts as enabled once the master switch is on.
            if (isKeyEnabled("key_assistant_facebook")) {
                resultPackages.add("com.facebook.katana");
            }
            if (isKeyEnabled("key_assistant_whatsapp")) {
                resultPackages.add("com.whatsapp");
            }
            if (isKeyEnabled("key_assistant_messengers")) {
                resultPackages.add("com.facebook.orca");
            }
            if (isKeyEnabled("key_assistant_hangouts")) {
                resultPackages.add("com.google.android.talk");
            }
            // SMS packages are added only when the permission check passes and the SMS switch is
            // on.
            if (isSmsEnabled()) {
                resultPackages.addAll(smsPackages);
            }
        }

        return resultPackages;
    }

    /**
     * 设置消息助手是否打开
     */
    public void setAssistantEnabled(boolean enable) {
        saveConfig("key_message_assistant", enable);
    }

    /**
     * 消息助手是否打开（默认关闭）
     */
    public boolean isAssistantEnabled() {
        return loadConfig("key_message_assistant", false);
    }

    /**
     * 设置短信助手是否打开
     */
    public void setSmsEnabled(boolean enable) {
        saveConfig("key_assistant_sms", enable);
    }

    /**
     * 短信助手是否打开（需有短信相关权限，默认打开）
     */
    public boolean isSmsEnabled() {
        // Without the permissions this returns false even if true is stored; the stored value
        // itself is left unchanged.
        if (hasSmsPermissions()) {
            return loadConfig("key_assistant_sms", true);
        }
        return false;
    }

    /**
     * 设置普通开关参数状态
     */
    public void setBooleanConfig(String key, boolean value) {
        saveConfig(key, value);
    }

    /**
     * 指定的开关参数是否打开
     */
    public boolean isKeyEnabled(String key) {
        // Any key that was never saved reads as true.
        return loadConfig(key, true);
    }

    /**
     * 是否是第一次弹出FloatDialog
     */
    public boolean consumeFirstShowDialog() {
        // Read-then-clear: the first call returns true and writes false, so every later call
        // returns false until the stored value is removed.
        boolean first = loadConfig("key_first_show_dialog", true);
        if (first) {
            saveConfig("key_first_show_dialog", false);
        }
        return first;
    }

    private void saveConfig(String key, boolean enable) {
        setConfig(context, key, enable);
    }

    private boolean loadConfig(String key, boolean defValue) {
        return getConfig(context, key, defValue);
    }

    /**
     * 是否要显示权限引导弹窗
     */
    public boolean useSeparatePermissionDialogs() {
        // True only when pickBucket returns 1 for the key "perm_guide_dialog".
        return AbTestPrefs.pickBucket(context, "perm_guide_dialog", 2) == 1;
    }

    /**
     * 指定的包名是否被忽略
     */
    public boolean isNotAssistantPackage(String pkgName) {
        // Because the list is rebuilt here, each check reflects the current switches and SMS
        // permissions, plus the always-present debug package.
        return !getAssistantPackages().contains(pkgName);
    }

    /**
     * 打印警告log
     */
    public static void logWarning(String msg) {
        Log.w("msg_assistant", msg);
    }

    /**
     * 判断是否有SMS相关权限
     */
    private boolean hasSmsPermissions() {
        // All six permissions are passed to PermissionManager in a single call, covering SMS,
        // phone state and contacts.
        return PermissionManager.isGranted(context,
                Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }
}
