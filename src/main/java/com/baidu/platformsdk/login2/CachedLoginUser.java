/*
 * Holds the signed-in user's session and keeps it across app restarts. save writes every field
 * into an Android Parcel in a fixed order, encrypts the marshalled bytes with AesCipher under the
 * static cipherKey, hex-encodes them and stores the text under the "nativeAutoLogin" preference;
 * restore undoes each step in reverse. toPlatformUser copies the session into a BDPlatformUser for
 * callers, taking the user type from credentials.type and using getDisplayName, which masks phone
 * numbers.
 */
package com.baidu.platformsdk.login2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platform.util.PrefsStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.HexUtil;
import com.baidu.platformsdk.utils.PhoneUtils;

public final class CachedLoginUser implements Parcelable {
    public String guestId;
    public String accountName;
    public String displayName;
    public String accessToken;
    public String baiduAccessToken;
    public boolean loginDefault = false;
    public boolean hasPhoneNum = false;
    public boolean guest;
    public boolean thirdPartyUser = false;
    public String nickName;
    /**
     * Set by the login parsers; toPlatformUser reads credentials.type and credentials.uid without
     * a null check, so credentials must be assigned before that method is called.
     */
    public LoginToken credentials;
    public String baiduOAuthUid;
    public String baiduBduss;
    public String uedaCode;
    public long onlineTime ;
    public int realNameAuth;
    public long antiAddictionTime;

    public boolean isMember() {
        return !guest;
    }

    public BDPlatformUser toPlatformUser() {
        BDPlatformUser user = new BDPlatformUser();
        user.setUid(credentials.uid);
        BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown;
        // Type values 0, 1 and 2 select the three named user types and any other value keeps
        // Unknown; the checks are separate ifs, but at most one of them can match.
        if (credentials.type == 0) {
            userType = BDPlatformUser.UserType.Baidu;
        }
        if (credentials.type == 1) {
            userType = BDPlatformUser.UserType.Duoku;
        }
        if (credentials.type == 2) {
            userType = BDPlatformUser.UserType._91;
        }
        user.setUserType(userType);
        user.setBaiduOAuthAccessToken(baiduAccessToken);
        user.setGuest(guest);
        user.setDisplayName(getDisplayName());
        user.setThirdPartyUser(thirdPartyUser);
        user.setBaiduOAuthUid(baiduOAuthUid);
        // The BDUSS and account name are copied only for type 0 credentials; for other types those
        // fields stay unset on the returned user.
        if (credentials.type == 0) {
            user.setBaiduBDUSS(baiduBduss);
            user.setBaiduAccountName(accountName);
        }
        return user;
    }

    /**
     * Takes the first non-empty value among nickName, the displayName field and accountName, in
     * that order, or else an empty string. If PhoneUtils sees the chosen value as a valid phone
     * number, the masked form is returned instead, and this applies even when it came from
     * nickName.
     */
    public String getDisplayName() {
        String displayName = "";
        if (!TextUtils.isEmpty(nickName)) {
            displayName = nickName;
        } else if (!TextUtils.isEmpty(this.displayName)) {
            displayName = this.displayName;
        } else if (!TextUtils.isEmpty(accountName)) {
            displayName = accountName;
        }
        if (PhoneUtils.isValidPhoneNumber(displayName)) {
            displayName = PhoneUtils.maskPhoneNumber(displayName);
        }
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data carries no field names, so this write order must match createFromParcel field
     * for field; any new field has to go in at the same position in both methods, or stored
     * sessions will be read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(guestId);
        parcel.writeString(accountName);
        parcel.writeString(displayName);
        parcel.writeString(accessToken);
        parcel.writeString(baiduAccessToken);
        // Booleans are stored as the ints 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(loginDefault ? 1 : 0);
        parcel.writeInt(hasPhoneNum ? 1 : 0);
        parcel.writeInt(guest ? 1 : 0);
        parcel.writeInt(thirdPartyUser ? 1 : 0);
        parcel.writeString(nickName);
        // The nested LoginToken is written as a Parcelable and read back with LoginToken's class
        // loader; a null credentials value is written as null and comes back as null.
        parcel.writeParcelable(credentials, flags);
        parcel.writeString(baiduOAuthUid);
        parcel.writeString(baiduBduss);
        parcel.writeString(uedaCode);
        parcel.writeLong(onlineTime);
        parcel.writeInt(realNameAuth);
        parcel.writeLong(antiAddictionTime);
    }

    public static final Parcelable.Creator<CachedLoginUser> CREATOR
            = new Parcelable.Creator<CachedLoginUser>() {
        @Override
        public CachedLoginUser createFromParcel(Parcel source) {
            CachedLoginUser userState = new CachedLoginUser();
            userState.guestId = source.readString();
            userState.accountName = source.readString();
            userState.displayName = source.readString();
            userState.accessToken = source.readString();
            userState.baiduAccessToken = source.readString();
            userState.loginDefault = source.readInt() == 1;
            userState.hasPhoneNum = source.readInt() == 1;
            userState.guest = source.readInt() == 1;
            userState.thirdPartyUser = source.readInt() == 1;
            userState.nickName = source.readString();
            userState.credentials = source.readParcelable(LoginToken.class.getClassLoader());
            userState.baiduOAuthUid = source.readString();
            userState.baiduBduss = source.readString();
            userState.uedaCode = source.readString();
            userState.onlineTime = source.readLong();
            userState.realNameAuth = source.readInt();
            userState.antiAddictionTime = source.readLong();
            return userState;
        }

        @Override
        public CachedLoginUser[] newArray(int size) {
            return new CachedLoginUser[size];
        }
    };

    /**
     * serialize and deserialize both read this static each time they run, so a session must be
     * restored under the same value it was saved with.
     */
    static String cipherKey = "YOUR_USER_KEY16B";

    /**
     * Overwrites any earlier session. If serialize fails, it returns null and that null is what
     * gets passed to putString.
     */
    public void save(Context context) {
        String sessionData = serialize(this);
        PrefsStore settings = PrefsStore.getInstance(context);
        settings.putString("nativeAutoLogin", sessionData);
    }

    /**
     * Returns null when nothing is stored, when the stored text is empty, or when any decoding
     * step throws.
     */
    public static CachedLoginUser restore(Context context) {
        PrefsStore settings = PrefsStore.getInstance(context);
        String sessionData = settings.getString("nativeAutoLogin");
        return deserialize(sessionData, CREATOR);
    }

    private static String serialize(Parcelable parcelable) {
        try {
            final Parcel parcel = Parcel.obtain();
            parcelable.writeToParcel(parcel, 0);
            // The bytes are taken with marshall before the parcel is recycled, because the parcel
            // must not be used after recycle.
            final byte[] data = parcel.marshall();
            parcel.recycle();
            final byte[] encrypted = AesCipher.encrypt(cipherKey.getBytes("utf-8"), data);
            return HexUtil.toHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static <T> T deserialize(String rawString, Parcelable.Creator<T> creator) {
        if (TextUtils.isEmpty(rawString)) {
            return null;
        }
        try {
            final byte[] encrypted = HexUtil.fromHex(rawString);
            // Decryption uses the same UTF-8 bytes of cipherKey as serialize.
            final byte[] data = AesCipher.decrypt(cipherKey.getBytes("utf-8"), encrypted);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it is moved back to 0
            // before the creator reads the fields.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (Exception e) {
            // Any exception from hex decoding, decryption or parcel reading ends here, and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static String cacheKeyPrefix;
    public static String cacheName;
}
