/*
 * Finds app-related junk under the external storage Android/data directory and measures it. Path
 * patterns are built once in the static initializer from the storage root. scanAppJunks walks the
 * installed packages and keeps non-system apps whose cache directory exists. For each one it fills
 * label, icon and version, measures the size, and posts progress to the listener on the main
 * thread, with optional pacing by TimeController. It then adds one aggregate entry for
 * Android/data directories that match no installed package. createJunks builds entries for given
 * package names without the existence check.
 */
package com.renrafen.lib.systemcleaner.module.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.renrafen.lib.systemcleaner.R;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用垃圾扫描工具类
 */
public class AppJunkUtil {

    /**
     * 标识缓存目录的样式
     */
    private static String cacheDirPattern;

    /**
     * 标识数据目录的样式
     */
    private static String dataDirPattern;

    /**
     * 标识Android目录路径
     */
    private static String androidDataDir;

    static {
        // The three patterns stay null when no storage root path is available.
        File sdcard = Environment.getExternalStorageDirectory();
        String sdcardPath = sdcard != null ? sdcard.getAbsolutePath() : null;
        String notFoundPath = null;
        if(TextUtils.isEmpty(sdcardPath)) {
            cacheDirPattern = notFoundPath;
            dataDirPattern = notFoundPath;
            androidDataDir = notFoundPath;
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(sdcardPath);
            sb.append(File.separator);
            sb.append("Android");
            sb.append(File.separator);
            sb.append("data");
            sb.append(File.separator);
            androidDataDir = sb.toString();// /sdcard/Android/data/
            // %s is later replaced by a package name through String.format.
            sb.append("%s");
            dataDirPattern = sb.toString();// /sdcard/Android/data/%s
            sb.append(File.separator);
            sb.append("cache");
            cacheDirPattern = sb.toString();// /sdcard/Android/data/%s/cache
        }
    }

    /**
     * 根据包名创建对应的 AppJunk
     * 该工具方法可以直接扫描出包对应的 系统垃圾
     * @param context   上下文
     * @param packages  包名
     * @param useCache  是否通过 cache 路径进行清理
     * @return 返回扫描创建的应用垃圾列表
     */
    public static List<AppJunk> createJunks(Context context, String[] packages, boolean useCache) {
        // An empty list comes back for a null context, a null or empty package array, or a missing
        // PackageManager.
        List<AppJunk> junks = new ArrayList<AppJunk>();
        if(context == null || packages == null || packages.length == 0) {
            return junks;
        }
        PackageManager pm = context.getPackageManager();
        if(null==pm) {
            return junks;
        }
        for(String pkg:packages) {
            // Every package gets an entry whether or not its directories exist. Sizes come from
            // computeJunkSize.
            AppJunk junk = AppJunkUtil.createAppJunk(context, pkg, false, null);
            // useCache true makes sizing and cleaning use the cache subdirectory; false makes them
            // use the whole data directory.
            junk.setUseDataPath(useCache ? false : true);
            // A null PackageInfo makes fillAppInfo look each package up. A name that is not
            // installed keeps no label, icon or version.
            AppJunkUtil.fillAppInfo(context, junk, pm, null);
            AppJunkUtil.computeJunkSize(junk);
            junks.add(junk);
        }
        return junks;
    }

