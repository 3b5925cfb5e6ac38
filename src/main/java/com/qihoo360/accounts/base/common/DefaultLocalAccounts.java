/*
 * Keeps saved accounts in SharedPreferences, one entry per account name. Each value is the
 * account's JSON, encrypted with the app key from UriTextDecoder and then Base64-encoded.
 * getSavedAccounts first moves any entries from the old preferences file into the current one,
 * then decrypts and parses every entry, skipping any that fail. Writes go through commit(), and
 * every access opens the files in multi-process mode.
 */
package com.qihoo360.accounts.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;
import android.util.Base64;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.UriTextDecoder;
import unnamed.CipherUtils;
import unnamed.AccountStorage;

public class DefaultLocalAccounts implements AccountStorage {
    @SuppressWarnings("unused")
    private static final String TAG = "ACCOUNT.LocalAccounts";
    
    //当前使用的sharepreferences名称
    private String mSpName = "BA4BD3CB7506DC106341A9BC3F1086F3";
    
    //旧版本的sharepreferences名称
    private String mOldSpName = "qihoo360_accounts_local";
    
    @SuppressWarnings("deprecation")
    private static final int MODE_MULTI_PROCESS = Context.MODE_MULTI_PROCESS;
    
    
    public DefaultLocalAccounts() {
        
    }
    
    /**
     * Changing the name after accounts have been saved points every method at a different,
     * possibly empty, file.
     */
    public void setSpName(String spName) {
        mSpName = spName;
    }
    
    public void setOldSpName(String oldSpName) {
        mOldSpName = oldSpName;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public QihooAccount[] getSavedAccounts(Context context) {
        // Stays null, not an empty array, when no entry can be decoded.
        QihooAccount[] accounts = null;
           

        copyAll(context);
        // The app key must be initialised before CipherUtils reads UriTextDecoder.appKey below.
        UriTextDecoder.initAppKey(context);
        SharedPreferences sp = context.getSharedPreferences(mSpName, MODE_MULTI_PROCESS);
        Map map = sp.getAll();
        if (map != null) {
            Set set = map.keySet();
            if (set != null) {

                ArrayList<QihooAccount> list = new ArrayList<QihooAccount>();
                Iterator it = set.iterator();
                while(it.hasNext()) {
                    String key = (String) it.next();
                    String value = map.get(key).toString();
                    if (!TextUtils.isEmpty(value)) {
                        String decode = null;
                        try {
                            // Uses the same flag value, 3, as encodeToString in addAccount, so
                            // stored text decodes back to the encrypted bytes.
                            byte[] de = Base64.decode(value, 3);
                            decode = CipherUtils.decrypt(UriTextDecoder.appKey, de);
                        } catch (GeneralSecurityException e) {
                            e.printStackTrace();
                        }

                        if (!TextUtils.isEmpty(decode)) {
                            // Entries that are not valid JSON, or that the account constructor
                            // rejects, are dropped without stopping the loop.
                            try {
                                JSONObject json = new JSONObject(decode);
                                list.add(new QihooAccount(json));
                            } catch (Throwable e) {
                                
                            }
                        }
                    }
                }
                
                // For example, three entries of which one fails to decrypt give an array of two.
                if (list.size() > 0) {
                    accounts = new QihooAccount[list.size()];
                    list.toArray(accounts);
                }
            }
        }
        
        return accounts;
    }
    
    /**
     * 把旧存储中的全部帐号复制到当前存储，并删除旧存储
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void copyAll(Context context) {
    	// The old store is opened only when its XML file exists in the app's shared_prefs
    	// directory, so getSharedPreferences is not called for an old store that is absent.
    	File sharedPre = new File(context.getFilesDir().getParent() + "/shared_prefs/" + mOldSpName + ".xml");
    	if (sharedPre.exists()) {
    		SharedPreferences sp = context.getSharedPreferences(mOldSpName, MODE_MULTI_PROCESS);
    		Map map = sp.getAll();
    		if (map != null){
    			   Set set = map.keySet();
    			   if (set != null){
    		    		SharedPreferences.Editor editor = context.getSharedPreferences(mSpName,MODE_MULTI_PROCESS).edit();
    		    		Iterator it = set.iterator();
    		    		while(it.hasNext()) {
    		    			String key = (String) it.next();
    		    			String value = map.get(key).toString();
    		    			// Values are copied as stored, still encrypted, and an old entry
    		    			// overwrites a current entry with the same key.
    		    			editor.putString(key, value);
    		    		}
    		    		// A single commit writes the whole batch.
    		    		editor.commit();
    		    	}
    	    }
    		// Clearing before the delete means that, if deletion fails, the file left behind has
    		// no entries to copy again.
    		sp.edit().clear().commit();
			try {
			    sharedPre.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    }
      
      
    @Override
    public void addAccount(Context context, QihooAccount account) {
        // The key must be ready before encrypt reads it.
        UriTextDecoder.initAppKey(context);
        
        // The account name is the preference key, so accounts without one are not stored, and
        // saving the same name again replaces the entry.
        if (account != null && !TextUtils.isEmpty(account.accountName)) {
            JSONObject json = account.toJson();
            if (json != null) {
                String value = json.toString();
                if (!TextUtils.isEmpty(value)) {
                    String encode = null;
                    try {
                        byte[] en = CipherUtils.encrypt(UriTextDecoder.appKey, value);
                        encode = Base64.encodeToString(en, 3);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    }
        
                    // When encryption fails, encode stays null and nothing is written.
                    if (!TextUtils.isEmpty(encode)) {
                        SharedPreferences sp = context.getSharedPreferences(mSpName,MODE_MULTI_PROCESS);
                        sp.edit().putString(account.accountName, encode).commit();
                    }
                }
            }
        }
    }

    @Override
    public void removeAccount(Context context, QihooAccount account) {
        // Removes by name only; nothing is decrypted.
        if (account != null && !TextUtils.isEmpty(account.accountName)) {
            SharedPreferences sp = context.getSharedPreferences(mSpName,MODE_MULTI_PROCESS);
            sp.edit().remove(account.accountName).commit();
        }
    }
    
    @Override
    public boolean isAccountSaved(Context context, QihooAccount account) {
        if (account == null) {
            return false;
        }
        
        SharedPreferences sp = context.getSharedPreferences(mSpName,MODE_MULTI_PROCESS);
        // Checks only whether the key is present, without decrypting it, and does not run copyAll,
        // so accounts still in the old store are not seen until getSavedAccounts runs.
        return sp.contains(account.accountName);
    }

}
