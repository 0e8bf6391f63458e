/*
 * Stores one friend's contact details, map position (_lat, _lon, _level) and flags. Equality and
 * hash use only _id, so friends still holding the default _id 0 all compare equal.
 */
package com.obdaren.vo;

import org.jivesoftware.smack.RosterEntry;

public class FriendVO
{
    public String _firstName;
    public String _lastName;
    public String _nickName;
    public String _phoneNumber;
    public transient long _id;
    public boolean _selected;
    public boolean _enabled;
    public String _userid;
    
    public int _lat;
    public int _lon;
    public int _level;
    public String _emailAddress;
    
    public FriendVO()
    {
    }
    /**
     * Fills only the user id and nickname from the roster entry; every other field keeps its Java
     * default, such as _lat 0 and a null phone number.
     */
    public static FriendVO createDefault(RosterEntry entry)
    {
        FriendVO vo = new FriendVO();
        vo._userid = entry.getUser();
        vo._nickName = entry.getName();
        return vo;
    }
    
    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        final long fieldHash = _id;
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
        final FriendVO other = (FriendVO) obj;
        return (_id == other._id);
    }
    public String toString()
    {
       return _nickName;
    }
}
