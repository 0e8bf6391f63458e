package com.obdaren.utility;

import ObdaRen.Library.AppConstants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.flurry.android.FlurryAgent;
import com.obdaren.datamanager.MapItemDataManager;
import com.obdaren.datamanager.MapItemDataManager.LevelItem;
import com.obdaren.gps.GProjection;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.CategoryVO;
import com.obdaren.vo.EventVO;
import com.obdaren.vo.MarkerLibraryVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the app's XML files (settings, levels, categories, events, marker libraries) into the
 * data managers and value objects, and loads the images and files behind them. The formats are
 * written down in README.
 */
public class AssetLoader {
	private static final String TAG = "AssetLoader";

	public static final String MarkerLibrariesFilename = "XML/markerlibraries.xml";

	/**
	 * Zoom level of the projected level corners; GpsUtility.getMapLoc projects at the same level.
	 */
	private static final int LEVEL_ZOOM = 20;

	/**
	 * Text of the first element named tag below parent, or of parent itself when it is named tag;
	 * "" when there is none.
	 */
	public static String getNodeValue(Element parent, String tag) {
		// The element itself is checked first, so an element named tag gives its own text rather
		// than a descendant's.
		if (parent.getTagName().equals(tag)) {
			return parent.getTextContent();
		}
		// This searches all descendants in document order, not just the direct children.
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() > 0) {
			return list.item(0).getTextContent();
		}
		// A missing element gives "", and the parseInt and parseDouble calls on it throw.
		return "";
	}

	private static Document parse(InputStream input) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(input);
	}

	/**
	 * Global and configuration files share the format that loadSettings reads.
	 */
	public static void loadGlobal(InputStream input, HashMap<String, String> properties) {
		loadSettings(input, properties);
	}

	public static void loadConfiguration(InputStream input, HashMap<String, String> properties) {
		loadSettings(input, properties);
	}

	/**
	 * Each child element of the root gives one key, its tag name, and its text as the value.
	 */
	private static void loadSettings(InputStream input, HashMap<String, String> properties) {
		try {
			NodeList children = parse(input).getDocumentElement().getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					// Only direct children count; text and comment nodes between them are skipped,
					// and a repeated tag keeps its last value.
					properties.put(node.getNodeName(), node.getTextContent());
				}
			}
		} catch (Exception e) {
			// Errors are reported, not thrown; properties keeps whatever was read before the
			// failure.
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * Adds the levels to the map item manager by name and by ID. A level image read from a map's
	 * download is named by its path in the map's folder, one from the assets by its asset name.
	 */
	public static void loadLevels(Context ctx, String uuid, InputStream input, boolean fromAssets) {
		// A level with a name or ID already present replaces the earlier one in that map.
		MapItemDataManager mapItemManager = ObdaRenApplication.getInstance()._servicesManager._mapItemDataManager;
		try {
			NodeList levels = parse(input).getElementsByTagName("level");
			for (int i = 0; i < levels.getLength(); i++) {
				Element e = (Element) levels.item(i);
				String filename = getNodeValue(e, AppConstants.LEVEL_IMAGE);
				if (!fromAssets) {
					filename = MapFilePaths.getMapDirectoryFile(ctx, uuid, filename);
				}
				// Every numeric field must be present and parse; one bad level ends the loop, and
				// later levels are not added.
				LevelItem level = new LevelItem(Integer.parseInt(getNodeValue(e, AppConstants.LEVEL_ID)),
						getNodeValue(e, AppConstants.LEVEL_NAME), filename,
						Integer.parseInt(getNodeValue(e, AppConstants.LEVEL_WIDTH)),
						Integer.parseInt(getNodeValue(e, AppConstants.LEVEL_HEIGHT)),
						Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_ROTATION)));
				level.twidth = Integer.parseInt(getNodeValue(e, AppConstants.LEVEL_TILE_WIDTH));
				level.theight = Integer.parseInt(getNodeValue(e, AppConstants.LEVEL_TILE_HEIGHT));
				level.latitude = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_LAT));
				level.longitude = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_LON));
				level.upperLeftLatitude = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_UL_LAT));
				level.upperLetfLongitude = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_UL_LON));
				level.upperRight = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_UR));
				level.lowerLeft = Double.parseDouble(getNodeValue(e, AppConstants.LEVEL_LL));

				// The image is north up: its top edge lies on upperLeftLatitude, its bottom edge on
				// lowerLeft, its left edge on upperLeftLongitude and its right edge on upperRight.
				level._ulLat = GProjection.latToY(level.upperLeftLatitude, LEVEL_ZOOM);
				// At zoom 20 the world is 256 × 2^20 = 268,435,456 pixels wide; longitude 0 maps
				// to 134,217,728.
				level._ulLon = GProjection.lonToX(level.upperLetfLongitude, LEVEL_ZOOM);
				level._llLat = GProjection.latToY(level.lowerLeft, LEVEL_ZOOM);
				// The other corners reuse the two projected edges, because the image is not
				// rotated here.
				level._llLon = level._ulLon;
				level._urLat = level._ulLat;
				level._urLon = GProjection.lonToX(level.upperRight, LEVEL_ZOOM);
				level._lrLat = level._llLat;
				level._lrLon = level._urLon;

				mapItemManager._levelItems.put(level.name, level);
				mapItemManager._levelItemsById.put(level.ID, level);
			}
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	public static void loadNewCategories(InputStream input, TreeMap<Integer, CategoryVO> categories, HashSet<Integer> roots) {
		try {
			loadNewCategories(parse(input), categories, roots);
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * The roots are the categories that no other category lists as a sub-category.
	 */
	public static void loadNewCategories(Document document, TreeMap<Integer, CategoryVO> categories, HashSet<Integer> roots) {
		try {
			HashSet<Integer> subCats = new HashSet<Integer>();
			NodeList list = document.getElementsByTagName("category");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				CategoryVO vo = new CategoryVO();
				vo._id = Integer.parseInt(getNodeValue(e, "ID"));
				vo._name = getNodeValue(e, "name");
				NodeList subList = e.getElementsByTagName("subCat");
				for (int j = 0; j < subList.getLength(); j++) {
					// getElementsByTagName also finds subCat and mapItem elements nested deeper in
					// the category.
					vo._subCats.add(Integer.parseInt(subList.item(j).getTextContent()));
				}
				NodeList itemList = e.getElementsByTagName("mapItem");
				for (int j = 0; j < itemList.getLength(); j++) {
					vo._mapItems.add(Integer.parseInt(itemList.item(j).getTextContent()));
				}
				categories.put(vo._id, vo);
				subCats.addAll(vo._subCats);
			}
			// Every key in categories is checked, including categories that were already there
			// before this call.
			for (Integer id : categories.keySet()) {
				if (!subCats.contains(id)) {
					roots.add(id);
				}
			}
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * Fills libraries from the marker libraries asset, keyed by library name.
	 */
	public static void loadMarkerLibraries(HashMap<String, MarkerLibraryVO> libraries) {
		try {
			// Always read from the assets, never from a map's download.
			InputStream input = ObdaRenApplication.getInstance().getAssets().open(MarkerLibrariesFilename);
			NodeList list = parse(input).getElementsByTagName("library");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				MarkerLibraryVO vo = new MarkerLibraryVO();
				vo._name = getNodeValue(e, "name");
				vo._version = getNodeValue(e, "version");
				vo._libimage = getNodeValue(e, "libimage");
				NodeList entries = e.getElementsByTagName("entry");
				for (int j = 0; j < entries.getLength(); j++) {
					vo.addEntry(entries.item(j).getTextContent());
				}
				// A later library with the same name replaces the earlier one.
				libraries.put(vo._name, vo);
			}
			input.close();
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
	}

	/**
	 * Parses an events document into events by event ID; false when it cannot be read.
	 */
	public static boolean loadEvents(String xml, HashMap<Integer, EventVO> events) {
		boolean ok = false;
		try {
			NodeList list = parse(new ByteArrayInputStream(xml.getBytes())).getElementsByTagName("event");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				EventVO vo = new EventVO();
				vo._eventId = Integer.parseInt(getNodeValue(e, "eventId"));
				vo._name = getNodeValue(e, "name");
				vo._keywords = getNodeValue(e, "keywords");
				vo._map_info_id = Integer.parseInt(getNodeValue(e, "map_info_id"));
				NodeList dates = e.getElementsByTagName("date");
				for (int j = 0; j < dates.getLength(); j++) {
					Element dateElem = (Element) dates.item(j);
					DateRange range = new DateRange(dateElem.getAttribute("start"), dateElem.getAttribute("end"));
					vo._dates.add(new EventVO.ActionDateRange(range._startTime, range._endTime));
				}
				events.put(vo._eventId, vo);
			}
			// True only when every event parsed; events added before a failure stay in the map.
			ok = true;
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		return ok;
	}

	/**
	 * Returns null when the asset cannot be read.
	 */
	public static Bitmap loadImage(String asset) {
		return loadImageFromFile(asset, true);
	}

	/**
	 * Decodes an asset, or a file by its path; returns null when it cannot be read.
	 */
	public static Bitmap loadImageFromFile(String filename, boolean fromAssets) {
		Bitmap bm = null;
		try {
			InputStream is;
			if (fromAssets) {
				is = ObdaRenApplication.getInstance().getAssets().open(filename);
			} else {
				is = new FileInputStream(filename);
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// decodeStream returns null for data it cannot decode, so the caller gets the same
			// null as for a missing file.
			bm = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (Exception e) {
			FlurryAgent.onError(TAG, "", e.getClass().getName());
		}
		return bm;
	}

	public static boolean isSdAvailable() {
		// Only a mounted, writable card counts; MEDIA_MOUNTED_READ_ONLY does not.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the asset Html/name to destDir/name.
	 */
	public static void copyAssetFile(String name, String destDir) throws IOException {
		InputStream input = ObdaRenApplication.getInstance().getAssets().open("Html/" + name);
		// An existing file of that name is overwritten.
		OutputStream output = new FileOutputStream(destDir + "/" + name);
		byte[] buf = new byte[4096];
		int len;
		// read returns -1 at the end of the stream.
		while ((len = input.read(buf)) > 0) {
			output.write(buf, 0, len);
		}
		output.close();
		input.close();
	}

	/**
	 * Writes the text to path and gives the file the lastModified time.
	 */
	public static void writeStringToFile(StringBuilder text, String path, long lastModified) throws IOException {
		FileWriter writer = new FileWriter(path);
		writer.write(text.toString());
		writer.close();
		// Set after close, since writing would change the modification time again.
		new File(path).setLastModified(lastModified);
	}
}
