/*
 * Carries one user's shared location (a pixel position on a named map, a map item, a floor level,
 * latitude and longitude, accuracy, area and timestamp) and moves it in and out of XMPP messages.
 * getMessage writes the fields as child values of a single packet extension. On receipt,
 * deserialize(Message) takes the first extension's XML and hands it to the DOM-based
 * deserialize(String). A second reader, deserialize(XmlPullParser), walks a pull parser through an
 * item element instead. Numeric fields start at -1 or 0, and the readers leave them there when a
 * value is absent.
 */
package com.obdaren.jabber;

import com.obdaren.jabber.pep.PEPEvent;
import com.obdaren.utility.AssetLoader;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;

public class LocationShareData implements IShareData {

	public static String Type = "location";
	public static final String NAMESPACE = "urn:xmpp:location:0";
	public static final String ELEMENT_NAME = "location";
	public String from;
	public String id;

    public int version = 1;
    public String map="";
    /**
     * -1 marks an unset pixel position, map item, latitude, longitude or timestamp; level defaults
     * to 0 and accuracy to 0.0.
     */
    public int x = -1;
    public int y = -1;
    public int mapItem = -1;
    public double lat = -1.0;
    public double lon = -1.0;
    public long timestamp = -1L;
    public int level = 0;
    public String area;
    public float accuracy;
    

	private static final String VERSION_TAG = "1";

	public LocationShareData()
	{}
	

	/**
	 * Fills every location field except version, from and id; mapItem is always reset to -1, so a
	 * map item arrives only through deserialization or direct assignment.
	 */
	public LocationShareData(String sMap,String sArea,float fAccuracy,int fX,int fY,double inLat,double inLon,long inTimestamp,int nlevel )
	{
		map        = sMap;
		area       = sArea;		
		accuracy   = fAccuracy;
		x          = fX;
		y          = fY;
		lat        = inLat;
		lon        = inLon;
		timestamp  = inTimestamp;
		mapItem    = -1;
		level      = nlevel;
		
	}
	

	/**
	 * XStream writes every instance field, from and id included, as child elements under a root
	 * named "location"; static fields such as Type are not written. A new XStream is built on each
	 * call.
	 */
	public String serialize()
	{
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("location", LocationShareData.class);
		return xstream.toXML(this);
	}
	
	
	
	public static LocationShareData deserialize(String from,PEPEvent event)
	{
		
		LocationShareData locationData = new LocationShareData();
		
		return locationData;
	}

	
	
	
	/**
	 * Parses the XML with DOM and copies each named child value into a fresh object; numeric
	 * fields are set only when their value is non-empty, and otherwise they keep their defaults.
	 * Any exception, from parsing or from number formats, is swallowed and the partly filled
	 * object is returned. For instance, an empty version makes Integer.parseInt("") throw, so only
	 * map ends up set.
	 */
	public static LocationShareData deserialize (String xml)
	{
		LocationShareData locationData = new LocationShareData();


		
		try { 
		
			// Encoded with the platform default charset; the parser reads these bytes, not the
			// string.
			byte[] bytes = xml.getBytes();
	
			// get a reader
			ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
			
			// get a builder
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			// refuse DTDs so no external entities get resolved
			try {
				// With this feature set, any DOCTYPE makes parse throw, and the outer catch turns
				// that into a default object; parsers that reject the feature fall back to leaving
				// entity references unexpanded.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				factory.setExpandEntityReferences(false);
			}
			
			// and a document builder
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			//xml document
			Document doc  = builder.parse(bais);
			
			//get root element
			Element root = doc.getDocumentElement();
			
			
			
    		locationData.map = AssetLoader.getNodeValue(root,"map");   
    		
    		// Unlike the fields below, version has no empty check, so an empty value aborts the
    		// rest of the parse.
    		locationData.version = Integer.parseInt(AssetLoader.getNodeValue(root,"version"));
    		    		
    		String val;

    		val = AssetLoader.getNodeValue(root,"x");

    		if (!val.equals(""))
    			locationData.x = Integer.parseInt(val);
    		
    		val = AssetLoader.getNodeValue(root,"y");

    		if (!val.equals(""))
    			locationData.y = Integer.parseInt(val);
    		
    		val = AssetLoader.getNodeValue(root,"mapItem");

    		if (!val.equals(""))
    			locationData.mapItem = Integer.parseInt(val);
    		
    		val = AssetLoader.getNodeValue(root,"lat");

    		if (!val.equals(""))
    			locationData.lat = Double.parseDouble(val);
    		
    		
    		
    		val = AssetLoader.getNodeValue(root,"lon");

    		if (!val.equals(""))
    			locationData.lon = Double.parseDouble(val);
    		
    		val = AssetLoader.getNodeValue(root,"timestamp");
    		if (!val.equals(""))
    			locationData.timestamp = Long.parseLong(val);
    		
    		val = AssetLoader.getNodeValue(root,"level");

    		if (!val.equals(""))
    			locationData.level = Integer.parseInt(val);
    		
    		val = AssetLoader.getNodeValue(root,"accuracy");
    		
    		if (!val.equals(""))
    			locationData.accuracy = Float.parseFloat(val);
    		
    		// area and from are stored as returned, with no empty check; deserialize(Message)
    		// later overwrites from with the sender.
    		locationData.area = AssetLoader.getNodeValue(root,"area");

    		locationData.from = AssetLoader.getNodeValue(root,"from");    

		} catch (Exception ex) {
		} 

		
		return locationData;
	}
	

	

