/*
 * A map item view that holds an id and a name. Depending on which constructor built it, it also
 * holds either metadata with a vertex id, or a bounding box with category numbers. deserializeXML
 * reads an item element's id and n attributes, its box min and max x,y, and every cat's v value.
 * It then builds the bounding-box form.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.DataItem.MetaData;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CustomMapItem extends View implements Serializable {
    private static final long serialVersionUID = 1L;
    public int ID;
    public int VertexID;
    /**
     * Stays null for items built by the metadata constructor.
     */
    public Vector<Integer> Categories = null;
    /**
     * Min and Max stay null for items built by the metadata constructor.
     */
    public Point Min;
    public Point Max;
    public String Name;
    public String Description;
    int m_nWidth = 100;
    int m_nHeight = 100;
    /**
     * Set only by the first constructor, and null for items made by deserializeXML.
     */
    public MetaData[] m_MetaData;
    
    public CustomMapItem(Context ctx, int nID, String sName, String sDescription, int nVertexID, MetaData[] metaData) { 
        super(ctx);
        this.ID = nID; 
        this.Name = sName;
        this.Description = sDescription;
        this.VertexID = nVertexID;
        this.m_MetaData = metaData;
    }
    
    /**
     * Subtracts a fixed constant with ordinary int arithmetic, which wraps on overflow. For
     * example, ConvertID(0xFF0000FF + 7) returns 7.
     */
    public static int ConvertID(int nRGB) {
        int nID = (nRGB - 0xFF0000FF);
        return nID;
    }
    
    public CustomMapItem(Context ctx, int nID, String sName, int minX, int minY, int maxX, int maxY, Vector<Integer> categories) { 
        super(ctx);
        this.ID = nID; 
        this.Name = sName;
        this.Min = new Point(minX, minY); 
        this.Max = new Point(maxX, maxY); 
        this.Categories = categories;
    }
    
    public void parse(Node node) { }
    
    public static CustomMapItem deserializeXML(Context ctx, Node node) {
        NamedNodeMap nodemap = node.getAttributes();
        
        Element itemElement = (Element)node;
        // A non-numeric id, or one of the coordinate or category values below, throws
        // NumberFormatException out of this method.
        int nId = Integer.parseInt(itemElement.getAttribute("id"));
        String sName = itemElement.getAttribute("n");
        
        // Only the first box, min, max and cats descendants are used. If one is absent, item(0)
        // gives null and the next access throws NullPointerException.
        Element boxElem = (Element)itemElement.getElementsByTagName("box").item(0);
        Element minElem = (Element)boxElem.getElementsByTagName("min").item(0);
        Element maxElem = (Element)boxElem.getElementsByTagName("max").item(0);
        
        int nMinX = Integer.parseInt(minElem.getAttribute("x"));
        int nMinY = Integer.parseInt(minElem.getAttribute("y"));
        int nMaxX = Integer.parseInt(maxElem.getAttribute("x"));
        int nMaxY = Integer.parseInt(maxElem.getAttribute("y"));
        
        Element catsElem = (Element)itemElement.getElementsByTagName("cats").item(0);
        NodeList catItems = catsElem.getElementsByTagName("cat");
        Vector<Integer> categories = new Vector<Integer>();
        // Keeps categories in document order. A cats element with no cat children yields an empty
        // vector.
        for(int i=0;i<catItems.getLength();i++) { 
            Element catElem = (Element)catItems.item(i);
            int nCat = Integer.parseInt(catElem.getAttribute("v"));
            categories.add(nCat);
        }
        
        return new CustomMapItem(ctx, nId, sName, nMinX, nMinY, nMaxX, nMaxY, categories);
    }
}
