/*
 * A map panel plugin for placing and editing map markers. It has a gallery section, where a
 * spinner picks a marker library and a gallery picks an image from it, and a details section with
 * name and note fields and remove and share buttons. The fields _selectedLib, _libraryIds and
 * _selectedMarker hold the current library, its image ids in gallery order and the chosen image
 * name. The gallery listeners, setGallery, updateImage and newPoint all read or rewrite these
 * fields. Markers are attached through the inherited setMarker/getMarker and are stored through
 * the marker data manager with create, update or delete. Sharing either broadcasts a marker at
 * once or first goes through GroupShareActivity with request code 113.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import ObdaRen.Library.DataItem.CustomMap.CustomMapLayerData;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.DataItem.CustomMap.Pugins.MapPanelPlugin;
import ObdaRen.Library.DataItem.CustomMap.Pugins.MapPluginSection;
import ObdaRen.Library.DataItem.CustomMap.ViewListAdapter;
import ObdaRen.Library.IActivityResultListener;
import ObdaRen.Library.JabberFailureException;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obdaren.activities.GroupShareActivity;
import com.obdaren.dataitems.DataItemCustomMap;
import com.obdaren.datamanager.MarkerLibraryDataManager;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.listview.ImageAdapter;
import com.obdaren.vo.MarkerLibraryVO;
import com.obdaren.vo.MarkerVO;

import java.util.ArrayList;

public class MapPanelMarkers extends MapPanelPlugin implements IActivityResultListener
{
    // Members
    private ImageAdapter _markerAdapter;

    // Managers
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ResourceManager _resources = _application._servicesManager._resourceManager;
    private final MarkerLibraryDataManager _markerLibrary = _application._servicesManager._markerLibraryDataManager;

    /**
     * Default library and image shown before any marker is loaded.
     */
    private String _selectedLib = "chevron";
    private String _selectedMarker = "chevron2";
    /**
     * Image ids of the current library, in gallery order: a gallery position indexes this array,
     * and the library's _library map turns the id into an image name. The initializer dereferences
     * the lookup result, so the library named by _selectedLib must exist when the panel is built.
     */
    private Integer[] _libraryIds = _markerLibrary._libraries.get(_selectedLib).getImageIdsAsArray();

    // Titles
    private String Section_Gallery = "Gallery";
    /**
     * Both titles are the keys passed to addSection, showSection and hideSection, and the values
     * queued in _showList.
     */
    private String Section_Details = "Details";

    // Animation
    boolean _isExitAnim = false;
    /**
     * When true, the next pointChange brings the panel to front and shows details. It is reset to
     * true whenever details are hidden or a marker is created.
     */
    boolean _isFirstPoint = true;
    /**
     * When true, markerClicked saves the name and note into the clicked marker and closes details
     * instead of opening that marker.
     */
    boolean _editMode = false;
    /**
     * Sections whose show animation has started but not completed; onShowComplete removes one
     * entry for each completion.
     */
    ArrayList<String> _showList = new ArrayList<String>();

    /**
     * True from a show call until every queued section has reported completion.
     */
    boolean _isShowing = false;

    // Gallery
    private Gallery _markerGallery;
    private Spinner _librarySpinner;
    private ViewListAdapter _listAdapter;

    // Details
    private EditText _name;
    private EditText _note;
    private Button _remove;
    private Button _share;

    /**
     * Detaches the current marker from its parent, deletes its stored record, clears the fields
     * and slides details out. It does nothing when no marker is attached.
     */
    View.OnClickListener onDeleteClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MarkerView marker = detachMarkerRemoveFromParent();
            if (marker != null)
            {
                _application._servicesManager._markerDataManager.delete(marker._markerVO);
                _name.setText("");
                _note.setText("");

                _isExitAnim = true;
                _isFirstPoint =  true;
                hideSection(Section_Details, "AnimationExitBottom");
            }
        }
    };

    /**
     * With the GroupShare preference on, this copies the edited name, note and image into the
     * marker and broadcasts it. Otherwise it launches GroupShareActivity and finishes the
     * broadcast in onActivityResult. A broadcast failure is only printed.
     */
    View.OnClickListener onShare = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MarkerView marker = getMarker();
            if (marker != null)
            {
                try
                {
                    boolean shareGgps = _application._servicesManager._preferences.getBoolean("GroupShare", false);
                    if (shareGgps)
                    {
                        marker.setName(_name.getText().toString());
                        marker.setNote(_note.getText().toString());
                        marker.setMarkerImage(_selectedMarker);
                        _application._servicesManager._jabberConnection.broadcastMarker(marker, _application._servicesManager._displayMetrics.density, true);
                    }
                    else
                    {
                        Intent i = new Intent(_mainLayout.getContext(), GroupShareActivity.class);
                        i.putExtra("GroupShareType", "marker");
                        i.putExtra("sharebutton", "Share Marker");
                        // The listener is registered before the activity starts so the result can
                        // reach onActivityResult, which removes it with the same code 113.
                        _application._servicesManager._model.addActivityListener(113, MapPanelMarkers.this);
                        ((Activity) _mainLayout.getContext()).startActivityForResult(i, 113);
                    }
                }
                catch (JabberFailureException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    RelativeLayout _galleryLayout;
    RelativeLayout _detailsLayout;

    //**********************************************************************************************
    // Constructor
    //**********************************************************************************************
    public MapPanelMarkers(ViewGroup mainView, CustomMapLayerData layerData, DataItemCustomMap customMap)
    {
        super(mainView, layerData, customMap);

        _galleryLayout = new RelativeLayout(mainView.getContext());
        _galleryLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        _detailsLayout = new RelativeLayout(mainView.getContext());
        _detailsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        LayoutInflater inflater = (LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // LayoutInflater.inflate with a non-null root attaches the XML to that root and returns
        // the root, so detailsView is _detailsLayout itself.
        RelativeLayout detailsView = (RelativeLayout) inflater.inflate(_resources.getLayoutID("marker_details"), _detailsLayout);
        RelativeLayout galleryView = (RelativeLayout) inflater.inflate(_resources.getLayoutID("marker_gallery"), _galleryLayout);

        _markerGallery = (Gallery) galleryView.findViewById(_resources.getResourceId("marker_edit_gallery"));
        _librarySpinner = (Spinner) galleryView.findViewById(_resources.getResourceId("marker_edit_spinner"));

        _name = (EditText) detailsView.findViewById(_resources.getResourceId("marker_details_name"));
        _note = (EditText) detailsView.findViewById(_resources.getResourceId("marker_details_note"));
        _remove = (Button) detailsView.findViewById(_resources.getResourceId("marker_details_remove"));
        _share = (Button) detailsView.findViewById(_resources.getResourceId("marker_details_share"));

        _remove.setOnClickListener(onDeleteClick);
        _share.setOnClickListener(onShare);

        // constructGallery sets the adapters and initial selections on the views found above, and
        // only after that does setEventHandlers attach the listeners.
        constructGallery();
        setEventHandlers();

        addSection(Section_Details, _detailsLayout);
        addSection(Section_Gallery, _galleryLayout);
    }

    //**********************************************************************************************
    // Private methods
    //**********************************************************************************************
    private void constructGallery()
    {
        // Fills the gallery from _libraryIds and the spinner with one entry per library: its
        // _libimage icon and its name. It then selects _selectedLib in the spinner and picks the
        // middle image.
        _markerAdapter = new ImageAdapter(_mainLayout.getContext(), _libraryIds);
        _markerGallery.setAdapter(_markerAdapter);

        // Create the ViewList Adapter
        _listAdapter = new ViewListAdapter();
        int selIdx = 0;
        int curIdx = 0;
        // Spinner positions follow this keySet iteration order, so the index of _selectedLib is
        // counted in the same loop; it stays 0 if no name matches.
        for(String libname : _markerLibrary._libraries.keySet())
        {
            MarkerLibraryVO libvo = _markerLibrary._libraries.get(libname);
            _listAdapter.addItem(_application._servicesManager._resourceManager.getImage(libvo._libimage), libname);

            if ((libname.equals(_selectedLib)) && (libvo != null))
            {
                selIdx = curIdx;
            }
            curIdx++;
        }

        _librarySpinner.setAdapter(_listAdapter);
        _librarySpinner.setSelection(selIdx);
        setSelectedLibrary();
    }

    private void setSelectedLibrary()
    {
        // Selects the middle image: with 7 images, 7 / 2 = 3, which is the fourth. _selectedMarker
        // is then looked up by the gallery's selected item id, which comes from ImageAdapter.
        _markerGallery.setSelection(_markerAdapter.getCount() / 2);

        MarkerLibraryVO volib = _markerLibrary._libraries.get(_selectedLib);
        int markerId = (int)_markerGallery.getSelectedItemId();
        _selectedMarker = volib._library.get(markerId);
    }

    private void setEventHandlers()
    {
        // Tapping and scrolling map a position to an image id through _libraryIds, then to an
        // image name through the current library, and apply that name to the attached marker.
        _markerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                MarkerLibraryVO libvo = _markerLibrary._libraries.get(_selectedLib);
                _selectedMarker = libvo._library.get(_libraryIds[position]);

                MarkerView marker = getMarker();
                if (marker != null)
                {
                    marker.setMarkerImage(_selectedMarker);
                    marker.invalidate();
                }
            }
        });

        _markerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                MarkerLibraryVO libvo = _markerLibrary._libraries.get(_selectedLib);
                _selectedMarker = libvo._library.get(_libraryIds[position]);
                MarkerView marker = getMarker();
                if (marker != null)
                {
                    marker.setMarkerImage(_selectedMarker);
                    marker.invalidate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // A library is rebuilt only when its name differs from _selectedLib. Because setGallery
        // sets _selectedLib before it moves the spinner, its own selection event does not rebuild
        // again.
        _librarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                ViewListAdapter.AdapterData data = (ViewListAdapter.AdapterData) _listAdapter.getItem(arg2);
                if (!data.Text.equals(_selectedLib))
                {
                    setGallery(data.Text);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    /**
     * Switches the gallery to another library and selects the middle image, which the gallery's
     * selection listener can pass on to _selectedMarker and the marker.
     */
    private void setGallery(String library)
    {
        _selectedLib = library;
        // The ids must be replaced before the adapter is built, because the gallery listeners
        // index this array by position.
        _libraryIds = _markerLibrary._libraries.get(_selectedLib).getImageIdsAsArray();
        _markerAdapter = new ImageAdapter(_mainLayout.getContext(), _libraryIds);
        _markerGallery.setAdapter(_markerAdapter);
        _markerGallery.setSelection(_markerAdapter.getCount() / 2);

        int selIdx = 0;
        int curIdx = 0;
        // This is the same position search as in constructGallery, which keeps the spinner in line
        // when the switch did not come from the spinner.
        for(String libname : _markerLibrary._libraries.keySet())
        {
            MarkerLibraryVO libvo = _markerLibrary._libraries.get(libname);

            if ((libname.equals(_selectedLib)) && (libvo != null))
            {
                selIdx = curIdx;
            }
            curIdx++;
        }
        _librarySpinner.setSelection(selIdx);
    }

    public void showGallery()
    {

    }

    public void hideGallery()
    {

    }

    public void showDetails()
    {

    }

    public void hideDetails()
    {

    }

    public void showAll()
    {

    }

    public void hideAll()
    {

    }

    /**
     * Moves the gallery to a marker's image: it finds the library that holds the image, switches
     * to it, and then searches _libraryIds for the image's id. For ids {4, 9, 12} and imgId 12,
     * the search gives position 2. If the id is not found, position 0 is selected.
     */
    private void updateImage(MarkerVO vo)
    {
        if (vo != null)
        {
            // Read before setGallery, whose selection of the middle image can reach the marker.
            String markerImage = vo._markerImage;
            _selectedLib = _markerLibrary.getLibraryForImageName(markerImage);
            setGallery(_selectedLib);
            MarkerLibraryVO volib = _markerLibrary._libraries.get(_selectedLib);
            _libraryIds = volib.getImageIdsAsArray();
            int imgId = volib._reverseLibrary.get(markerImage);
            int imgIdx = 0;
            for (int i = 0; i < _libraryIds.length; i++)
            {
                if (_libraryIds[i] == imgId)
                {
                    imgIdx = i;
                    break;
                }
            }
            _markerGallery.setSelection(imgIdx);
            // Set last, so that _selectedMarker ends as the marker's own image whatever the
            // selection listeners did first.
            _selectedMarker = markerImage;
        }
    }

    //**********************************************************************************************
    // Event handlers
    //**********************************************************************************************
    public void show(MarkerView marker)
    {
        // This only runs while the panel is hidden. It puts the marker in Preview mode, loads its
        // name and note, attaches it, queues both sections for their enter animations and lines
        // the gallery up with the marker's image.
        if (!_visible)
        {
            super.show();
            marker.setMode(MarkerView.DisplayMode.Preview);
            marker.invalidate();
            _name.setText(marker.getName());
            _name.clearFocus();

            _note.setText(marker.getNote());
            _note.clearFocus();
            setMarker(marker);

            _showList.add(Section_Gallery);
            _showList.add(Section_Details);
            _isShowing = true;

            showSection(Section_Gallery, "AnimationEnterFromRight");
            showSection(Section_Details, "AnimationEnterFromBottom");

            MarkerVO vo = marker._markerVO;
            updateImage(vo);
        }
    }

    /**
     * Shows only the gallery section. If this is called twice before completion, "Gallery" is
     * queued twice and needs two completions.
     */
    @Override
    public void show()
    {
        super.show();

        _isShowing = true;

        _showList.add(Section_Gallery);
        showSection(Section_Gallery, "AnimationEnterFromRight");
    }

    /**
     * For example, show(marker) queues Gallery and Details; the first completion leaves one entry,
     * the second leaves none. At that point every marker is switched to Preview through the marker
     * manager and the showing phase ends. ArrayList.remove drops one matching entry at a time.
     */
    @Override
    public void onShowComplete(MapPluginSection section)
    {
        super.onShowComplete(section);

        if (_isShowing)
        {
            _showList.remove(section.name);
            if (_showList.size() == 0)
            {
                _application._servicesManager._mapMarkerManager.setDisplayMode(MarkerView.DisplayMode.Preview);
                _isShowing = false;
            }
        }
    }

    @Override
    public void close()
    {
        super.close();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The listener is removed whatever the result; only RESULT_OK leads to the same broadcast
        // as a direct share.
        _application._servicesManager._model.removeActivityListener(113);
        if (resultCode == Activity.RESULT_OK)
        {
            try
            {
                MarkerView marker = getMarker();

                marker.setName(_name.getText().toString());
                marker.setNote(_note.getText().toString());
                marker.setMarkerImage(_selectedMarker);
                _application._servicesManager._jabberConnection.broadcastMarker(marker, _application._servicesManager._displayMetrics.density, true);
            }
            catch (JabberFailureException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * If a different marker (by _uuid) is attached, that marker is saved first without hiding
     * details, and edit mode is cleared. The clicked marker is then either given the field values
     * and closed (edit mode) or attached and opened. A toast is shown in both cases.
     */
    public void markerClicked(MarkerView marker)
    {
        // Save current marker
        MarkerView currMarker = getMarker();
        if (currMarker != null)
        {
            if (marker._markerVO._uuid != currMarker._markerVO._uuid)
            {
                // An _id of -1 means the marker has no stored record yet; onMarkerCreated stores
                // the id that create returns.
                if (currMarker._markerVO._id == -1)
                {
                    onMarkerCreated(detachMarkerRemoveFromParent(), false);
                }
                else
                {
                    // detachMarkerLeaveWithParentParent is used for stored markers and
                    // detachMarkerRemoveFromParent for new ones.
                    onMarkerEdited(detachMarkerLeaveWithParentParent(), false);
                }
                currMarker.invalidate();
                _editMode = false;
            }
        }

        if (_editMode)
        {
            marker.setName(_name.getText().toString());
            marker.setNote(_note.getText().toString());
            _editMode = false;

            _isExitAnim = true;
            _isFirstPoint = true;
            hideSection(Section_Details, "AnimationExitBottom");
            _application._servicesManager._markerDataManager.update(marker._markerVO);
        }
        else
        {
            setMarker(marker);
            updateImage(marker._markerVO);
            // The panel is brought to front so the details slide in above the map.
            _mainLayout.bringToFront();
            _name.setText(marker.getName());
            _note.setText(marker.getNote());
            showSection(Section_Details, "AnimationEnterFromBottom");
            _isFirstPoint = false;
        }

        Toast.makeText(_mainLayout.getContext(), "Marker Selected: " + marker.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void itemSelected(MapItem currMapItem, boolean bStartActivity)
    {
        Toast.makeText(_mainLayout.getContext(), "Mapitem Selected: " + currMapItem.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean newPoint(Point pt)
    {
        // The generated name goes into the field first, so the new marker and a later save both
        // use it.
        _name.setText(_application._servicesManager._mapMarkerManager.getNextName());
        newMarker(_selectedMarker, _name.getText().toString(), _note.getText().toString(), pt);
        return true;
    }

    @Override
    public void pointChange(Point pt)
    {
        // Only the first point after a reset opens the details; later point changes only keep
        // _isFirstPoint false.
        if (_isFirstPoint)
        {
            _mainLayout.bringToFront();
            showSection(Section_Details, "AnimationEnterFromBottom");
        }
        _isFirstPoint = false;
    }

    @Override
    public void onMarkerBegan()
    {

    }

    /**
     * removeDetails false, as markerClicked passes, keeps the details open for the next marker.
     */
    @Override
    public void onMarkerCreated(MarkerView marker, boolean removeDetails)
    {
        if (removeDetails)
        {
            _isExitAnim = true;
            _isFirstPoint = true;
            hideSection(Section_Details, "AnimationExitBottom");
        }
        MarkerVO vo = marker._markerVO;
        vo._name = _name.getText().toString();
        vo._note = _note.getText().toString();
        // The record is tied to the current map's UUID and the selected layer before create, which
        // returns the stored id.
        vo._mapUUID = _application._servicesManager.getCurrentUUID();
        vo._layerId = _application._servicesManager._mapItemDataManager.getSelectedLayerID();
        vo._id = _application._servicesManager._markerDataManager.create(vo);
        // The manager creates a marker for the stored id in Preview mode.
        _application._servicesManager._mapMarkerManager.createNewMarkerNoEdit(vo._id, MarkerView.DisplayMode.Preview);
        _mainLayout.bringToFront();
        _isFirstPoint = true;
    }

    @Override
    public void onMarkerEdited(MarkerView marker, boolean removeDetails)
    {
        if (removeDetails)
        {
            _isExitAnim = true;
            _isFirstPoint = true;
            hideSection(Section_Details, "AnimationExitBottom");
        }
        marker.setName(_name.getText().toString());
        marker.setNote(_note.getText().toString());
        // The edited marker is moved to whatever layer is selected now.
        marker._markerVO._layerId = _application._servicesManager._mapItemDataManager.getSelectedLayerID();
        _application._servicesManager._markerDataManager.update(marker._markerVO);
        // resetListeners is called after the stored record is updated.
        _application._servicesManager._mapMarkerManager.resetListeners(marker);
    }
}
