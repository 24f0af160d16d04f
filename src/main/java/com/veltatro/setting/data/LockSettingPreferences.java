/*
 * A Parcelable list of package names. writeToParcel writes it as a string list and CREATOR reads
 * it back into a new instance, so order and duplicates survive the trip through a Bundle or
 * Message.
 */
package com.veltatro.setting.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock settings that MainService and the lock service pass each other: the locked packages.
 */
public class LockSettingPreferences implements Parcelable {
    private final List<String> lockedPackages;

    public LockSettingPreferences(List<String> lockedPackages) {
        // Copies the given list, so later changes to the caller's list don't show here; a null
        // list throws a NullPointerException.
        this.lockedPackages = new ArrayList<>(lockedPackages);
    }

    public List<String> getLockedPackages() {
        // Returns the internal list itself, so changes made by callers affect this object.
        return lockedPackages;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(lockedPackages);
    }

    public static final Creator<LockSettingPreferences> CREATOR = new Creator<LockSettingPreferences>() {
        @Override
        public LockSettingPreferences createFromParcel(Parcel in) {
            return new LockSettingPreferences(in.createStringArrayList());
        }

        @Override
        public LockSettingPreferences[] newArray(int size) {
            return new LockSettingPreferences[size];
        }
    };
}
