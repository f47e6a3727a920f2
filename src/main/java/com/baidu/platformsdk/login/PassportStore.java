/*
 * Keeps up to five encrypted sign-in records per credential type, in app-private files and in a
 * directory on external storage, and chooses which stored record to offer. Each type maps to one
 * file name used in both places. loadFromFile and loadFromSdCard decrypt a JSON array into
 * Passport objects, and saveToFile and saveToSdCard write one back. savePassport merges a new
 * login into the private copy and, for members, the external copy; updatePassport restamps an
 * entry and blanks its sign. findLatestPassport and hasPassport scan the files allowed by mode,
 * and pickBest prefers the newest private record, reconciled with its external twin.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.platformsdk.login2.CachedLoginUser;
import com.baidu.platformsdk.login2.LoginToken;
import com.baidu.platformsdk.crypto.CryptoUtil;
import com.baidu.platformsdk.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PassportStore
{
    /**
     * Set only through LoginSession.resetLoginType; 0 scans all three files, 2 and 1 each scan
     * two, any other value scans none.
     */
    int mode;
    
    PassportStore()
    {
    }
    
    /**
     * Looks in the private file for the type first and falls back to external storage only when no
     * private entry matches; an unknown type returns null.
     */
    final synchronized Passport findPassportByType(Context context, LoginToken account)
    {
        final int max = 5;
        List<Passport> local = new ArrayList<Passport>(max);
        List<Passport> sdcard = new ArrayList<Passport>(max);
        
        String localFileName = null;
        int type = account.type;
        if (type == 0)
            localFileName = "bdp_bd";
        else if (type == 2)
            localFileName = "bdp_91";
        else if (type == 1)
            localFileName = "bdp_dk";
        
        if (TextUtils.isEmpty(localFileName) == false)
        {
            loadFromFile(context, local, localFileName);
            // Walks from the end because mergeInto appends the most recently saved record, so the
            // latest match wins.
            for (int i = local.size() - 1; i >= 0; --i)
            {
                Passport passport = local.get(i);
                LoginToken token = passport.account;
                if (token.isSameAs(account))
                    return passport;
            }
            
            loadFromSdCard(sdcard, localFileName);
            for (int i = sdcard.size() - 1; i >= 0; --i)
            {
                Passport passport = sdcard.get(i);
                LoginToken token = passport.account;
                if (token.isSameAs(account))
                    return passport;
            }
            
        }
        
        return null;
    }
    
    /**
     * An al preference of false disables the lookup; when unset it counts as true.
     */
    final synchronized Passport findLatestPassport(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        boolean al = sp.getBoolean("al", true);
        if (!al)
        {
            return null;
        }
        
        final int max = 15;
        List<Passport> local = new ArrayList<Passport>(max);
        List<Passport> sdcard = new ArrayList<Passport>(max);
        
        if (mode == 0)
        {
            loadFromFile(context, local, "bdp_bd");
            loadFromFile(context, local, "bdp_91");
            loadFromFile(context, local, "bdp_dk");
            loadFromSdCard(sdcard, "bdp_bd");
            loadFromSdCard(sdcard, "bdp_91");
            loadFromSdCard(sdcard, "bdp_dk");
        }
        else if (mode == 2)
        {
            loadFromFile(context, local, "bdp_bd");
            loadFromFile(context, local, "bdp_91");
            loadFromSdCard(sdcard, "bdp_bd");
            loadFromSdCard(sdcard, "bdp_91");
        }
        else if (mode == 1)
        {
            loadFromFile(context, local, "bdp_bd");
            loadFromFile(context, local, "bdp_dk");
            loadFromSdCard(sdcard, "bdp_bd");
            loadFromSdCard(sdcard, "bdp_dk");
        }
        
        // An unknown mode leaves both lists empty, so pickBest returns null.
        return pickBest(local, sdcard);
    }
    
    /**
     * type is a bit set: 1 checks the private files and 2 the external ones, stopping at the first
     * file that yields any parsable record. Validity is not checked, so entries with a blank sign
     * still count.
     */
    public final synchronized boolean hasPassport(Context context, int type)
    {
        final int max = 15;
        List<Passport> local = new ArrayList<Passport>(max);
        List<Passport> sdcard = new ArrayList<Passport>(max);
        
        if (mode == 0)
        {
            if ((type & 1) != 0)
            {
                if (loadAndHasAny(context, local, "bdp_bd"))
                    return true;
                else if (loadAndHasAny(context, local, "bdp_91"))
                    return true;
                else if (loadAndHasAny(context, local, "bdp_dk"))
                    return true;
            }
            
            if ((type & 2) != 0)
            {
                if (hasCached(sdcard, "bdp_bd"))
                    return true;
                else if (hasCached(sdcard, "bdp_91"))
                    return true;
                else if (hasCached(sdcard, "bdp_dk"))
                    return true;
            }
        }
        else if (mode == 2)
        {
            if ((type & 1) != 0)
            {
                if (loadAndHasAny(context, local, "bdp_bd"))
                    return true;
                else if (loadAndHasAny(context, local, "bdp_91"))
                    return true;
            }
            
            if ((type & 2) != 0)
            {
                if (hasCached(sdcard, "bdp_bd"))
                    return true;
                else if (hasCached(sdcard, "bdp_91"))
                    return true;
            }
        }
        else if (mode == 1)
        {
            if ((type & 1) != 0)
            {
                if (loadAndHasAny(context, local, "bdp_bd"))
                    return true;
                else if (loadAndHasAny(context, local, "bdp_dk"))
                    return true;
            }
            
            if ((type & 2) != 0)
            {
                if (hasCached(sdcard, "bdp_bd"))
                    return true;
                else if (hasCached(sdcard, "bdp_dk"))
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * The list accumulates across calls, but callers return on the first non-empty result, so each
     * earlier check left it empty.
     */
    private static boolean loadAndHasAny(Context context, List<Passport> passports, String filename)
    {
        loadFromFile(context, passports, filename);
        if (passports.size() > 0)
            return true;
        else
            return false;
    }
    
    private static boolean hasCached(List<Passport> passports, String filename)
    {
        loadFromSdCard(passports, filename);
        if (passports.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * With no private records, sorts external ones valid-first then newest-first and takes the
     * first valid one. Otherwise only the newest private record is considered: the first external
     * record for the same account replaces it when signed strictly later, and whichever wins
     * borrows a missing localName or bs from the other. The result must still have a non-empty
     * sign, or null is returned.
     */
    private static Passport pickBest(List<Passport> local, List<Passport> external)
    {
        Passport passport = null;
        if (local.size() <= 0)
        {
            Collections.sort(external, new Comparator<Passport>() {
                @Override
                public final int compare(Passport lhs, Passport rhs)
                {
                    if (lhs.isValid() && !rhs.isValid())
                    {
                        return -1;
                    }
                    else if (!lhs.isValid() && rhs.isValid())
                    {
                        return 1;
                    }
                    
                    if (lhs.signMillis > rhs.signMillis)
                    {
                        return -1;
                    }
                    else if (lhs.signMillis < rhs.signMillis)
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
            
            for (int i = 0; i < external.size(); ++i)
            {
                Passport externalPassport = external.get(i);
                if (externalPassport.isValid())
                {
                    passport = externalPassport;
                    break;
                }
            }
        }
        else
        {
            Collections.sort(local, new Comparator<Passport>() {
                @Override
                public final int compare(Passport lhs, Passport rhs)
                {
                    if (lhs.signMillis > rhs.signMillis)
                    {
                        return -1;
                    }
                    else if (lhs.signMillis < rhs.signMillis)
                    {
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });
            
            // Example: private entries signed at 100 and 300 and an external twin of the 300 entry
            // signed at 400 give the external one, which takes the private localName if it has
            // none.
            passport = local.get(0);
            long localTime = passport.signMillis;
            for (int i = 0; i < external.size(); ++i)
            {
                Passport externalPassport = external.get(i);
                if (passport.sameAccount(externalPassport))
                {
                    Passport best;
                    // Ties keep the private record.
                    if (localTime >= externalPassport.signMillis)
                    {
                        best = passport;
                        if (TextUtils.isEmpty(passport.localName)
                                && TextUtils.isEmpty(externalPassport.localName) == false)
                        {
                            passport.localName = externalPassport.localName;
                        }
                        
                        if (TextUtils.isEmpty(passport.bsData)
                                && TextUtils.isEmpty(externalPassport.bsData) == false)
                        {
                            passport.setBsWithMillis(externalPassport.bsData, externalPassport.bsMillis);
                        }
                    }
                    else
                    {
                        best = externalPassport;
                        if (TextUtils.isEmpty(passport.localName) == false
                                && TextUtils.isEmpty(externalPassport.localName))
                        {
                            externalPassport.localName = passport.localName;
                        }
                        
                        if (TextUtils.isEmpty(passport.bsData) == false
                                && TextUtils.isEmpty(externalPassport.bsData))
                        {
                            externalPassport.setBsWithMillis(passport.bsData, passport.bsMillis);
                        }
                    }
                    
                    passport = best;
                    break;
                }
            }
            
            // Other private records are not tried when the newest one is invalid.
            if (passport == null || !passport.isValid())
            {
                passport = null;
            }
        }
        
        return passport;
    }
    
    /**
     * Returns false for third-party users and unknown types, which LoginSession uses to turn
     * auto-login off.
     */
    final synchronized boolean savePassport(Context context,
            CachedLoginUser lr, long serverTime)
    {
        if (lr.thirdPartyUser)
        {
            return false;
        }
        
        LoginToken account = lr.credentials;
        int type = account.type;
        
        final int maxPassport = 5;
        final List<Passport> local = new ArrayList<Passport>(maxPassport);
        final List<Passport> external = new ArrayList<Passport>(maxPassport);
        
        final Passport passport = new Passport();
        passport.name = lr.accountName;
        passport.signMillis = serverTime;
        passport.account = lr.credentials;
        passport.guest = lr.guest;
        passport.localName = lr.nickName;
        // Stamping a present bs with Long.MAX_VALUE makes it win in mergeInto, while
        // Long.MIN_VALUE lets an older stored bs survive. Types other than 0 keep the
        // Long.MIN_VALUE default from Passport.
        if (lr.credentials.type == 0)
        {
            if (!TextUtils.isEmpty(lr.baiduBduss))
                passport.setBsWithMillis(lr.baiduBduss, Long.MAX_VALUE);
            else passport.setBsWithMillis(null, Long.MIN_VALUE);
        }
        
        String localFileName = null;
        if (type == 0)
            localFileName = "bdp_bd";
        else if (type == 2)
            localFileName = "bdp_91";
        else if (type == 1)
            localFileName = "bdp_dk";
        
        if (TextUtils.isEmpty(localFileName) == false)
        {
            // Load, merge and rewrite happen under this store's lock, so two saves through the
            // same store do not interleave.
            loadFromFile(context, local, localFileName);
            mergeInto(local, passport);
            
            saveToFile(context, local, localFileName);
            
            // mergeInto may have copied the stored nickname and bs onto passport, so these calls
            // push them back into lr; the nickname only when lr has none, bs whenever present.
            boolean filled = fillLocalName(passport, lr);
            fillBsData(passport, lr);
            
            // Only members are written to external storage; other users stay in the private file.
            if (lr.isMember())
            {
                loadFromSdCard(external, localFileName);
                mergeInto(external, passport);
                
                saveToSdCard(external, localFileName);
                
                // The external merge can supply a nickname the private file lacked.
                if (!filled)
                {
                    fillLocalName(passport, lr);
                }
                
                fillBsData(passport, lr);
            }
            
            return true;
        }
        
        return false;
    }
    
    private static boolean fillLocalName(Passport passport, CachedLoginUser lrLocal)
    {
        String localName = passport.localName;
        if ((TextUtils.isEmpty(lrLocal.nickName)) && !TextUtils.isEmpty(localName))
        {
            lrLocal.nickName = localName;
            return true;
        }
        return false;
    }
    
    private static boolean fillBsData(Passport passport, CachedLoginUser lrLocal)
    {
        String bs = passport.bsData;
        if (!TextUtils.isEmpty(bs))
        {
            lrLocal.baiduBduss = bs;
            return true;
        }        
        return false;
    }
    
    /**
     * Keeps at most five records: a record for the same account is replaced and moved to the end,
     * otherwise the new one is appended, evicting the earliest-signed record once five are
     * present.
     */
    private static void mergeInto(List<Passport> passports, Passport passport)
    {
        int identical = -1;
        int oldestIndex = -1;
        long oldestTime = Long.MAX_VALUE;
        
        for (int i = 0; i < passports.size(); ++i)
        {
            Passport stored = passports.get(i);
            if (stored.sameAccount(passport))
            {
                identical = i;
                break;
            }
            
            long storedSign = stored.signMillis;
            if (storedSign < oldestTime)
            {
                oldestIndex = i;
                oldestTime = storedSign;
            }
        }
        
        if (identical != -1)
        {
            Passport old = passports.remove(identical);
            passports.add(passport);
            
            String new_localName = passport.localName;
            String old_localName = old.localName;
            // An empty new nickname inherits the stored one.
            if (TextUtils.isEmpty(new_localName) && !TextUtils.isEmpty(old_localName))
            {
                passport.localName = old_localName;
            }
            
            int accountType = passport.account.type;
            if (accountType == 0)
            {
                String old_bs = old.bsData;
                // Example: new bsMillis Long.MIN_VALUE, meaning no bs at login, and a stored bs
                // with bsMillis 500 keep the stored bs and its 500.
                if (passport.bsMillis < old.bsMillis && !TextUtils.isEmpty(old_bs))
                {
                    passport.setBsWithMillis(old_bs, old.bsMillis);
                }
            }
            
            return;
        }
        else if (oldestIndex != -1)
        {
            // Example: five records signed at 10, 20, 5, 30, 40 remove index 2, signed at 5,
            // before appending.
            if (passports.size() < 5)
            {
                passports.add(passport);
                return;
            }
            
            passports.remove(oldestIndex);
            passports.add(passport);
            return;
        }
        else
        {
            passports.add(passport);
        }
    }
    
    /**
     * Sets the first matching record's sign time and blanks its sign, which makes isValid false,
     * so pickBest will not return that record.
     */
    private static boolean updateTime(List<Passport> passports, LoginToken credentials, long serverTime)
    {
        boolean found = false;
        for (int i = 0; i < passports.size(); ++i)
        {
            Passport stored = passports.get(i);
            if (stored.account.isSameAs(credentials))
            {
                stored.signMillis = serverTime;
                stored.account.sign = "";
                found = true;
                break;
            }
        }
        
        return found;
    }
    
    /**
     * Rewrites each copy only when it held a matching record, so an absent account leaves both
     * files untouched.
     */
    final synchronized void updatePassport(Context context, LoginToken credentials, long serverTime)
    {
        final int max = 5;
        final List<Passport> local = new ArrayList<Passport>(max);
        final List<Passport> sdcard = new ArrayList<Passport>(max);
        
        String localFileName = null;
        int type = credentials.type;
        if (type == 0)
            localFileName = "bdp_bd";
        else if (type == 2)
            localFileName = "bdp_91";
        else if (type == 1)
            localFileName = "bdp_dk";
        
        if (TextUtils.isEmpty(localFileName) == false)
        {
            loadFromFile(context, local, localFileName);
            if (updateTime(local, credentials, serverTime))
            {
                saveToFile(context, local, localFileName);
            }
            
            loadFromSdCard(sdcard, localFileName);
            if (updateTime(sdcard, credentials, serverTime))
            {
                saveToSdCard(sdcard, localFileName);
            }
        }
    }
    
    /**
     * A missing or unreadable file leaves the list as it was; all failures are swallowed, with
     * only JSON errors printed.
     */
    private static void loadFromFile(Context context, List<Passport> passports, String fileName)
    {
        try
        {
            readPassports(passports, context.openFileInput(fileName));
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * openFileOutput in MODE_PRIVATE truncates the file, so the list fully replaces the previous
     * content.
     */
    private static void saveToFile(Context context, List<Passport> passports, String fileName)
    {
        try
        {
            writePassports(passports, context.openFileOutput(fileName, Context.MODE_PRIVATE));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Does nothing when external storage is not mounted; creates the directory before writing.
     */
    private static void saveToSdCard(List<Passport> passports, String fileName)
    {
        if (!StorageUtils.isExternalStorageMounted())
        {
            return;
        }
        
        try
        {
            File file = new File(getStorageDir(), fileName);
            file.getParentFile().mkdirs();
            
            FileOutputStream outputStream = new FileOutputStream(file);
            writePassports(passports, outputStream); 
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
    }
    
    /**
     * Reads the whole stream in 128-byte chunks, decrypts it to JSON text and appends each
     * accepted record to passports; an empty decryption adds nothing. An array entry that is not
     * an object throws, which the callers catch.
     */
    private static void readPassports(List<Passport> passports, FileInputStream fis)
            throws IOException, JSONException
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        final byte[] smallBuf = new byte[128]; 
        int n; 
        while ((n = fis.read(smallBuf)) != -1)
        {
            baos.write(smallBuf, 0, n); 
        }
        fis.close();

        final byte[] enc = baos.toByteArray(); 
        final String json = CryptoUtil.decryptToString(enc);
        if (TextUtils.isEmpty(json))
        {
            return; 
        }
        
        final JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); ++i)
        {
            final JSONObject gao = (JSONObject)array.get(i);
            final Passport passport = Passport.fromJson(gao);
            if (passport != null)
            {
                passports.add(passport);
            }
        }
    }
    
    /**
     * Records toJson rejects are left out. If encryption returns null nothing is written, and
     * because the stream was opened for overwrite the file ends up empty.
     */
    private static void writePassports(List<Passport> passports, FileOutputStream fos)
            throws IOException
    {
        JSONArray array = new JSONArray();
        for (int i = 0; i < passports.size(); ++i)
        {
            Passport passport = passports.get(i);
            JSONObject gao = Passport.toJson(passport);
            if (gao != null)
            {
                array.put(gao);
            }
        }
        
        byte[] enc = CryptoUtil.encryptToBytes(array.toString());
        if (enc != null)
        {
            fos.write(enc);
        }
        
        fos.close();
    }
    
    /**
     * Takes no Context, so the path is the same for every caller: a fixed folder under the
     * external storage root.
     */
    private static String getStorageDir()
    {
        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "com.baidu.gamesdk";
        return dirName;
    }
    
    /**
     * Unmounted storage returns at once; a missing file or parse error is printed and leaves the
     * list as it was.
     */
    private static void loadFromSdCard(List<Passport> passports, String fileName)
    {
        if (!StorageUtils.isExternalStorageMounted())
        {
            return;
        }
        
        try
        {
            File file = new File(getStorageDir(), fileName);
            final File parentDir = file.getParentFile();
            parentDir.mkdirs();
            
            readPassports(passports, new FileInputStream(file));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
