/*
 * Lists the connection's share history (chats, shared map markers and friend requests) and acts on
 * the one the user taps. onResume closes the screen when the history is empty; otherwise it calls
 * init, which snapshots the history into _items and builds one adapter row per item. A tapped
 * marker is cleared and, if it belongs to the current map, returned to the caller. A chat opens
 * the sender's friend list entry, whose OK result is forwarded. A friend request opens a dialog
 * whose TextListener accepts or rejects it.
 */
package com.obdaren.activities;

import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.adapters.IconNameDetailsAdapter;
import com.obdaren.dialogs.Dialog_3;
import com.obdaren.jabber.ChatShareData;
import com.obdaren.jabber.IShareData;
import com.obdaren.jabber.MarkerShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.VenueVO;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.RosterEntry;

public class SharedDataActivity extends Activity {
	
    private final ObdaRenApplication    _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager        _services = _application._servicesManager;
    private final ResourceManager		  _resources = _services._resourceManager;
	private final int			   _layoutId = _resources.getLayoutID("basiclistview");
	
	/**
	 * Snapshot of the share history taken by init. Click positions index straight into this array,
	 * so it must hold the items in the same order as the adapter's rows.
	 */
	IShareData _items[] = {};
	ListView _listView;
	TextView _emptyView;
	RelativeLayout _mainLayout;
	String _user = "";
	
	/**
	 * Builds the screen in code: a full-size ListView stacked over a centered "Empty..." label
	 * inside one RelativeLayout. Both views stay in the layout, and init switches which one is
	 * visible. The list is filled later, in onResume, not here.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		_mainLayout = new RelativeLayout(this);
		_mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
        _emptyView = new TextView(this.getBaseContext());
        _emptyView.setText("Empty...");
        _emptyView.setTextColor(Color.WHITE);
        _emptyView.setTextSize(40);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _emptyView.setLayoutParams(labelParams);
        
        _mainLayout.addView(_emptyView);
		
		_listView = new ListView(this.getBaseContext());
		
		_listView.setLayoutParams(new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		_mainLayout.addView(_listView);
		_listView.setOnItemClickListener(_onItemClick); 
		setContentView(_mainLayout);
					
	}
	
	/**
	 * Reloads the share history and rebuilds the adapter from scratch on each call, so items
	 * cleared since the last resume disappear from the list.
	 */
	private void init(){
		
		ArrayList<IShareData> shareItems =  _services._jabberConnection._shareDataManager.getShareHistory();
		_items = null;
		// toArray with a zero-length array allocates a new array of the list's size and element
		// type; for example, three history entries give an IShareData[3].
		_items  = new IShareData[0];
		_items  = shareItems.toArray(_items);
		
		if (_items.length == 0) {
			_listView.setVisibility(View.INVISIBLE);
			_emptyView.setVisibility(View.VISIBLE);
		} else {
			_listView.setVisibility(View.VISIBLE);
			_emptyView.setVisibility(View.INVISIBLE);			
		}
		
		// Each branch below adds one row for its item. A row's position matches the item's index
		// in _items only while every item is one of the three handled types.
		IconNameDetailsAdapter adapter = new IconNameDetailsAdapter(SharedDataActivity.this, 50, 20, _resources.getLayoutID("image_name_details"), _resources.getResourceId("ind_image"), _resources.getResourceId("ind_name"), _resources.getResourceId("ind_details"));
    	for (int i=0;i < _items.length;i++){
    		IShareData data = _items[i];
    		if (data.getType().compareTo("Chat") == 0) {
    			ChatShareData chat = (ChatShareData)data;
    			String from = chat.from;
    			// Falls back to the raw sender ID when no friend record exists for it.
    			FriendDataElement fde = _services._friendDataManager.getFde(chat.from);
    			if (fde != null) from = fde.getDisplayname();
    			adapter.addItem(_services._resourceManager.getDrawableID(data.getImage()), from, chat.message);
    		} else if (data.getType().compareTo("Marker") == 0) {
    			MarkerShareData marker = (MarkerShareData)data;
    			String noteMessage = "";
    			// A marker from the current map, or with no map, shows its plain note. For another
    			// map, the note gets that venue's name in parentheses as a prefix. If no venue has
    			// a matching UUID, noteMessage stays empty and the row shows no details.
    			if (marker.map != null && marker.map.compareTo(_services.getCurrentUUID()) != 0){
	    			Iterator<VenueVO> iterator = _services._venueDataManager._items.iterator();
	    			while (iterator.hasNext()) {
						VenueVO map = iterator.next();
						if (map._UUID.compareTo(marker.map) == 0) {
							noteMessage = "(" + map._name + ")  " + marker.note;
							break;
						}
	    			}
    			} else {
    				noteMessage = marker.note;
    			}
    			adapter.addItem(_services._resourceManager.getDrawableID(data.getImage()), marker.name, noteMessage);
    		} else if (data.getType().compareTo("FriendRequest") == 0) {
    			// Shows only the part before the first "@", so name@server gives name. An ID
    			// without "@" is shown whole.
    			String[] name = data.getFrom().split("@");
    			adapter.addItem(_services._resourceManager.getDrawableID(data.getImage()), name[0], "");
    		}
    	}
    	_listView.setAdapter(adapter);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 114 : {
				if (resultCode == Activity.RESULT_OK){ 
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				break;
			}
			default:
		}
		
	}
		
