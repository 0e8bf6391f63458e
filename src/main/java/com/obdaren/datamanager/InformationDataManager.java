/*
 * Keeps the information categories and ad items read from an XML index, plus per-category lists of
 * entries parsed from separate XML files. The index goes through loadInformationSet, reached from
 * loadInfoTypes, update, updateLoadInfoType, initialLoad or updateTypeAsync. loadInfo then finds a
 * category by name, fetches its file through FileCacheManager and parses it in a
 * TaskAsyncPerformer task into the table keyed by category name. loadInfo can only find a category
 * after the index has been loaded, because it searches _infoTypes.
 */
package com.obdaren.datamanager;

import android.content.Context;

import com.obdaren.tasks.ITask;
import com.obdaren.tasks.TaskAsyncPerformer;
import com.obdaren.tasks.TaskCompleteListener;
import com.obdaren.utility.AssetLoader;
import com.obdaren.utility.CalendarUtility;
import com.obdaren.utility.DateRange;
import com.obdaren.utility.FileCacheManager;
import com.obdaren.vo.InformationAdItem;
import com.obdaren.vo.InformationData;
import com.obdaren.vo.InformationDataList;
import com.obdaren.vo.InformationType;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InformationDataManager {
    public static final String InformationTypesFilemane = "info.xml";
    private static final String TAG = "InformationDataManager";
    /**
     * Emptied and rebuilt by each loadInformationSet call; getTypes hands out this same list, so
     * callers see later reloads in place.
     */
    private ArrayList<InformationType> _infoTypes = new ArrayList<InformationType>();
    private ArrayList<InformationAdItem> _adItems = new ArrayList<InformationAdItem>();
    /**
     * Maps a category name to its parsed entries; filled by loadInfo, addInformation and
     * setInformation, and read back through get.
     */
    private Hashtable<String, InformationDataList> _infoHash = new Hashtable<String, InformationDataList>();
    public boolean _showMapOnInfoActivityFinishHack = false;

    public ArrayList<InformationType> getTypes() {
        return _infoTypes;
    }

    public ArrayList<InformationAdItem> getAdItems() {
        return _adItems;
    }

    /**
     * The first call for a type creates its list holding just this entry; later calls append to
     * that list.
     */
    public void addInformation(String type, InformationData data) {
        if (_infoHash.containsKey(type)) {
            InformationDataList array = _infoHash.get(type);
            array.add(data);
        }
        else {
            InformationDataList array = new InformationDataList();
            array.add(data);
            _infoHash.put(type, array);
        }
    }

    /**
     * Replaces any list already stored for the type and, unlike loadInfo, does not call
     * buildEventsByCalendar on it.
     */
    public void setInformation(String type, InformationDataList info) {
        _infoHash.put(type, info);
    }

    /**
     * Returns null for a type that was never stored.
     */
    public InformationDataList get(String type) {
        return _infoHash.get(type);
    }

    public void close() {
        clear();
    }

    /**
     * Empties the list but keeps its key, so loadInfo still finds the type present and only
     * reparses it when the cache reports new content.
     */
    public void clear(String type) {
        if (_infoHash.containsKey(type)) {
            _infoHash.get(type).clear();
        }
    }

    /**
     * Resetting _typesSet makes the next updateTypeAsync fetch the index again even without
     * overwrite.
     */
    public void clear() {
        _infoTypes.clear();
        _infoHash.clear();
        _adItems.clear();
        _typesSet = false;
    }

    public void initialLoad(Document doc) {

        _infoTypes.clear();
        loadInformationSet(doc);
    }

    /**
     * Builds one InformationData per "info" element; a non-numeric "item" attribute throws
     * NumberFormatException out of the method, losing the entries parsed so far.
     */
    public InformationDataList parseInfoPiece(Document document) {
        InformationDataList data = new InformationDataList();
        NodeList infos = document.getElementsByTagName("info");
        for (int i = 0; i < infos.getLength(); i++) {
            Element infoElem = (Element)infos.item(i);
            InformationData info = new InformationData();
            info._id = infoElem.getAttribute("ID");
            info.mapId = Integer.parseInt(infoElem.getAttribute("item"));
            info.tags = infoElem.getAttribute("tags");
            info._name =AssetLoader.getNodeValue(infoElem, "name");
            info.description = AssetLoader.getNodeValue(infoElem, "details");
            info.image = AssetLoader.getNodeValue(infoElem, "image");

            // Fill in the level element if available
            NodeList levels = infoElem.getElementsByTagName("level");
            // getElementsByTagName searches all descendants, not only direct children, so a nested
            // level element also counts here.
            if (levels.getLength() > 0) {
                String level = AssetLoader.getNodeValue(infoElem, "level");
                info.level = Integer.parseInt(level);
            }


            // Only the first date element is used; when it parses, the description is replaced by
            // the start day and time and end day and time in the form "day, time - day, time".
            NodeList dates = infoElem.getElementsByTagName("date");
            if (dates.getLength() > 0) {
                Element dateElem = (Element)dates.item(0);
                info.start_time = dateElem.getAttribute("start");
                info.end_time = dateElem.getAttribute("end");
                // Any failure here is swallowed: the entry keeps its details text as description,
                // and _dateRange stays unset if the DateRange constructor threw.
                try {
                    info._dateRange = new DateRange(info.start_time, info.end_time);
                    info.description = CalendarUtility._mmddTextFormat.get().format(info._dateRange._startTime.getTime()) + ", " +
                            CalendarUtility._hhmmAMTextFormat.get().format(info._dateRange._startTime.getTime()) + " - " +
                            CalendarUtility._mmddTextFormat.get().format(info._dateRange._endTime.getTime()) + ", " +
                            CalendarUtility._hhmmAMTextFormat.get().format(info._dateRange._endTime.getTime());

                } catch (Exception e) {}
            }

            // Only the first pt element supplies the x and y values.
            NodeList pt = infoElem.getElementsByTagName("pt");
            if (pt.getLength() > 0) {
                Element ptElem = (Element)pt.item(0);
                info.x = Integer.parseInt(ptElem.getAttribute("x"));
                info.y = Integer.parseInt(ptElem.getAttribute("y"));
            }

            NodeList loc = infoElem.getElementsByTagName("loc");
            if (loc.getLength() > 0) {
                Element locElem = (Element)loc.item(0);
                info.latitude = Double.parseDouble(locElem.getAttribute("latitude"));
                info.longitude = Double.parseDouble(locElem.getAttribute("longitude"));
            }

            data.add(info);
        }

        return data;
    }

    /**
     * Does the same work as update: false when the document could not be loaded, otherwise the
     * index is replaced and true is returned.
     */
    public boolean updateLoadInfoType(String url) {
        boolean ok = false;
        Document document = loadDocument(url);
        if (document != null) {
            loadInformationSet(document);
            ok = true;
        }

        return ok;
    }
    /**
     * Only the first category whose name equals type is handled, because of the break; if no
     * category matches, the listener is never called.
     */
    public void loadInfo(final String type, String uuid, final TaskCompleteListener listener, final Context ctx){
        for (final InformationType infoItem : _infoTypes){
            if (infoItem.name.equals(type)) {
                // A category with an empty file name completes at once and stores nothing in the
                // table.
                if (infoItem.file.equals("")) {
                    listener.onComplete();
                }
                else {
                    final FileCacheManager cache = new FileCacheManager();
                cache.loadUrl2(ctx, false, uuid, infoItem.file, new FileCacheManager.IFileCacheManagerListener() {

                    public void onComplete(final FileCacheManager.FileCacheResult result) {
                        TaskAsyncPerformer performer = new TaskAsyncPerformer(ctx);
                        performer.execute(new ITask[]{
                                new ITask() {

                                    public void performTask() {

                                        // A cached list is reused unless the cache reports that
                                        // the file changed, so repeated calls for the same type
                                        // avoid parsing again.
                                        if (!_infoHash.containsKey(type) || result._wasUpdated) {
                                            Document doc = loadDocument(result._filename);
                                            // A file that cannot be read gives an empty list, so the screens show no items.
                                            InformationDataList dataList = doc == null ? new InformationDataList() : parseInfoPiece(doc);
                                            // Called with the list itself as its argument, after
                                            // parsing and before the list is published in the
                                            // table.
                                            dataList.buildEventsByCalendar(dataList);
                                            _infoHash.put(type, dataList);
                                        }
                                    }

                                    // The caller's listener is signalled from the task's
                                    // completion callback, not from performTask.
                                    public void onComplete(Context ctx) {
                                        listener.onComplete();
                                    }

                                    public String getStatus() {
                                        return null;
                                    }

                                    public void setStatus(String status) {
                                    }

                                    public String getName() {
                                        return null;
                                    }

                                    public void onCanceled() {
                                    }
                                }});
                    }

                    public void onPercent(int percent) {
                    }
                });
                }
                break;
            }
        }
    }

    /**
     * A failure before loadInformationSet leaves the old categories in place; a failure inside it,
     * such as a bad count, leaves the lists partly rebuilt.
     */
    public void loadInfoTypes(InputStream input) {
        if (input!=null) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document document = builder.parse(input);


                loadInformationSet(document);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Clears both lists first, so categories and ads always come from this one document only.
     */
    public void loadInformationSet(Document document) {
        _infoTypes.clear();
        _adItems.clear();
        NodeList infos = document.getElementsByTagName("info");
        for (int i = 0; i < infos.getLength(); i++) {
            Element infoElem = (Element)infos.item(i);

            String name = AssetLoader.getNodeValue(infoElem, "name");
            String description = AssetLoader.getNodeValue(infoElem, "description");
            String file = AssetLoader.getNodeValue(infoElem, "file");
            String icon = AssetLoader.getNodeValue(infoElem, "icon");
            String sCount = null;
            // A count of -1 marks a category whose element has no count child.
            int count = -1;
            NodeList countList = infoElem.getElementsByTagName("count");
            if (countList.getLength() > 0) {
                sCount = AssetLoader.getNodeValue((Element)countList.item(0), "count");
                count = Integer.parseInt(sCount);
            }

            // Boolean.parseBoolean gives true only for the text "true" in any letter case; any
            // other text, including none, gives false.
            boolean isSingle = false;
            // Stays -1 when the single element is absent or its item attribute is empty.
            int itemID = -1;
            NodeList singleList = infoElem.getElementsByTagName("single");
            if (singleList.getLength() > 0) {
                Element singleElem = (Element)singleList.item(0);
                String sItem = singleElem.getAttribute("item");
                if (sItem != null && !sItem.equals("")) {
                    itemID = Integer.parseInt(sItem);
                }

                String sSingle = AssetLoader.getNodeValue(singleElem, "single");
                isSingle = Boolean.parseBoolean(sSingle);            }

            InformationType infoType = new InformationType(name, description, file, icon);
            infoType.count = count;
            infoType.isSingle = isSingle;
            infoType.mapItem = itemID;
            this._infoTypes.add(infoType);
        }

        NodeList ads = document.getElementsByTagName("ad");
        for (int i = 0; i < ads.getLength(); i++) {
            Element adElem = (Element)ads.item(i);
            // Stays -1 when the ad has no item attribute or an empty one.
            int itemID = -1;
            String sItem = adElem.getAttribute("item");
            if (sItem != null && !sItem.equals("")) {
                itemID = Integer.parseInt(sItem);
            }

            String name = AssetLoader.getNodeValue(adElem, "name");
            String header = AssetLoader.getNodeValue(adElem, "header");
            String details = AssetLoader.getNodeValue(adElem, "details");
            // Priority must be numeric; otherwise NumberFormatException stops the method, leaving
            // the ads before this one in the list.
            int priority = Integer.parseInt(AssetLoader.getNodeValue(adElem, "priority"));

            InformationAdItem adItem = new InformationAdItem(name, header, details, priority, itemID);
            this._adItems.add(adItem);
        }
    }

    /**
     * Records that an index fetch has finished, so updateTypeAsync without overwrite only fetches
     * once per clear.
     */
    boolean _typesSet = false;
    /**
     * Without overwrite, and once a fetch has finished, the listener is called immediately with no
     * download.
     */
    public void updateTypeAsync(String uuid, String url, boolean overwrite, final TaskCompleteListener listener, final Context ctx) {
        if (overwrite || !_typesSet) {
            FileCacheManager fileManager = new FileCacheManager();
            fileManager.loadUrl2(ctx, false, uuid, url, new FileCacheManager.IFileCacheManagerListener() {

                public void onComplete(final FileCacheManager.FileCacheResult result) {

                    // The result is not checked: the listener runs whether the index loaded or
                    // not.
                    if (update(result._filename)) {

                    }

                    listener.onComplete();
                    // Set after the listener runs, so the listener still sees false; it is also
                    // set after a failed load, so only overwrite or clear causes another attempt.
                    _typesSet = true;
                }

                public void onPercent(int percent) {}
            });
        }
        else {
            listener.onComplete();
        }
    }

    /**
     * The argument is opened with java.net.URL, so it needs a scheme such as file or http; any
     * failure, malformed address or bad XML alike, returns null.
     */
    Document loadDocument(String url) {
        Document doc = null;
        try {
            URL uri = new URL(url);
            InputStream input = uri.openStream();

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(input);
        }
        catch (Exception e) {
        }

        return doc;
    }

    /**
     * Returns true only when the document loaded; the categories and ads are then replaced by its
     * contents.
     */
    public boolean update(String url) {
        boolean ok = false;
        Document document = loadDocument(url);
        if (document != null) {
            loadInformationSet(document);
            ok = true;
        }

        return ok;
    }

    /**
     * Pairs an information entry with the date it is listed for.
     */
    public static class InfoDataItem {
        public InformationData _vo;
        public Calendar _forDate;

        public InfoDataItem(Calendar forDate, InformationData vo) {
            _vo = vo;
            // Copies the time into a new Calendar, so later changes to the caller's calendar do
            // not alter this item.
            _forDate = Calendar.getInstance();
            _forDate.setTime(forDate.getTime());
        }

        @Override
        public String toString() {
            return _forDate.getTime().toString() + " - " + _vo._name;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((_forDate == null) ? 0 : _forDate.hashCode());
            result = prime * result + ((_vo == null) ? 0 : _vo.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            InfoDataItem other = (InfoDataItem) obj;
            if (_forDate == null) {
                if (other._forDate != null)
                    return false;
            } else if (!_forDate.equals(other._forDate))
                return false;
            if (_vo == null) {
                if (other._vo != null)
                    return false;
            } else if (!_vo.equals(other._vo))
                return false;
            return true;
        }
    }
}
