/*
 * Shows the user's XMPP contacts in an expandable list split into five sections, and lets the user
 * add, accept, reject, share with or remove friends and open chats. onCreate builds a title bar, a
 * connection label and the list, then registers roster-update, friend-request and
 * connection-status listeners on the shared jabber connection, which onDestroy removes again.
 * Roster updates, friend requests, going online, dialog choices and context-menu actions all lead
 * to FriendListAdapter.init, which rebuilds the sections from the roster, the friend data manager
 * and the pending request table. updateStatus switches between the list and the label and toggles
 * the Sign In and Sign Out menu items to match the connection state.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdaren.dialogs.Dialog_3;
import com.obdaren.dialogs.SimpleEditText_2_ButtonDialog;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.widgets.UIBarLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.RosterPacket.ItemStatus;

//This object is the base view of ALL of your friends. See FriendListAdapter for implementation details on 
//what the FriendList does. 
public class FriendList extends Activity {	
	
	// Context menu item ids
	public static final int FRIEND_ACCEPT = 0;
	/**
	 * These ids are set as item ids in onCreateContextMenu and dispatched by the switch in
	 * onContextItemSelected.
	 */
	public static final int FRIEND_REJECT = 1;
	public static final int FRIEND_ACTIVATE = 2;
	public static final int FRIEND_DEACTIVATE = 3;
	public static final int FRIEND_REMOVE = 4;

	private static final String TAG = "FriendList";
	
	/**
	 * The service references are resolved once, when the activity object is constructed. _services
	 * then supplies the jabber connection, preferences, handler and friend data manager used
	 * throughout.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	private final ResourceManager _resources = _services._resourceManager;
	
	// Bar layout holding the title and the main view
	UIBarLayout _mainBarLayout;
	/**
	 * Shown in place of the list while offline; updateStatus sets its text to the current
	 * connection state.
	 */
	TextView _connectionStatus;
	ExpandableListView _listView;
	FriendListAdapter mAdapter;
	
	/**
	 * These stay null until onCreateOptionsMenu runs, so updateStatus checks both before toggling
	 * their visibility.
	 */
	MenuItem _SignInMenu;
	MenuItem _SignOutMenu;
	
	// Called when the activity is first created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // Create the view adapter
	    mAdapter = new FriendListAdapter();
	    // The adapter is filled before it is attached, so the list has section data on first
	    // display. If the roster cannot be read, init swallows the exception and leaves the five
	    // sections empty.
	    mAdapter.init();
	    
	    // Bar sizes are given in dp and scaled to pixels. On a density 1.5 screen the title bar is
	    // (int)(26*1.5)=39 px and the button area is 78 px.
	    final float scale = _services._displayMetrics.density;
		int barDimension = (int) (26 * scale);
		int barButtonDimension = (int) (52 * scale);
		_mainBarLayout = new UIBarLayout(this.getBaseContext(), true, barDimension, false, barButtonDimension);
		_mainBarLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		_mainBarLayout.setBackgroundColor(Color.BLACK);
		_mainBarLayout.setTitle("Friends");
		
		_connectionStatus = new TextView(this.getBaseContext());
		_connectionStatus.setText("Not Connected");
		_connectionStatus.setTextColor(Color.WHITE);
		_connectionStatus.setTextSize(40f);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_connectionStatus.setLayoutParams(labelParams);
		_mainBarLayout._mainView.addView(_connectionStatus);
	    
	    _listView= new ExpandableListView(getBaseContext());
	    _listView.setAdapter(mAdapter);
	    _listView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	    _mainBarLayout._mainView.addView(_listView);
	    // The list starts hidden; updateStatus at the end of onCreate decides whether the list or
	    // the label is shown.
	    _listView.setVisibility(View.INVISIBLE);
	    _listView.setOnChildClickListener(_onChildClick);
	    // Registering the list lets a long press on an entry call onCreateContextMenu.
	    registerForContextMenu(_listView);
	    
		// These listeners, and the connection listener below, are removed again in onDestroy.
		_services._jabberConnection.addRosterUpdateListener(_updateListener);
		_services._jabberConnection.addRequestListener(_friendListener);
	    setContentView(_mainBarLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		// Sets the initial view from the current connection state. Later changes arrive through
		// _connectionListener.
		updateStatus();
		
		_services._jabberConnection.addConnectionStatusListner(_connectionListener);
	}
	

	
	@Override
	public void onDestroy() {
		// Errors during removal are swallowed so that super.onDestroy still runs.
		try {
			_services._jabberConnection.removeRosterUpdateListener(_updateListener);
			_services._jabberConnection.removeConnectionStatusListner(_connectionListener);
			_services._jabberConnection.removeRequestListener(_friendListener);
			mAdapter.clear();
		} catch (Exception ex) {
		}
		
		super.onDestroy();
	}

	/**
	 * Connection changes refresh the status view. Going online also rebuilds the sections from the
	 * roster. Authentication and connection failures leave the view unchanged.
	 */
	JabberConnection.ConnectionStatusListener _connectionListener = new JabberConnection.ConnectionStatusListener() {
		@Override
		public void goOffline() { updateStatus(); }
		@Override
		public void goOnline() { updateStatus();
			mAdapter.init();
			mAdapter.notifyDataSetChanged(); }
	
		@Override
		public void onAuthenticationFail() { }
		
		@Override
		public void onConnecting() { updateStatus(); }
		
		@Override
		public void onConnectionFail() { }
		
		@Override
		public void onReconnecting() { updateStatus(); }
		
	};
	
	// Creates the options menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem menuItem;
		
		menuItem = menu.add("Add Friend");
		menuItem.setOnMenuItemClickListener(_menuAddContact);
		menuItem.setIcon(android.R.drawable.ic_menu_add);
		
		// Sign In and Sign Out are created only while their fields are null, so the items
		// updateStatus toggles stay the first ones added.
		if (_SignInMenu == null) {
			_SignInMenu = menu.add("Sign In");
			_SignInMenu.setOnMenuItemClickListener(_menuLogin);
		}
		
		if (_SignOutMenu == null) {
			_SignOutMenu = menu.add("Sign Out");
			_SignOutMenu.setOnMenuItemClickListener(_menuLogout);
		}
		
		menuItem = menu.add("Share Group");
		menuItem.setOnMenuItemClickListener(_menuShareGroup);
		menuItem.setIcon(_services._resourceManager.getDrawable("group"));
		
		menuItem = menu.add("Tracking");
		menuItem.setOnMenuItemClickListener(_menuTracking);
		menuItem.setIcon(android.R.drawable.ic_menu_mylocation);
		
		// Runs now that the menu items exist, so only one of Sign In or Sign Out is visible.
		updateStatus();
		
		return true;
	}
	
	// This needs to be called when the jabber connection status changes.
	public void updateStatus() {
		// Online shows the list and hides the label. Offline hides the list and picks the label
		// text.
		if (_services._jabberConnection.isOnline()) {
			if (_SignInMenu != null && _SignOutMenu != null) {
				_SignInMenu.setVisible(false);
				_SignOutMenu.setVisible(true);
			}
			
			_listView.setVisibility(View.VISIBLE);
			_connectionStatus.setVisibility(View.INVISIBLE);
		} else {
			if (_SignInMenu != null && _SignOutMenu != null) {
				_SignInMenu.setVisible(true);
				_SignOutMenu.setVisible(false);
			}
			
			_listView.setVisibility(View.INVISIBLE);
			// Reconnecting is checked before connecting, so if both flags are set the label reads
			// "Reconnecting...".
			if (_services._jabberConnection.isReconnecting()) {
				_connectionStatus.setText("Reconnecting...");
			} else if (_services._jabberConnection.isConnecting()) {
				_connectionStatus.setText("Connecting...");
			} else {
				_connectionStatus.setText("Not Connected");
			}
			
			_connectionStatus.setVisibility(View.VISIBLE);
		}
	}
	
	// Opens the list of data shared by friends
	private void startSharedData() {
		final Intent intent = new Intent(this, SharedDataActivity.class);
		// onActivityResult matches request code 110 to pass the selected marker UUID back to the
		// caller.
		startActivityForResult(intent, 110);
	}
	
	private final MenuItem.OnMenuItemClickListener _menuTracking = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			final Intent intent2 = new Intent(FriendList.this, TrackingOptionsActivity.class);
			startActivity(intent2);
			// Returning false leaves the menu click unconsumed, so the normal menu handling still
			// runs.
			return false;
		}
	};
	