    /**
     * 扫描应用垃圾<br/>
     * 该方法将扫描所有已安装的非系统应用以及其他垃圾，并将扫描结果输出
     * @param context  上下文
     * @param listener 扫描监听器
     * @param tc 时间调度控制器
     * @return 成功，返回扫描结果；否则， 返回null，或者出错，
     * <br/>返回null的场景：上下文该Activity已经被系统回收
     */
    public static List<AppJunk> scanAppJunks(Context context, final IScanListener<AppJunk, Long> listener, TimeController tc) {
        // onScanStart is called on the calling thread, before any other check.
        if(null != listener ) {
            listener.onScanStart(context);
        }
        // 用于存储所有的扫描到的系统垃圾结果
        final List<AppJunk> junks = new ArrayList<AppJunk>();
        //包信息
        List<PackageInfo> packagesInfo = null;
        //所有的包名
        List<String> allPackages = new ArrayList<String>();
        // Without a context or PackageManager the scan ends at once. It returns null when a
        // listener is set and the context is no longer valid. Otherwise it reports an empty finish
        // and returns an empty list.
        if(context == null || context.getPackageManager() == null ) {
            if(null != listener ) {
                if(!ContextCheckUtil.isValid(context)) {
                    return null;
                }
                listener.onScanFinished(context, 0, 0l, junks);
            }
            return junks;
        }
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            packagesInfo = pm.getInstalledPackages(0);
        } catch(Exception e) {
            e.printStackTrace();
            // A failure listing packages reports an empty finish and returns an empty list.
            if(null != listener && ContextCheckUtil.isValid(context)) {
                listener.onScanFinished(context, 0, 0l, junks);
            }
            return junks;
        }
        // Counts every package, system ones included, and serves as the denominator of the
        // progress percentages.
        final int totalCount = packagesInfo == null ? 0 : packagesInfo.size();
        int currentCount = 0;
        Long lastCacheSize = 0l;
        long oldTimes = System.currentTimeMillis();
        long waitTime, swapTime, speedTime;
        for(int i=0;i<totalCount;i++) {
            PackageInfo pi = packagesInfo.get(i);
            if(null==pi) {
                continue;
            }
            if(!TextUtils.isEmpty(pi.packageName)) {
                allPackages.add(pi.packageName);
            }
            // System apps join allPackages but are skipped, so their Android/data
            // directories are not counted in the other junk.
            if((pi.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // allPackages has no effect on a regular entry; createAppJunk reads the list only for
            // the aggregate.
            final AppJunk junk = createAppJunk(context, pi.packageName, false, allPackages);
            // Apps without an existing cache directory are dropped, even if their data directory
            // holds files.
            if(null == junk || !FileUtil.fileExists(junk.getCachePath())) {
                continue;
            }
            // Copied into finals for the main-thread runnables, which may run after the loop has
            // moved on.
            final int pos = i;
            final int cnt = totalCount;
            // The running total before this app is measured.
            final long totalcacheSize = lastCacheSize;
            // pos indexes all packages, skipped ones included, while keptIndex counts only
            // entries that were kept.
            final int keptIndex = currentCount++;

            //等待时间计算
            waitTime = System.currentTimeMillis() - oldTimes;
            // TimeController may pause the scan based on the time spent since the last checkpoint.
            if(null != tc) {
                tc.sleepIfNeeded(keptIndex, -1, waitTime);
            }
            junks.add(junk);
            fillAppInfo(context, junk, pm, pi);
            if(null != listener ) {
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.isValid(context)) {
                            // The percent is pos*100/cnt+1, with the +1 added after the division:
                            // pos 5 of 10 gives 51. cnt+1 is passed as the total to leave room for
                            // the aggregate.
                            listener.onScanItem(context, pos, cnt+1, pos*100/cnt+1, totalcacheSize, junk);
                        }
                    }
                });
            }
            oldTimes = System.currentTimeMillis();
            //等待时间计算end

            computeJunkSize(junk);

            // lastCacheSize keeps changing, so a snapshot is taken for the runnable.
            final Long cacheSize = junk.getTotalSize();
            lastCacheSize += cacheSize;
            final Long totalCacheSize = lastCacheSize;

            //等待时间计算
            swapTime = System.currentTimeMillis() - oldTimes;
            if(null != tc) {
                tc.sleepIfNeeded(keptIndex, -1, swapTime);
            }
            //等待时间计算end

            if( null != listener ) {
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.isValid(context)) {
                            // Same percent formula with the factors swapped; pos 0 gives 1.
                            listener.onScanProgress(context, pos, cnt+1, 100*pos/cnt+1, cacheSize, totalCacheSize, junk);
                        }
                    }
                });
            }
            oldTimes = System.currentTimeMillis();

        }
        // This count includes the slot for the other junk.
        final int otherCount = currentCount+1;
        // Built after the loop so that allPackages holds every package name seen.
        final AppJunk other = AppJunkUtil.createAppJunk(context, null, true, allPackages);
        // The aggregate counts toward the finished count only when it found at least one unclaimed
        // directory.
        final int finishedCount = other.getFiles().size() > 0 ? otherCount : currentCount;
        if(other.getFiles().size() > 0) {
            speedTime = System.currentTimeMillis() - oldTimes;
            if(null != tc) {
                tc.sleepIfNeeded(otherCount, -1, speedTime);
            }
            // The aggregate gets the fixed other-junk icon, label and version from fillAppInfo.
            AppJunkUtil.fillAppInfo(context, other, null, null);
            junks.add(other);
            if(null != listener ) {
                // A context that has become invalid ends the scan with null and no finish
                // callback.
                if(!ContextCheckUtil.isValid(context)) {
                    return null;
                }
                final Long scannedSize = lastCacheSize;
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.isValid(context)) {
                            // Reported as item totalCount of totalCount+1, at 100 percent.
                            listener.onScanItem(context, totalCount, totalCount+1, 100, scannedSize, other);
                        }
                    }
                });
            }
            AppJunkUtil.computeJunkSize(other);
            final Long cacheSize = other.getTotalSize();
            lastCacheSize += cacheSize;
            // 等待时间从其他垃圾开始处理时计算
            swapTime = System.currentTimeMillis() - oldTimes;
            if(null != tc) {
                tc.sleepIfNeeded(otherCount, -1, swapTime);
            }
            //等待时间计算end
            if(null != listener ) {
                if(!ContextCheckUtil.isValid(context)) {
                    return null;
                }
                final Long totalCacheSize = lastCacheSize;
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if(ContextCheckUtil.isValid(context)) {
                            listener.onScanProgress(context, totalCount, totalCount+1, 100, cacheSize, totalCacheSize, other);
                        }
                    }
                });
            }
        }
        final long totalSize = lastCacheSize;
        // finishedCount counts kept apps, plus the aggregate when it was added, not every
        // installed package.
        ThreadUtil.runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                if(null != listener && ContextCheckUtil.isValid(context)) {
                    listener.onScanFinished(context, finishedCount, totalSize, junks);
                }
            }
        });
        return junks;
    }

    /**
     * 创建应用垃圾对象
     * @param context 上下文
     * @param pkgName 应用包名
     * @param other 是否为其他垃圾
     * @param lists 已安装应用的包名，其他垃圾不包含这些目录
     * @return 如果创建成功，返回对象；否则，返回null
     */
    private static AppJunk createAppJunk(Context context, String pkgName, boolean other, List<String> lists) {
        AppJunk junk = null;
        // Null is returned for no context, or for a regular entry without a package name. The
        // aggregate needs no name.
        if (context == null || (!other && TextUtils.isEmpty(pkgName))) {
            return junk;
        }
        junk = new AppJunk();
        junk.setOther(other);
        junk.setPackageName(pkgName);
        if (!junk.isOther()) {
            // Both paths come from the patterns: com.example.app yields
            // .../Android/data/com.example.app/cache and .../Android/data/com.example.app. Whether
            // they exist is not checked here.
            junk.setCachePath(String.format(cacheDirPattern, junk.getPackageName()));
            junk.setDataPath(String.format(dataDirPattern, junk.getPackageName()));
        } else {
            // The aggregate takes the first-level entries of Android/data and keeps those whose
            // name is not in lists. With lists null, nothing is added.
            File dataFile = new File(androidDataDir);
            // 获取内置SDCARD的Android/data目录下的一级目录
            if (dataFile.isDirectory() && dataFile.exists()) {
                File[] dataFiles = dataFile.listFiles();
                if (dataFiles != null) {
                    for (File f : dataFiles) {
                        if ((f == null) || (!f.exists()) ||  TextUtils.isEmpty(f.getPath())) {
                            continue;
                        }
                        String name = f.getName();
                        if (!TextUtils.isEmpty(name) && null != lists && !lists.contains(name)) {
                            junk.addFile(f.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return junk;
    }

    /**
     * 填充应用其他信息，如应用ICON等信息<br/>
     * 该方法会修改传递对象的一些属性
     * @param context 上下文
     * @param junk 需要填充的实例对象
     * @param pm 传递PackageManager，可能为NULL
     * @param pkgInfo 包含应用信息的实例，可能为NULL
     */
    private static void fillAppInfo(Context context, AppJunk junk, PackageManager pm, PackageInfo pkgInfo) {
        if (null == junk) {
            return;
        }
        if (junk.isOther()) {
            junk.setIcon(context.getResources().getDrawable(R.drawable.__ic_other_junk));
            junk.setLabel(context.getResources().getString(R.string.__system_clear_other_junk));
            junk.setVersionCode(1);
            junk.setVersionName("1.0.0");
        } else {
            // Without a PackageInfo the package is looked up. A name that is not installed returns
            // early, leaving label, icon and versions unset.
            if (pkgInfo == null) {
                if (pm == null && context != null) {
                    pm = context.getPackageManager();
                }
                if (pm == null) {
                    return;
                }
                try {
                    pkgInfo = pm.getPackageInfo(junk.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (null != pkgInfo) {
                // Icon and label are loaded through pm. It is null when the caller gave a
                // PackageInfo but no manager, because the lookup above is skipped.
                junk.setIcon(pkgInfo.applicationInfo.loadIcon(pm));
                junk.setLabel(pkgInfo.applicationInfo.loadLabel(pm).toString());
                junk.setVersionCode(pkgInfo.versionCode);
                junk.setVersionName(pkgInfo.versionName);
            }
        }
    }

    /**
     * 计算应用垃圾的总量
     * @param junk 应用垃圾
     */
    private static void computeJunkSize(AppJunk junk) {
        if (null == junk) {
            return;
        }
        long size = 0;
        // The aggregate sums each listed path. A regular entry measures one directory chosen the
        // same way clean chooses it: dataPath with useDataPath, cachePath otherwise.
        if (junk.isOther()) {
            List<String> files = junk.getFiles();
            if (null != files && files.size() > 0) {
                for (String file : files) {
                    if (!TextUtils.isEmpty(file)) {
                        size += FileUtil.getPathSize(file);
                    }
                }
            }
        } else {
            if (junk.isUseDataPath()) {
                size = FileUtil.getPathSize(junk.getDataPath());
            } else {
                size = FileUtil.getPathSize(junk.getCachePath());
            }
        }
        // Both fields get the same value, so getSize and getTotalSize agree after measuring.
        junk.setTotalSize(size);
        junk.setSize(size);
    }
}
