/*
 * Builds a simple chat screen in code for the peer named by the "to" extra and sends typed text
 * over the shared Jabber connection. onCreate registers a packet listener for Presence and Message
 * packets, then lays out a header, a chat box, an input box and a Send button whose click runs
 * Send. onPause and onResume toggle the services manager's chat-visible flag, and onDestroy
 * removes the listener that onCreate added, so those two must stay paired.
 */
package com.obdaren.activities;

import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class ChatActivity extends Activity
{
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	
    String m_sTo ;
    String m_sFrom ;
    String m_sName;
    String m_sServer;
    String m_sConnection;
    LinearLayout m_linMain;
    TextView m_txtUser;
    float m_fScale;
    EditText m_etchatWindow;
    EditText m_etsendMessageWidow;
    Button m_btnSendMessage;
    PacketListener myListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // The launching intent must carry extras, because getExtras is read without a check, and
        // "to" must be non-null for the header below.
        m_sName   = extras.getString("name");
        m_sServer = extras.getString("server");
        m_sFrom   = extras.getString("from");
        m_sTo     = extras.getString("to");
        m_sConnection = extras.getString("jabber");

        // Density converts the chat box height from dp to pixels further down.
        m_fScale = _services._displayMetrics.density;
        
		// Only Message packets are inspected; Presence packets pass the filter but nothing is done
		// with them here.
		myListener = new PacketListener() {
    		@Override
            public void processPacket(Packet packet) {
    			if (packet instanceof Message) {
    				Message msg = (Message) packet;
    				String str = msg.getBody();
    				String descr = msg.getSubject();
    				// getSubject() may return null for messages without a subject, so it is
    				// checked before compareTo.
    				if (descr != null && descr.compareTo("location") == 0) {
    					
    				}
    				
    			}
            }
        };

		try {
			// The listener is added on every create and removed again in onDestroy.
			_services._jabberConnection.addPacketListener(myListener, new OrFilter(new PacketTypeFilter(Presence.class), new PacketTypeFilter(Message.class)));
		} catch (JabberFailureException e) {
			// A failed registration is logged and reported, and the screen is still built, only
			// without incoming packets.
			e.printStackTrace();
			FlurryAgent.onError("ChatActivity","", e.getClass().getName());
		}
        
        m_linMain = new LinearLayout(this);
        m_linMain.setOrientation(LinearLayout.VERTICAL);
        
        
        m_txtUser = new TextView(this);
        m_txtUser.setPadding(5, 10, 5, 10);
        // Shows only the part before the first "@"; for example "alice@host" gives "alice", and a
        // value with no "@" is shown whole.
        m_txtUser.setText(m_sTo.split("@")[0]);
        m_txtUser.setTextSize(30f);
        m_linMain.addView(m_txtUser, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        m_etchatWindow = new EditText(this);
        // Fixed height of 90 dp; at density 1.5 this is (int)(135.0) = 135 pixels.
        m_linMain.addView(m_etchatWindow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(90f * m_fScale)));
        
        m_etsendMessageWidow = new EditText(this);
        m_linMain.addView(m_etsendMessageWidow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        m_btnSendMessage = new Button(this);
        m_btnSendMessage.setText("Send");
        m_btnSendMessage.setOnClickListener(onSendClick);
        m_linMain.addView(m_btnSendMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(m_linMain);
    }
    
	/**
	 * Handed to sendMessage with each outgoing message; it only prints the body of any message it
	 * receives.
	 */
	MessageListener chatListener = new MessageListener(){
			@Override
            public void processMessage(Chat arg0, Message arg1) {
                System.out.println("Received message: " + arg1.getBody());
            }
	};

    public void Send(String sMessage)
    {
        try {
        	Message msg = new Message();
            msg.setBody(sMessage);
            // The same text is also attached as the "location" property, so a receiver can read it
            // from the body or from that property.
            msg.setProperty("location", sMessage);
            _services._jabberConnection.sendMessage(msg, m_sTo, chatListener);
        } catch (JabberFailureException e) {
        	e.printStackTrace();
        	FlurryAgent.onError("ChatActivity","", e.getClass().getName());
        }
    }
    
    /**
     * Sends the input box text as it is; the box is not cleared and the chat window is not
     * updated.
     */
    View.OnClickListener onSendClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Send(m_etsendMessageWidow.getText().toString());
			
		}
	};
	
	@Override
	protected void onPause()
	{
		// The flag marks whether a chat-capable screen is in front: pause clears it and resume
		// sets it, the same as in ChatActivity2.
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
	protected void onDestroy()
	{
		_services._jabberConnection.removePacketListener(myListener);
		super.onDestroy();
	}
    
}
