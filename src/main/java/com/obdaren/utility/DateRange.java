/*
 * Holds a start and end moment as Calendar objects, built either from copies of given Calendars or
 * by parsing two strings with a GMT zone appended through a shared per-thread formatter. toString,
 * equals and hashCode all look at both ends and allow either one to be null. The static
 * buildTimesString turns a range into display text of its start and end times, with the start's
 * month and day in front when asked.
 */
package com.obdaren.utility;

import java.util.Calendar;

public class DateRange {

	/**
	 * Public and mutable, so code elsewhere can replace either end; equals, hashCode and toString
	 * tolerate a null end.
	 */
	public Calendar _startTime;
	public Calendar _endTime;
	
	/**
	 * Copies each instant into a fresh Calendar, so later changes to the caller's objects do not
	 * move this range. A null start is rejected with IllegalArgumentException.
	 */
	public DateRange(Calendar start, Calendar end) {
		if (start == null) {throw new IllegalArgumentException(" ActionDateRange must have a start date");}
		_startTime = Calendar.getInstance();
		_startTime.setTime(start.getTime());
		_endTime = Calendar.getInstance();
		_endTime.setTime(end.getTime());		
	}
	
	public DateRange(String start, String end) {
		if (start == null) {throw new IllegalArgumentException(" ActionDateRange must have a start date");}
		
		// Each string gets " GMT" appended so the text read by the shared _mmddyyhhmmz parser
		// carries a zone.
		String timeZone = " GMT";
		String startTime = start + timeZone;
		String endTime = end + timeZone;
		// If either parse throws, the exception is discarded and construction still succeeds;
		// _endTime may then stay null, which toString and equals allow for.
		try {
			_startTime = Calendar.getInstance();
			_startTime.setTime(CalendarUtility._mmddyyhhmmz.get().parse(startTime));
			_endTime = Calendar.getInstance();
			_endTime.setTime(CalendarUtility._mmddyyhhmmz.get().parse(endTime));
	
		} catch (Exception e) {	
		}		
	}
	
	@Override
    public String toString() {
	    // Leaves out the " - end" part when _endTime is null.
	    return _startTime.getTime().toString() +  (_endTime == null ? "" : " - " + _endTime.getTime().toString()) ;
    } 
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_endTime == null) ? 0 : _endTime.hashCode());
		result = prime * result + ((_startTime == null) ? 0 : _startTime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {return true;}
		if (obj == null) { return false;}
		// Compares exact classes, so an instance of a subclass never equals a plain DateRange.
		if (getClass() != obj.getClass()) {return false;}
		DateRange other = (DateRange) obj;
		if (_endTime == null) {
			if (other._endTime != null) {return false;}
		} else if (!_endTime.equals(other._endTime)) {return false;}
		if (_startTime == null) {
			if (other._startTime != null) {return false;}
		} else if (!_startTime.equals(other._startTime)) {return false;}
		return true;
	}

	/**
	 * Result is the start time and end time, each formatted by _hhmmAMTextFormat and joined by " -
	 * ". When showmmdd is true, the start's _mmddTextFormat text and ", " come first. range and
	 * both of its ends must be non-null because they are read without checks.
	 */
	public static String buildTimesString(Calendar forDate, DateRange range, boolean showmmdd) {
		
		Calendar compDate = Calendar.getInstance();
		compDate.setTime(forDate.getTime());
		CalendarUtility.clearTimePortion(compDate);
		String dateTimeText = "";
		Calendar adrStartDate = Calendar.getInstance();
		adrStartDate.setTime(range._startTime.getTime());
		CalendarUtility.clearTimePortion(adrStartDate);
		Calendar adrEndDate = Calendar.getInstance();
		adrEndDate.setTime(range._endTime.getTime());
		CalendarUtility.clearTimePortion(adrEndDate);
		
		return dateTimeText +
			   (showmmdd ? CalendarUtility._mmddTextFormat.get().format(range._startTime.getTime()) + ", " : "") +
			    CalendarUtility._hhmmAMTextFormat.get().format(range._startTime.getTime()) +
			    " - " +
			    CalendarUtility._hhmmAMTextFormat.get().format(range._endTime.getTime());
	}
}
