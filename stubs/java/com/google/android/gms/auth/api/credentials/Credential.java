/* Stand-in for Google Play services' Credential: an identifier (here the phone number that the
 * hint picker returns) and an optional name. A run puts one in the picker's result intent under
 * EXTRA_KEY. */
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    /**
     * This stub keeps and parcels only the identifier and name. The Play services class also
     * carries a password, account type, profile picture and ID tokens.
     */
    private final String id;
    private final String name;

    Credential(String id, String name) {
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("credential identifier cannot be null or empty");
        }
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static class Builder {
        private final String id;
        private String name;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Credential build() {
            return new Credential(id, name);
        }
    }
}