  /**
   * Advances the parser to the next TEXT event and returns its text, skipping any tags on the way,
   * so for an empty element such as <x/> it returns whatever text follows it.
   */
  public static String text(XmlPullParser xpp) throws Exception {
    String retval = "";
    boolean done = false;
    
    while (!done) {
      int type = xpp.next();

      switch (type) {
      case XmlPullParser.TEXT:
        retval = xpp.getText();
        done = true;
        break;
      }
    }

    return (retval);
  }

	
  /**
   * Reads one item element from a pull parser: the item's id attribute plus each recognised child,
   * each value taken through text(). Children are matched by name at any depth and unknown ones
   * are passed over; area and from are never set here, and parse errors propagate to the caller.
   * Example: <item id="a"><x>3</x><lat>1.5</lat></item> yields id "a", x 3 and lat 1.5, with all
   * else at defaults.
   */
  public static LocationShareData deserialize(XmlPullParser xpp)  throws Exception {
    boolean done = false;
    LocationShareData loc = new LocationShareData();

    while (!done) {
      int type = xpp.next();
      // Read before the switch so END_TAG events can be matched by name too; for TEXT events it is
      // null, which the equals calls tolerate.
      String name = xpp.getName();
  
      switch (type) {

      case XmlPullParser.START_TAG:
        if ("item".equals(name)) {
    		loc.id = xpp.getAttributeValue("", "id");
        	
        }
        else if ("version".equals(name)) {
        	loc.version =  Integer.parseInt(text(xpp));
        }
        else if ("map".equals(name)) {
        	loc.map = text(xpp);
        }  
        else if ("x".equals(name)) {
        	loc.x = Integer.parseInt(text(xpp));
        }
        else if ("y".equals(name)) {
        	loc.y = Integer.parseInt(text(xpp));
        }
        else if ("level".equals(name)) {
        	loc.level = Integer.parseInt(text(xpp));
         	
         }
         else if ("mapItem".equals(name)) {
         	loc.mapItem = Integer.parseInt(text(xpp));
         }
         else if ("lat".equals(name)) {
         	loc.lat = Double.parseDouble(text(xpp));
         }
         else if ("lon".equals(name)) {
        	 loc.lon = Double.parseDouble(text(xpp));
         }  
         else if ("timestamp".equals(name)) {
         	loc.timestamp = Long.parseLong(text(xpp));
         }  
         else if ("accuracy".equals(name)) {
         	loc.accuracy = Float.parseFloat(text(xpp));
         }

        break;
      case XmlPullParser.END_TAG:
        // Only the closing item tag ends the loop; each child's own end tag is passed over.
        done = "item".equals(name);
        break;
      }
    }

    return (loc);
  }
	
	
	/**
	 * Builds a location from the first extension of a received message; any later extension is
	 * ignored.
	 */
	public static LocationShareData deserialize(Message msg)
	{

		LocationShareData location = null;
	    ArrayList<PacketExtension> pes = new ArrayList<PacketExtension>(msg.getExtensions());

	    // only the first extension is read
	    Iterator<PacketExtension> iterator = pes.iterator();
	    if (iterator.hasNext()) {
	    	PacketExtension pe = iterator.next();
	    	
	    	// The extension's XML text goes through the DOM reader above, so malformed content
	    	// yields a default object rather than null.
	    	location = LocationShareData.deserialize(pe.toXML().toString());
	        
	    }
	    
	    // Returns null if there were no extensions. For "user@host/res", the
	    // resource is stripped, leaving "user@host".
	    if (location != null)
	    	location.from = msg.getFrom().split("/")[0];
	    
		return location;
	}
	
	/**
	 * Builds an outgoing message with subject "location" and one extension holding the fields as
	 * strings; from and id are not included, and no recipient is set here.
	 */
	public Message getMessage()
	{
		
    	// Fields are written as child elements of "location" in the "obdaren" namespace, not
    	// NAMESPACE.
    	DefaultPacketExtension pe = new DefaultPacketExtension(ELEMENT_NAME,"obdaren");
    	
    	// Always the constant "1", whatever the version field holds.
    	pe.setValue("version", VERSION_TAG);
    	pe.setValue("map", map);    
    	pe.setValue("area", area);
    	pe.setValue("x", Integer.toString(x));
    	pe.setValue("y", Integer.toString(y));
    	pe.setValue("lat", Double.toString(lat));
    	pe.setValue("lon", Double.toString(lon));
    	pe.setValue("timestamp", Long.toString(timestamp));
    	pe.setValue("mapItem", Integer.toString(mapItem));
    	pe.setValue("level", String.valueOf(level));
    	pe.setValue("accuracy", Float.toString(accuracy));

    	Message msg = new Message();
    	msg.setSubject(ELEMENT_NAME);
    	msg.addExtension(pe);
    	
		return msg;
	}
	

	@Override
	public String getFrom() {
		return from;
	}

	@Override
	public String getType() {
		return Type;
	}


	@Override
	public String getImage() {
		return "peopleblue";
	}

}
