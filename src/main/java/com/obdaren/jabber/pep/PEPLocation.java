/*
 * Holds latitude, longitude and accuracy as doubles, all 0.0 until set, and writes them as XML.
 */
package com.obdaren.jabber.pep;

public class PEPLocation {

	public static final String NAMESPACE = "urn:xmpp:location:0";
	public static final String ELEMENT_NAME = "location";
	
	private double latitude;
	private double longitude;
	private double accuracy;

	public double getLat() {
		return latitude;
	}

	public void setLat(double lat) {
		this.latitude = lat;
	}

	public double getLon() {
		return longitude;
	}

	public void setLon(double lat) {
		this.longitude = lat;
	}
	public double getAcc() {
		return accuracy;
	}

	public void setAcc(double lat) {
		this.accuracy = lat;
	}

	/**
	 * Writes a location element with no namespace attribute, since NAMESPACE is not used here.
	 * Values use Java's double text, so a latitude of 52.5 gives <latitude>52.5</latitude>.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(">");
		buf.append("<latitude>").append(this.latitude).append("</latitude>");
		buf.append("<longitude>").append(this.longitude).append("</longitude>");
		buf.append("<accuracy>").append(this.accuracy).append("</accuracy>");
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}
	
}
