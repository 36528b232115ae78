/*
 * Persists one reset timestamp in the private "netusage" SharedPreferences; getResetTime returns 0
 * until Save runs, and commit writes synchronously before Save returns.
 */
package com.garnolor.netusage.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class TimeStorage {
	
	private SharedPreferences sp;
	
	private final String RESETTIME = "resetTime";
	
	public TimeStorage(Context context){
		sp = context.getSharedPreferences("netusage", Context.MODE_PRIVATE);
	}
	
	public void Save(long datetime){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(RESETTIME, datetime);
		editor.commit();
	}
	
	public long getResetTime(){
		return sp.getLong(RESETTIME, 0);
	}
}
