package com.obdaren.datamanager;

import android.database.Cursor;

import com.obdaren.dataservice.FriendDataService;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.library.PreferencesManager;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.FriendVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.RosterEntry;

public class FriendDataManager {

    private static final String TAG = "FriendDataManager";

    public FriendDataService    _service;
    /**
     * Holds only one element per username. This relies on _userid in FriendVO and getUsername() on
     * the element naming the same key.
     */
    private HashMap<String, FriendDataElement> _friendsNameMap = new HashMap<String, FriendDataElement>(); // keyed on username
    public String               _deviceId;

    public String               _localPhoneNumber;

    /**
     * Constructor - opens the friend database and loads the stored friends
     */
    public FriendDataManager() {
        _service = new FriendDataService();
        _service.open();
        initialLoad();
    }

    /**
     * Close the Database
     */
    public void close() {
        _service.close();
        _friendsNameMap.clear();
    }

    public void resetLocations() {
        Collection<FriendDataElement> items = _friendsNameMap.values();
        for (FriendDataElement fde : items) {
            // -2000 is the same value initialLoad writes into _lat and _lon of every loaded
            // friend.
            fde.setLocation(-2000, -2000, 0);
        }
    }

    /**
     * Create a new friend if not already known. If the friend is created return
     * the new rowId, otherwise return -1.
     * 
     * @param vo the friend to persist
     * @param fde the data element to cache for the friend
     */
    public long create(FriendVO vo, FriendDataElement fde) {
        Long id = -1L;
        // A friend already in the cache is not written to the database, and -1 is returned.
        if (!_friendsNameMap.containsKey(vo._userid)) {
            id = _service.createFriend(vo);
            fde.setVO(vo);
            _friendsNameMap.put(vo._userid, fde);
        }
        return id;
    }

    /**
     * Get the friend based on their userid otherwise create them and store in
     * database. This can happen if the roster hasn't been synced to the device
     * yet and the user receives a message from somene not on their roster.
     * 
     * @param entry the roster entry of the friend
     * @return the friend data element for the specified friend
     */
    public FriendDataElement getOrCreate(RosterEntry entry) {
        FriendDataElement fde;
        // A sender who is not on the roster is still stored with default data, so later lookups by
        // username find the same element.
        if (_friendsNameMap.containsKey(entry.getUser())) {
            fde = _friendsNameMap.get(entry.getUser());
        } else {
            fde = FriendDataElement.createDefault(entry);
            _service.createFriend(fde.getVO());
            _friendsNameMap.put(fde.getUsername(), fde);
        }
        return fde;
    }

    /**
     * Get the friend data element based on their userid otherwise return null
     * 
     * @param username the Username of the friend
     * @return friend data element
     */
    public FriendDataElement getFde(String username) {
        return _friendsNameMap.get(username);
    }

    /**
     * Return an ArrayList of the friends that have a roster entry
     * 
     * @return ArrayList of the friends with a roster entry
     */
    public ArrayList<FriendDataElement> getFriends() {
        ArrayList<FriendDataElement> friends = new ArrayList<FriendDataElement>();
        for (FriendDataElement fde : _friendsNameMap.values()) {
            if (fde.hasRosterEntry()) {
                friends.add(fde);
            }
        }
        return friends;
    }

    /**
     * Return an ArrayList of the enabled friends
     * 
     * @return ArrayList of the names toggled on
     */
    public ArrayList<FriendDataElement> getEnabledFriends() {
        ArrayList<FriendDataElement> friends = new ArrayList<FriendDataElement>();
        for (FriendDataElement fde : _friendsNameMap.values()) {
            if (fde.getChecked()) {
                friends.add(fde);
            }
        }
        return friends;
    }

    /**
     * Delete the specified friend from persistence and cached collection
     * 
     * @param fde friend to delete
     */
    public void remove(FriendDataElement fde) {
        _service.deleteFriend(fde.getVO()._id);
        _friendsNameMap.remove(fde.getUsername());
    }

    /**
     * Update the persisted friend using the details provided and cache it
     * under its username.
     * 
     * @param fde friend to update
     * @return true if the friend was successfully updated, false otherwise
     */
    public boolean update(FriendDataElement fde) {
        _friendsNameMap.put(fde.getUsername(), fde);
        return _service.updateFriend(fde.getVO());
    }

    public boolean delete(FriendVO vo) {
        boolean deleted = _service.deleteFriend(vo._id);
        // Removed from the cache whether or not the database delete succeeded.
        _friendsNameMap.remove(vo._userid);
        return deleted;
    }

    private void initialLoad() {
        Cursor cursor = _service.fetchAllFriends();
        FriendVO vo = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    vo = extractObjectFromCursor(cursor);
                    // Stored coordinates are overwritten with -2000, the same value resetLocations
                    // uses, so locations are never taken from the database.
                    vo._lat = -2000;
                    vo._lon = -2000;
                    if (!_friendsNameMap.containsKey(vo._userid)) {
                        FriendDataElement fde = new FriendDataElement(vo);
                        fde.setChecked(vo._enabled);
                        _friendsNameMap.put(vo._userid, fde);
                    } else {
                        // duplicate
                        _service.deleteFriend(vo._id);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if reading a row throws an exception.
            cursor.close();
        }
        PreferencesManager prefMgr = ObdaRenApplication.getInstance()._servicesManager._preferences;
    }

    /**
     * Return a FriendVO read from the current cursor position
     * 
     * @return FriendVO built from the current row
     */
    private FriendVO extractObjectFromCursor(Cursor c) {
        // Columns are looked up by name. _enabled and _selected are true only when the stored
        // value is exactly 1.
        FriendVO vo = new FriendVO();
        vo._id = c.getLong(c.getColumnIndex("_id"));
        vo._phoneNumber = c.getString(c.getColumnIndex("_phoneNumber"));
        vo._emailAddress = c.getString(c.getColumnIndex("_emailAddress"));
        vo._nickName = c.getString(c.getColumnIndex("_nickName"));
        vo._firstName = c.getString(c.getColumnIndex("_firstName"));
        vo._lastName = c.getString(c.getColumnIndex("_lastName"));
        vo._userid = c.getString(c.getColumnIndex("_userid"));
        vo._lat = c.getInt(c.getColumnIndex("_lat"));
        vo._lon = c.getInt(c.getColumnIndex("_lon"));
        vo._level = c.getInt(c.getColumnIndex("_level"));
        vo._enabled = c.getInt(c.getColumnIndex("_enabled")) == 1;
        vo._selected = c.getInt(c.getColumnIndex("_selected")) == 1;
        return vo;
    }
}
