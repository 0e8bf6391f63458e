/*
 * Plain record of a named friend list and its element ids.
 */
package com.obdaren.vo;

public class FriendListVO
{
    public long _id;
    public boolean _enabled;
    public String _name;
    public long[] _friendListElementIds;
    
    public FriendListVO()
    {
        super();
    }
}
