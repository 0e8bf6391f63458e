/*
 * A SAX handler that builds MapItem objects from XML item elements. Each finished item is added to
 * three collections supplied by the caller: a list, a table keyed by id, and a table keyed by
 * name. Text is gathered across characters calls and read when the enclosing element ends. x and y
 * values go to a point, to min or to max, depending on which of pt, min or max started most
 * recently.
 */
package com.obdaren.utility;

import ObdaRen.Library.DataItem.CustomMap.MapItem;

import android.graphics.Point;

import com.obdaren.vo.MapItemVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MapItemSaxHandler extends DefaultHandler {

	/**
	 * Collects element text, since a parser may split one text node over several characters calls.
	 */
	private String _tmpObj = "";
	private Point _tmpPoint;
	private MapItemVO _tmpVO;
	/**
	 * Stays in effect until the next pt, min or max start tag, so x and y values after a closing
	 * min still go to min.
	 */
	private int xy_mode = 0; // 0==point, 1==min, 2==max

	// data store pointers

	ArrayList<MapItem> _items = null;
	Hashtable<Integer, MapItem> _itemHash = null;
	Hashtable<String, MapItem> _itemStringHash = null;
	private String _uuid;

	/**
	 * The handler adds to these collections rather than copying them, and stamps uuid onto every
	 * item.
	 */
	public MapItemSaxHandler(ArrayList<MapItem> items, Hashtable<Integer, MapItem> itemHash, Hashtable<String,MapItem> itemStringHash, String uuid) {
		this._items = items;
		this._itemHash = itemHash;
		this._itemStringHash = itemStringHash;
		this._uuid = uuid;
	}

	@Override
	public void startDocument() {
		System.out.println("Start document");
	}

	@Override
	public void endDocument() {
		System.out.println("End document");
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// text before a child element belongs to no field
		_tmpObj = "";

		// item is matched ignoring case, while every other tag name must match exactly.
		if (name.equalsIgnoreCase("item")) {
			_tmpVO = new MapItemVO();
			_tmpVO._points = new Vector<Point>();
		} else if (name.equals("pt")) {
			// Start of a construct point
			xy_mode = 0;
			_tmpPoint = new Point();
			// A pt must appear inside an item, because it is appended to the current item's point
			// list.
			_tmpVO._points.add(_tmpPoint);
		} else if (name.equals("min")) {
			xy_mode = 1;
		} else if (name.equals("max")) {
			xy_mode = 2;
		}

	}

	@Override
	public void endElement(String uri, String name, String qName) {

		// check if this is the end of the item
		if (name.equalsIgnoreCase("item")) {
			// add it to the list
			MapItem item = new MapItem();
			item._vo = _tmpVO;
			// min and max Points are built here from the gathered coordinates, after all of the
			// item's children have been read.
			_tmpVO._max = new Point(_tmpVO._maxX, _tmpVO._maxY);
			_tmpVO._min= new Point(_tmpVO._minX, _tmpVO._minY);
			_tmpVO._uuid= this._uuid;
			_tmpVO._location = "";
			_tmpVO._version="1";
			// Add item to finished collection
			_items.add(item);
			// A repeated id or name replaces the earlier entry in its table, while the list keeps
			// both items.
			_itemHash.put(item.getID(), item);
			_itemStringHash.put(item.getName(), item);
			
			
		} else if (name.equals("ID")) {
			// parseInt throws NumberFormatException on non-numeric text, including digits padded
			// with whitespace, and that stops the parse.
			_tmpVO._mapid = Integer.parseInt(_tmpObj);
			 
		} else if (name.equals("level")) {
			_tmpVO._layeyerId= Integer.parseInt(_tmpObj);
		} else if (name.equals("name")) {
			_tmpVO._name = _tmpObj;
		} else if (name.equals("vertex")) {
			_tmpVO._vertextId= Integer.parseInt(_tmpObj);
		} else if (name.equals("x")) {
			// This is either a point, min, or max
			switch (xy_mode){
				// For example, <min><x>3</x></min> sets _minX to 3.
				case 0:_tmpPoint.x= Integer.parseInt(_tmpObj);break;
				case 1:_tmpVO._minX = Integer.parseInt(_tmpObj);break;
				case 2:_tmpVO._maxX = Integer.parseInt(_tmpObj);break;
			}
		} else if (name.equals("y")) {
		// This is either a point, min, or max	
			switch (xy_mode){
				case 0:_tmpPoint.y= Integer.parseInt(_tmpObj);break;
				case 1:_tmpVO._minY= Integer.parseInt(_tmpObj);break;
				case 2:_tmpVO._maxY= Integer.parseInt(_tmpObj);break;
			}
		} 
			
		// reset string 
		_tmpObj = "";
	}

	@Override
	public void characters(char ch[], int start, int length) {
		_tmpObj += String.valueOf(ch, start, length);
	}

}
