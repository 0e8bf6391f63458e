/*
 * Carries one shared map marker and moves it between forms. serialize writes the object as XStream
 * XML, and getMessage builds an XMPP chat message whose "marker" extension lists the fields. The
 * two deserialize methods rebuild an object from such XML or from a received Message, with the
 * Message form handing the extension's XML to the String form. getVO copies the fields into a
 * MarkerVO. Numeric fields that parsing does not fill keep the constructor defaults of -1 for
 * positions and 0 for level.
 */
package com.obdaren.jabber;

import ObdaRen.Library.DataItem.CustomMap.Markers.IMarkerBehavior;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerBehaviorAnimation;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerBehaviorHtmlView;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerBehaviorTimer;
import ObdaRen.Library.DataItem.CustomMap.Markers.MarkerView;

import com.obdaren.utility.AssetLoader;
import com.obdaren.vo.MarkerVO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MarkerShareData implements IShareData
{
	private static final String TAG = "MarkerShare";	
	/**
	 * Empty strings after the no-argument constructor; the other constructor stores its arguments
	 * as given and leaves url null, which getMessage sends as an empty value.
	 */
	public String 	name, note, image, map, uuid, url;
	public int x = -1, y = -1;
	/**
	 * Transient, so serialize's XStream output leaves out mapItem, lat, lon and from;
	 * deserialize(String) still fills the first three from the XML it reads.
	 */
	public transient int mapItem = -1;
	public transient double lat = -1, lon = -1;
	public int level = 0;
	/**
	 * Stays null unless passed to the constructor or built by deserialize from a non-empty url, in
	 * which case it holds one MarkerBehaviorHtmlView.
	 */
	public ArrayList<IMarkerBehavior> behaviors = null; 
	/**
	 * getMessage sends this as the version value, and deserialize reads it back into version as
	 * the integer 1.
	 */
	private static final String VERSION_TAG = "1";
	public transient String from;
	/**
	 * Set only by deserialize; serialize writes whatever value it holds, 0 by default.
	 */
	public int version;
	
	public static final String ShareType = "Marker";
	
	public MarkerShareData()
	{
		this.name = "";
		this.note = "";
		this.image = "";
		this.map = "";
		this.uuid = "";
		this.url = "";
		this.x = -1; 
		this.y = -1;
		this.mapItem = -1;
		this.lat = -1;
		this.lon = -1;
		this.level = 0; 
		this.behaviors = null; 
	}
	
	public MarkerShareData(String sMap, String sName, String sNote, String sImage, String sUuid, int nX, int nY, 
			int nlevel, ArrayList<IMarkerBehavior> inBehaviors)
	{
		this.map = sMap;
		this.name = sName;
		this.note = sNote;
		this.image = sImage;
		this.uuid = sUuid;
		this.x = nX;
		this.y = nY;
		this.level = nlevel; 
		
		this.behaviors = inBehaviors; 
	}
	
	/**
	 * Integer division and multiplication can shift the coordinates after a call: with x at 101
	 * and fScale 2, the XML holds 50 and x is left at 100.
	 */
	public String serialize(float fScale)
	{
		// coordinates are written unscaled and restored afterwards
		x = (int)(x / fScale);
		y = (int)(y / fScale);
		
		XStream xstream = new XStream(new DomDriver());
		// Aliases set the element names for this class and two behavior types; other behavior
		// classes, such as MarkerBehaviorHtmlView, get XStream's default class-name element.
		xstream.alias("marker", MarkerShareData.class);
		xstream.alias("anim", MarkerBehaviorAnimation.class);
		xstream.alias("timer", MarkerBehaviorTimer.class);
		
		String sResult = xstream.toXML(this);
		
		x = (int)(x * fScale);
		y = (int)(y * fScale);
		
		return sResult; 
	}//end serialize 
	
	/**
	 * Copies positions without scaling, marks the result as not shared, and fixes the callout and
	 * person images. image is lower-cased here, so it must not be null.
	 */
	public MarkerVO getVO()
	{
		MarkerVO marker = new MarkerVO();
		marker._name = name;
		marker._note = note;
		marker._uuid = uuid;
		marker._url = url;
		marker._mapUUID = map;
		marker._isShared = false;
		
		marker._calloutImage = "callout2";
		
		marker._markerImage = this.image.toLowerCase();
		marker._personImage = "defaultuser";
		
		marker._layerId = this.level;
		
		marker._x = this.x; 
		marker._y = this.y; 
		
		return marker;
		
	}//end getVO
	
	/**
	 * Reads named child values of the root element with a DOM parser, not XStream. Any exception
	 * is swallowed, so malformed text returns an object with the fields set up to the failing step
	 * and defaults after it.
	 */
	public static MarkerShareData deserialize(String xml)
    {
    	MarkerShareData markerData = new MarkerShareData();
    	
    	try
    	{	
    		byte[] bytes = xml.getBytes();
    		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    	
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		try
    		{
    			// Rejecting DOCTYPE declarations and not expanding entity references stop the
    			// parser from resolving entities; a parser without the feature gets only the
    			// second setting.
    			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		}
    		catch (ParserConfigurationException pce)
    		{
    			// parser does not support the feature
    		}
    		factory.setExpandEntityReferences(false);
    		DocumentBuilder builder = factory.newDocumentBuilder();
    		Document doc = builder.parse(bais);
    		Element root = doc.getDocumentElement();
    		
    		markerData.name = AssetLoader.getNodeValue(root, "name");
    		markerData.note = AssetLoader.getNodeValue(root, "note");
    		markerData.image = AssetLoader.getNodeValue(root, "image");
    		markerData.map = AssetLoader.getNodeValue(root, "map");	
    		markerData.uuid = AssetLoader.getNodeValue(root, "uuid");
    		markerData.url = AssetLoader.getNodeValue(root, "url");
    		// version has no empty check, so an empty or non-numeric value throws here and the
    		// catch skips every field below, leaving positions at -1 and behaviors null.
    		markerData.version = Integer.parseInt(AssetLoader.getNodeValue(root, "version")); 
    		
    		
    		String val = AssetLoader.getNodeValue(root, "x"); 
    		if(!val.equals(""))
    			markerData.x =  Integer.parseInt(val); 
    			
    		val = AssetLoader.getNodeValue(root, "y"); 
    		if(!val.equals(""))
    			markerData.y = Integer.parseInt(val); 
    			
    		val = AssetLoader.getNodeValue(root, "mapItem"); 
    		if(!val.equals(""))
    			markerData.mapItem = Integer.parseInt(val); 
    			
    		val = AssetLoader.getNodeValue(root, "lat"); 
    		if(!val.equals(""))
    			markerData.lat = Double.parseDouble(val); 
    			
    		val = AssetLoader.getNodeValue(root, "lon"); 
    		if(!val.equals(""))
    			markerData.lon = Double.parseDouble(val); 
    			
    		val = AssetLoader.getNodeValue(root, "level"); 
    		if(!val.equals(""))
    			markerData.level = Integer.parseInt(val); 
		
    		// url is read a second time to turn a non-empty link into a single HTML-view behavior;
    		// an empty url leaves behaviors null.
    		val = AssetLoader.getNodeValue(root, "url");
    		
    		if(!val.equals(""))
    		{
	    		MarkerBehaviorHtmlView urlBehav = new MarkerBehaviorHtmlView(); 
	    		urlBehav.url = val; 
	    		markerData.behaviors = new ArrayList<IMarkerBehavior>(); 
	    		markerData.behaviors.add(urlBehav); 
    		}
    		
    	}catch (Exception e)
    	{
    	}
    	
    	return markerData;
    }
    
    /**
     * Returns null when no extension is named exactly "marker". Otherwise it parses the first such
     * extension and keeps the part of the sender address before the first slash, dropping the
     * resource.
     */
    public static MarkerShareData deserialize(Message msg)
    
    {
    	MarkerShareData marker = null;
    	
    	ArrayList<PacketExtension> pes = new ArrayList<PacketExtension>(msg.getExtensions());
		
		for (PacketExtension pe : pes)
		{
			
			if ( pe.getElementName().compareTo("marker") == 0)
			{
				marker = MarkerShareData.deserialize(pe.toXML().toString());
				marker.from = msg.getFrom().split("/")[0];
				break;
			}
		}
    	
		return marker;
		
    }
    
    /**
     * Builds a chat message whose "marker" extension carries the fields deserialize reads back; x
     * and y are sent as they are, not scaled, and behaviors, like a missing url, as an empty value.
     */
    public static Message getMessage(MarkerView marker)
	{
		// Create a message to send
		
		MarkerShareData share = marker.getMarkerShare();
		
		// The element name must stay "marker", since deserialize(Message) matches on exactly that
		// name.
		DefaultPacketExtension pe = new DefaultPacketExtension("marker", "obdaren");
		
		pe.setValue("version", VERSION_TAG);
		pe.setValue("map", share.map);
		pe.setValue("image", share.image);
		pe.setValue("name", share.name);
		pe.setValue("note", share.note);
		pe.setValue("uuid", share.uuid);
		pe.setValue("url", share.url == null ? "" : share.url);
		pe.setValue("level", Integer.toString(share.level));
		pe.setValue("x", Integer.toString(share.x));
		pe.setValue("y", Integer.toString(share.y));
		
		pe.setValue("behaviors", "");
		
		// deserialize(Message) reads only the extension, so the fixed subject and body carry no
		// marker data.
		Message msg = new Message();
		msg.setSubject("marker");
		msg.setBody("markershare");
		msg.addExtension(pe);
		msg.setType(Message.Type.chat);
		
		return msg;
		
	}//end getMessage
    
    @Override
	public String getFrom() {
    	return this.from;
	}

	@Override
	public String getType() {
		return MarkerShareData.ShareType;
	}

	@Override
	public String getImage() {
		return this.image;
	}
}
