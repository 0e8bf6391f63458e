package ObdaRen.Library;

/**
 * This class is used to encapsulate global constants in the application that
 * will not change. A build flag can be set when need verbose logging.
 * 
 */
public class AppConstants
{

   // flag used for the current application.
   // whether to enable using the Log. If false, there should be no logs
   // even if you explicitly call Log.d, Log.e. etc. Use it off for release.
   // When set to false, the compiler should eliminate the branch as dead code
   public static final boolean enable_Log = false;

   /**
    * Added to a pause when a pass finds no work, in steps of 1000 ms, so it takes 60 steps from
    * zero to reach MAX_PAUSE.
    */
   public final static int    INC_ON_NO_WORK         = 1000;
   /**
    * Upper bound on that pause: 60000 ms, one minute.
    */
   public final static int    MAX_PAUSE              = 60000;
   public final static int    START_SLEEP            = 100;

   /**
    * Notification IDs must differ per app build, so this one sits next to APP_NOTIFICATION (52342)
    * and PITTSBURGH_MILLS_APP_NOTIFICATION (52343).
    */
   public final static int    KNOT_MAPS_APP_NOTIFICATION = 52344;
   
   /**
    * Request code; the request codes in this class share one space, so a new code must not reuse
    * an existing value such as 105.
    */
   public final static int    SETTINGS_GPS           = 105;

   // the following are used so the Framework knows how to seperate out bits of
   // information it's stored in the Preferences.
   public final static String PREF_SUBFOLDER         = "UUID";
   /**
    * Same key string as PREF_SUBFOLDER, so both read and write the same stored preference.
    */
   public final static String PREF_CONNECTION_NAME   = "UUID";

   /**
    * Preference key strings; changing one orphans any value already saved under the old key.
    */
   public final static String PREF_JABBER_SERVER     = "Jabber";
   public final static String PREF_DOMAIN            = "Domain";
   public final static String PREF_ADMOB_PUBLISHER_ID = "AdMobAndroid";
   public final static String PREF_ADMOB_REFRESH      = "AdMobrefresh";
   public final static String PREF_FLURRY_ID         = "FlurryKeyAndroid";
   public final static String PREF_LOAD_MAP_STARTUP  = "mapstartup";
   public final static String PREF_LOAD_DEFAULT_LOCATION = "defaultmaps";
   public final static String PREF_GPS_UPDATE        = "gpsupdate";
   public final static String PREF_GPS_SHARE         = "sharegps";
   public final static String PREF_MY_ROSTER_STATUS = "myrosterstatus";
   public final static String PREF_LAST_VENUE_MOD_DATE = "lastVenuesModDate";
   public final static String PREF_LAST_VENUE_CHECK_DATE = "lastVenuesCheckDate";
   public final static String PREF_LAST_EVENT_MOD_DATE = "lastEventsModDate";
   public final static String PREF_CONTACTS_LOADED   = "contactsloaded";

   /**
    * Marks "no row / no item"; valid IDs are assumed to be non-negative.
    */
   public final static long   NO_ID                  = -1;

   public final static String DEFAULT_MARKER_LIB     = "chevron";

   /**
    * 15 min * 60 s * 1000 ms = 900000.
    */
   public final static int FIFTEEN_MINUTES_MS = 900000;   //15*60*1000
   
   // If we haven't seen any news in 15 minutes, we'll query again.
   public final static int EVENT_REPEAT_DELAY = FIFTEEN_MINUTES_MS;

   // If it's the first time in, we want to wait 30 seconds for them to read the default data. 
   public final static int EVENT_UPDATE_INITIAL_DELAY = 30 * 1000;

   // XMPP Constants
   public final static String  PREF_CAT_VERSION      = "catversion";
   /**
    * Version keys; a stored version compared against a newer one lets the app know which data sets
    * to refresh.
    */
   public final static String  PREF_CONFIG_VERSION   = "configversion";
   public final static String  PREF_MAP_VERSION      = "mapversion";
   public final static String  PREF_EVENT_VERSION    = "eventversion";
   public final static String  PREF_EVENT_UPDATE_VERSION    = "eventupdateversion";
   public final static String  PREF_XMPP_FIRST_NAME  = "firstname";
   public final static String  PREF_XMPP_LAST_NAME   = "lastname";
   public final static String  PREF_XMPP_EMAIL       = "email";
   public static final String  PREF_XMPP_ZIP         = "zip";
   public static final String  PREF_XMPP_USERNAME    = "username";
   /**
    * Key under which the password is stored, used together with PREF_XMPP_SAVE_PASS.
    */
   public static final String  PREF_XMPP_PASS        = "password";
   public final static String  PREF_XMPP_SAVE_PASS   = "savepassword";
   public static final String  PREF_XMPP_AUTO_LOGIN  = "autologin";
   public static final String  PREF_ASSET_AS_OF_DATE = "AssetAsOfDate";

