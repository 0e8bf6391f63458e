/*
 * Keeps one record per embedded id and steps each child's ActivityController toward the group's
 * state, which the dispatch callbacks set. startActivity keeps a record when the new intent is
 * filterEquals to the old one and otherwise destroys and rebuilds it. In single mode it pauses the
 * previous current child first and remembers the new one, which getCurrentActivity and
 * getCurrentId report. dispatchDestroy tears all children down and returns the group to
 * initializing, so no child can start until dispatchCreate runs again.
 */
package com.obdaren.host;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host side: Robolectric can't start a TabActivity's intent tabs, since the platform's
 * LocalActivityManager starts them through ActivityThread.startActivityNow, which fails here. This
 * shadow runs the embedded activities through Robolectric's ActivityController instead, as the
 * platform does: each is a child of the group (parent, embedded id, and a window without a title of
 * its own), follows the group's state, and in single mode only the current one is resumed.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    /**
     * moveToState compares these with >= and <=, so their numeric order from INITIALIZING to
     * RESUMED must be kept.
     */
    private static final int INITIALIZING = 1;
    private static final int CREATED = 2;
    private static final int STARTED = 3;
    private static final int RESUMED = 4;

    /**
     * The controller is set on first create; state is how far that controller has been driven.
     */
    private static class Record {
        String id;
        Intent intent;
        ActivityController<? extends Activity> controller;
        int state = INITIALIZING;
    }

    @RealObject
    private LocalActivityManager _real;

    /**
     * Insertion order makes the dispatch loops walk children in the order they were first started.
     */
    private final Map<String, Record> _records = new LinkedHashMap<String, Record>();
    /**
     * Only single mode assigns this, so it stays null otherwise.
     */
    private Record _resumed;
    private int _groupState = INITIALIZING;

    /**
     * Both read the real manager's private fields: the group activity and the single-mode flag.
     */
    private Activity parent() {
        return ReflectionHelpers.getField(_real, "mParent");
    }

    private boolean singleMode() {
        return ReflectionHelpers.getField(_real, "mSingleMode");
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // A child started before dispatchCreate would have no created group to attach to.
        if (_groupState == INITIALIZING) {
            throw new IllegalStateException("Activities can't be added until the containing group has been created.");
        }
        Record r = _records.get(id);
        // Pauses the old current child to started before the new one comes up, so two children are
        // not resumed at once; only needed while the group itself is resumed.
        if (singleMode() && _resumed != null && _resumed != r && _groupState == RESUMED) {
            moveToState(_resumed, STARTED);
        }
        // filterEquals ignores extras, so a matching intent keeps the existing child, swaps in the
        // new intent object and only catches it up to the group's state.
        if (r != null && r.intent.filterEquals(intent)) {
            r.intent = intent;
            moveToState(r, _groupState);
        } else {
            if (r != null) {
                destroy(r);
            }
            r = new Record();
            r.id = id;
            r.intent = intent;
            _records.put(id, r);
            moveToState(r, _groupState);
        }
        if (singleMode()) {
            _resumed = r;
        }
        // The controller is non-null here because moveToState created it if the record was new.
        return r.controller.get().getWindow();
    }

    /**
     * Creates the activity named by the intent's component and takes it to started; moveToState
     * calls this only for a record still initializing.
     */
    private void create(final Record r) {
        final Activity parent = parent();
        Class<? extends Activity> type;
        try {
            type = Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        r.controller = Robolectric.buildActivity(type, r.intent);
        final Activity child = r.controller.get();
        // Makes the new activity a child before its onCreate runs, as ActivityThread does.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            // Fires after the activity is attached but before its onCreate, so onCreate already
            // sees its parent and embedded id; the identity check skips any other activity created
            // meanwhile.
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                if (activity == child) {
                    ReflectionHelpers.setField(Activity.class, child, "mParent", parent);
                    ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", r.id);
                    shadowOf(child).setParent(parent);
                    child.getWindow().setContainer(parent.getWindow());
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        };
        Application application = RuntimeEnvironment.getApplication();
        // Registered only around this create and removed in finally, so a throwing onCreate does
        // not leave the callback on later activities.
        application.registerActivityLifecycleCallbacks(callbacks);
        try {
            r.controller.create().start().postCreate(null);
        } finally {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        // postCreate has run after start, so the record is STARTED, not CREATED.
        r.state = STARTED;
    }

    /**
     * Takes one transition per step, each check seeing the state the previous one left. Example: a
     * new record with desired RESUMED is created to STARTED, then resumed; a RESUMED record with
     * desired CREATED is paused, then stopped; a CREATED record asked for RESUMED is restarted,
     * then resumed.
     */
    private void moveToState(Record r, int desired) {
        if (r.state == INITIALIZING) {
            create(r);
        }
        if (r.state == CREATED && desired >= STARTED) {
            r.controller.restart();
            r.state = STARTED;
        }
        if (r.state == STARTED && desired == RESUMED) {
            r.controller.resume().postResume();
            r.state = RESUMED;
        }
        if (r.state == RESUMED && desired <= STARTED) {
            r.controller.pause();
            r.state = STARTED;
        }
        if (r.state == STARTED && desired == CREATED) {
            r.controller.stop();
            r.state = CREATED;
        }
    }

    /**
     * Stops the child first so destroy runs from created, then forgets the record and clears the
     * current child if it was this one.
     */
    private void destroy(Record r) {
        moveToState(r, CREATED);
        r.controller.destroy();
        _records.remove(r.id);
        if (_resumed == r) {
            _resumed = null;
        }
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        Record r = _records.get(id);
        if (r == null) {
            return null;
        }
        Window window = r.controller.get().getWindow();
        destroy(r);
        return window;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        // Outside single mode both report null, since the current record is never set there.
        return _resumed != null ? _resumed.controller.get() : null;
    }

    @Implementation
    protected String getCurrentId() {
        return _resumed != null ? _resumed.id : null;
    }

    @Implementation
    protected Activity getActivity(String id) {
        Record r = _records.get(id);
        return r != null ? r.controller.get() : null;
    }

    @Implementation
    protected void dispatchCreate(Bundle state) {
        // Only records the state; no child exists yet, because startActivity refuses any before
        // this.
        _groupState = CREATED;
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return null;
    }

    @Implementation
    protected void dispatchResume() {
        _groupState = RESUMED;
        // Loops over a copy so the iteration survives children's callbacks changing the records.
        for (Record r : new ArrayList<Record>(_records.values())) {
            // In single mode only the current child resumes; the others stay started until
            // switched to.
            if (!singleMode() || r == _resumed) {
                moveToState(r, RESUMED);
            }
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        // Children already at started are left as they are; only a resumed one is paused.
        _groupState = STARTED;
        for (Record r : new ArrayList<Record>(_records.values())) {
            moveToState(r, STARTED);
        }
    }

    @Implementation
    protected void dispatchStop() {
        _groupState = CREATED;
        for (Record r : new ArrayList<Record>(_records.values())) {
            moveToState(r, CREATED);
        }
    }

    @Implementation
    protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
        return null;
    }

    @Implementation
    protected void removeAllActivities() {
        // Same teardown as dispatchDestroy, including the return to initializing.
        dispatchDestroy(true);
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // A copy is needed because destroy removes each record from the map.
        for (Record r : new ArrayList<Record>(_records.values())) {
            destroy(r);
        }
        _groupState = INITIALIZING;
    }
}
