/*
 * Carries a new app's package, APK path and storage figure between components as a Parcelable;
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.talmelor.antivirus.aisecurity.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What AppShowActivity shows of a newly installed app.
 */
public class AppShowRecord implements Parcelable {
	public String packageName;
	public String apkPath;
	public long storageUsed;

	public AppShowRecord(String packageName, String apkPath, long storageUsed) {
		this.packageName = packageName;
		this.apkPath = apkPath;
		this.storageUsed = storageUsed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(apkPath);
		dest.writeLong(storageUsed);
	}

	public static final Creator<AppShowRecord> CREATOR = new Creator<AppShowRecord>() {
		@Override
		public AppShowRecord createFromParcel(Parcel in) {
			// Fields are read in the exact write order, two strings and then the long, because
			// Java evaluates arguments left to right; swapping them would mix up path and package.
			return new AppShowRecord(in.readString(), in.readString(), in.readLong());
		}

		@Override
		public AppShowRecord[] newArray(int size) {
			return new AppShowRecord[size];
		}
	};
}
