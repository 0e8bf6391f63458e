/*
 * Keeps events keyed by event id and saves them per uuid to a private app file using Java
 * serialization. It also builds a per-day index of upcoming events from them. loadEvents replaces
 * _actions from the file and then rebuilds _events. create, update and delete change only
 * _actions, so _events shows those changes only after buildEventsByCalendar runs again. Two static
 * helpers work out an event's future start days and a display string of its times for a given day,
 * and caught failures are reported through FlurryAgent.
 */
package com.obdaren.datamanager;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.vo.EventVO;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class EventDataManager {

    /**
     * Suffix of the stored file name; the full name is the uuid passed to load or save followed by
     * this suffix, so each uuid has its own file.
     */
    public final static transient String FILENAME = "events.dat";

    /**
     * Pairs an event with the day it is shown for; equals and hashCode cover both fields, so the
     * same event on two days gives two distinct items.
     */
    public static class ActionDataItem {
        public EventVO _vo;
        public Calendar _forDate;

        public ActionDataItem(Calendar forDate, EventVO vo) {
            _vo = vo;
            // Copies the time into a new Calendar, so later changes to the caller's Calendar do
            // not move this item's date.
            _forDate = Calendar.getInstance();
            _forDate.setTime(forDate.getTime());
        }

        @Override
        public String toString() {
            return _forDate.getTime().toString() + " - " + _vo._name;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines both fields with the usual factor of 31, and a null field counts as 0 to
            // match the null handling in equals.
            result = prime * result
                    + ((_forDate == null) ? 0 : _forDate.hashCode());
            result = prime * result + ((_vo == null) ? 0 : _vo.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ActionDataItem other = (ActionDataItem) obj;
            // Calendar.equals compares the time and the calendar's settings, so the same instant
            // under a different time zone is not equal.
            if (_forDate == null) {
                if (other._forDate != null)
                    return false;
            } else if (!_forDate.equals(other._forDate))
                return false;
            if (_vo == null) {
                if (other._vo != null)
                    return false;
            } else if (!_vo.equals(other._vo))
                return false;
            return true;
        }

    }

    private final static transient String              TAG           = "EventDataManager";
    public transient ArrayList<String>                 _filters      = new ArrayList<String>();
    /**
     * Holds the events keyed by _eventId, so storing an event whose id is already present replaces
     * the earlier one.
     */
    public transient HashMap<Integer, EventVO>         _actions      = new HashMap<Integer, EventVO>();
    /**
     * Maps a day with its time cleared to the events on that day, sorted by Calendar's natural
     * order; it is rebuilt from _actions by buildEventsByCalendar.
     */
    public transient TreeMap<Calendar, ArrayList<EventVO>> _events = new TreeMap<Calendar, ArrayList<EventVO>>();

    public boolean loadEvents(Context ctx, String uuid) {
        boolean success = false;
        ObjectInputStream objInput = null;
        try {
            FileInputStream fileInput = ctx.openFileInput(uuid + FILENAME);
            objInput = new ObjectInputStream(fileInput);
            // Runs only after the file opened and its stream header was read, so a missing file
            // keeps the previous events; a failure partway through the loop leaves only part of
            // the file loaded.
            _actions.clear();
            // The file holds an int count followed by that many serialized EventVO objects, the
            // same layout saveEvents writes.
            int len = objInput.readInt();
            for (int i=0; i<len; i++) {
              EventVO vo = (EventVO)objInput.readObject();
              _actions.put(vo._eventId, vo);
            }
            success = true;
            objInput.close();
        } catch (EOFException eof) {
            success = false;
        } catch (Exception e) {
            FlurryAgent.onError(TAG, "", e.getClass().getName());
        } finally {
            if (objInput != null) {
                try {
                    objInput.close();
                } catch (IOException e) {
                    FlurryAgent.onError(TAG, "", e.getClass().getName());
                }
            }
        }
        // Runs whether loading worked or not, so _events matches whatever _actions holds after the
        // attempt.
        buildEventsByCalendar();
        return success;        
    }

    public boolean saveEvents(Context ctx, String uuid) {
        boolean success = false;
        ObjectOutputStream objOutput = null;
        try {
            // MODE_PRIVATE replaces any existing file for this uuid, so the file holds only the
            // current _actions.
            FileOutputStream fOut = ctx.openFileOutput(uuid + FILENAME, Context.MODE_PRIVATE);
            objOutput = new ObjectOutputStream(fOut);
            Collection<EventVO> items = _actions.values();
            int len = items.size();
            // The count goes first so loadEvents knows how many objects to read back.
            objOutput.writeInt(len);
            for (EventVO vo : items) {
                objOutput.writeObject(vo);
            }
            objOutput.flush();
            objOutput.close();
            success = true;
        } catch (FileNotFoundException fnf) {
            FlurryAgent.onError(TAG, "", fnf.getClass().getName());
            success = false;
        } catch (IOException ioe) {
            FlurryAgent.onError(TAG, "", ioe.getClass().getName());
            success = false;
        } catch (Exception e) {
            FlurryAgent.onError(TAG, "", e.getClass().getName());
            success = false;
        } finally {
            if (objOutput != null) {
                try {
                    objOutput.flush();
                    objOutput.close();
                } catch (IOException e) {
                    FlurryAgent.onError(TAG, "", e.getClass().getName());
                }
            }
        }
        return success;
    }

    /**
     * Clears only _actions; _events keeps its last built contents until buildEventsByCalendar
     * runs.
     */
    public void close() {
        _actions.clear();
    }

    /**
     * Returns the id the caller already set on vo; like update, it replaces any stored event with
     * the same id.
     */
    public int create(EventVO vo) {
        _actions.put(vo._eventId, vo);
        return vo._eventId;
    }

    public boolean update(EventVO vo) {
        _actions.put(vo._eventId, vo);
        return true;
    }
    public void deleteAll() {
        _actions.clear();
    }
    /**
     * Removes by id, so any EventVO with a matching _eventId removes the stored one, and it
     * returns true even when nothing matched.
     */
    public boolean delete(EventVO vo) {
        _actions.remove(vo._eventId);
        return true;
    }

    /**
     * Rebuilds the day index from scratch. A date range is dropped when its last day (the end day,
     * or the start day when there is no end) is before today. A one-day range is filed under its
     * start day, and a multi-day range under every day from the later of start and today through
     * its end day. For example, if today is day 5 and a range runs from day 3 to day 7, it is
     * filed under days 5, 6 and 7.
     */
    public void buildEventsByCalendar() {
        _events.clear();
        // get current day, no time
        Calendar calToday = Calendar.getInstance();
        // Dates are compared with their times cleared, so a range that ended earlier today still
        // counts as current.
        CalendarUtility.clearTimePortion(calToday);
        Collection<EventVO> events = _actions.values();
        for (EventVO vo : events) {
            for (EventVO.ActionDateRange adr : vo._dates) {
                // reject if expired (end date, or start date when there is no end, falls before today)
                if (adr._endTime != null) {
                    Calendar wrkEnd = Calendar.getInstance();
                    wrkEnd.setTime(adr._endTime.getTime());
                    CalendarUtility.clearTimePortion(wrkEnd);
                    if (wrkEnd.before(calToday)) {
                        continue;
                    }
                } else {
                    Calendar wrkStart = Calendar.getInstance();
                    wrkStart.setTime(adr._startTime.getTime());
                    CalendarUtility.clearTimePortion(wrkStart);
                    if (wrkStart.before(calToday)) {
                        continue;
                    }
                }
                Calendar chkCalStart = Calendar.getInstance();
                chkCalStart.setTime(adr._startTime.getTime());
                CalendarUtility.clearTimePortion(chkCalStart);

                Calendar chkCalEnd = null;
                boolean multiDayEvent = false;
                if (adr._endTime != null) {
                    chkCalEnd = Calendar.getInstance();
                    chkCalEnd.setTime(adr._endTime.getTime());
                    CalendarUtility.clearTimePortion(chkCalEnd);
                    // compare dates only, times are cleared
                    multiDayEvent = chkCalEnd.after(chkCalStart);
                }
                if (multiDayEvent) {
                    // add the event to every day from the later of start and
                    // today up to the end day
                    Calendar loopStart = Calendar.getInstance();
                    // Starting at today skips the past days of a range already running, so no key
                    // in _events falls before today.
                    loopStart.setTime(chkCalStart.before(calToday) ? calToday.getTime() : chkCalStart.getTime());
                    while (!loopStart.after(chkCalEnd)) {
                        createEventDate(loopStart, vo);
                        // Calendar is lenient by default, so setting DAY_OF_YEAR past the year's
                        // last day rolls into the next year, and ranges that cross a year end keep
                        // going.
                        loopStart.set(Calendar.DAY_OF_YEAR, loopStart.get(Calendar.DAY_OF_YEAR) + 1);
                    }
                } else {
                    // Also takes ranges whose end day equals or comes before the start day; these
                    // are filed under the start day only.
                    createEventDate(chkCalStart, vo);
                }
            }
        }
    }

    /**
     * The lookup uses the caller's Calendar, but the key stored is a copy because
     * buildEventsByCalendar keeps advancing loopStart; storing loopStart itself would shift a key
     * inside the TreeMap. TreeMap matches keys with compareTo, so the copy and the original find
     * the same entry.
     */
    private void createEventDate(Calendar date, EventVO vo) {
        if (!_events.containsKey(date)) {
            Calendar dateKey = Calendar.getInstance();
            dateKey.setTime(date.getTime());
            ArrayList<EventVO> voList = new ArrayList<EventVO>();
            _events.put(dateKey, voList);
        }
        // Skips an event already listed, so an event whose ranges overlap on one day appears once
        // for that day; contains relies on EventVO.equals.
        if (!_events.get(date).contains(vo)) {
            _events.get(date).add(vo);
        }
    }

    // Returns the start days of the event from today on, plus today if a range is
    // currently running
    public static Set<Calendar> extractUniqueStartDays(EventVO vo) {
        // TreeSet orders Calendars by time, so equal days collapse into one and the result comes
        // out in ascending order.
        TreeSet<Calendar> uniqueDates = new TreeSet<Calendar>();
        Calendar nowCal = Calendar.getInstance();
        CalendarUtility.clearTimePortion(nowCal);
        Calendar wrkCal;
        for (EventVO.ActionDateRange adr : vo._dates) {
            wrkCal = Calendar.getInstance();
            wrkCal.setTime(adr._startTime.getTime());
            CalendarUtility.clearTimePortion(wrkCal);
            if (!wrkCal.before(nowCal)) {
                uniqueDates.add(wrkCal);
            } else if (null != adr._endTime) {
                wrkCal.setTime(adr._endTime.getTime());
                CalendarUtility.clearTimePortion(wrkCal);
                if (!wrkCal.before(nowCal)) {
                    // if END after today use today
                    if (!uniqueDates.contains(nowCal)) {
                        uniqueDates.add(nowCal);
                    }
                } // else its old and skip
            } // else its old and skip
        }
        return uniqueDates;
    }

    /**
     * Builds one line per date range of vo that applies to forDate, joined by newlines. A range
     * with no end shows its date and time. A range over several days shows both dates and times,
     * and a same-day range shows its start and end times, with the date added first when showmmdd
     * is set.
     */
    public static String buildTimesString(Calendar forDate, EventVO vo, boolean showmmdd) {
        Calendar compDate = Calendar.getInstance();
        compDate.setTime(forDate.getTime());
        CalendarUtility.clearTimePortion(compDate);
        String dateTimeText = "";
        for (EventVO.ActionDateRange adr : vo._dates) {
            Calendar adrStartDate = Calendar.getInstance();
            adrStartDate.setTime(adr._startTime.getTime());
            CalendarUtility.clearTimePortion(adrStartDate);
            Calendar adrEndDate = Calendar.getInstance();
            // a range without an end is treated as a single day
            adrEndDate.setTime((adr._endTime != null ? adr._endTime : adr._startTime).getTime());
            CalendarUtility.clearTimePortion(adrEndDate);

            // A range is dropped unless forDate is its start day or it spans days and ends on or
            // after forDate. For example, with forDate on day 5, a range from day 3 to day 4 is
            // dropped, one from day 3 to day 6 is kept, and a one-day range on day 4 is dropped.
            if (!compDate.equals(adrStartDate) && (adrStartDate.equals(adrEndDate) || adrEndDate.before(compDate))) {
                continue; // skip this one
            }
            if (!dateTimeText.equals("")) {
                dateTimeText = dateTimeText + '\n';
            }
            if (adr._endTime == null) {
                dateTimeText = dateTimeText + CalendarUtility._mmddTextFormat.get().format(adr._startTime.getTime()) + ", "
                        + CalendarUtility._hhmmAMTextFormat.get().format(adr._startTime.getTime());
            } else {
                // compareTo compares instants, so a range whose start and end are the same instant
                // adds no text.
                if (0 == adr._startTime.compareTo(adr._endTime)) {
                    // same date and time
                } else {
                    if (CalendarUtility.hasDifferentDate(adr._startTime, adr._endTime)) {
                        dateTimeText = dateTimeText
                                + CalendarUtility._mmddTextFormat.get().format(adr._startTime.getTime()) + ", "
                                + CalendarUtility._hhmmAMTextFormat.get().format(adr._startTime.getTime()) + " - "
                                + CalendarUtility._mmddTextFormat.get().format(adr._endTime.getTime()) + ", "
                                + CalendarUtility._hhmmAMTextFormat.get().format(adr._endTime.getTime());
                    } else {
                        dateTimeText = dateTimeText
                                + (showmmdd ? CalendarUtility._mmddTextFormat.get().format(adr._startTime.getTime()) + ", " : "")
                                + CalendarUtility._hhmmAMTextFormat.get().format(adr._startTime.getTime()) + " - "
                                + CalendarUtility._hhmmAMTextFormat.get().format(adr._endTime.getTime());
                    }
                }
            }
        }
        return dateTimeText;
    }
}
