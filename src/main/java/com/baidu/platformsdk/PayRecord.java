/*
 * Parcelable payment record holding order id, timestamp, type and description, written and read in
 * that order. The type constants 2, 3 and 4 are not written as they are. They are mapped to wire
 * codes 0, 1 and 2, and any other type, NONE included, is written as -1.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayRecord implements Parcelable {
   public String orderId;
   public long timestamp;
   public int type;
   public String description;
   public static final Creator<PayRecord> CREATOR = new Creator<PayRecord>() {
      @Override
      public final PayRecord createFromParcel(Parcel parcel) {
         PayRecord record = new PayRecord();
         record.orderId = parcel.readString();
         record.timestamp = parcel.readLong();
         // Codes other than 0, 1 and 2, such as the -1 written for NONE, decode to NONE.
         int code = parcel.readInt();
         int recordType = PayRecord.RecordType.NONE;
         if(code == 0) {
            recordType = PayRecord.RecordType.FIRST;
         } else if(code == 1) {
            recordType = PayRecord.RecordType.SECOND;
         } else if(code == 2) {
            recordType = PayRecord.RecordType.THIRD;
         }

         record.type = recordType;
         record.description = parcel.readString();
         return record;
      }

      @Override
      public final PayRecord[] newArray(int size) {
         return new PayRecord[size];
      }
   };

   public final int describeContents() {
      return 0;
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.orderId);
      parcel.writeLong(this.timestamp);
      // Example: type SECOND (3) becomes code 1 here and is restored as SECOND by
      // createFromParcel; an unknown type 9 becomes -1 and comes back as NONE.
      short code = -1;
      if(this.type == PayRecord.RecordType.FIRST) {
         code = 0;
      } else if(this.type == PayRecord.RecordType.SECOND) {
         code = 1;
      } else if(this.type == PayRecord.RecordType.THIRD) {
         code = 2;
      }

      parcel.writeInt(code);
      parcel.writeString(this.description);
   }

   public static final class RecordType {
      public static final int NONE = 1;
      public static final int FIRST = 2;
      public static final int SECOND = 3;
      public static final int THIRD = 4;

   }
}
