/*
 * Describes an event with ids, name, keywords and a list of date ranges; each range has a required
 * start Calendar and an optional end Calendar. Default serialization carries the name, ids and
 * keywords. writeObject appends the ranges as a count followed by start and end millisecond pairs,
 * and readObject rebuilds Calendars from those pairs. Event equality and hash use only _eventId,
 * while ActionDateRange compares both of its times. dumpContents gives a multi-line text dump, and
 * toString gives just the name.
 */
package com.obdaren.vo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class EventVO implements Serializable
{
    /**
     * Transient, so deserialized events have _id 0; identity comes from _eventId instead.
     */
    public transient long           _id;
    public String                   _name;
    public int                      _eventId;
    public String                   _keywords;
    public int                      _map_info_id;
    public transient ArrayList<EventVO.ActionDateRange> _dates;
    private static final long       serialVersionUID = 1L;
   
    public String dumpContents()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("id: " + _id + '\n');
        buff.append("eventid: " + _eventId + '\n');
        buff.append("mapInfo: " + _map_info_id + '\n');
        buff.append("name: " + _name + '\n');
        buff.append("keywords: " + _keywords + '\n');
        buff.append(" Dates:\n");
        buff.append(" ------\n");
        // _dates is created by both the constructor and readObject, so this loop has a list to
        // walk either way.
        for (ActionDateRange adr : _dates)
            buff.append( adr.toString() + '\n');
        
        return buff.toString();
    }
    
    public EventVO() 
    {
        _dates = new ArrayList<EventVO.ActionDateRange>();
    }
    
    public static class ActionDateRange
    {
        public Calendar _startTime;
        public Calendar _endTime;
        
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Combines end then start with factor 31, counting null as 0. This matches equals,
            // which treats two null times as equal.
            result = prime * result + ((_endTime == null) ? 0 : _endTime.hashCode());
            result = prime * result + ((_startTime == null) ? 0 : _startTime.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final ActionDateRange other = (ActionDateRange) obj;
            if (_endTime == null)
            {
                if (other._endTime != null)
                    return false;
            }
            else if (!_endTime.equals(other._endTime))
                return false;
            if (_startTime == null)
            {
                if (other._startTime != null)
                    return false;
            }
            else if (!_startTime.equals(other._startTime))
                return false;
            return true;
        }

        /**
         * Copies each instant into a new Calendar, so later changes to the caller's Calendars do
         * not reach the range. A null start throws, while a null end leaves _endTime null.
         */
        public ActionDateRange(Calendar startTime, Calendar endTime)
        {
            if (startTime == null)
                throw new IllegalArgumentException(" ActionDateRange must have a start date");
            _startTime = Calendar.getInstance();
            _startTime.setTime(startTime.getTime());
            if (endTime != null)
            {
                _endTime = Calendar.getInstance();
                _endTime.setTime(endTime.getTime());
            }
        }

        public String toString()
        {
            StringBuilder buff = new StringBuilder();
            buff.append(_startTime.getTime().toString());
            // A range with no end prints only its start time.
            buff.append((_endTime==null)?"": (" - " + _endTime.getTime().toString()));
            return buff.toString();
        }
    }
    
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();

        out.writeInt(_dates.size());
        for (int idx = 0; idx < _dates.size(); idx++)
        {
            EventVO.ActionDateRange range = _dates.get(idx);
            // Each range is written as start millis then end millis, the order readObject reads
            // them back in.
            long startTime = range._startTime.getTimeInMillis();
            out.writeLong(startTime);
            long endTime = range._endTime.getTimeInMillis();
            out.writeLong(endTime);
        }
    }

    private void readObject(java.io.ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
       
        _dates = new ArrayList<EventVO.ActionDateRange>();
        int numActionDateRanges = in.readInt();
        for (int idx = 0; idx < numActionDateRanges; idx++)
        {
            long startTime = in.readLong();
            long endTime = in.readLong();
            // Calendars are rebuilt in the device's default time zone; only the instant in
            // milliseconds survives the round trip.
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endTime);
            _dates.add(new EventVO.ActionDateRange(startDate, endDate));      
        }
    }

    public String toString() {
        return _name;
    }
    
  
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // For a non-negative id, the high half is zero and the hash is 31 + _eventId; for example,
        // id 5 gives 36.
        final long fieldHash = _eventId;
        result = prime * result + (int) (fieldHash ^ (fieldHash >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final EventVO other = (EventVO) obj;
        return (_eventId == other._eventId);
    }
}
