/*
 * Builds one row of an event list. It inflates the "eventlistrow" layout, shows the row value's
 * name and a checkbox, and colors the row by its checked state. The context must be an
 * EventListActivity, since the constructor casts it to inflate the layout and check changes call
 * its resetDataSource. The row value must be a CheckableActionWrapper, because the name is read
 * through that cast. The checkbox and text views are kept unfocusable so they don't take focus
 * from the list row.
 */
package com.obdaren.listview;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaren.activities.EventListActivity;
import com.obdaren.datatype.CheckableActionWrapper;
import com.obdaren.datatype.VOWrapper;
import com.obdaren.knotmaps.ObdaRenApplication;

public class EventSortableListView<T extends VOWrapper<T> & Comparable<T>> extends LinearLayout
{
    private static final String TAG = "EventSortableListView";

    /* presets */
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    /**
     * These are resolved during field initialization, before the constructor body runs, so
     * ObdaRenApplication.onCreate must already have run.
     */
    private final ObdaRenServicesManager _services = _application._servicesManager;
    private final ResourceManager _resources = _services._resourceManager;

    /* Visual States */
    private static final LinearLayout.LayoutParams FILL_FILL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Checked rows get a yellow background with black text, and unchecked rows a transparent
     * background with white text.
     */
    private static final int FOCUSED_BG_COLOR = Color.parseColor("#FFFF66");
    private static final int UNFOCUSED_BG_COLOR = Color.TRANSPARENT;
    private static final int FOCUSED_FG_COLOR = Color.parseColor("#000000");
    private static final int UNFOCUSED_FG_COLOR = Color.parseColor("#FFFFFF");

    /***************************[ Widgets ]**********************************************************/

    private TextView _tvEventName;
    private TextView _tvEventDate;
    private TextView _tvEventTime;
    private CheckBox _cbChecked;


    /**************************[ Useful Assets ]*****************************************************/

    private T _rowVo;

    /**************************[ Contruction Related ]*************************************************/

    private final Context _context;

    public EventSortableListView(Context context, T rowVo)
    {
        super(context);

        // Throws ClassCastException if the context is not an EventListActivity.
        LayoutInflater inflater = ((EventListActivity)context).getLayoutInflater();
        // With a null root the inflated layout's own layout params are not applied, so FILL_FILL
        // supplies them on the next line.
        View widget = inflater.inflate(_resources.getLayoutID("eventlistrow"), null);
        // The widget must be attached before setWidgetHandles, because findViewById searches this
        // view's children.
        this.addView(widget,  FILL_FILL);

        _context = context;
        // _rowVo must be set before setWidgetHandles, which reads its checked state and name.
        _rowVo = rowVo;
        setWidgetHandles();
        addEventHandlers();
    }

    private void setWidgetHandles()
    {

        /* TextViews */
        _tvEventName = (TextView) findViewById(_resources.getResourceId("tvEventName"));
        _tvEventDate = (TextView) findViewById(_resources.getResourceId("tvDate"));
        _tvEventTime = (TextView) findViewById(_resources.getResourceId("tvTime"));

        _cbChecked = (CheckBox)findViewById(_resources.getResourceId("cbSelectEvent"));
        // Keeps the checkbox from taking focus away from the list row.
        _cbChecked.setFocusable(false);
        _cbChecked.setClickable(false);
        
        
        // The checkbox state comes from the row value, because a new view is built for every row
        // and holds no state of its own.
        _cbChecked.setChecked(_rowVo.isChecked());

        setTextViewProperties(_tvEventName);
        setTextViewProperties(_tvEventDate);
        setTextViewProperties(_tvEventTime);


        @SuppressWarnings("unchecked")
        CheckableActionWrapper wrapper = (CheckableActionWrapper)_rowVo;
        // Throws ClassCastException unless the row value is a CheckableActionWrapper. The date and
        // time views get colors but no text here.
        _tvEventName.setText(wrapper._vo._name);

        /* Set up the appropriate visuals */
        setVisualState();
    }

    private void addEventHandlers()
    {
        _cbChecked.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isChecked reads the checkbox, so this copies the box's new state into the row
                // value.
                _rowVo.setChecked(isChecked());
                final EventListActivity parentView = (EventListActivity) _context;
                // Posting defers the list rebuild until after this click has been handled on the
                // UI thread.
                parentView.getListView().post(new Runnable()
                {
                    public void run()
                    {
                        parentView.resetDataSource();
                    }
                });
            }
        });
    }

    /* Toggle and check helpers for (un)checking the row's checkbox */

    public void toggle()
    {
        // Example: an unchecked box calls checkIt(true).
        checkIt(!isChecked());
    }

    public void checkIt(boolean bool)
    {
        // This updates both the widget and the row value, then rebuilds the list at once rather
        // than posting the rebuild.
        _cbChecked.setChecked(bool);
        _rowVo.setChecked(bool);
        ((EventListActivity)_context).resetDataSource();
    }
    
    /* Update the appropriate visuals for the specified item */
    public void setVisualState()
    {
        // The checked state is read from the row value, not from the checkbox.
        boolean chk = _rowVo.isChecked();

        setBackgroundColor(chk ? FOCUSED_BG_COLOR : UNFOCUSED_BG_COLOR);
        _tvEventName.setTextColor(chk ? FOCUSED_FG_COLOR : UNFOCUSED_FG_COLOR);
        _tvEventDate.setTextColor(chk ? FOCUSED_FG_COLOR : UNFOCUSED_FG_COLOR);
        _tvEventTime.setTextColor(chk ? FOCUSED_FG_COLOR : UNFOCUSED_FG_COLOR);
    }

    public boolean isChecked()
    {
        return _cbChecked.isChecked();
    }

    private void setTextViewProperties(TextView view)
    {
        // Stops the text views from taking clicks or focus, so these go to the list row.
        view.setClickable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

    }
}
