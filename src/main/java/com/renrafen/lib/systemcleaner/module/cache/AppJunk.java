/*
 * Holds one scan result, either a single app's external data or cache directory or one aggregate
 * of leftover directories, and deletes it on request. Scanning code in this package fills it
 * through the package-private setters. clean picks what to delete from the other and useDataPath
 * flags. The Parcelable form leaves out icon and tag, so both are null after unparcelling.
 */
package com.renrafen.lib.systemcleaner.module.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用垃圾对象<br/>
 * <br/>它是应用垃圾扫描返回的结果，以及需要被清理的对象
 */
public class AppJunk implements Parcelable {

    /**
     * 标志该对象是否是其他缓存
     */
    private boolean other;

    /**
     * 标识该对象是否优先通过 DataPath 进行清理<br/>
     * <li>默认值为false</li>
     */
    private boolean useDataPath;

    /**
     * 应用标签
     */
    private String label;

    /**
     * 应用版本code
     */
    private int versionCode;

    /**
     * 应用versionName
     */
    private String versionName;

    /**
     * 应用包名
     */
    private String packageName;

    /**
     * 应用数据目录路径
     */
    private String dataPath;

    /**
     * 应用垃圾大小，单位:字节
     */
    private long size;

    /**
     * 应用cache目录路径
     */
    private String cachePath;

    /**
     * 该应用垃圾总大小，单位:字节
     */
    private long totalSize;

    /**
     * 应用图标
     */
    private Drawable icon;

    /**
     * 其他垃圾的文件列表
     */
    private List<String> files = new ArrayList<String>();

    /**
     * 附加字段TAG
     */
    private Object tag;

    /**
     * Leaves files empty and both flags false until the scanner fills them. Instances also come
     * from CREATOR when unparcelled.
     */
    protected AppJunk() {
    }
    public boolean isOther() {
        return this.other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }

    public boolean isUseDataPath() {
        return useDataPath;
    }

    public void setUseDataPath(boolean useDataPath) {
        this.useDataPath = useDataPath;
    }

    public String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return this.size;
    }

    void setSize(long size) {
        this.size = size;
    }

    void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCachePath() {
        return cachePath;
    }

    void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Returns the field itself, so a caller's changes affect both clean and the scanner's size
     * total.
     */
    public List<String> getFiles() {
        return this.files;
    }

    public void addFile(String f) {
        // Empty paths and duplicates are ignored, so each path is kept once. contains makes each
        // add linear in the list size.
        if (!TextUtils.isEmpty(f) && !files.contains(f)) {
            this.files.add(f);
        }
    }
    public Object getTag() {
        return this.tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 清理该缓存文件
     * @param context 上下文
     * @return 如果清理成功，返回true; 否则，返回false;
     */
    public boolean clean(Context context) {
        // Other junk deletes every listed path and returns true only if every deletion succeeded.
        boolean result = true;
        if (isOther()) {
            for (String filePath : files) {
                if (!TextUtils.isEmpty(filePath)) {
                    // &= keeps deleting the remaining paths after one fails, and the result is
                    // false if any deletion failed.
                    result &= FileUtil.deletePath(filePath);
                }
            }
        } else {
            // A regular entry deletes one directory: dataPath when useDataPath is set, cachePath
            // otherwise. A missing path returns false without touching the disk.
            String path = isUseDataPath() ? dataPath : cachePath;
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            result = FileUtil.deletePath(path);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because a Parcel is read
        // by position. Booleans travel as one byte each.
        dest.writeByte(this.other ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useDataPath ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.packageName);
        dest.writeString(this.dataPath);
        dest.writeLong(this.size);
        dest.writeString(this.cachePath);
        dest.writeLong(this.totalSize);
        dest.writeStringList(this.files);
    }

    /**
     * Reads in the order writeToParcel wrote. files becomes a new list built from the parcel.
     */
    protected AppJunk(Parcel in) {
        this.other = in.readByte() != 0;
        this.useDataPath = in.readByte() != 0;
        this.label = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.packageName = in.readString();
        this.dataPath = in.readString();
        this.size = in.readLong();
        this.cachePath = in.readString();
        this.totalSize = in.readLong();
        this.files = in.createStringArrayList();
    }

    public static final Parcelable.Creator<AppJunk> CREATOR = new Parcelable.Creator<AppJunk>() {
        @Override
        public AppJunk createFromParcel(Parcel source) {
            return new AppJunk(source);
        }

        @Override
        public AppJunk[] newArray(int size) {
            return new AppJunk[size];
        }
    };
}
