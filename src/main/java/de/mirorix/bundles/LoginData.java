/*
 * Carries the login form's entries between the login screens, the stored preferences and saved
 * state as a parcel. The e-mail and password fields start as empty strings, not null.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.util.StringUtils;

/**
 * What the user entered to log in to the community: e-mail, password and whether to keep them for
 * the next logins.
 */
public class LoginData implements Parcelable {
    private String email = "";
    private String password = "";
    private boolean keepData;

    public LoginData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side means changing
     * the other.
     */
    private LoginData(Parcel in) {
        email = in.readString();
        password = in.readString();
        keepData = in.readInt() != 0;
    }

    /**
     * Both e-mail and password are given.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(password);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isKeepData() {
        return keepData;
    }

    public void setKeepData(boolean keepData) {
        this.keepData = keepData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(password);
        // The flag is written as 1 or 0, and any non-zero int read back means true.
        dest.writeInt(keepData ? 1 : 0);
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };
}
