/*
 * Builds the chat screen for one friend inside a header/body/footer layout. The header shows the
 * avatar, name and status above a row of Find, Remove and Track buttons, the body collects message
 * lines, and the footer holds a text field beside a send button. A send click first runs every
 * registered send listener and then echoes the text as "Me" into the body and clears the field.
 * The constructor also registers a roster listener on the shared jabber connection. When presence
 * changes for the sender whose id matches this chat's user, it swaps the avatar and status text on
 * the UI thread.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.Layouts.HeaderFooterLayout;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.Collection;
import java.util.Vector;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;

public class FriendChat extends HeaderFooterLayout implements AnimationListener {
	
	private static final String TAG = "FriendChat";
	
	/**
	 * The services manager is read once from the application singleton when the view is built, and
	 * is reused later by the roster callback for image lookups.
	 */
	private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;
	
	RelativeLayout m_relHeaderData;
	LinearLayout m_linUserData;
	
	ImageView m_imgAvatar;
	TextView m_txtName;
	TextView m_txtStatus;
	
	
	LinearLayout m_linMoreDetails;
	Button m_btnCall;
	Button m_btnFind;
	Button m_btnRemove;
	ToggleButton m_btnTrack;
	
	RelativeLayout m_relFooter;
	Button m_btnSend;
	EditText m_etSendMessage;
	
		
	String _userName;	
	String _userId;
	public RosterListener _rosterListener;

	public FriendChat(Context context, String sAvatar, String sName, String sStatus) {
		super(context);
	
		// Messages are stacked vertically in the body; addMessage appends one TextView per
		// message.
		m_linBody.setOrientation(LinearLayout.VERTICAL);
		
		m_linHeader.setOrientation(LinearLayout.VERTICAL);
		m_linHeader.setBackgroundColor(Color.DKGRAY);
		m_linHeader.setGravity(Gravity.CENTER_VERTICAL);
		
		
		m_relHeaderData = new RelativeLayout(context);
		m_relHeaderData.setPadding(8, 8, 8, 4);		
		m_relHeaderData.setBackgroundDrawable(context.getResources().getDrawable(_services._resourceManager.getDrawableID("graygradient")));
		
		m_linHeader.addView(
				m_relHeaderData, 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		
		//get the drawable ID
		int nID = _services._resourceManager.getDrawableID(sAvatar);
		// The avatar name is resolved to a resource id and decoded once here; presence changes
		// later replace this bitmap through the resource manager's getImage.
		Bitmap bm =  BitmapFactory.decodeResource(getContext().getResources(), nID);
  		m_imgAvatar = new ImageView(context);
		// The fixed ids on the avatar, the name and the send button only serve as anchors for
		// RIGHT_OF, BELOW and LEFT_OF rules inside their RelativeLayouts. The status text has no
		// id because nothing is positioned against it.
		m_imgAvatar.setId(103);
		m_imgAvatar.setImageBitmap(bm);
  		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
  		headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  		headerParams.addRule(RelativeLayout.CENTER_VERTICAL);
  		
  		m_relHeaderData.addView(
  				m_imgAvatar, headerParams);
  		
  		
  		
  		m_txtName = new TextView(context);
  		m_txtName.setText(sName);
  		m_txtName.setTextColor(Color.WHITE);
  		m_txtName.setTextSize(20.0f);
  		m_txtName.setPadding(8, 0, 0, 0);
  		m_txtName.setId(104);
  		
  		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
  		nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  		nameParams.addRule(RelativeLayout.RIGHT_OF, m_imgAvatar.getId());
  		
  		m_relHeaderData.addView(
  				m_txtName, 
  				nameParams);  				 		
  		
  		m_txtStatus = new TextView(context);
  		m_txtStatus.setText(sStatus);
  		m_txtStatus.setTextColor(Color.LTGRAY);
  		m_txtStatus.setTextSize(16.0f);
  		m_txtStatus.setPadding(8, 0, 0, 0);
  		
  		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
  		// Placing the status below the name and right of the avatar gives both text lines the same
  		// left edge beside the picture.
  		statusParams.addRule(RelativeLayout.BELOW, m_txtName.getId());
  		statusParams.addRule(RelativeLayout.RIGHT_OF, m_imgAvatar.getId());
  		
  		m_relHeaderData.addView(
  				m_txtStatus, 
  				statusParams);  		
  				
  		RelativeLayout.LayoutParams detailsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
  		detailsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
  		detailsParams.addRule(RelativeLayout.CENTER_VERTICAL);
  		
  		// This button row becomes the header's second child, so it sits under the avatar row in
  		// the vertical header.
  		m_linMoreDetails = new LinearLayout(context);
  		m_linMoreDetails.setPadding(8,4,8,4);
  		m_linMoreDetails.setBackgroundColor(Color.WHITE);
  		
  		GradientDrawable grad = new GradientDrawable(
  				Orientation.TOP_BOTTOM, 
  				new int[] {
  						Color.LTGRAY, 
  						Color.GRAY
  					});
  		
  		grad.setShape(GradientDrawable.RECTANGLE);
  		// setColor switches the GradientDrawable to a single solid light-gray fill, replacing the
  		// two gradient colors given above.
  		grad.setColor(Color.LTGRAY);
  		
  		m_linMoreDetails.setBackgroundDrawable(grad);
  		
  		m_btnCall = new Button(context);
  		m_btnCall.setText("Call");
  		
  		m_btnFind = new Button(context);
  		m_btnFind.setText("Find");
  		m_linMoreDetails.addView(
  				m_btnFind, 
  				new LinearLayout.LayoutParams(
  						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
  		
  		m_btnRemove = new Button(context);
  		m_btnRemove.setText("Remove");
  		m_linMoreDetails.addView(
  				m_btnRemove, 
  				new LinearLayout.LayoutParams(
  						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
  		
  		m_btnTrack = new ToggleButton(context);
  		
  		
  		// The toggle starts unchecked, so "Track Off" matches its initial state; setTextOn and
  		// setTextOff take over the label once the checked state changes.
  		m_btnTrack.setText("Track Off");
  		m_btnTrack.setTextOn("Track On");
  		m_btnTrack.setTextOff("Track Off");
  		m_linMoreDetails.addView(
  				m_btnTrack, 
  				new LinearLayout.LayoutParams(
  						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
  		
  		m_linHeader.addView(
  				m_linMoreDetails,
  				new LinearLayout.LayoutParams(
  						LinearLayout.LayoutParams.FILL_PARENT,
  						LinearLayout.LayoutParams.WRAP_CONTENT));
  		
  		

		m_linFooter.setBackgroundColor(Color.DKGRAY);		
		
		m_relFooter = new RelativeLayout(context);
		m_relFooter.setPadding(7, 7, 7, 7);
		
		m_linFooter.addView(m_relFooter, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		m_btnSend = new Button(context);
		m_btnSend.setPadding(10, 0, 10, 0);
		m_btnSend.setText("send");
		// The id has to be set before sendParams reads it for the LEFT_OF rule below; otherwise
		// the text field could not be placed left of the button.
		m_btnSend.setId(102);
		// onSendClick is a field initializer, which Java runs before this constructor body, so it
		// is already non-null here.
		m_btnSend.setOnClickListener(onSendClick);
		
		m_relFooter.addView(m_btnSend, buttonParams);
		
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// With ALIGN_PARENT_LEFT and LEFT_OF together, the edit text stretches across whatever
		// width the right-pinned send button leaves.
		sendParams.addRule(RelativeLayout.LEFT_OF, m_btnSend.getId());
		
		m_etSendMessage = new EditText(context);
		m_etSendMessage.setPadding(10, 0, 0, 0);		
		
		m_relFooter.addView(m_etSendMessage, sendParams);
		
		// The display name doubles as the user id that presenceChanged compares against the local
		// part of each sender's address.
		_userName = sName;
		
		try {
			_userId = _userName;
		} catch (Exception e) {
			String msg = " exception retrieving user phone number from friends";

			FlurryAgent.onError(TAG,
					"",
					msg);
		}
		
		// This is registered last, after m_imgAvatar and m_txtStatus exist, because the callback
		// writes to both.
		addRosterListener(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		
	}
	
	public String getMessage()
	{
		// This returns the field's current text. Send listeners can call it during a click,
		// because the field is cleared only after they have all run.
		return m_etSendMessage.getText().toString();
	}
	
	public void addMessage(String from, String msg)
	{	
		TextView txt = new TextView(getContext());
		txt.setPadding(5, 5, 5, 5);
		txt.setTextColor(Color.BLACK);
				
		String sMsg = from + ":  " + msg ;  
		
		txt.setText(sMsg);
		
		// Backgrounds alternate by how many children the body already has: with 0 children the new
		// line is white, with 1 it is light gray, with 2 white again.
		if ((m_linBody.getChildCount() % 2) == 0)
			txt.setBackgroundColor(Color.WHITE);
		else
			txt.setBackgroundColor(Color.LTGRAY);
		
		m_linBody.addView(txt , new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Callers add listeners here; onSendClick calls them in insertion order with the send button
	 * as the view.
	 */
	public Vector<OnClickListener> _sendListeners = new Vector<OnClickListener>();		
	
	OnClickListener onSendClick = new OnClickListener()
	{
		// Listeners run before the echo and the clear, so they still see the typed text through
		// getMessage.
		public void onClick(View arg0) {			
			// Loop through and pass on the event of the button click 									
			for(int i = 0; i < _sendListeners.size(); i++)
			{
				OnClickListener listener = _sendListeners.elementAt(i);
				listener.onClick(arg0);
			}
			
			// The local echo is added even when no listener is registered or the text is empty.
			addMessage("Me", m_etSendMessage.getText().toString());
			m_etSendMessage.setText("");
		}
	};
	
	public void setOnTrackChange(CompoundButton.OnCheckedChangeListener trackChange)
	{
		m_btnTrack.setOnCheckedChangeListener(trackChange);
	}
	
	public boolean isTracking()
	{
		return m_btnTrack.isChecked();
	}
	
	public void setOnCallClick(OnClickListener listener)
	{
		m_btnCall.setOnClickListener(listener);		
	}
	
	public void setOnFindClick(OnClickListener listener)
	{
		m_btnFind.setOnClickListener(listener);		
	}
	
	public void setOnRemove(OnClickListener listener)
	{
		m_btnRemove.setOnClickListener(listener);		
	}
	
	/**
	 * All three animation callbacks are empty, so attaching this view as an AnimationListener has
	 * no effect.
	 */
	public void onAnimationEnd(Animation animation)
	{
		
	}
	
	public void onAnimationRepeat(Animation animation)
	{
		
	}
	
	public void onAnimationStart(Animation animation)
	{
		
	}
	
	private void addRosterListener(Context context)
	{
		// Captured so the anonymous listener can post to this view's UI thread.
		final FriendChat chat = this;
		
		RosterListener rosterListener = new RosterListener() {
			@Override
			public void entriesAdded(Collection<String> addresses) {}
			@Override
			public void entriesDeleted(Collection<String> addresses) {}
			@Override
			public void entriesUpdated(Collection<String> addresses) {}
			@Override
			public void presenceChanged(Presence presence) {
				// The resource part after "/" is dropped and then the domain after "@", so
				// "user1@server/res" yields the id "user1".
				String from = presence.getFrom().split("/")[0].trim();
				String status = "";				
				String s_image = "defaultuser";
				String fromId = "";
				
				fromId = from.split("@")[0].trim();		
					
				// Presence updates for any other roster entry are ignored by this chat.
				if (fromId.equals(_userId))
				{
					// An explicit status text wins; otherwise availability picks "available" or
					// "offline".
					if (presence.getStatus() != null)
						status = presence.getStatus();
					else if (presence.isAvailable())
						status = "available";
					else
						status = "offline";
									
					// A non-null mode matching any listed case selects the afk image. The plain
					// online image is used only when the mode is null and the presence is
					// available, and otherwise "defaultuser" remains.
					Mode mode = presence.getMode();
					if (mode != null)
					{
						switch (mode) {
						case chat:
						case available:
						case away:
						case xa:
						case dnd:
							s_image = "online_afk_defaultuser";
							break;
					
						default:
							break;
						}
					}
					else if (presence.isAvailable())
					{
						s_image = "online_defaultuser";
					}
					
					
					// Copied into final locals so the posted Runnable can capture them.
					final String f_status = status;
					
					final String chk_image = s_image;
					
					// NOTE: the roster callback may arrive on any thread, so the views are updated on the UI thread
					chat.post(new Runnable() {							
						public void run() {									
							Bitmap bm = _services._resourceManager.getImage ( 
									chk_image);
							
							m_imgAvatar.setImageBitmap(bm);
							m_txtStatus.setText(f_status);							
						}
					});			
				}
			}			
    	};
    	
    	// The listener is stored before registration, so the field is set even if registering
    	// throws.
    	_rosterListener = rosterListener;
    	try {
			// If registration fails, only the exception class name is reported to Flurry; the view
			// still works but its avatar and status no longer follow presence.
			_services._jabberConnection.addRosterListener(rosterListener);
		} catch (Exception e) {
			FlurryAgent.onError(TAG,
					"",
					e.getClass().getName());
		}
	}
}