   // constants for the libs
   public final static String  SD_ASSET_BASE_PATH    = "/Android/data/obdaren/files/";
   /**
    * Default image names looked up by name in the asset libs; renaming one needs a matching asset.
    */
   public final static String  CHAT_IMAGE_DEFAULT    = "chat";
   public final static String  MARKER_IMAGE_MAPITEM_DEFAULT = "gray";
   public final static String  NAVIGATE_IMAGE_DEFAULT = "navigate";
   public final static String  CALLOUT_IMAGE_DEFAULT = "callout2";
   public final static String  MORE_INFO_IMAGE_DEFAULT = "morearrow";
   public final static String  MARKER_IMAGE_DEFAULT  = "chevron2";
   public final static String  FRIEND_IMAGE_DEFAULT  = "peopleblue";
   public final static String  PERSON_IMAGE_DEFAULT  = "defaultuser";

   /**
    * Request code 103; fills the gap between FRIEND_SEARCH (102) and VENUE_SEARCH (104).
    */
   public final static int     MARKER_SEARCH         = 103;

   
   /**
    * Request code for when invoking the XMPP bus's default chat interface
    */
   public final static int   CHATACTIVITY_REQUEST = 114;
   
   /**
    * Request code for when invoking the XMPP bus's custom chat interface, not the default
    */
   public final static int   CUSTOM_ITEM_INTENT = 2;
   


   // map program
   public static final int     DEFAULT_X             = 500;
   public static final int     DEFAULT_Y             = 500;
   /**
    * A negative value means any accuracy passes this switch.
    */
   public static final float   MINIMUM_LOC_ACCURACY_SWITCH = -1;

   /** Variables defining the different Alignments */
   public final static int     HorizontalAlignNone   = 0;
   /**
    * Horizontal and vertical alignment values share the numbers 0-3, so they must not be mixed up
    * between the two axes.
    */
   public final static int     HorizontalAlignLeft   = 1;
   public final static int     HorizontalAlignCenter = 2;
   public final static int     HorizontalAlignRight  = 3;

   public final static int     VerticalAlignNone     = 0;
   public final static int     VerticalAlignLeft     = 1;
   public final static int     VerticalAlignCenter   = 2;
   public final static int     VerticalAlignRight    = 3;

   public final static String  MARKER_MY_LOCATION    = "My Location";

   public final static String  MAP_CATEGORY_MALL     = "Mall";
   public final static String  MAP_CATEGORY_UNIVERSITY = "University";

   /**
    * View IDs 0x406 to 0x40A are kept in one run so they don't clash with each other.
    */
   public final static int     UI_ID_DIRECTIONS_PANEL = 0x407;

   public final static String  MENU_ITEM_SETTINGS_LABEL_KEY = "settings";
   public final static String  MENU_ITEM_SETTINGS_ICON_KEY  = "infogray";
   public final static String  MENU_ITEM_FRIENDS_LABEL_KEY  = "friendsmenuitem";
   public final static String  MENU_ITEM_FRIENDS_ICON_KEY   = "chat";
   public final static String  MENU_ITEM_FIND_LABEL_KEY     = "findmenuitem";
   public final static String  MENU_ITEM_FIND_ICON_KEY      = "magnifying";
   /**
    * Resource keys are looked up by name; each one must match a string or drawable of the same
    * name.
    */
   public final static String  MENU_Venue_LABEL_KEY        = "venues";
   public final static String  MENU_ITEM_MARKERS_LABEL_KEY = "markersmenuitem";
   public final static String  MENU_ITEM_MARKERS_ICON_KEY  = "markermodebutton";
   public final static String  MENU_ITEM_SHOUT_LABEL_KEY   = "shout";
   public final static String  MENU_ITEM_DIRECTIONS_LABEL_KEY = "directionsmenuitem";
   public final static String  MENU_ITEM_DIRECTIONS_ICON_KEY  = "squiggle";
   public final static String  RESOURCE_STRING_MARKER_MENU_TITE = "marker_menu_title";
   public final static String  MENU_ITEM_SHOUT_ICON_KEY        = "status";
   public final static String  MENU_ITEM_EVENTS_ICON_KEY      = "info_button";
   public final static String  MENU_ITEM_SALES_LABEL_KEY      = "salesmenuitem";
   public final static String  MENU_ITEM_SALES_ICON_KEY       = "sales";
   public final static String  MENU_ITEM_LEVEL_LABEL_KEY      = "switchlevelmenuitem";
   public final static String  MENU_ITEM_EVENTS_LABEL_KEY     = "eventsmenuitem";
   
