/*
 * Builds one display row for an installed package by combining live per-uid byte counts from Util
 * with an optional stored AppEntity baseline. With a baseline, the shown received and sent values
 * are the live counts minus the recorded ones; without one, the live counts are shown as they are.
 * The label and icon are read from the PackageManager once, in the constructor. The derived byte
 * values are also fixed there: the setters change the absolute and recorded fields but never
 * recompute receivedBytes, sentBytes or totalBytes.
 */
package com.garnolor.netusage.presentation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.garnolor.netusage.Util;
import com.garnolor.netusage.entity.AppEntity;

public class App
{
	/**
	 * Needs a non-null appEntity, whose uid drives the live lookup; the uid in pi is not compared
	 * with it.
	 */
	public App(PackageInfo pi, AppEntity appEntity, Activity activity)
	{
		uid = appEntity.getUid();
		absoluteReceivedBytes = Util.ReceivedBytes(uid);
		absoluteSentBytes = Util.SentBytes(uid);
		lastRecordedReceivedBytes = appEntity.getReceived();
		lastRecordedSentBytes = appEntity.getSent();
		resetDateTime = appEntity.getResetDateTime();

		// Example: live received 5000 and recorded 1200 give receivedBytes 3800, and with sent 300
		// minus 100 the total is 4000.
		receivedBytes = absoluteReceivedBytes - lastRecordedReceivedBytes;
		sentBytes = absoluteSentBytes - lastRecordedSentBytes;
		totalBytes = receivedBytes + sentBytes;

		fullName = pi.packageName;
		PackageManager packageManager = activity.getPackageManager();
		name = packageManager.getApplicationLabel(pi.applicationInfo)
				.toString();
		icon = retrieveDrawable(activity, pi);
	}

	/**
	 * Used when no baseline exists, so the recorded fields and resetDateTime keep their default 0.
	 */
	public App(PackageInfo pi, Activity activity)
	{
		uid = pi.applicationInfo.uid;
		absoluteReceivedBytes = Util.ReceivedBytes(uid);
		absoluteSentBytes = Util.SentBytes(uid);

		receivedBytes = absoluteReceivedBytes;
		sentBytes = absoluteSentBytes;
		
		totalBytes = receivedBytes + sentBytes;
		fullName = pi.packageName;
		PackageManager packageManager = activity.getPackageManager();
		name = packageManager.getApplicationLabel(pi.applicationInfo)
				.toString();
		icon = retrieveDrawable(activity, pi);
	}

	/**
	 * Returns null when the package's resources cannot be found, its manifest icon id is 0, or the
	 * resource lookup fails; the adapter then clears the row's icon.
	 */
	@SuppressLint("NewApi")
	private Drawable retrieveDrawable(Activity acticity, PackageInfo pi)
	{
		Drawable iconDrawable = null;
		PackageManager packageManager = acticity.getPackageManager();

		Resources mApkResources = null;
		try
		{
			mApkResources = packageManager
					.getResourcesForApplication(pi.applicationInfo);
		}
		catch (NameNotFoundException e)
		{
		}
		if (mApkResources != null)
		{
			int iconId = pi.applicationInfo.icon;
			if (iconId != 0)
			{
				try
				{
					// getDrawableForDensity exists only from API 15, so older devices fall back to
					// getDrawable; the NewApi suppression covers this guarded call.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
						iconDrawable = mApkResources.getDrawableForDensity(
								iconId, DisplayMetrics.DENSITY_DEFAULT);
					else
						iconDrawable = mApkResources.getDrawable(iconId);
				}
				catch (NotFoundException e)
				{
				}
			}
		}
		return iconDrawable;
	}

	private String name;
	private String fullName;
	private long sentBytes = 0;
	private long receivedBytes = 0;
	private long totalBytes = 0;
	private long absoluteReceivedBytes = 0;
	private long absoluteSentBytes = 0;
	private long lastRecordedReceivedBytes = 0;
	private long lastRecordedSentBytes = 0;
	private long resetDateTime = 0;
	private Drawable icon;
	/**
	 * Starts false because neither constructor sets it; the adapter reads it to decide whether to
	 * show the reset notice.
	 */
	private boolean isResetByAndroid;

	private int uid;

	public String getName()
	{
		return name;
	}

	public String getFullName()
	{
		return fullName;
	}

	public long getSentBytes()
	{
		return sentBytes;
	}

	public long getReceivedBytes()
	{
		return receivedBytes;
	}

	public long getTotalBytes()
	{
		return totalBytes;
	}

	/**
	 * These text forms pass the same fixed byte counts through Util.bkm for display.
	 */
	public String getSent()
	{
		return Util.bkm(sentBytes);
	}

	public String getReceived()
	{
		return Util.bkm(receivedBytes);
	}

	public String getTotal()
	{
		return Util.bkm(totalBytes);
	}

	public int getuid()
	{
		return uid;
	}

	public long getAbsoluteReceivedBytes()
	{
		return absoluteReceivedBytes;
	}

	public void setAbsoluteReceivedBytes(long absoluteReceivedBytes)
	{
		this.absoluteReceivedBytes = absoluteReceivedBytes;
	}

	public long getLastRecordedReceivedBytes()
	{
		return lastRecordedReceivedBytes;
	}

	public void setLastRecordedReceivedBytes(long lastRecordedReceivedBytes)
	{
		this.lastRecordedReceivedBytes = lastRecordedReceivedBytes;
	}

	public long getLastRecordedSentBytes()
	{
		return lastRecordedSentBytes;
	}

	public void setLastRecordedSentBytes(long lastRecordedSentBytes)
	{
		this.lastRecordedSentBytes = lastRecordedSentBytes;
	}

	public long getAbsoluteSentBytes()
	{
		return absoluteSentBytes;
	}

	public void setAbsoluteSentBytes(long absoluteSentBytes)
	{
		this.absoluteSentBytes = absoluteSentBytes;
	}

	public long getResetDateTime()
	{
		return resetDateTime;
	}

	public void setResetDateTime(long resetDateTime)
	{
		this.resetDateTime = resetDateTime;
	}

	public boolean isResetByAndroid()
	{
		return isResetByAndroid;
	}

	public void setResetByAndroid(boolean isResetByAndroid)
	{
		this.isResetByAndroid = isResetByAndroid;
	}

	public Drawable getIcon()
	{
		return icon;
	}
}
