/*
 * When built, finds the first selected calendar through the calendar content provider, and then
 * inserts events into it. _calendarId stays -1 when no selected calendar was read, and
 * addCalendarEntry then does nothing.
 */
package com.obdaren.datamanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

public class CalendarDataManager
{
	private static final String TAG = "CalendarDataManager";

	public int _calendarId = -1;
	public String _calendarName = "";
	
	public CalendarDataManager()
	{
		setFirstActiveCalendar();
	}
	
	public void setFirstActiveCalendar()
	{
		// The query asks only for rows with selected=1 and takes the first. With no rows or on any
		// error the fields keep their current values, so a later call does not reset them.
		String[] proj =new String[]{"_id", "name"};
		Uri calendars = Uri.parse("content://calendar/calendars");		
		ContentResolver contentResolver = ObdaRenApplication.getInstance().getContentResolver();
		Cursor c = contentResolver.query(calendars, proj, "selected=1", null, null);
		try
		{
			if (c.moveToFirst())
			{
				int displayNameCol = c.getColumnIndex("name") ;
				int idCol =c.getColumnIndex("_id") ;
				_calendarName = c.getString(displayNameCol);
				_calendarId =Integer.parseInt(c.getString(idCol));						
			}
		}
		catch(Exception e)
		{
			// Only the exception's class name is reported to Flurry.
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		finally
		{
			if (c != null)
			{
				try
				{
					c.close() ;
				}
				catch(Exception e) { }
			}			
		}
	}
	
	public boolean hasActiveCalendar()
	{
		return _calendarId != -1;
	}
	
	public void addCalendarEntry(String title, String notes, String location, long begin, long end, boolean isAllDay, boolean hasAlarm)
	{
		if(hasActiveCalendar())
		{
			ContentValues event    = new ContentValues();
			event.put("calendar_id", _calendarId);
			event.put("title", title);
			event.put("description", notes);
			event.put("eventLocation", location);

			// begin and end go in unchanged as dtstart and dtend.
			event.put("dtstart", begin);
			event.put("dtend", end);

			// allDay and hasAlarm are put only when true; when false, those columns are left out
			// of the insert.
			if(isAllDay)
				event.put("allDay", 1);
			
			if(hasAlarm)
				event.put("hasAlarm", 1);
					
			Uri eventsUri = Uri.parse("content://calendar/events");
			ObdaRenApplication.getInstance().getContentResolver().insert(eventsUri, event);	//n.b inserting into Cal DB
		}
	}
	
}
