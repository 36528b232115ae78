/*
 * Records a new reset point in the background. It saves the current time as the reset time, then
 * stores each INTERNET-requesting package's current received and sent counters as that uid's
 * baseline row, which ItemAsyncTask later compares live counters against.
 */
package com.garnolor.netusage;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.garnolor.netusage.entity.AppEntity;
import com.garnolor.netusage.storage.AppEntityOpenHelper;
import com.garnolor.netusage.storage.TimeStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResetDataAsyncTask extends AsyncTask<Void, Void, Void>{
	
	private Activity activity;
	
	public ResetDataAsyncTask(Activity callActivity)
	{
		this.activity = callActivity;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		resetDataUsage(activity);				
		
		return null;
	}
	
	private void resetDataUsage(Activity activity){
		TimeStorage storage = new TimeStorage(activity);
		storage.Save(new Date().getTime());
		
		AppEntityOpenHelper appEntityOpenHelper = new AppEntityOpenHelper(activity);
		List<AppEntity> allInternetApps = AppEntities(activity);
		Iterator<AppEntity> iter = allInternetApps.iterator();
		
		while(iter.hasNext())
		{
			AppEntity appEntity = iter.next();
			
			// Create runs only when no row exists for the uid and either counter is above 0; in
			// every other case the entity goes to Update.
			if(appEntityOpenHelper.Read(appEntity.getUid()) == null && (appEntity.getReceived() > 0 || appEntity.getSent() > 0))
				appEntityOpenHelper.Create(appEntity);
			else
				appEntityOpenHelper.Update(appEntity);
		}
		
		appEntityOpenHelper.close();
	}
	
	private List<AppEntity> AppEntities(Activity activity){
		
		List<AppEntity> returnList = new ArrayList<AppEntity>();
		
		// Repeats the GET_PERMISSIONS query, so a reset does not depend on an earlier refresh
		// having listed the packages.
		List<PackageInfo> appinstall = activity.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		Iterator<PackageInfo> iter = appinstall.iterator();
		
		while(iter.hasNext()){
			
			PackageInfo pi = iter.next();
			
			if(Util.NeedsInternetConnection(pi)){
				
				int uid = pi.applicationInfo.uid;			
				// These are the raw live counters, with any unsupported value read as 0 by Util.
				long absoluteReceivedBytes = Util.ReceivedBytes(uid);			
				long absoluteSentBytes = Util.SentBytes(uid);			
				AppEntity app = new AppEntity(uid, absoluteReceivedBytes, absoluteSentBytes);
				returnList.add(app);
			}
		}	
		
		return returnList;
	}
}
