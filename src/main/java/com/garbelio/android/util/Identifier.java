package com.garbelio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the Android device ID, a random per-installation ID stored
 * in a file, package signature hashes and a network availability check.
 */
public class Identifier {
    
    private static String sID = null;
    
    /**
     * Returns the Android Device ID
     * 
     * @param activity
     * @return
     */
    public static String getDeviceId(Activity activity) {
    	String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	if ("9774d56d682e549c".equals(device) || device == null) {
    	}

		// Returned as read, which may be null.
		return device;
    }
    
    /**
     * Get a random ID that is created once and then read back from a file
     * in the app's files directory.
     */
    public static String getInstallationId(Activity activity, String appId) {
    	return id(activity, appId);
    }
    
    /**
     * Get the SHA hash code of the first signature of the package
     */
    public static String pakageHash(Activity activity, String packageName) {
    	List<String> result = pakageHashes(activity, packageName);
    	
    	// Null when no hash could be computed.
    	return result.size() > 0 ? result.get(0) : null;
    }
    
    /**
     * Get the Base64 encoded SHA hash codes of all signatures of the package
     */
    public static List<String> pakageHashes(Activity activity, String packageName) {
        List<String> hashesList = new ArrayList<String>();
    	
		// Any failure ends the loop and returns the hashes collected so far, which is empty if the
		// package lookup itself fails.
		try {
	    	PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	        
	        for(Signature signature: info.signatures) {
	        	// "SHA" names SHA-1. Base64.DEFAULT output ends with a newline, which callers
	        	// comparing hashes must allow for.
	        	MessageDigest md = MessageDigest.getInstance("SHA"); 
	            md.update(signature.toByteArray()); 
	            String key = Base64.encodeToString(md.digest(), Base64.DEFAULT); 
	            hashesList.add(key);
	        }
	    }
	    catch(Exception e) {
	    }
		
		return hashesList;
    }
    
    /**
     * Check if a network connection is available. The URL is not used.
     */
    public static boolean isOnline(Activity activity, String testUrl) {
    	return isNetworkAvailable(activity);
    }
    
    private static boolean isNetworkAvailable(Activity activity) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    	// True whenever an active network is reported, without checking that it is connected.
    	return activeNetworkInfo != null;
    }
    
    /**
     * Synchronized so only one thread creates the file. The result is cached for the process
     * whatever appId later calls pass, and I/O failures surface as RuntimeException.
     */
    private synchronized static String id(Context context, String appId) {
        if (sID == null) {  
        	try {
	            File installation = new File(context.getFilesDir(), appId + ".dat");
	            // An existing file is never rewritten, so the ID survives restarts until app data
	            // is cleared.
	            if (!installation.exists())
	                writeInstallationFile(installation);
	            sID = readInstallationFile(installation);
        	} catch (Exception ex) {
        		throw new RuntimeException(ex);
        	}
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes, "UTF-8");
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        SecureRandom rand = new SecureRandom();
        // This is the unpadded hex of a signed long, so 255 gives "ff" and -1 gives
        // "ffffffffffffffff". The length varies up to 16 characters.
        long val = rand.nextLong();
        out.write(Long.toHexString(val).getBytes("UTF-8"));
        out.close();
    }
}
