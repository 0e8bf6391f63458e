/*
 * Lets the user split roster friends into a group that receives shares and a group that does not,
 * by flipping a checked flag on each friend record, and offers a toggle stored as the "GroupShare"
 * preference. onCreate builds a bar layout with Clear All and Select All toolbar buttons, plus an
 * optional right-side action button, and then inflates the toggle and list into it. Every flag
 * change is saved through the friend data manager's update. The adapter's init then rebuilds its
 * two lists from the roster, and notifyDataSetChanged redraws them. The adapter reads only those
 * rebuilt lists, so init must follow any flag change for the screen to match the stored flags.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;
import com.obdaren.widgets.IUIBarLayoutData;
import com.obdaren.widgets.UIBarLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class GroupShareActivity extends Activity
{
    public UIBarLayout _mainBarLayout;
    ExpandableListView _active;
    ToggleButton _toggle;
    TextView _details;
    GroupShareAdapter _adapter;
    /**
     * These fields are set when the activity object is built, before onCreate, so the application
     * singleton and its services manager must already exist by then.
     */
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager _services = _application._servicesManager;
    private final ResourceManager _resources = _application._servicesManager._resourceManager;
    IUIBarLayoutData _clearAll;
    IUIBarLayoutData _selectAll;
    IUIBarLayoutData _performAction;
    String _shareType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with a "GroupShareType" string, because the check
        // below calls compareTo on it.
        _shareType = bundle.getString("GroupShareType");

        // Android requires window features to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _adapter = new GroupShareAdapter();

        // create our own bar layout and make it the main view...
        final int navHeight = (int)(26*_services._displayMetrics.density);
        // Heights are density-independent units scaled to pixels; for example, a density of 1.5
        // gives a 39 px navigation bar and a 78 px toolbar.
        final int toolbarHeight = (int)(52*_services._displayMetrics.density);
        _mainBarLayout = new UIBarLayout(this, true, navHeight, true, toolbarHeight);
        _mainBarLayout._mainView.setBackgroundColor(Color.BLACK);
        _mainBarLayout.setTitle("Share Group");
        _mainBarLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Clears the flag on every friend record and saves each one, so after init every roster
        // friend falls into the non-receiving group.
        OnClickListener clearClick = new OnClickListener()
        {
            public void onClick(View v)
            {
                Collection<FriendDataElement> friends = _services._friendDataManager.getFriends();
                Iterator<FriendDataElement> itor = friends.iterator();
                while (itor.hasNext())
                {
                    FriendDataElement fde = itor.next();
                    fde.setChecked(false);
                    _services._friendDataManager.update(fde);
                }
                _adapter.init();
                _adapter.notifyDataSetChanged();
            }
        };

        // Mirrors Clear All by setting every flag to true, so every roster friend with a record
        // lands in the receiving group.
        OnClickListener selectClick = new OnClickListener()
        {
            public void onClick(View v)
            {
                Collection<FriendDataElement> friends = _services._friendDataManager.getFriends();
                Iterator<FriendDataElement> itor = friends.iterator();
                while (itor.hasNext())
                {
                    FriendDataElement fde = itor.next();
                    fde.setChecked(true);
                    _services._friendDataManager.update(fde);
                }
                _adapter.init();
                _adapter.notifyDataSetChanged();
            }
        };

        _clearAll = _mainBarLayout.addToolbarLeft("Clear All", _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), clearClick);
        _selectAll = _mainBarLayout.addToolbarLeft("Select All",  _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), selectClick);

        // The right-hand button appears only when the share type is not "none", and its label
        // comes from the "sharebutton" extra. Its result intent is empty, so the selection is
        // passed on only through the saved flags.
        if (_shareType.compareTo("none") != 0)
        {
            String buttonText = bundle.getString("sharebutton");
            _performAction = _mainBarLayout.addToolbarRight(buttonText, _services._resourceManager.getDrawableID("gradient_rect_blue"), _services._resourceManager.getDrawableID("gradient_rect_black"), new OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent();

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        // gotta remember to incorporate it into our view...
        setContentView(_mainBarLayout);

        // now add in our item list view to the content frame
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because a non-null root is given, inflate attaches the layout and returns that root, so
        // the cast and the lookups below run on the bar layout's main view.
        RelativeLayout mainView = (RelativeLayout)inflater.inflate(_resources.getLayoutID("group_share"), _mainBarLayout._mainView);
        _details = (TextView)mainView.findViewById(_resources.getResourceId("group_share_details"));
        _toggle = (ToggleButton)mainView.findViewById(_resources.getResourceId("group_share_toggle"));
        // The listener is attached before the stored value is applied. CompoundButton only reports
        // real changes, so the explicit setChecked() below makes sure the details text is set even
        // when the stored value matches the default.
        _toggle.setOnCheckedChangeListener(_onCheck);
        _toggle.setChecked(_application._servicesManager._preferences.getBoolean("GroupShare", false));
        setChecked();

        _active = (ExpandableListView)mainView.findViewById(_resources.getResourceId("group_share_active_list"));
        _active.setAdapter(_adapter);
        // The adapter is filled by init at the end of onCreate, before the list is first laid out.
        // getGroupView needs both inner lists to exist.
        _active.setOnChildClickListener(_onChildClick);

        // initialize folks...
        _adapter.init();
    }

    /**
     * Saves the toggle state under "GroupShare" and refreshes the explanation text to match it.
     */
    CompoundButton.OnCheckedChangeListener _onCheck = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            _application._servicesManager._preferences.savePreference("GroupShare", isChecked);
            setChecked();
        }
    };

    /**
     * A tap flips that friend's flag, saves it and rebuilds the lists, so the friend moves to the
     * other group. Returning true marks the click as handled.
     */
    ExpandableListView.OnChildClickListener _onChildClick = new ExpandableListView.OnChildClickListener()
    {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {
            FriendDataElement fde = (FriendDataElement)_adapter.getChild(groupPosition, childPosition);
            if (fde != null)
            {
                fde.setChecked(!fde.getChecked());
                _services._friendDataManager.update(fde);
                _adapter.init();

                _adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Chooses the explanation text from the toggle state, so it may only run after _toggle and
     * _details have been assigned in onCreate.
     */
    public void setChecked()
    {
        if (_toggle.isChecked())
            _details.setText("If on, your shared markers and shoutes will be sent to your active group");
        else
            _details.setText("If off, you will be prompted to select friends for each share or shout request");
    }

    /**
     * Shows two fixed groups. Index FRIENDS_ACTIVE (0) holds checked friends and
     * FRIENDS_NON_ACTIVE (1) holds unchecked ones, and the same index is used in both _groups and
     * _friendMap.
     */
    public class GroupShareAdapter extends BaseExpandableListAdapter
    {
        public static final int FRIENDS_ACTIVE = 0;
        public static final int FRIENDS_NON_ACTIVE = 1;

        private String[] _groups = { "Will receive marker shares, shouts and location updates", "Will not receive marker shares, shouts and location updates" };

        ArrayList<ArrayList<FriendDataElement>> _friendMap = new ArrayList<ArrayList<FriendDataElement>>();

        public void clear()
        {
            _friendMap.clear();
        }

        /**
         * Rebuilds both lists from the current roster in roster order. Entries with no friend
         * record are skipped. Any exception ends the scan silently and keeps whatever was added so
         * far, which is two empty lists if the roster cannot be read.
         */
        public void init()
        {
            _friendMap.clear();
            _friendMap.add(new ArrayList<FriendDataElement>());
            _friendMap.add(new ArrayList<FriendDataElement>());

            try
            {
                Roster roster = _services._jabberConnection.getRoster();                 
                Collection<RosterEntry> entries = roster.getEntries();

                Iterator<RosterEntry> itor = entries.iterator();
                while (itor.hasNext())
                {
                    RosterEntry entry = itor.next();
                    String username = entry.getUser();

                    FriendDataElement fde = _services._friendDataManager.getFde(username);
                    if (fde != null)
                    {
                        if (fde.getChecked())                     
                            _friendMap.get(FRIENDS_ACTIVE).add(fde);
                        else   
                            _friendMap.get(FRIENDS_NON_ACTIVE).add(fde); 
                    }
                }
            }
            catch (Exception ex)
            {
   
            }
        }

        public Object getChild(int groupPosition, int childPosition)
        {
            // Positions refer to the lists built by the last init call, so they go stale if flags
            // change without a rebuild.
            return _friendMap.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition)
        {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition)
        {
            return _friendMap.get(groupPosition).size();
        }

        /**
         * Builds a new row view on every call and ignores convertView. The 64 px height and 55 px
         * left padding are raw pixels that are not scaled by density.
         */
        public TextView getGenericView()
        {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 64);
            TextView textView = new TextView(GroupShareActivity.this);
            textView.setLayoutParams(lp);

            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(55, 0, 0, 0);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            TextView textView = getGenericView();
            FriendDataElement fde = (FriendDataElement)getChild(groupPosition, childPosition);
            if (fde != null)
                textView.setText(fde.getDisplayname());
            else
                textView.setText("Error");

            return textView;
        }

        public Object getGroup(int groupPosition)
        {
            return _groups[groupPosition];
        }

        public int getGroupCount()
        {
            return _groups.length;
        }

        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            TextView textView = getGenericView();
            ArrayList<FriendDataElement> list = _friendMap.get(groupPosition);
            // A title is built with the live count; for example, three checked friends give group
            // 0 the title "Will receive marker shares, shouts and location updates  (3)".
            String title = getGroup(groupPosition).toString() + "  (" + String.valueOf(list.size()) + ")";
            textView.setText(title);
            return textView;
        }

        /**
         * Children must be selectable for taps to reach the child-click handler.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        public boolean hasStableIds()
        {
            return true;
        }

    }



}
