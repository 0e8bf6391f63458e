/*
 * Shows a group chat screen: onCreate builds a ChatGroup view, wires its send button to broadcast
 * the typed text over the shared Jabber connection, and registers a listener that appends each
 * incoming message to that view. The listener stays registered from onCreate until onDestroy.
 * onResume and onPause set the services manager's chat-visibility flag while the screen is in
 * front. An options menu adds Call, Email and Track entries, and a list-selection handler opens
 * ChatActivity2 for a chosen friend.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.ChatGroup;
import ObdaRen.Library.DataItem.CustomMap.Markers.FriendView;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ListActivityFromManagerManager;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.jivesoftware.smack.packet.Message;

public class ChatGroupActivity extends Activity {
	
	private final static String TAG = "ChatGroupActivity";
	
	private final static String TITLE = "Group Chat";
	
	final private ObdaRenApplication _application = ObdaRenApplication.getInstance();
	final private ObdaRenServicesManager _services = _application._servicesManager; 
	
	String m_sConnection;
	String m_sServer;
	String m_sFriendAdapter;
	
	float m_fScale;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
	  	Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		
		setTitle(TITLE);
		
		// The intent must carry extras; if getExtras() returned null this line throws a
		// NullPointerException.
		m_sFriendAdapter = extras.getString("adapter");
		
		m_FriendChatLayout = new ChatGroup(this.getBaseContext());

		// onSendClick and chatListener are field initializers, so they run when the activity is
		// constructed, before onCreate, and are already non-null here even though they are
		// declared further down.
		m_FriendChatLayout.setOnSendClick(onSendClick);
		
		setContentView(m_FriendChatLayout);
		
		// Paired with removeChatListener in onDestroy; from here on the connection calls onMessage
		// for each chat message it delivers.
		_services._jabberConnection.addChatListener(chatListener);
		
		// Pixels per density-independent pixel, for example 1.5 on a high-density screen, so 10 dp
		// becomes 15 px.
		m_fScale = _services._displayMetrics.density;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
    protected void onPause() {
    	// The flag lives on the shared services manager, so other code reading it sees false while
    	// this screen is hidden and true again after onResume.
    	_services._chatCapableActivityVisible = false;
    	
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	_services._chatCapableActivityVisible = true;
    	
    	super.onResume();
    }

	@Override
    public void onDestroy()
   	{
	   // Without this the connection would keep delivering messages to this destroyed activity's
	   // view and keep a reference to it.
	   _services._jabberConnection.removeChatListener(chatListener);
	   super.onDestroy();

   	}
	
	JabberConnection.ChatListener chatListener = new JabberConnection.ChatListener() {
		@Override
		public void onMessage(String sUser, String sMsg) {
			// Appends the sender's name and text to the chat view.
			m_FriendChatLayout.addMessage(sUser, sMsg);
		}
	};
	
	ChatGroup m_FriendChatLayout;
	
	Button mFriends;
	
	View.OnClickListener onSendClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			_services._jabberConnection.isLoginSet();
			Message msg = new Message();
			// The text is read from the layout at click time, so whatever is typed when the button
			// is pressed is what gets sent.
			msg.setBody(m_FriendChatLayout.getMessage());
			try {
				_services._jabberConnection.broadcastChat(msg, true);
			} catch (JabberFailureException e) {
				e.printStackTrace();
				FlurryAgent.onError(TAG, "", e.getClass().getName());
			} 
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem menuItem = null;
		
		// Items use ids 3, 4 and 6 with no group or ordering, so they appear in the order they are
		// added.
		menuItem = menu.add(Menu.NONE, 3, Menu.NONE, "Call");
		menuItem.setOnMenuItemClickListener(menuItemCall);

		menuItem = menu.add(Menu.NONE, 4, Menu.NONE, "Email");
		menuItem.setOnMenuItemClickListener(menuItemEmail);

		menuItem = menu.add(Menu.NONE, 6, Menu.NONE, "Track");
		menuItem.setOnMenuItemClickListener(menuItemTrack);

		return true;
	}

	/**
	 * Returning false leaves the click unconsumed, so Android goes on with normal menu handling
	 * such as onOptionsItemSelected.
	 */
	MenuItem.OnMenuItemClickListener menuItemCall = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			return false;
		}
	};
		
	MenuItem.OnMenuItemClickListener menuItemEmail = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			return false;
		}
	};
	
	MenuItem.OnMenuItemClickListener menuItemFriendList = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			return false;
		}
	};
	
	MenuItem.OnMenuItemClickListener menuItemTrack = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			return false;
		}
	};
	
	// Handle on click event on list
	ListActivityFromManagerManager.ListActivityFromManagerListener onFriendSelected = new ListActivityFromManagerManager.ListActivityFromManagerListener() {
		@Override
		public boolean onItemSelected(ListView l, String name, int position, Bundle value) {
			// The item is fetched from the list's adapter by position; the name and value
			// arguments are not used.
			Object o = l.getAdapter().getItem(position);
			if (o instanceof FriendView)
			{
				FriendView fv = (FriendView)o;
				
				// Passes the user's own id and server from preferences plus the friend's note,
				// avatar, username and display name; request code 1. The handler returns false
				// whether or not a FriendView was selected.
				Intent i = new Intent(getBaseContext(), ChatActivity2.class);
				i.putExtra("jabber", _services._preferences.getString("UUID"));
				i.putExtra("server", _services._preferences.getString("Jabber"));
				i.putExtra("status", fv.getNote());
				i.putExtra("avatarResource", fv.avatarResource);
				i.putExtra("to", fv._fde.getUsername());
				i.putExtra("display", fv._fde.getDisplayname());
				startActivityForResult(i, 1);
			}
			return false;
		}
	};
}
