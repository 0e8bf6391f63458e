package com.obdaren.host;

import android.content.ContentValues;
import android.net.Uri;

import com.android.providers.calendar.CalendarProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Host side: the phone's calendar, the provider stand-in under its authority with one selected
 * calendar, as a phone has it. Install before the services open (CalendarDataManager picks the
 * calendar then).
 */
public final class HostCalendar {
    /**
     * These are the URIs the inserts below go to.
     */
    public static final Uri CALENDARS = Uri.parse("content://calendar/calendars");
    public static final Uri EVENTS = Uri.parse("content://calendar/events");

    private HostCalendar() {
    }

    public static void install() {
        // The provider must be registered before anything resolves the calendar URIs.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put("name", "Personal");
        // selected = 1 marks the row as the calendar CalendarDataManager picks.
        calendar.put("selected", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CALENDARS, calendar);
    }
}
