/*
 * Plain record of one list entry: its id, friend id and flags.
 */
package com.obdaren.vo;

public class FriendListElementVO
{
    public boolean _selected;
    public boolean _enabled;
    public long _friendId;
    public long _id;
            
    public FriendListElementVO()
    {
        super();
    }
}
