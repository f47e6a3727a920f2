/*
 * Holds one stored sign-in record, with display name, credentials, sign time, guest flag, local
 * nickname and an optional bs value, and converts it to and from the JSON object PassportStore
 * encrypts into its files. A record counts as usable only when its credentials carry a non-empty
 * sign. fromJson and toJson both reject credential types other than 0, 1 and 2 by returning null,
 * so such records are dropped on load and on save.
 */
package com.baidu.platformsdk.login;

import android.text.TextUtils;

import com.baidu.platformsdk.login2.LoginToken;

import org.json.JSONObject;

/**
 * Passport represents account
 *
 */
public final class Passport
{
    public String  name;
    public LoginToken account;
    /**
     * Server time of the last save; PassportStore orders, evicts and picks records by it.
     */
    long    signMillis;
    public boolean guest;
    public String  localName;
    public String  bsData;
    /**
     * Time stamp of bsData used when merging records; Long.MIN_VALUE means no bs is held.
     */
    long    bsMillis = Long.MIN_VALUE;
    
    public final void setBsWithMillis(String bs, long ts) {
        bsData = bs;
        bsMillis = ts;
    }
    
    public final boolean isValid() {
        return (account != null && TextUtils.isEmpty(account.sign) == false);
    }
    
    /**
     * Compares credentials only; names, times and bs are ignored.
     */
    public final boolean sameAccount(Passport other) {
        return account.isSameAs(other.account);
    }
    
    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Passport ");
        s.append("{account:").append(name).append(", ");
        s.append(account.toString()).append(", ");
        s.append("at:").append(signMillis);
        s.append("}");
        return s.toString();
    }
    
    /**
     * A missing type reads as -1, and it or any unknown type yields null, so readPassports skips
     * the entry.
     */
    public static Passport fromJson(JSONObject json)
    {
        Passport passport = new Passport();
        passport.name = json.optString("name", "");
        passport.signMillis = json.optLong("sign_millis");
        passport.guest = json.optBoolean("g", false);
        passport.localName = json.optString("lname", null);
        
        {
            // bsMillis is not stored in JSON; a loaded non-empty bs takes the record's sign time.
            // Example: sign_millis 500 with bs present gives bsMillis 500.
            String bs = json.optString("bs", "");
            if (android.text.TextUtils.isEmpty(bs))
                passport.setBsWithMillis(bs, Long.MIN_VALUE);
            else
                passport.setBsWithMillis(bs, passport.signMillis);
        }
        
        LoginToken account = new LoginToken();
        passport.account = account;
        account.sign = json.optString("sign");
        account.uid = json.optString("uid");
        
        int type = json.optInt("type", -1);
        if (type == -1)
        {
            return null;
        }
        else if (type == 0)
        {
            account.type = 0;
        }
        else if (type == 1)
        {
            account.type = 1;
        }
        else if (type == 2)
        {
            account.type = 2;
        }
        else
        {
            return null;
        }
        
        return passport;
    }
    
    public static JSONObject toJson(Passport passport)
    {
        JSONObject json = new JSONObject();        
        try
        {
            json.put("name", TextUtils.isEmpty(passport.name) ? "" : passport.name);
            json.put("sign_millis", passport.signMillis);
            json.put("uid", passport.account.uid);
            json.put("sign", TextUtils.isEmpty(passport.account.sign) ? "" : passport.account.sign);
            // Always written as false; fromJson does not read it.
            json.put("t_p", false);
            json.put("g", passport.guest);
            json.put("lname", TextUtils.isEmpty(passport.localName) ? "" : passport.localName);
            json.put("bs", TextUtils.isEmpty(passport.bsData) ? "" : passport.bsData);
            
            // Only 0, 1 and 2 are serialized; any other type makes the whole record null, so
            // writePassports leaves it out.
            int type = passport.account.type;
            if (type == 0)
            {
                type = 0;
            }
            else if (type == 1)
            {
                type = 1;
            }
            else if (type == 2)
            {
                type = 2;
            }
            else
            {
                return null;
            }
            
            json.put("type", type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        return json;
    }
}
