/*
 * Shows a one-to-one chat with a roster contact, using the shared Jabber connection and a
 * FriendChat view. onCreate reads the contact from the extras, clears its new-chat record, builds
 * the view with send, track, call, find and remove handlers, registers chatListener and replays
 * the stored history. Live messages from the same user are added by chatListener, and onDestroy
 * detaches those listeners. Results for the caller are labelled by "resultType": "Track" when the
 * track toggle changes and "Friend" when find is tapped.
 */
package com.obdaren.activities;

import ObdaRen.Library.DataItem.CustomMap.FriendChat;
import ObdaRen.Library.DataItem.JabberConnection;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.flurry.android.FlurryAgent;
import com.obdaren.jabber.ChatShareData;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class ChatActivity2 extends Activity
{
	private static final String TAG = "ChatActivity2";
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
    String m_sPhoneNumber;
    String _username;
    String _displayName;
    String m_sServer;
    String m_sConnection;
    String m_sFrom;
    String m_sName;
    
    FriendChat m_FriendChatLayout;
    
    float m_fScale;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this call comes
        // ahead of the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // All setup shares one try: an exception at any step is logged and reported, and the later
        // steps, such as setContentView or listener registration, are skipped.
        try {
        	Intent intent = getIntent();
        	Bundle extras = intent.getExtras();

        	m_sConnection = _services._preferences.getString("UUID");
        	m_sServer = _services._preferences.getString("Jabber");
        	
        	_username     = extras.getString("to");
        	_displayName = extras.getString("display");
        	
        	// Opening the chat clears the connection's record of new chats from this user.
        	_services._jabberConnection._shareDataManager.clearNewChatsFromUser(_username);
        	
        	FriendDataElement fde = _services._friendDataManager.getFde(_username);
        	// A known friend supplies the phone number for callFriend and replaces the display
        	// name taken from the extras.
        	if(fde != null)
        	{
        		m_sPhoneNumber = fde.getPhoneNumber();
        		_displayName = fde.getDisplayname();
        	}
        	
        	m_FriendChatLayout = new FriendChat(getBaseContext(), extras.getString("avatarResource"), this._displayName, "Status: " + extras.getString("status"));
        	m_FriendChatLayout._sendListeners.add(onSendClick);
        	m_FriendChatLayout.setOnTrackChange(trackChange);
        	m_FriendChatLayout.setOnCallClick(onCallClick);
        	m_FriendChatLayout.setOnFindClick(onFindClick);
        	m_FriendChatLayout.setOnRemove(onRemoveClick);
        	setContentView(m_FriendChatLayout);
        	
        	_services._jabberConnection.addChatListener(chatListener);
		    m_fScale = ObdaRenApplication.getInstance()._servicesManager._displayMetrics.density;
		    
		    // History is read while holding the connection's SyncObj; direction 0 marks messages
		    // sent from this side, labelled "Me", and any other value is shown under the contact's
		    // display name.
		    synchronized(_services._jabberConnection.SyncObj)
		    {
	        	ArrayList<ChatShareData> vMsgs = _services._jabberConnection.getMessages(_username);
	        	if(vMsgs != null)
	        	{
	            	for(ChatShareData data : vMsgs)
	            	{
	                    String user = _displayName;
	                    
	                    if(data.direction == 0)
	                    	user = "Me";
	                    m_FriendChatLayout.addMessage(user, data.message);
	            	}
	        	}
		    }
        } catch (Exception e) {
        	Log.w(TAG, " Exception adding jabber listener",e);
			FlurryAgent.onError("ChatActivity2","", e.getClass().getName());
        }
    }
    
    
    /**
     * Receives every chat from the connection and keeps only those whose sender equals _username
     * exactly.
     */
    JabberConnection.ChatListener chatListener = new JabberConnection.ChatListener() {
		
		@Override
		public void onMessage(String sUser, String sMsg) {
			if(_username.compareTo(sUser) == 0)
			{
				m_FriendChatLayout.addMessage(_displayName, sMsg);
			}
			
		}
	};
    
    View.OnClickListener onSendClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Sends the view's current text; the sent line is not added to the view here.
			Message msg = new Message();
			msg.setBody(m_FriendChatLayout.getMessage());
			try {
	            _services._jabberConnection.sendChat(msg, _username);
	        } catch (JabberFailureException e) {
	        	e.printStackTrace();
	        	Log.e(this.getClass().getCanonicalName(), e.getMessage(), e);
				FlurryAgent.onError("ChatActivity2","", e.getClass().getName());
	        }
			
		}
	};
	
	View.OnClickListener onFindClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			findFriend();
		}
	};


	@Override
	protected void onPause()
	{
		_services._chatCapableActivityVisible = false;
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		_services._chatCapableActivityVisible = true;
		super.onResume();
	}
	
	@Override
	public void onDestroy()
	{
		// All steps share one try because a failed onCreate can leave m_FriendChatLayout null;
		// teardown errors are logged, and super.onDestroy still runs.
		try {
			_services._jabberConnection.removeChatListener(chatListener);
			_services._jabberConnection.removeRosterListener(m_FriendChatLayout._rosterListener);
			m_FriendChatLayout._sendListeners.remove(onSendClick);
		} catch (Exception e) {
        	Log.w(TAG, " exception cleaning up",e);
		    FlurryAgent.onError("ChatActivity2","", e.getClass().getName());
        }
		super.onDestroy();
	}
	
	CompoundButton.OnCheckedChangeListener trackChange = new CompoundButton.OnCheckedChangeListener() {
		@Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Sets the result without finishing, so it is delivered only when the screen closes; a
			// later toggle or a find tap replaces it.
			Intent data = new Intent();
			data.putExtra("To", _username);
			data.putExtra("Track", isChecked);
			data.putExtra("resultType", "Track");
			setResult(RESULT_OK, data);
		}
	};
	
	
	View.OnClickListener onCallClick = new View.OnClickListener() {
	    
        @Override
      public void onClick(View v) {
	    		callFriend();
        }
	  };
	  
	  View.OnClickListener onRemoveClick = new View.OnClickListener() {
		    
        @Override
      public void onClick(View v) {
        	try {
        		// Removal errors are only printed; unsubscribing and finishing still happen.
        		_services._jabberConnection.removeEntry(_username);
          } catch (JabberFailureException e) {
	          e.printStackTrace();
          } catch (XMPPException e) {
	          e.printStackTrace();
          }
        	_services._jabberConnection.unsubscribed(_username);
	    		finish();
        }
	  };
	public void callFriend()
	{
  		// Dials at once through ACTION_CALL, using the number taken from the friend data in
  		// onCreate.
  		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + m_sPhoneNumber)));
	}
	
	public void findFriend()
	{
		// Finishes with the contact's username so the caller can locate that friend; this replaces
		// any pending "Track" result.
		Intent intent = new Intent();
		intent.putExtra("selectedFriendName",_username);
		intent.putExtra("resultType", "Friend");
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
}
