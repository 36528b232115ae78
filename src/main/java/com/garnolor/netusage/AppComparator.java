/*
 * Orders App objects by getTotalBytes, largest first when built with true and smallest first
 * otherwise, with equal totals comparing as 0.
 */
package com.garnolor.netusage;

import com.garnolor.netusage.presentation.App;

import java.util.Comparator;

public class AppComparator implements Comparator<App> {
	
	private boolean isDecending;
	
	public AppComparator(boolean decending){
		isDecending = decending;
	}

	@Override
	public int compare(App lhs, App rhs) {
		
		int State = -1;
		Long firstBytes = lhs.getTotalBytes();
		Long secondBytes = rhs.getTotalBytes();
		
		// For example, in descending mode 500 against 200 returns -1, so the 500-byte app sorts
		// first.
		if(firstBytes > secondBytes){
			if(isDecending)
				State = -1;
			else
				State = 1;
		}
		else if(firstBytes < secondBytes){
			if(isDecending)
				State = 1;
			else
				State = -1;
		}
		else 
			State = 0;
		
		return State;
	}
}
