/*
 * Static helpers shared by the activity and the tasks. They provide per-uid traffic counters from
 * TrafficStats, readable byte sizes, the INTERNET-permission test and the current connection type.
 * Two further methods write the elapsed-time and usage-total text directly into MainActivity's
 * views.
 */
package com.garnolor.netusage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.garnolor.netusage.storage.TimeStorage;

import java.math.BigDecimal;
import java.util.Date;

public class Util {

	public static enum State{
		WiFiConnected,
		MobileConnected,
		NotConnected
	}
	
	public static long ReceivedBytes(int uid) {
		
		long bytes = TrafficStats.getUidRxBytes(uid);
		
		// UNSUPPORTED becomes 0, so callers cannot tell an unsupported counter from one with no
		// traffic.
		if (bytes == TrafficStats.UNSUPPORTED) 
			bytes = 0;
		
		return bytes;
	}
	
	public static long SentBytes(int uid) {
		
		long bytes = TrafficStats.getUidTxBytes(uid);

		if (bytes == TrafficStats.UNSUPPORTED) 
			bytes = 0;
		
		return bytes;
	}
	
	/**
	 * Picks MB, KB or bytes by integer division and rounds to one decimal, half up; for example,
	 * 1,572,864 gives "1.5MB", 2,097,152 gives "2.0MB", 1,536 gives "1.5KB" and 512 gives
	 * "512Bytes".
	 */
	public static String bkm(long bytes) {
		
		String s;
		
		if(bytes / (1024 * 1024) >= 1)/*1MB*/{
			
			// Going through Double.toString makes the rounding act on the printed decimal rather
			// than on the exact binary value.
			BigDecimal bd = new BigDecimal(Double.toString((bytes / (double)(1024 * 1024))));
		    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		    
		    s = bd.doubleValue() + "MB";
		} else if(bytes / 1024 >= 1){/*1KB*/			
			
			BigDecimal bd = new BigDecimal(Double.toString(((bytes / (double) 1024))));
		    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
		    
			s = bd.doubleValue() + "KB";
		} else
			s = bytes + "Bytes";
		
		return s;
	}
	
	public static boolean NeedsInternetConnection(PackageInfo pi) {
		
		boolean res = false;
		
		// A package that requests no permissions has null here and counts as not needing internet.
		if (pi.requestedPermissions != null) {
			for (int x = 0; x < pi.requestedPermissions.length; x++) {
				if (pi.requestedPermissions[x].equals("android.permission.INTERNET")) {
					res = true;
				}
			}
		} else
			return false;
		
		return res;
	}
	
	public static void setTimeText(Activity activity){
		
		TimeStorage resetTimestorage = new TimeStorage(activity);
		// Measures elapsed milliseconds since the stored reset time, and the branches pick the
		// shortest format whose leading parts are non-zero; for example, 90,061,000 ms is 1 day, 1
		// h, 1 min and 1 s, so it uses sinceDays.
		Duration duration = new Duration(new Date().getTime() - resetTimestorage.getResetTime());
		
		String durationText;
		
		if(duration.getDayPart() == 0 && duration.getHourPart() == 0 && duration.getMinutePart() == 0){
			
			durationText = String.format(activity.getString(R.string.sinceSeconds), duration.getSecondPart());
		}
		else if(duration.getDayPart() == 0 && duration.getHourPart() == 0){
			
			durationText = String.format(activity.getString(R.string.sinceMinutes), duration.getMinutePart(), duration.getSecondPart());
		}
		else if(duration.getDayPart() == 0){
			
			durationText = String.format(activity.getString(R.string.sinceHours), duration.getHourPart(), duration.getMinutePart(), duration.getSecondPart());
		}
		else
			durationText = String.format(activity.getString(R.string.sinceDays), duration.getDayPart(), duration.getHourPart(), duration.getMinutePart(), duration.getSecondPart());
		
		// The cast requires the caller to pass a MainActivity; any other Activity throws
		// ClassCastException.
		MainActivity mainActivity = (MainActivity)activity;
		mainActivity.textViewRresetTime.setText(durationText);
	}
	
	public static void setUsageText(Activity activity, int numberOfApps, long totalRecieved, long totalSent){
		
		String grandTotal;
		
		// Portrait puts received and sent on separate lines, while other orientations join them
		// with " | ".
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			grandTotal = "\n" + activity.getString(R.string.grandTotalReceived) + 
							": " + bkm(totalRecieved) + "\n" + activity.getString(R.string.grandTotalSent) + ": " + bkm(totalSent); 
		else
			grandTotal = "\n" + activity.getString(R.string.grandTotalReceived) + 
								": " + bkm(totalRecieved) + " | " + activity.getString(R.string.grandTotalSent) + ": " + bkm(totalSent);
		
		@SuppressWarnings("deprecation")
		int color = activity.getResources().getColor(R.color.SomeGreen);
		
		MainActivity mainActivity = (MainActivity)activity;
		mainActivity.textViewHorizentalLine.setBackgroundColor(color);
		mainActivity.textViewTotalInfo.setText(activity.getString(R.string.numberOfApps) + ": " + numberOfApps + grandTotal);
	}
	
	public static State ConnectionState(Activity activity){
		
		ConnectivityManager CM = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetworkInfo = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// WiFi wins when both networks are connected, and a null NetworkInfo counts as not
		// connected on that network.
		return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())? State.WiFiConnected:((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())? State.MobileConnected : State.NotConnected);
	}
}
