/*
 * Builds per-app usage rows off the UI thread and streams them into a list that an adapter
 * displays. doInBackground walks the given packages, and for each one requesting INTERNET it reads
 * the stored row for its uid and zeroes a stored received or sent value that the live counter has
 * fallen below. It then wraps the package in an App and publishes it. onProgressUpdate runs on the
 * UI thread, adds apps with traffic, re-sorts and dedups the list, and refreshes the totals. The
 * database helper stays open throughout and is closed in onPostExecute.
 */
package com.garnolor.netusage;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.garnolor.netusage.entity.AppEntity;
import com.garnolor.netusage.presentation.App;
import com.garnolor.netusage.storage.AppEntityOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemAsyncTask extends AsyncTask<List<PackageInfo>, App, Void> {

	AppEntityOpenHelper openHelper;
	ArrayAdapter<App> adapter;
	List<App> apps;
	Activity activity;
	
	public ItemAsyncTask(Activity activity, AppEntityOpenHelper appEntityOpenHelper, ArrayAdapter<App> arrayAdapter, List<App> appList){
		this.openHelper = appEntityOpenHelper;
		this.adapter = arrayAdapter;
		this.apps = appList;
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(List<PackageInfo>... params) {
		
		List<PackageInfo> installedApps = params[0];
		Iterator<PackageInfo> iter = installedApps.iterator();
		
		while(iter.hasNext()){

			PackageInfo pi = iter.next();
			
			boolean isResetByAndroid = false;
			
			if(Util.NeedsInternetConnection(pi)){
					
				int uid = pi.applicationInfo.uid;
				
				// Null when no row exists for this uid, and each later branch checks for that.
				AppEntity appEntity = openHelper.Read(uid);
				
				// A counter that is zero or below the stored value means the system has reset its statistics
				if(Util.ReceivedBytes(uid) == 0){
					// Zero also stands for an unsupported counter, since Util.ReceivedBytes maps
					// UNSUPPORTED to 0.
					if(null != appEntity && appEntity.getReceived() != 0){
						appEntity.setReceived(0);
						openHelper.Update(appEntity);
						isResetByAndroid = true;
					}
					
				} else if(Util.ReceivedBytes(uid) > 0){
					if(null != appEntity){
						// For example, with a stored value of 5,000 and a live value of 1,200, the
						// stored baseline is cleared to 0.
						if(Util.ReceivedBytes(uid) < appEntity.getReceived()){
							appEntity.setReceived(0);
							openHelper.Update(appEntity);
							isResetByAndroid = true;
						}
					}
				}
				
				if(Util.SentBytes(uid) == 0){
					if(null != appEntity && appEntity.getSent() != 0){
						appEntity.setSent(0);
						openHelper.Update(appEntity);
						isResetByAndroid = true;
					}
					
				} else if(Util.SentBytes(uid) > 0){
					if(null != appEntity){						
						if(Util.SentBytes(uid) < appEntity.getSent()){
							appEntity.setSent(0);
							openHelper.Update(appEntity);
							isResetByAndroid = true;
						}
					}
				}

				App app;
				if(appEntity == null){
					app = new App(pi, activity);
				}
				else
					app = new App(pi, appEntity, activity);
				
				app.setResetByAndroid(isResetByAndroid);
				this.publishProgress(app);

			}
		}
		
		return null;	
	}	

	@Override
	protected void onProgressUpdate(App... values) {
		
		App app = values[0];
		
		// Apps whose total is 0 are never listed or counted in the totals.
		if(app.getTotalBytes() > 0){
			apps.add(app);
			// Runs after every add, so the list stays sorted by total bytes, largest first, with
			// duplicate uids removed.
			DistinctApps(apps);
			adapter.notifyDataSetChanged();
			setUsageText(activity, apps);
		}
		
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {

		// Closing here, after the background loop, keeps the helper usable for every Read and
		// Update.
		openHelper.close();
		super.onPostExecute(result);
	}
	
	private void DistinctApps(List<App> apps){
		
		Collections.sort(apps, new AppComparator(true));
		Iterator<App> iter = apps.iterator();
		
		List<App> helperList = new ArrayList<App>();
		while(iter.hasNext()){
			
			App app = iter.next();
			helperList.add(app);
		}
		
		Iterator<App> helperIter = helperList.iterator();
		// The list is cleared in place rather than replaced, so an adapter built over this same
		// list object sees the result.
		apps.clear();
		
		int previousUid = 0;
		
		while(helperIter.hasNext()){
			
			App app = helperIter.next();
			
			// Keeps an app only when its uid differs from the uid just before it; for example,
			// uids 1000, 1000, 10050 keep the first 1000 and 10050.
			if(app.getuid() != previousUid){
				
				apps.add(app);
			}
			
			previousUid = app.getuid();
		}
	}
	
	private void setUsageText(Activity activity, List<App> list){
		
		long totalRecieved = 0, totalSent = 0;
		
		Iterator<App> iter = list.iterator();

		while(iter.hasNext()){
			
			App app = iter.next();
			totalRecieved += app.getReceivedBytes();
			totalSent += app.getSentBytes();
		}
		
		Util.setUsageText(activity, list.size(), totalRecieved, totalSent);
	}
}
