/*
 * Shows one friend as a map marker and as a list row made of a checkbox, an avatar and a name.
 * initializeItemView builds the row and registers the view for shutdown. setFriendStatus reads the
 * friend's presence from the Jabber roster and picks the status text and avatar. setVisualState
 * colours the row from the friend element's checked flag, and getLayerID takes the layer from the
 * friend's VO. Touches are handled only in full display mode, where the top-right corner asks the
 * delegate for more info and the left edge asks it to navigate.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.DataItem.RefAppDataItemImageSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.vo.FriendVO;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

public class FriendView extends MarkerView {

	private static final String TAG = "FriendView";

	/**
	 * In Android's ARGB colour format this value has alpha zero, so an unchecked row is
	 * transparent; both foreground colours are white, so only the background shows the checked
	 * state.
	 */
	private static final int UNFOCUSED_BG_COLOR = 0x000000;
	private static final int FOCUSED_BG_COLOR = Color.parseColor("#666666");
	private static final int FOCUSED_FG_COLOR = Color.parseColor("#FFFFFF");
	private static final int UNFOCUSED_FG_COLOR = Color.parseColor("#FFFFFF");

	/**
	 * These IDs are resolved once, when the class is first loaded, so the application's services
	 * manager and resource manager must already exist by then.
	 */
	private static final int OFFLINE_FRIEND = ObdaRenApplication
			.getInstance()._servicesManager._resourceManager
			.getDrawableID("defaultuser");
	private static final int ONLINE_FRIEND = ObdaRenApplication
			.getInstance()._servicesManager._resourceManager
			.getDrawableID("online_defaultuser");
	private static final int ONLINE_AFK_FRIEND = ObdaRenApplication
			.getInstance()._servicesManager._resourceManager
			.getDrawableID("online_afk_defaultuser");

	private final ObdaRenApplication _application = ObdaRenApplication
			.getInstance();

	//
	public FriendDataElement _fde;
	ImageView mImageView;
	RefAppDataItemImageSelector m_ImageSelector;
	TextView m_Name;

	CheckBox m_cbEnabled;
	LinearLayout m_linMain;

	/**
	 * setFriendStatus keeps avatarId and avatarResource in step, so a caller can read either one
	 * to learn which avatar was chosen last.
	 */
	public int avatarId = OFFLINE_FRIEND;
	public String avatarResource = "defaultuser";

	public void setFde(FriendDataElement fde) {
		_fde = fde;
	}

	public FriendView(Context context, Bitmap image, String name,
			String markerImageResource, String moreImageNameResource) {
		super(context, image, name, markerImageResource, moreImageNameResource);
		initializeItemView();
	}

	public FriendView(Context context, String image,
			String markerImageResource, String moreImageNameResource) {
		super(context, image, markerImageResource, moreImageNameResource);
		initializeItemView();
	}

	/**
	 * just removes some interface elements and drops the references to them
	 */
	@Override
	public void shutdown() {
		// Once this runs, the row widgets and _fde are null, so setName, isEnabled, setChecked,
		// setVisualState and setFriendStatus must not be called afterwards.
		super.shutdown();

		if (m_linMain != null) {
			m_linMain.removeAllViews();
		}

		m_linMain = null;
		mImageView = null;
		m_Name = null;
		m_cbEnabled = null;
		m_ImageSelector = null;
		_fde = null;

	}

	View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only an item in full display mode takes action on touches.

			if (m_eDisplayMode == DisplayMode.Full) {

				// Only the finger-up event is acted on; every other action in full mode is passed
				// on unhandled.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				float x = event.getX();
				float y = event.getY();

				// The more-info zone is the top-right corner: with m_nWidth 480, an image 40 wide
				// and scale 1.5, left is 480 - 40 - 18 = 422 and top is 15, so x >= 422 and y < 15
				// + image height.
				float left = m_nWidth - m_moreImage.getWidth() - 12
						* m_fScale;
				float top = 10 * m_fScale;

				if (x >= left && y < top + m_moreImage.getHeight()) {

					// module has more info to display
					m_Delegate.onRequestMoreInfo((FriendView) v);

					return true;
				}

				// The left 50 * scale pixels (75 at scale 1.5) are the navigate zone; the touch is
				// consumed even when navigation is disabled and no request is sent.
				if (x <= 50 * m_fScale) {
					if (FriendView.this._application._servicesManager
							.navigateEnabled()) {
						m_Delegate.onRequestNavigate((FriendView) v);
					}
					return true;
				}
			}

			return false; // we didn't take action
		}
	};

	/**
	 * Redraws the row when the box changes; resetEnabledListerner puts this back after
	 * setEnabledChangedListener has replaced it.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			m_linMain.invalidate();
		}
	};

	final View.OnClickListener clickie = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// just sets checked state, no registered notification
			if (_fde != null) {
				// Toggles only the model's flag; the checkbox does not change until setChecked or
				// setCheckedNoTrigger is called.
				_fde.setChecked(!_fde.getChecked());
			}
		}
	};

	public void initializeItemView() {

		this.setOnTouchListener(onTouch);

		// Registering here lets the shutdown registry call shutdown, which clears the row.
		_application._servicesManager._shutdownRegistry.registerListener(this);

		m_linMain = new LinearLayout(this.getContext());
		m_linMain.setPadding(10, 5, 5, 10);

		mImageView = new ImageView(this.getContext());
		mImageView.setPadding(0, 0, 10, 0);
		mImageView.setImageDrawable(this.getContext().getResources()
				.getDrawable(OFFLINE_FRIEND));

		m_Name = new TextView(this.getContext());

		m_Name.setText(getName());
		m_Name.setPadding(8, 0, 0, 0);
		m_Name.setTextColor(UNFOCUSED_FG_COLOR);
		m_Name.setTextSize(23f);

		m_cbEnabled = new CheckBox(this.getContext());
		// The box takes neither clicks nor focus, so touches on the row reach the row itself and
		// the box only displays state.
		m_cbEnabled.setClickable(false);
		m_cbEnabled.setFocusable(false);

		// set the listener but clicking liniar layout will still cause
		// this, set liniar layout click = clickie
		m_cbEnabled.setOnClickListener(clickie);

		m_ImageSelector = new RefAppDataItemImageSelector(this.getContext(), 0,
				0, 25, 25, "offline", "offline", null);
		m_ImageSelector.AddSelectorItem("offline", "offline");
		m_ImageSelector.AddSelectorItem("online", "online");

		m_linMain.addView(m_cbEnabled, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_linMain.addView(mImageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The name column width scales with the display factor (200 * 1.5 = 300 px), while its
		// height stays at 45 px.
		m_linMain.addView(m_Name, new LinearLayout.LayoutParams((int) (200 * m_fScale), 45));

		m_linMain.setGravity(Gravity.CENTER_VERTICAL);

	}

	public void setStatus(String sStatus) {
		m_ImageSelector.setStringValue(sStatus);
		setNote(sStatus);
	}



	@Override
	public void setName(String sName) {
		super.setName(sName);
		m_Name.setText(sName);
	}

	@Override
	public void setNote(String sNote) {
		super.setNote(sNote);
	}

	/**
	 * This overrides View.isEnabled, so any caller asking whether this view is enabled gets the
	 * checkbox's checked state instead.
	 */
	@Override
	public boolean isEnabled() {
		return m_cbEnabled.isChecked();
	}

	public LinearLayout getItemView() {
		return m_linMain;
	}

	/**
	 * just sets checked state, doesnt change adjacent views, but if list view
	 * is redrawn, check state is updated for custom views
	 * 
	 * @param value
	 */
	public void setChecked(boolean value) {
		m_cbEnabled.setChecked(value);
	}

	/**
	 * sets checked state and removes a listener so that it does not cause
	 * callbacks during the checked set event
	 * 
	 * @param value
	 */
	public void setCheckedNoTrigger(boolean value) {
		m_cbEnabled.setOnClickListener(null);
		m_cbEnabled.setChecked(value);
		m_cbEnabled.setOnClickListener(clickie);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setEnabledChangedListener(CompoundButton.OnCheckedChangeListener enableListener) {
		m_cbEnabled.setOnCheckedChangeListener(enableListener);
	}

	public void resetEnabledListerner() {
		m_cbEnabled.setOnCheckedChangeListener(checkListener);
	}

	public void setVisualState() {

		boolean chk = false;
		if (_fde != null) {
			chk = _fde.getChecked();
		}

		// without a friend element the item is always shown as focused
		if (_fde == null)
		{
			chk=true;
		}
		
		// A checked friend, or a view with no friend element, gets the grey background.
		m_linMain.setBackgroundColor((chk) ? FOCUSED_BG_COLOR : UNFOCUSED_BG_COLOR);
		m_Name.setTextColor((chk) ? FOCUSED_FG_COLOR : UNFOCUSED_FG_COLOR);
	}

	public void setFriendStatus() {

		// The avatar is reset to offline first, so an earlier online avatar is not kept when no
		// presence is found or the lookup throws.
		avatarId = OFFLINE_FRIEND;
		avatarResource = "defaultuser";

		if (_fde != null) {

			try {

				Roster roster = _application._servicesManager._jabberConnection
						.getRoster();

				Presence presence = null;

				_fde.hasRosterEntry();
				if (roster != null) {
					if (_fde.hasRosterEntry()) {

						presence = roster.getPresence(_fde.getUsername());

					}
				}

				// The presence's own status text wins; without one the text is "available" when
				// available and "offline" otherwise, and the result also becomes the marker's
				// note.
				if (presence != null) {
					String status = "online";

					if (presence.getStatus() != null) {
						status = presence.getStatus();
					}
					else if (presence.isAvailable()) {
						status = "available";

					}

					else {
						status = "offline";

					}

					this.setStatus(status);

					// get smack presence to determine semantics about how image
					// should be displayed
					Presence.Mode p_mode = presence.getMode();

					// status: default offline or unknown
					// chat online green
					// available online green
					// away online
					// xa// extended away
					// dnd
					if (p_mode != null) {
						// chat and available give the online avatar, away, xa and dnd give the
						// away avatar, and any other mode leaves the offline avatar.
						switch (p_mode) {

							case chat:
							case available: {
								// set online status image
								avatarId = ONLINE_FRIEND;
								avatarResource = "online_defaultuser";
							}
								break;
							case away:
							case xa:
							case dnd: {
								// set other online status image
								avatarId = ONLINE_AFK_FRIEND;
								avatarResource = "online_afk_defaultuser";
							}
	
							default:
	
						}
					}

					// no mode given, show online if available
					else {
						if (presence.isAvailable()) {
							avatarId = ONLINE_FRIEND;
							avatarResource = "online_defaultuser";
						}
					}

				}

				else {
					// at least allow status to be set
					setStatus("offline");
				}

			} catch (Exception e) {
			}

		}

		// This runs even when _fde is null or an exception stopped the lookup, and then shows
		// whatever avatarId holds at that point.
		mImageView.setImageDrawable(this.getContext().getResources()
				.getDrawable(avatarId));

	}

	@Override
	public int getLayerID() {
		// The friend's VO level sets the layer; without a friend element or VO the base class
		// decides.
		if (_fde != null) {
			FriendVO vo = _fde.getVO();
			if (vo != null) {
				return vo._level;
			}
		}
		return super.getLayerID();
	}
}
