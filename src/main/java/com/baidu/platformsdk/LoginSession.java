/*
 * Parcelable login state holding user id, token, mode, state, display name and flags.
 * writeToParcel and CREATOR must handle these fields in the same order. The mode travels as a wire
 * flag, 1 for SPECIAL and 0 otherwise, and is read back as SPECIAL or NORMAL. Any mode value other
 * than SPECIAL is therefore restored as NORMAL.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class LoginSession implements Parcelable {
   public long userId;
   public String token;
   int state;
   public int mode;
   public String displayName;
   public int flags;
   public static final Creator<LoginSession> CREATOR = new Creator<LoginSession>() {
      @Override
      public final LoginSession createFromParcel(Parcel parcel) {
         LoginSession session = new LoginSession();
         session.userId = parcel.readLong();
         session.token = parcel.readString();
         // Example: SPECIAL (2) is written as 1 and read back as SPECIAL; NORMAL (1) is written as
         // 0 and read back as NORMAL.
         session.mode = parcel.readInt() == 1?LoginSession.SessionMode.SPECIAL:LoginSession.SessionMode.NORMAL;
         // A state outside the accepted set is dropped, leaving the constructor's 0.
         session.setState(parcel.readInt());
         session.displayName = parcel.readString();
         session.flags = parcel.readInt();
         return session;
      }

      @Override
      public final LoginSession[] newArray(int size) {
         return new LoginSession[size];
      }
   };

   public LoginSession() {
      this.state = 0;
      this.mode = LoginSession.SessionMode.NORMAL;
   }

   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeLong(this.userId);
      parcel.writeString(this.token);
      parcel.writeInt(this.mode == LoginSession.SessionMode.SPECIAL?1:0);
      parcel.writeInt(this.state);
      parcel.writeString(this.displayName);
      parcel.writeInt(this.flags);
   }

   // Only the states 0, 1 and 4 are accepted
   public final void setState(int state) {
      switch(state) {
      case 0:
      case 1:
      case 4:
         this.state = state;
      default:
      }
   }

   public static final class SessionMode {
      public static final int NORMAL = 1;
      public static final int SPECIAL = 2;

   }
}