private final MenuItem.OnMenuItemClickListener _menuShareGroup = new MenuItem.OnMenuItemClickListener() {
		
		public boolean onMenuItemClick(MenuItem item) {

			// Start the group share activity
			final Intent intent = new Intent(FriendList.this,  GroupShareActivity.class);
			intent.putExtra("GroupShareType", "none");
			startActivity(intent);
			
			return false;
		}
	};

	private final MenuItem.OnMenuItemClickListener _menuHistory = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			startSharedData();
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuAddContact = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			// The dialog returns the username and nickname to TextListener.setText, which builds
			// the full address and sends the subscription.
			SimpleEditText_2_ButtonDialog dialog =  new SimpleEditText_2_ButtonDialog(
					FriendList.this, 
					new TextListener(), 
					"Add Friend",
					"Add Friend",
					"Friend's username",
					"Choose a nickname");
			dialog.show();
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuAccount = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			startXMPPAccountIntent();
			return false;
		}
	};
	
	private final MenuItem.OnMenuItemClickListener _menuLogin = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			startXMPPLoginIntent();
			return false;
		}
	};
	

	//This completely logs a user out. 
	private final MenuItem.OnMenuItemClickListener _menuLogout = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			// Clears the stored autologin flag, disconnects the shared connection and closes this
			// screen.
			_services._preferences.savePreference("autologin", false);
			_services._jabberConnection.disconnect();
			finish();
			return false;
		}
	};

	// Passes a selected marker or a chat result back to the caller
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; a cancelled chat or shared-data screen leaves this
		// activity open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 110) {
				// For code 110, a new result carries the marker UUID from SharedDataActivity plus
				// a resultType of "Marker", and the activity then finishes. For code 114, the
				// chat's result intent is forwarded unchanged.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				String sUUID = data.getExtras().getString("selectedMarkerUUID");
				intent.putExtra("selectedMarkerUUID", sUUID);
				intent.putExtra("resultType","Marker");
				finish();
			} else if (requestCode == 114) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	private void startXMPPAccountIntent() {
		final Intent intent = new Intent(this, XMPPAccount.class);
		startActivityForResult(intent, 107);
	}
	
	/**
	 * Request code 108 has no branch in onActivityResult, so XMPPLogin's result is not read here.
	 */
	private void startXMPPLoginIntent() {
		final Intent intent = new Intent(this, XMPPLogin.class);
		startActivityForResult(intent, 108);
	}
	
	ExpandableListView.OnChildClickListener _onChildClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {

			// Looks up the child by group and child position in the adapter's current lists.
			Object obj = mAdapter.getChild(groupPosition, childPosition);			
			
			// Request groups: only received requests open a dialog
			if (groupPosition == FriendListAdapter.FRIENDS_SENT
					 || groupPosition == FriendListAdapter.FRIENDS_RECEIVED) {
				// Clicks in the Sent section do nothing. In Received, only DisplayRequest entries
				// from the request table open the accept/reject/nickname dialog. For example,
				// "alice@host" is titled "Friend Request: alice".
				if (groupPosition == FriendListAdapter.FRIENDS_RECEIVED
						&& obj instanceof DisplayRequest) {
					DisplayRequest request = (DisplayRequest) obj;
					String username = request.username;
					Dialog_3 dialog = new Dialog_3(
							FriendList.this, 
							new FriendRequestReceivedListener(username),
							"Friend Request: " + username.split("@")[0],
							"Accept",
							"Reject",
							"Set Nickname");
					dialog.show();
				}
			} else if (obj instanceof FriendDataElement) {
				// Any other section opens a chat. Request code 114 lets onActivityResult forward
				// the chat's result to this activity's caller.
				FriendDataElement fde = (FriendDataElement)obj;
				FriendView fview = fde.getView();
				Intent i = new Intent(FriendList.this, ChatActivity2.class);
				i.putExtra("status", fview.getNote());
				i.putExtra("avatarResource", fview.avatarResource);
				i.putExtra("to", fview._fde.getUsername());
				i.putExtra("display", fview._fde.getDisplayname());
				startActivityForResult(i, 114);
			}
			// Returning true marks every child click as handled, including the ones that are
			// ignored.
			return true;
		}
	};
	
	/**
	 * Dialog_3 callback for one received request. onButton1 accepts it with the typed nickname,
	 * and onButton2 rejects it.
	 */
	private class FriendRequestReceivedListener implements Dialog_3.TextListener {
		String _user;
				
		public FriendRequestReceivedListener(String user) {
			_user = user;
		}
		
		@Override
		public void onButton1(String value) {
			
			// An empty nickname falls back to the local part of the address, so "bob@host" becomes
			// "bob".
			if (value == null || value.compareTo("") == 0) {
				value = _user.split("@")[0];
			}
			
			// If the roster cannot be fetched or has no entry for the user, the nickname is
			// skipped but the request is still cleared below.
			_services._jabberConnection.accept(_user);
			RosterEntry entry = null;
			
			try {
				entry = _services._jabberConnection.getRoster().getEntry(_user);
			} catch (JabberFailureException e) {
				e.printStackTrace();
			}
			
			if (entry != null) {
				entry.setName(value);
			}
			
			// The request is dropped from both the connection's request table and the share data
			// manager, and the sections are rebuilt so the entry leaves Received.
			_services._jabberConnection.getRequestList().remove(_user);


			
			_services._jabberConnection._shareDataManager.clearFriendRequest(_user);
			
			mAdapter.init();
		}

		@Override
		public void onButton2(String value) {
			// Errors while rejecting are swallowed so that the cleanup below still runs.
			try {
				_services._jabberConnection.unsubscribed(_user);
				_services._jabberConnection.removeEntry(_user);
			} catch (Exception ex) {
			}
			
			_services._jabberConnection.getRequestList().remove(_user);

			
			_services._jabberConnection._shareDataManager.clearFriendRequest(_user);
			
			mAdapter.init();
		}
		
	};
	
	/**
	 * Add-friend callback: value1 is the username without a server, and value2 is the optional
	 * nickname.
	 */
	private class TextListener implements SimpleEditText_2_ButtonDialog.TextListener {

		@Override
		public void setText(String value1, String value2) {
			// For example, "carol" on server "host" becomes "carol@host", and an empty nickname
			// defaults to "carol".
			String to =value1+"@"+  _services._jabberConnection.getServer();
			if (value2 == null || value2.compareTo("") == 0) {
				value2 = value1;
			}
			// The subscription request is sent before the contact is added with its nickname.
			_services._jabberConnection.subscribe(to);
			_services._jabberConnection.addContact(to, value2);
		}
	};
	
	// Groups the roster contacts and pending requests into the five list sections
	public class FriendListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Each constant is both a group position and an index into _groups and _friendMap, so all
		 * three must stay in the same order.
		 */
		public static final int FRIENDS_ACTIVE = 0;
		public static final int FRIENDS_ONLINE = 1;
		public static final int FRIENDS_OFFLINE = 2;
		public static final int FRIENDS_SENT = 3;
		public static final int FRIENDS_RECEIVED = 4;
		
		private String[] _groups = {"Share Group", "Online", "Offline", "Friend Requests Sent", "Friend Requests Received"};
	
		/**
		 * Holds one list per group, filled by init. Children are FriendDataElement or
		 * DisplayRequest objects, shown through toString.
		 */
		ArrayList<ArrayList<Object>> _friendMap;

		public FriendListAdapter() {
			_friendMap = new ArrayList<ArrayList<Object>>();
		}
		
		public void clear() {
			_friendMap.clear();
		}
		
		// This creates lists of Friends Data Elements and Display Requests,
		// one list per group.
		public void init() {
			// Clearing the lists and re-adding five empty ones keeps every group index valid even
			// if roster access throws partway through. Contacts added before a failure stay in
			// place.
			_friendMap.clear();
			//GROUP ONE active names
			_friendMap.add(new ArrayList<Object>());
			
			//GROUP 2 and 3 online and offline
			_friendMap.add(new ArrayList<Object>());
			_friendMap.add(new ArrayList<Object>());
			
			//Sent and received requests
			_friendMap.add(new ArrayList<Object>());
			_friendMap.add(new ArrayList<Object>());

			
			try {
				Roster roster = _services._jabberConnection.getRoster();
				
				//Loop through each contact in the roster
				for (RosterEntry entry : roster.getEntries()) {
					String username = entry.getUser();
					FriendDataElement fde = _services._friendDataManager.getFde(username);
					
					// Roster contacts that have no friend data element are left out of every
					// section.
					if (fde == null) {
						//Not watching for this username, therefore don't add it
						continue;
					}
					
					//Get Presence
					Presence presence = roster.getPresence(entry.getUser());
					//Get Status
					RosterPacket.ItemStatus rosterStatus = roster.getEntry(username).getStatus();
					//Get Type
					RosterPacket.ItemType rosterTyoe = roster.getEntry(username).getType();
					
					// checkType becomes false when the subscription status has already placed the
					// contact, so the type checks below do not add it a second time.
					boolean checkType = true;
					
					//Contact is online
					if (presence != null && presence.isAvailable()) {
						
						// An online contact of type "to" goes to Received. Any other online
						// contact goes to Online, and also to Share Group if it is checked, so it
						// can appear in two sections.
						if (rosterTyoe != null && rosterTyoe == RosterPacket.ItemType.to) {
							//Add under received
							_friendMap.get(FRIENDS_RECEIVED).add(fde);
							continue;
						}
						
						//If not active friend, then not added
						if (fde != null && fde.getChecked()) {
							_friendMap.get(FRIENDS_ACTIVE).add(fde);
						}
					
						_friendMap.get(FRIENDS_ONLINE).add(fde);
					} else {
						
						// Check to see if user has requested or not yet received a response
						if (rosterStatus != null) {
							// For offline contacts, a pending status of "subscribe" puts them in
							// Sent and "subscribed" puts them in Received.
							if (rosterStatus == ItemStatus.fromString("subscribe")) {
								//Friend request sent, add under pending
								_friendMap.get(FRIENDS_SENT).add(fde);
								checkType = false;
							} else if (rosterStatus == ItemStatus.fromString("subscribed")){
								//Add under received
								_friendMap.get(FRIENDS_RECEIVED).add(fde);
								checkType = false;
							}
						}
						
						// This fallback applies when the status did not decide. Type none or from
						// goes to Sent, and to goes to Received. Type both goes to Offline, plus
						// Share Group if checked. Any other type is added nowhere.
						if (checkType && rosterTyoe != null) {
							
							if (rosterTyoe == RosterPacket.ItemType.none) {
								//Friend request sent, add under pending
								_friendMap.get(FRIENDS_SENT).add(fde);
								continue;
							}
							
							if (rosterTyoe == RosterPacket.ItemType.to) {
								//Add under received
								_friendMap.get(FRIENDS_RECEIVED).add(fde);
								continue;
							} 
							
							if (rosterTyoe == RosterPacket.ItemType.from) {
								//Friend request sent, add under pending
								_friendMap.get(FRIENDS_SENT).add(fde);
								continue;
							}
							
							// Friend accepted request
							if (rosterTyoe == RosterPacket.ItemType.both) {
								//added to active
								if (fde != null && fde.getChecked()) {
									_friendMap.get(FRIENDS_ACTIVE).add(fde);
								}
								//accepted friend, sorted by presence
								if (presence != null && presence.isAvailable()) {
									_friendMap.get(FRIENDS_ONLINE).add(fde);
								} else {
									_friendMap.get(FRIENDS_OFFLINE).add(fde);
								}
								continue;
							}	
						}
					}
				}
				
				// If the user has requested you as a friend, then show that here
				Hashtable<String,Presence> requests = _services._jabberConnection.getRequestList();
				
				// Each pending request adds a DisplayRequest keyed by the full address. For
				// example, "dave@host" is shown as "dave" with username "dave@host".
				for (String key: requests.keySet()) {
					String[] name = key.split("@");
					_friendMap.get(FRIENDS_RECEIVED).add(
							new DisplayRequest(name[0], key));
				}
			} catch (Exception ex) {
				
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return _friendMap.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are positions within their group, so they change whenever init rebuilds
			// the lists.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return _friendMap.get(groupPosition).size();
		}


		/**
		 * Builds a new 64-pixel-high row indented 55 pixels. convertView is not reused, so each
		 * call creates a new TextView.
		 */
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64
					);
			TextView textView = new TextView(FriendList.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(55, 0, 0, 0);
			return textView;
		}
		
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			String user = getChild(groupPosition, childPosition)
					.toString();
			textView.setText(user.toString());
			return textView;
		}
		public Object getGroup(int groupPosition) {
			return _groups[groupPosition];
		}

		public int getGroupCount() {
			return _groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			ArrayList<Object> list = _friendMap.get(groupPosition);
			// Each header shows the section name and its child count, for example "Online  (3)".
			String title = getGroup(groupPosition).toString()
					+ "  (" + String.valueOf(list.size()) + ")";
			textView.setText(title);
			return textView;
		}
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		public boolean hasStableIds() {
			return true;
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        // The cast matches the ExpandableListView registered for context menus. A long press on a
        // group header adds no items.
        ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		    int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
			menu.setHeaderTitle(mAdapter.getGroup(groupPos).toString());
			// Received requests get no items because the click dialog handles them, and Sent
			// allows only removal. Online and Offline offer adding to Share Group, while Share
			// Group offers removing from it.
			switch (groupPos) {
				case FriendListAdapter.FRIENDS_ONLINE:
							//Needs to be able to add and remove friends from queue
							menu.add(groupPos, FRIEND_ACTIVATE, 0, "Add To Share Group");
							menu.add(groupPos, FRIEND_REMOVE,  0, "Remove Friend");
							break;
				case FriendListAdapter.FRIENDS_ACTIVE:
							menu.add(groupPos, FRIEND_DEACTIVATE,0, "Remove From Share Group");
							menu.add(groupPos, FRIEND_REMOVE,  0, "Remove Friend");
				break;
				case FriendListAdapter.FRIENDS_OFFLINE:
							menu.add(groupPos, FRIEND_ACTIVATE, 0, "Add To Share Group");
							menu.add(groupPos, FRIEND_REMOVE,  0, "Remove Friend");
							break;
				case FriendListAdapter.FRIENDS_RECEIVED:
							// Received requests are handled by the click dialog
							break;
				case FriendListAdapter.FRIENDS_SENT:
							menu.add(groupPos, FRIEND_REMOVE,  0, "Remove Friend");
							break;
						
				default:
					
				break;
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		TextView text = (TextView)info.targetView;
		String name = text.getText().toString();
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		    int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);	
			
		    // A child that is not a FriendDataElement is treated as a DisplayRequest from the
		    // request table.
		    Object obj = mAdapter.getChild(groupPosition, childPosition);
		    
			String username = "";
			DisplayRequest request;
			FriendDataElement fde = null;
			
			if (obj instanceof FriendDataElement) {
				 fde = (FriendDataElement)obj;
				 username = fde.getUsername();
			} else {
				request = (DisplayRequest)obj;
				username = request.username;
			}
						
			switch (item.getItemId()) {
				case FRIEND_ACCEPT	:
					_services._jabberConnection.getRequestList().remove(username);
					_services._jabberConnection.accept(username);
					break;
				case FRIEND_REJECT	:
					try {
						_services._jabberConnection.unsubscribed(username);
						_services._jabberConnection.removeEntry(username);
					} catch (JabberFailureException e) {
						e.printStackTrace();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					break;
				// Share Group membership is the element's checked flag, saved through the friend
				// data manager; init places checked contacts in Share Group.
				case FRIEND_ACTIVATE	:
					if (fde != null) {
						fde.setChecked(true); _services._friendDataManager.update(fde); break;
					}
					break;
				case FRIEND_DEACTIVATE	:
					if (fde != null) {
						fde.setChecked(false); _services._friendDataManager.update(fde); break;
					}
					break;
				// Removal deletes the roster entry, then sends unsubscribed. Errors from
				// removeEntry are logged and do not stop the unsubscribed call.
				case FRIEND_REMOVE	:
					try {
						_services._jabberConnection.removeEntry(username);
					} catch (JabberFailureException e) {
						e.printStackTrace();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					_services._jabberConnection.unsubscribed(username);
					break;
			}
			// After any action on a child, a rebuild is posted through update.
			update();
			}
		// Returning false leaves the selection unconsumed for any later handlers.
		return false;
	}
	
	public void update() {
		// Posting to the shared handler runs the rebuild and refresh later on that handler's
		// looper, not inside the caller.
		_services._handler.post(new Runnable() {
			public void run() {
				synchronized (this) {
					mAdapter.init();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	    /**
	     * Roster and friend-request notifications only schedule a rebuild. The request table
	     * passed in is not read here; init reads it from the connection.
	     */
	    JabberConnection.RosterUpdateCompleteListener _updateListener = 
			new JabberConnection.RosterUpdateCompleteListener() {
		@Override
		public void onUpdateCommplete() {
			update();
		}
	};
	JabberConnection.FriendRequestListener _friendListener = new JabberConnection.FriendRequestListener() {
		
		@Override
		public void onFriendRequest(Hashtable<String, Presence> presence) {

			update();
		}
	};


}
