/*
 * Keeps received shares in one history list in arrival order, plus indexes by kind: all chats and
 * unread chats per sender, markers by uuid and friend requests by sender. Every add method except
 * addChat also appends to history. clearNewChats, clearMarkers, clearFriendRequests and
 * clearChatsFromUser leave history untouched. Index keys go into Hashtables, so a null sender or
 * uuid throws NullPointerException.
 */
package com.obdaren.jabber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class ShareDataManager 
{
	ArrayList<IShareData> 
		_shareHistory = new ArrayList<IShareData>();
	Hashtable<String, ArrayList<ChatShareData>> 
		_chats = new Hashtable<String, ArrayList<ChatShareData>>();
	Hashtable<String, ArrayList<ChatShareData>>
		_newChats = new Hashtable<String, ArrayList<ChatShareData>>();
	Hashtable<String, MarkerShareData> 
		_markers = new Hashtable<String, MarkerShareData>();
	Hashtable<String, FriendRequestShareData>
		_friendRequests = new Hashtable<String, FriendRequestShareData>();
	
	
	/**
	 * Friend requests survive this, so containsRequest can still report senders whose requests are
	 * gone from history.
	 */
	public void clear()
	{
		_chats.clear();
		_newChats.clear();
		_markers.clear();
		_shareHistory.clear();
	}
	
	public ArrayList<IShareData> getShareHistory()
	{
		return _shareHistory;
	}
	
	/**
	 * The chat goes into both the unread and the full per-sender lists, but into history only
	 * once.
	 */
	public void addNewChat(ChatShareData chat)
	{
		_shareHistory.add(chat);
		ArrayList<ChatShareData> data = _newChats.get(chat.getFrom());
		if(data == null)
		{
			data = new ArrayList<ChatShareData>();
			_newChats.put(chat.getFrom(), data);
		}
		data.add(chat);
		
		addChat(chat);
	}
	
	public void addChat(ChatShareData chat)
	{
		ArrayList<ChatShareData> data = _chats.get(chat.getFrom());
		if(data == null)
		{
			data = new ArrayList<ChatShareData>();
			_chats.put(chat.getFrom(), data);
		}
		data.add(chat);
	}
	
	public ArrayList<ChatShareData> getChatsFromUser(String user)
	{
		return _chats.get(user);
	}
	
	/**
	 * The sender's key stays with an empty list, and the chats remain in the full per-sender list.
	 */
	public void clearNewChatsFromUser(String user)
	{
		ArrayList<ChatShareData> data = _newChats.get(user);
		if(data != null)
		{
			for(ChatShareData shareData : data)
			{
				_shareHistory.remove(shareData);
			}
			data.clear();
		}
	}
	
	public void clearNewChats()
	{
		_newChats.clear();
	}
	
	public void clearChatsFromUser(String user)
	{
		ArrayList<ChatShareData> data = _chats.get(user);
		if(data != null)
			data.clear();
	}
	
	/**
	 * A repeated uuid replaces the old marker in both places and moves to the end of history:
	 * adding uuid "a" twice leaves one history entry, the second.
	 */
	public void addMarker(MarkerShareData marker)
	{
		MarkerShareData tmpMarker = _markers.get(marker.uuid);
		if(tmpMarker != null)
		{
			_shareHistory.remove(tmpMarker);
		}
		_shareHistory.add(marker);
		_markers.put(marker.uuid, marker);
	}
	
	public Collection<MarkerShareData> getMarkers()
	{
		return _markers.values();
	}
	
	public void clearMarkers()
	{
		_markers.clear();
	}
	
	public void clearMarker(String uuid)
	{
		_shareHistory.remove(_markers.remove(uuid));
	}
	
	/**
	 * A second request from the same sender replaces the first in the index, but both stay in
	 * history, and clearFriendRequest then removes only the later one.
	 */
	public void addFriendRequest(FriendRequestShareData request)
	{
		_shareHistory.add(request);
		_friendRequests.put(request.from, request);
	}
	
	public boolean containsRequest(String from)
	{
		return _friendRequests.containsKey(from);
	}
	
	public Collection<FriendRequestShareData> getFriendRequests()
	{
		return _friendRequests.values();
	}
	
	public void clearFriendRequests()
	{
		_friendRequests.clear();
	}
	
	public void clearFriendRequest(String from)
	{
		_shareHistory.remove(_friendRequests.remove(from));
	}
}