	AdapterView.OnItemClickListener _onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			 IShareData data = _items[position];
			 FriendDataElement fde = _services._friendDataManager.getFde(data.getFrom()); 
			 
			 // The marker is cleared from the share history before either branch runs, so it is
			 // gone whether or not it is returned. Only a marker on the currently loaded map goes
			 // back to the caller, with its UUID and a resultType of "Marker". Any other marker
			 // closes the screen with no result set.
			 if (data.getType().compareTo("Marker") == 0){
				 MarkerShareData marker = (MarkerShareData)data;
				  // Clear The Marker  
				 _services._jabberConnection._shareDataManager.clearMarker(marker.uuid);
			     // Check to see if the Marker is from the current map. 
				 if (marker.map != null && marker.map.compareTo(_services.getCurrentUUID()) == 0) {
					 Intent intent = new Intent();
					 intent.putExtra("selectedMarkerUUID", marker.uuid);	 				  
					 intent.putExtra("resultType", "Marker");
					 setResult(Activity.RESULT_OK, intent);
					 finish();
				 } else {
					 finish();
				 }
				  
			 } else if (data.getType().compareTo("Chat") == 0){				 
				 if (fde != null)
					 _services._mapTrackingManaager.lauchFriendListActivity(SharedDataActivity.this,fde.getView(), 114);
			 } else if (data.getType().compareTo("FriendRequest") == 0){			
				 // The full sender ID is kept in _user because the dialog's callbacks run later
				 // and read it from there.
				 _user = data.getFrom();
				 String[] name = _user.split("@");
				 Dialog_3 dialog = new Dialog_3(SharedDataActivity.this, new TextListener(), "Friend Request: " +  name[0],"Accept","Reject","Set Nickname");
				 dialog.show();
			 }
		}
	};  
	

	/**
	 * Callbacks from the friend-request dialog for the ID stored in _user; button 1 accepts and
	 * button 2 rejects. Both then remove the request from the connection's request list and the
	 * share history, and close the screen once the history is empty.
	 */
	private class TextListener implements Dialog_3.TextListener {
		public void onButton1(String value) {
        	// A null or blank nickname falls back to the part of the ID before "@".
        	if (value == null || value.compareTo("")== 0){
        		String[] name = _user.split("@");
        		value = name[0];
        	}
			
    		_services._jabberConnection.accept(_user);

    		RosterEntry entry = null;
			// If the roster lookup throws, entry stays null and the request is still accepted,
			// just without a nickname.
			try {
				entry = _services._jabberConnection.getRoster().getEntry(_user);
			} catch (JabberFailureException e) {
				e.printStackTrace();
			}
    		if (entry != null)
    			entry.setName(value);
    		_services._jabberConnection.getRequestList().remove(_user);
			_services._jabberConnection._shareDataManager.clearFriendRequest(_user);
			// finish() does not return early, so the toast below still shows when the screen
			// closes.
			int count = _services._jabberConnection._shareDataManager.getShareHistory().size() ;
			if (count == 0){
				finish();
			}
        	Toast.makeText(SharedDataActivity.this, "Accept", Toast.LENGTH_SHORT).show();
		};
		
		public void onButton2(String value) {
	        // Failures from either server call are swallowed, so the request is still removed
	        // locally even when those calls fail.
	        try {
				_services._jabberConnection.unsubscribed(_user);
				_services._jabberConnection.removeEntry(_user);
	        } catch (Exception e) {
	        	
			}

			_services._jabberConnection.getRequestList().remove(_user);
			_services._jabberConnection._shareDataManager.clearFriendRequest(_user);
			int count = _services._jabberConnection._shareDataManager.getShareHistory().size() ;
			if (count == 0){
				finish();
			}

        	Toast.makeText(SharedDataActivity.this, "Reject", Toast.LENGTH_SHORT).show();
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// An empty history finishes the activity, but init and the adapter refresh below still run
		// in this call, because finish() only schedules the close.
		int count = _services._jabberConnection._shareDataManager.getShareHistory().size();
		if (count == 0){
			finish();
		}
		init();
		((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();
		this.setVisible(true);
		super.onResume();
	}

}
