/*
 * Answers questions about the device's current active network. It asks ConnectivityManager for
 * that network's NetworkInfo and classifies it by type and, for mobile links, by TelephonyManager
 * subtype. Each context-taking check fetches the info afresh through getNetworkInfo, treats a null
 * info as false, and requires isConnected before it looks at the type. The two classifiers are
 * pure functions of type and subtype, so they can be called on their own with any pair of values.
 * Nothing is cached between calls.
 */
package hu.alrovo.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkConnectivity 
{
	/**
	 * Returns the active network's info, or null when the manager reports no active network, so
	 * every caller must handle null.
	 */
	public static NetworkInfo getNetworkInfo(Context context)
	{
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo();
	}
	
	/**
	 * True only when an active network exists and reports connected; a network that is still
	 * connecting gives false.
	 */
	public static boolean isConnected(Context context)
    {
        NetworkInfo info = NetworkConnectivity.getNetworkInfo(context);
        return (info != null && info.isConnected());
    }
	
	/**
	 * Needs all three: an active network, a connected state and the Wi-Fi type.
	 */
	public static boolean isConnectedWifi(Context context)
    {
        NetworkInfo info = NetworkConnectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }
	
	/**
	 * Same test as isConnectedWifi, but for the mobile type.
	 */
	public static boolean isConnectedMobile(Context context)
	{
        NetworkInfo info = NetworkConnectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Runs the connection check first, then passes the live type and subtype to isConnectionFast.
	 */
	public static boolean isConnectedFast(Context context)
    {
        NetworkInfo info = NetworkConnectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && NetworkConnectivity.isConnectionFast(info.getType(), info.getSubtype()));
    }
	
	/**
	 * Runs the connection check first, then passes the live type and subtype to isConnectionLow.
	 */
	public static boolean isConnectedLow(Context context)
	{
        NetworkInfo info = NetworkConnectivity.getNetworkInfo(context);
        return (info != null && info.isConnected() && NetworkConnectivity.isConnectionLow(info.getType(), info.getSubtype()));
	}
	
	/**
	 * Wi-Fi is always fast, and any type other than Wi-Fi or mobile is never fast. For mobile,
	 * 1xRTT, CDMA, EDGE, GPRS, IDEN, unknown and unlisted subtypes give false, while the EVDO,
	 * HSPA family, UMTS, EHRPD and LTE subtypes give true. For example, TYPE_MOBILE with
	 * NETWORK_TYPE_EDGE reaches the EDGE branch and returns false.
	 */
	public static boolean isConnectionFast(int type, int subType)
	{
	    if (type == ConnectivityManager.TYPE_WIFI)
	        return true;
	    else if(type == ConnectivityManager.TYPE_MOBILE)
	    {
	        if (subType == TelephonyManager.NETWORK_TYPE_1xRTT)
	            return false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_CDMA)
	            return false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EDGE)
	            return false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_GPRS)
	            return false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSPA)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSUPA)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_UMTS)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EHRPD)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSPAP)
	            return true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_IDEN)
	            return false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
	            return true;
	        // Unknown
	        else if (subType == TelephonyManager.NETWORK_TYPE_UNKNOWN)
	            return false;
	        else 
	            return false;
	    }
	    else
	        return false;
	}

	/**
	 * Marks as low exactly the mobile subtypes that isConnectionFast calls slow: 1xRTT, CDMA,
	 * EDGE, GPRS and IDEN. Unlisted and unknown subtypes leave resp false here and are also false
	 * in isConnectionFast, so such a link is neither fast nor low. Wi-Fi and other types are never
	 * low.
	 */
	public static boolean isConnectionLow(int type, int subType)
	{
		// Default answer for every case that no branch below sets.
		boolean resp = false; 

	    if(type == ConnectivityManager.TYPE_MOBILE)
	    {
	        if (subType == TelephonyManager.NETWORK_TYPE_1xRTT)
	        	resp = true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_CDMA)
	        	resp = true; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_EDGE)
	        	resp = true;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0)
	        	resp = false;
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A)	
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_GPRS)
	        	resp = true;  
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSPA)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSUPA)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_UMTS)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_EHRPD)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_HSPAP)
	        	resp = false; 
	        else if (subType == TelephonyManager.NETWORK_TYPE_IDEN)
	        	resp = true;  
	        else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
	        	resp = false; 
	    }

		return resp;
	}
}