   /**
    * Style for the selected row of a list: 0 fills it, 1 draws a rectangle.
    */
   public static final int     ListSelectedStyleFill     = 0;
   public static final int     ListSelectedStyleRect     = 1;
   
   /**
    * Event names reported to Flurry; changing them splits the recorded statistics.
    */
   public static final String  FLURRY_JABBER_CONNECTION_FAILURE = "JabberConnectFailure"; 

   public static final String  FLURRY_NAVIGATE = "Navigate";
   
   // Broadcast action constants
   // must ensure the string is matches the one used in 
   // the AndroidManifest xml file
   //  the broadcast Recevicer, etc.
   
   //  Intent actions
   public final static String   
      INTENT_FILTER_MAP_ITEM_SELECTED      = "com.obdaren.mapitem.SELECTED";
   
   //  intent extra parameter keys
   public final static String
      INTENT_PARAM_NO_MULTIPLE_SELECT      = "doNotAllowMultipleSelect";
       
   //RESOURCE TYPES and NAMES
   public final static String  
         RESOURCE_COLOR_MAP_ITEM_BORDER      = "selectedMapItem";  	  
   /**
    * Colour resource names, looked up by name at run time.
    */
   public final static String  
         RESOURCE_COLOR_ROUTE                = "route";  
   
   //
   // The intent extra parameter keys for constants used with
   // directions intents.
   
   public final static String INTENT_PARAM_DIRECTIONS = "Direction";
   
   /*
    * 
    * START OF ENUMS
    * 
    * 
    */
   
   public static enum FLURRY_MODE {
   	/**
   	 * Enum order gives ordinal(); reordering changes any value that relies on it.
   	 */
   	Info,
   	Navigate,
   	Marker
   }
   
   public static enum FLURRY_STATE {
   	Navigate,
   	Detail
   }
   
   public static enum FLURRY_TOOLS {
   	Events,
   	Search,
   	Status,
   	Chat
   }
   
   /*
    * 
    * END OF ENUMS
    * 
    * 
    */
   
   /*
    * 
    *   Activity Request codes
    *   
    */

    public static final int PARENT_PANEL_REQUEST_CODE  = 999;

	/**
	 * MARKER_EDIT_REQUEST_CODE (1) and EVENT_INFO_DETAIL_REQUEST_CODE (3) sit beside
	 * CUSTOM_ITEM_INTENT (2); keep the three distinct.
	 */
	public static final int MARKER_EDIT_REQUEST_CODE = 1;

	public static final int EVENT_INFO_DETAIL_REQUEST_CODE = 3;
	
	/** Search Dialog Activity Request Code */
	public static final int SEARCH_OPTIONS = 100;
	/**
	 * Codes 100-122 run in sequence; 103, 105 and 114 are defined elsewhere in this class.
	 */
	public static final int CATEGORY_SEARCH = 101;
	public static final int FRIEND_SEARCH = 102;
	public static final int VENUE_SEARCH = 104;
	public static final int EVENTS_FILTER = 106;
	public static final int XMPP_ACCOUNT = 107;
	public static final int XMPP_LOGIN = 108;
	public static final int FRIENDS_LIST = 109;
	public static final int SHARED_DATA_ACTIVITY = 110;
	public static final int SHOUT_ACTIVITY = 111;
	public static final int GROUP_SHARE_ACTIVITY = 112;
	public static final int MAP_PANEL_MARKERS = 113;
	public static final int MARKERURL_ACTIVITY = 115;
	public static final int GOOGLE_MAPS_ACTIVITY = 116;
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 117;
	public static final int CATEGORYFILTERACTIVITY_REQUEST_CODE = 118;
	public static final int FEEDBACK_ACTIVITY_REQUEST_CODE = 119;
	public static final int INFORMATION_DETAIL_REQUEST_CODE = 120;
	public static final int INFORMATION_LIST_REQUEST_CODE = 121;
	public static final int INFORMATION_TABS_REQUEST_CODE = 122;
	
