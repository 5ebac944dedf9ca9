/*
 * Holds one app's details for listing, sorting and selection, for either an installed package or
 * an APK archive found on storage. Each field is set through its own setter. Equality takes only
 * package name and file path into account, and the hash is built from the lengths of those same
 * two strings, so equal objects always hash alike.
 */
package com.talmelor.antivirus.appmanager.struct;

import android.graphics.drawable.Drawable;

import com.talmelor.antivirus.aisecurity.util.DateUtil;

public class AppInfo {
    private long size = 0;
    private String appName;
    private String packageName;
    private String filePath;
    /**
     * Starts as an empty string rather than null.
     */
    private String versionName = "";
    private Drawable icon = null;
    /**
     * Kept as display text; the four-argument constructor converts the millisecond timestamp to a
     * day string through DateUtil.
     */
    private String installDate;
    /**
     * Plain UI selection state that the list screens toggle.
     */
    private boolean selected = false;
    private boolean system = false;
    /**
     * Boost and payment are string flags that default to "0"; only their values appear in
     * toString.
     */
    private String boost = "0";
    private String payment = "0";
    /**
     * Icon encoded as bytes for database storage, separate from the Drawable used when an archive
     * is parsed.
     */
    private byte[] iconBytes;

    public AppInfo() {
    }

    /**
     * Only used for installed packages, which have no file path or size set here.
     */
    public AppInfo(String packageName, String appName, long installDate, String versionName) {
        this.packageName = packageName;
        this.appName = appName;
        this.installDate = DateUtil.stampToDay(installDate);
        this.versionName = versionName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getAppName() {
        return appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBoost(String boost) {
        this.boost = boost;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Two entries match only when both package name and file path match, so the same package found
     * in two archive files gives two distinct entries.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof AppInfo) &&
                packageName.equals(((AppInfo) o).getPackageName()) &&
                filePath.equals(((AppInfo) o).getFilePath());
    }

    public boolean isSystem() {
        return system;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Sums the two string lengths: "com.a" with "/x.apk" gives 5 + 6 = 11. Objects that differ but
     * have the same lengths collide, which still keeps hashing consistent with equals.
     */
    @Override
    public int hashCode() {
        return packageName.length() + filePath.length();
    }

    public String getBoost() {
        return boost;
    }

    public String getPayment() {
        return payment;
    }

    @Override
    public String toString() {
        return "packageName:" + packageName + "  appName:" + appName + "  installDate:" + installDate + "  size:" + size + "  filePath:" + filePath
                + "  versionName:" + versionName + "  isBoost:" + boost + " isPayment:" + payment;
    }
}
