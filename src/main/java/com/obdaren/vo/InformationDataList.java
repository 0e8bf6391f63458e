package com.obdaren.vo;

import com.obdaren.utility.CalendarUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * 
 * @file InformationDataList.java
 * 
 * @description	Extension of ArrayList to add useful information logic and structure.
 * highly-coupled and sought data
 * 
 */
public class InformationDataList extends ArrayList<InformationData>
{
	String iconLink;
	String type;
	public transient TreeMap<Calendar, ArrayList<InformationData>> _infoDataByDate;
	public transient ArrayList<String> _filters = new ArrayList<String>();

	/**
	 * new events list
	 */
	public InformationDataList()
	{
		_infoDataByDate = new TreeMap<Calendar, ArrayList<InformationData>>();
	}

	/**
	 * 
	 * @param id
	 * @param owner
	 * @param name
	 * @param description
	 * @param startDate
	 * @param endDate
	 * @param location
	 * @param lat
	 * @param lon
	 * @param level
	 */
	public InformationData addEvent(String id, String owner, String name,
			String description, String startDate, String endDate,
			String location, String lat, String lon, String level)
	{
		InformationData event = new InformationData();
		event._id = id;
		event.owner = owner;
		event._name = name;
		event.description = description;
		event.start_time = startDate;
		event.end_time = endDate;
		event.location = location;
		event.latitude = Double.parseDouble(lat);
		event.longitude = Double.parseDouble(lon);
		event.level = Integer.parseInt(level);

		this.add(event);

		return event;
	}

	/**
	 * The infoList argument is not read; only this list's own entries are scanned.
	 */
	public void buildEventsByCalendar(InformationDataList infoList)
	{
		// 1st clear existing list
		_infoDataByDate.clear();

		// 2nd scan through all events and assign them by calendar date - only
		// today or after
		Calendar calToday = Calendar.getInstance();
		CalendarUtility.clearTimePortion(calToday);

		for (InformationData vo : this)
		{
			// Every entry must have _dateRange with a non-null _startTime; only _endTime may be
			// null.
			if (vo._dateRange._endTime == null)
			{
				Calendar wrkStart = Calendar.getInstance();
				wrkStart.setTime(vo._dateRange._startTime.getTime());
				CalendarUtility.clearTimePortion(wrkStart);

				// With no end time, an entry dated before today by calendar day is dropped.
				if (wrkStart.before(calToday))
					continue; // skip this one it's too old
			}
			else
			{
				Calendar wrkEnd = Calendar.getInstance();
				wrkEnd.setTime(vo._dateRange._endTime.getTime());
				CalendarUtility.clearTimePortion(wrkEnd);

				if (wrkEnd.before(calToday))
					continue; // skip this one it's too old
			}
			
			boolean multiDayEvent = false;
			Calendar chkCalStart = Calendar.getInstance();
			chkCalStart.setTime(vo._dateRange._startTime.getTime());
			CalendarUtility.clearTimePortion(chkCalStart);

			Calendar chkCalEnd = null;
			if (vo._dateRange._endTime != null)
			{
				chkCalEnd = Calendar.getInstance();
				chkCalEnd.setTime(vo._dateRange._endTime.getTime());
				CalendarUtility.clearTimePortion(chkCalEnd);

				// Multi-day only when the end falls on a later calendar day than the start; a
				// same-day end or an end before the start gives a single entry on the start day.
				multiDayEvent = chkCalEnd.after(chkCalStart);
			}

			if (multiDayEvent)
			{
				Calendar loopStart = Calendar.getInstance();
				// Days already past are not filled in; an event from the 1st to the 5th read on
				// the 3rd is filed under the 3rd, 4th and 5th.
				loopStart.setTime(chkCalStart.before(calToday) ? calToday
						.getTime() : chkCalStart.getTime());

				while (!loopStart.after(chkCalEnd))
				{
					createEventDate(loopStart, vo);

					// Adding to DAY_OF_YEAR past the year's end rolls into the next year under the
					// default lenient Calendar.
					loopStart.set(Calendar.DAY_OF_YEAR,
							loopStart.get(Calendar.DAY_OF_YEAR) + 1);
				}
			}
			else
			{
				createEventDate(chkCalStart, vo);
			}
		}
	}

	/**
	 * Keys are matched by Calendar's compareTo, which compares instants, so callers must pass
	 * dates with the time portion cleared.
	 */
	private void createEventDate(Calendar date, InformationData vo)
	{
		if (!_infoDataByDate.containsKey(date))
		{
			// A new Calendar is stored because the caller keeps advancing its own instance;
			// storing it directly would corrupt the map's key order.
			Calendar dateKey = Calendar.getInstance();
			dateKey.setTime(date.getTime());

			ArrayList<InformationData> voList = new ArrayList<InformationData>();
			_infoDataByDate.put(dateKey, voList);
		}

		ArrayList<InformationData> voList = _infoDataByDate.get(date);
		// A repeated entry for the same day is added once, with duplicates judged by equals on
		// _id.
		if (!voList.contains(vo))
			voList.add(vo);
	}
	
}
