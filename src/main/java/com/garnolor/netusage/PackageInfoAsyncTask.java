/*
 * Lists installed packages on a background thread and hands them to MainActivity.CallBack on the
 * UI thread.
 */
package com.garnolor.netusage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.List;

public class PackageInfoAsyncTask extends AsyncTask<Void, Void, List<PackageInfo>> {

	MainActivity activity;
	
	public PackageInfoAsyncTask(MainActivity activity) {
		
		this.activity = activity;	
	}

	@Override
	protected List<PackageInfo> doInBackground(Void... params) {
		
		// GET_PERMISSIONS fills requestedPermissions, which Util.NeedsInternetConnection reads to
		// filter packages.
		List<PackageInfo> installedApps = activity.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		
		return installedApps;
	}
	
	@Override
	protected void onPostExecute(List<PackageInfo> result) {
		
		activity.CallBack(result);
		
		super.onPostExecute(result);
	}

}
