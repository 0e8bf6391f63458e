/*
 * Shows the user's friends as rows with an icon, a name and a note, and hands the tapped friend's
 * username back to the calling activity as its result. onCreate sets the list layout and then
 * calls init, which fills the adapter from the friend data manager. Each row keeps its
 * FriendDataElement as a tag, and onListItemClick reads that tag to find the friend again.
 * onResume sets a push-left layout animation and shows the window, and onPause hides it.
 */
package com.obdaren.activities;

import ObdaRen.Library.ObdaRenServicesManager;
import ObdaRen.Library.ResourceManager;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.obdaren.adapters.IconNameDetails;
import com.obdaren.adapters.IconNameDetailsAdapter;
import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.vo.FriendDataElement;

public class FriendSearchActivity extends ListActivity {

    /**
     * These ids are resolved in field initializers, which run before onCreate, so the application
     * singleton and its services manager must already exist when the activity is built.
     */
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance();
    private final ObdaRenServicesManager _services = _application._servicesManager;
    private final ResourceManager _resources = _services._resourceManager;
    private final int _layoutId = _resources.getLayoutID("basiclistview");
    private final int _listRowId = _resources.getLayoutID("basiclistrow");
    private final int _tvCatNameId = _resources.getResourceId("tvColumn");
    private int catid = -1;

    public FriendSearchActivity() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(_layoutId);
        init();
    }

    private void init() {
        // Every row is bound to the image_name_details layout, with its image, name and details
        // views filled from the arguments given to addItem.
        IconNameDetailsAdapter adapter = new IconNameDetailsAdapter(this, 50, 20, _resources
                .getLayoutID("image_name_details"), _resources.getResourceId("ind_image"),
                _resources.getResourceId("ind_name"), _resources.getResourceId("ind_details"));
        for (FriendDataElement fde : _services._friendDataManager.getFriends()) {
            // A friend with a view shows its own avatar and note. Any other friend gets the
            // defaultuser drawable and empty details. Both branches pass the FriendDataElement as
            // the row's tag.
            if (fde.hasView()) {
                adapter.addItem(fde.getAvatarID(), fde.getDisplayname(), fde.getNote(), fde);
            } else {
                adapter.addItem(_resources.getDrawableID("defaultuser"), fde.getDisplayname(), "",
                        fde);
            }
        }

        getListView().setAdapter(adapter);
    }

    /**
     * The result is stored under "selectedFriendName" with RESULT_OK, and the activity then
     * closes. The click handler passes the username here, not the display name.
     */
    private void returnSelected(String friendName) {
        Intent intent = new Intent();
        intent.putExtra("selectedFriendName", friendName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the adapter set in init. That adapter only ever receives rows
        // tagged with a FriendDataElement, so both casts match what init added.
        IconNameDetails data = (IconNameDetails) getListView().getAdapter().getItem(position);
        FriendDataElement fde = (FriendDataElement) data._tag;
        returnSelected(fde.getUsername());
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        setVisible(false);
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The animation is loaded again on every resume, so the rows animate in each time the
        // activity comes back to the foreground.
        LayoutAnimationController anim = android.view.animation.AnimationUtils
                .loadLayoutAnimation(this, _resources.getAnimationID("layout_anim_push_left_in"));
        getListView().setLayoutAnimation(anim);

        setVisible(true);
        super.onResume();
    }
}
