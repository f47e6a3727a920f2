/*
 * Holds a login credential made of a type, uid and sign, and can be passed between Android
 * components as a Parcelable.
 */
package com.baidu.platformsdk.login2;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginToken implements Parcelable {
    public int type;
    public String uid = "";
    public String sign;
    
    @Override
    public String toString() {
        // A null sign is printed as an empty value, for example "Token {uid:42, type:0, sign:}".
        return new StringBuilder().append("Token {uid:").append(uid).append(", type:")
                .append(type).append(", sign:").append(sign == null ? "" : sign)
                .append("}").toString();
    }
    
    /**
     * 比较两个token的uid和类型是否相同
     * @return true：是同一个token，否则不是
     */
    public final boolean isSameAs(LoginToken token) {
        // The sign is ignored. A null argument or a null uid is caught and gives false.
        try {
            return uid.equals(token.uid) && type == token.type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (type, uid, sign) must match the read order in createFromParcel.
        dest.writeInt(type);
        dest.writeString(uid);
        dest.writeString(sign);
    }
    
    /*
     * Parcelable's implementation.
     */
    public static final Parcelable.Creator<LoginToken> CREATOR =
        new Parcelable.Creator<LoginToken>() {
        @Override
        public LoginToken[] newArray(int size) {
            return new LoginToken[size];
        }

        @Override
        public LoginToken createFromParcel(Parcel source) {
            LoginToken token = new LoginToken();
            token.type = source.readInt();
            // readString may return null here, replacing the empty-string default of uid.
            token.uid = source.readString();
            token.sign = source.readString();
            
            return token;
        }
    };
}
