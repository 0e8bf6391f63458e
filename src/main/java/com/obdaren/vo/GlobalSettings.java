/*
 * Reads app-wide settings from an XML document whose root element is "configuration", mapping
 * child elements onto the public fields by name.
 */
package com.obdaren.vo;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;

public class GlobalSettings
{
    public String       domain;
    public String       Flurry;
    public String       Jabber;
    public String       AdMob;
    public int          standAlone;
    public int          refresh;

    public static GlobalSettings deserialize(InputStream inxml)
    {
        XStream xstream = new XStream(new DomDriver());      
        // Permissions start from none, then allow null, primitives, String and this class, so XML
        // naming any other type makes fromXML throw instead of building it.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[] { GlobalSettings.class, String.class });
        xstream.alias("configuration", GlobalSettings.class);
        return (GlobalSettings) xstream.fromXML(inxml);
    }
}
