/*
 * Describes one map level, with its file, name, id, rotation, coordinates and pixel sizes, read
 * from XML by XStream.
 */
package com.obdaren.vo;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;

public class level
{
	String	filename;
	String	name;
	String	ID;
	double 	rotation;
	
	double	longitude;
	double 	latitude;
	int		twidth;
	int		theight;
	int		width;
	int		height;
	double 	upperLeftLatitude;
	double 	upperLetfLongitude;
	double 	upperRight;
	double 	lowerLeft;
	
	public static level deserialize(InputStream input) 
	{
		XStream xstream = new XStream(new DomDriver());
		// All types are denied first, then null, primitives, level and String are allowed, so XML
		// naming any other type makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { level.class, String.class });
		// With no alias set, the root element must carry the fully qualified class name.
		return (level) xstream.fromXML(input);
	}
}
