/*
 * Splits a millisecond interval into whole days plus leftover hours (0 to 23), minutes and seconds
 * (0 to 59), dropping milliseconds; for example, 90,061,000 ms gives 1 day, 1 h, 1 min and 1 s.
 */
package com.garnolor.netusage;

public class Duration {
	
	private long dayPart = 0;
	private long hourPart = 0;
	private long minutePart = 0;
	private long secondPart = 0;
	
	public Duration(long interval){
		
		secondPart = interval / 1000 % 60;
		minutePart = interval / (60 * 1000) % 60;
		hourPart = interval / (60 * 60 * 1000) % 24;
		dayPart = interval / (24 * 60 * 60 * 1000);
	}
	
	public long getDayPart(){
		return dayPart;
	}
	
	public long getHourPart(){
		return hourPart;
	}
	
	public long getMinutePart(){
		return minutePart;
	}
	
	public long getSecondPart(){
		return secondPart;
	}
}