	/* 
	 *  CUSTOM NOTIFICATION SHIT
	 */
	
	public final static int APP_NOTIFICATION = 52342;
	/**
	 * One notification ID per venue build, in steps of one from 52342.
	 */
	public static final int PITTSBURGH_MILLS_APP_NOTIFICATION = 52343;
	/**
	 * Chat notification ID, kept well apart from the 5234x app IDs.
	 */
	public static final int NOTIFICATION_CHAT = 10;
    
	/*
	 * 
	 *  END  The Notification Consants
	 */
	
	public static final int ROSTER_STATUS_UNSENT = 0;
	/**
	 * Roster request states move forward: unsent, then pending, then approved.
	 */
	public static final int ROSTER_STATUS_PENDING = 1;
	public static final int ROSTER_STATUS_APPROVED = 2;

	/**
	 * Broadcasts closer together than 4000 ms are held back; the x and y deltas of 0 mean any
	 * movement at all counts.
	 */
	public static final long MINIMUM_BROADCAST_TIME_DELTA_MS = 4000;
	public static final int MINIMUM_BROADCAST_X_DELTA_PIXELS = 0;
	public static final int MINIMUM_BROADCAST_Y_DELTA_PIXELS = 0;
	
	/* SHARED PARAMETERS */	
	
	public final static String  GROUP_SHARE_TYPE = "GroupShareType";
	public final static String  GROUP_SHARE = "GroupShare";
	public final static String  GROUP_SHARE_TYPE_NONE = "none";
	public final static String  GROUP_SHARE_TYPE_SHOUT = "shout";
	public final static String  GROUP_SHARE_TYPE_MARKER = "marker";
	public final static String  GROUP_SHARE_BUTTON_TEXT = "sharebutton";

	
	/*  Gesture Tracking for onTouch */
	public static final int GESTURE_TYPE_NONE = 0;
	/**
	 * Only one gesture is tracked at a time: none, drag, or zoom.
	 */
	public static final int GESTURE_TYPE_DRAG = 1;
	public static final int GESTURE_TYPE_ZOOM = 2;
	
	/**
	 * Slop in pixels; movement within it still counts as a tap (20) or as a long press (15).
	 */
	public static final int TOUCH_SLOP_FACTOR = 20;
	
	public static final int LONG_PRESS_SLOP_FACTOR = 15;
	
	
	/**
	 * Keys read from level map definitions; they must match the field names in that data.
	 */
	public final static String  LEVEL_IMAGE 		= "filename";
	public final static String  LEVEL_LL		 	= "lowerLeft";
	public final static String  LEVEL_UR  		 	= "upperRight";
	public final static String  LEVEL_ID 			= "ID";
	public final static String  LEVEL_LAT 			= "latitude";
	public final static String  LEVEL_LON 			= "longitude";
	public final static String  LEVEL_NAME 			= "name";
	public final static String  LEVEL_ROTATION		= "rotation";
	public final static String  LEVEL_HEIGHT 		= "height";
	public final static String  LEVEL_WIDTH 		= "width";
	public final static String  LEVEL_TILE_HEIGHT 	= "theight";
	public final static String  LEVEL_TILE_WIDTH 	= "twidth";
	public final static String  LEVEL_UL_LON 		= "upperLeftLongitude";
	public final static String  LEVEL_UL_LAT 		= "upperLeftLatitude";
	
	// VIEW IDS
	public final static int UI_ID_MAPITEMINFO_FINDIT = 0x406;

	public static final int UI_ID_MAP_LAYOUT = 0x408;

	public static final int UI_ID_NAVBAR_LAYOUT = 0x409;

	public static final int UI_ID_TOOLBAR_LAYOUT = 0x40A;
	
}
