/*
 * Main screen that shows each app's network usage since the last reset. onCreate binds the views,
 * loads an ad only over WiFi, and then resets if no reset time is stored (read as 0); otherwise it
 * refreshes the list. A refresh chains background steps: PackageInfoAsyncTask lists the packages,
 * its result comes back through CallBack, and CallBack starts ItemAsyncTask with a fresh list,
 * adapter and database helper. A reset runs ResetDataAsyncTask and clears the screen at once.
 */
package com.garnolor.netusage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garnolor.netusage.presentation.App;
import com.garnolor.netusage.presentation.AppArrayAdapter;
import com.garnolor.netusage.storage.AppEntityOpenHelper;
import com.garnolor.netusage.storage.TimeStorage;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	
	public TextView textViewRresetTime;
	public TextView textViewTotalInfo;
	public TextView textViewHorizentalLine;
	ListView listViewApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		textViewRresetTime = findViewById(R.id.textView_resetTime);
		textViewTotalInfo = findViewById(R.id.textView_totalInfo);
		textViewHorizentalLine = findViewById(R.id.textView_horizentalLine);
		listViewApps = findViewById(R.id.listView_apps);
		
		// Ads are only loaded over WiFi
		if(Util.ConnectionState(this) == Util.State.WiFiConnected)
		{
			AdView adView = this.findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
		}
		
		TimeStorage resetTimestorage = new TimeStorage(this);
		
		if(resetTimestorage.getResetTime() == 0)
			Reset();
		else
			RefreshList();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
		if (item.getItemId() == R.id.action_refresh) {
			RefreshList();
        } else if(item.getItemId() == R.id.action_reset){
        	Reset();
        }

		return true;
	}	

	@SuppressLint("NewApi")
	private void Reset(){
		
		ResetDataAsyncTask asyncTask = new ResetDataAsyncTask(this);
		
		 // On API level 10 and below execute() already runs tasks in parallel, while later
		 // platforms run execute() serially, so the thread pool is named explicitly to let this
		 // task run alongside others.
		 if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			 asyncTask.execute();
		 else 
			 asyncTask.executeOnExecutor(ResetDataAsyncTask.THREAD_POOL_EXECUTOR);
		 
		 // These steps run right after the task starts, not after it finishes, so the screen shows
		 // the reset state while the snapshot is still being written.
		 listViewApps.setAdapter(null);
		 textViewRresetTime.setText(getString(R.string.justReset));
		 Util.setUsageText(this, 0, 0, 0);
	}
	
	@SuppressLint("NewApi")
	private void RefreshList(){
		
        PackageInfoAsyncTask asyncTask = new PackageInfoAsyncTask(this);
		
		 if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			 asyncTask.execute();
		 else 
			 asyncTask.executeOnExecutor(PackageInfoAsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("NewApi")
	public void CallBack(List<PackageInfo> result) {
		
		// The elapsed-time text is recalculated from the stored reset time on every refresh.
		Util.setTimeText(this);
		
		String grandTotal;
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			grandTotal = "\n" + getString(R.string.grandTotalReceived) + ": 0\n" + getString(R.string.grandTotalSent) + ": 0";
		else
			grandTotal = "\n" + getString(R.string.grandTotalReceived) + ": 0 | " + getString(R.string.grandTotalSent) + ": 0";
		
		// The totals show zero until ItemAsyncTask publishes its first app with traffic.
		textViewTotalInfo.setText(getString(R.string.numberOfApps) + ": " + 0 + grandTotal);
		
		// With a null package list, the previous adapter stays on the list view.
		if(null != result){
			
			List<App> apps= new ArrayList<App>();

			AppArrayAdapter adapter = new AppArrayAdapter(this, R.layout.appinfo_item, apps);
			listViewApps.setAdapter(adapter);

			// Ownership passes to ItemAsyncTask, which closes the helper in onPostExecute.
			AppEntityOpenHelper openHelper = new AppEntityOpenHelper(this);

			ItemAsyncTask asyncTask = new ItemAsyncTask(this, openHelper, adapter, apps);

			// PackageInfoAsyncTask.THREAD_POOL_EXECUTOR is the static executor inherited from
			// AsyncTask, the same one used by Reset and RefreshList.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
				asyncTask.execute(result);
			else 
				asyncTask.executeOnExecutor(PackageInfoAsyncTask.THREAD_POOL_EXECUTOR, result);
		}
	}
}
