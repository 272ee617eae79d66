/*
 * Runs the app under Robolectric as one long session rather than a set of checks. run starts the
 * launcher activity, then applies one standard-input command per line. Each handled command is
 * followed by settle, which advances the main looper and lets follow bring up newly started
 * activities and tear down finished ones, and then by show, which prints and saves the current
 * screen. The stack of ActivityControllers is the shared state: its top is the screen that
 * commands and output act on, while root picks an open popup or dialog over it. The screenshots'
 * size and density come from the @Config qualifiers.
 */
package com.dorderex.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * One run of the app as the phone and its user would drive it: the launcher's intent starts the
 * launcher activity, the clock runs, started activities are brought up, and each screen's texts
 * are printed and saved as a screenshot under target/. Commands from standard input:
 * tap ID|TEXT, type [ID] TEXT, enter, back, wait SECONDS, grant, location LAT LNG,
 * maptap LAT LNG, maplongtap LAT LNG, pan LAT LNG ZOOM, markertap LAT LNG, show. An open dropdown's
 * items take taps and are printed. Not a test: AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppSession {

    /**
     * The most recently started activity is on top; start pushes and follow pops, so top() works
     * only while the stack is not empty.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * Counts the saved screenshots, so files are numbered from screen-1.png upwards.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("Replacement server: " + TestDorderexApp.server.getUrl());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        // The screen is shown straight after launch and again after 1.5 s of settling, so work
        // posted during startup also appears.
        show();
        settle(Duration.ofMillis(1500));
        show();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Reading ends at the end of input. Blank lines are skipped, and a RuntimeException from a
        // command is printed while the session goes on, but a checked exception ends run.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
    }

    private void command(String line) throws Exception {
        // The limit of 3 keeps a typed text whole: "type query hello world" gives type, query and
        // "hello world". tap instead takes everything after its name, so texts with spaces work.
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                View view = find(line.substring(4).trim());
                if (view == null) {
                    System.out.println("! no such view");
                    return;
                }
                touch(view);
                break;
            case "type":
                // If the first word names no EditText, all the text after "type " goes to the
                // input field: "type hello world" puts "hello world" there.
                View field = find(words[1]);
                if (field instanceof EditText) {
                    ((EditText) field).setText(words.length > 2 ? words[2] : "");
                } else {
                    inputField().setText(line.substring(5).trim());
                }
                break;
            case "enter":
                inputField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "back":
                // An open dialog takes back first, as the system would; only without one does the
                // activity get onBackPressed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    top().onBackPressed();
                }
                break;
            case "wait":
                // Seconds may be fractional: wait 1.5 settles for 1500 ms. It returns early
                // because it has already settled and shown.
                settle(Duration.ofMillis((long) (Double.parseDouble(words[1]) * 1000)));
                show();
                return;
            case "grant":
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                // Grants both location permissions, then reports to the top activity a grant
                // result of 0, PackageManager.PERMISSION_GRANTED, for the fine one.
                top().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        new int[]{0});
                break;
            case "location":
                // The fix becomes the location manager's last known GPS location, stamped with the
                // current time, and is also handed to the map when one is on screen.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                GoogleMap locationMap = map();
                if (locationMap != null) {
                    locationMap.setMyLocation(location);
                }
                break;
            case "maptap":
            case "maplongtap":
                // The line is split again without a limit, so the longitude is a word of its own.
                String[] latLng = line.split("\\s+");
                LatLng point = new LatLng(Double.parseDouble(latLng[1]), Double.parseDouble(latLng[2]));
                if (words[0].equals("maptap")) {
                    map().performClick(point);
                } else {
                    map().performLongClick(point);
                }
                break;
            case "pan":
                // A finger on the map's view, then the camera move that the map makes at the
                // gesture's end.
                String[] pan = line.split("\\s+");
                touch(top().getFragmentManager().findFragmentById(R.id.map).getView());
                map().moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.parseDouble(pan[1]), Double.parseDouble(pan[2])), Float.parseFloat(pan[3])));
                break;
            case "markertap":
                LatLng near = new LatLng(Double.parseDouble(words[1]), Double.parseDouble(words[2].trim()));
                com.google.android.gms.maps.model.Marker nearest = null;
                float[] meters = new float[1];
                // The nearest visible marker by Location.distanceBetween gets the click; hidden
                // markers are passed over, a tie keeps the first one, and with no marker nothing
                // happens.
                float best = Float.MAX_VALUE;
                for (com.google.android.gms.maps.model.Marker marker : map().getMarkers()) {
                    Location.distanceBetween(near.latitude, near.longitude, marker.getPosition().latitude,
                            marker.getPosition().longitude, meters);
                    if (marker.isVisible() && meters[0] < best) {
                        best = meters[0];
                        nearest = marker;
                    }
                }
                if (nearest != null) {
                    map().performMarkerClick(nearest);
                }
                break;
            case "show":
                // show does nothing here; the common settle and show after the switch do the work.
                break;
            default:
                // An unknown command prints the list and returns without settling.
                System.out.println("! commands: tap ID|TEXT, type [ID] TEXT, enter, back, wait SECONDS, grant, location LAT LNG, maptap LAT LNG, maplongtap LAT LNG, pan LAT LNG ZOOM, markertap LAT LNG, show");
                return;
        }
        // Every handled command gets 300 ms to take effect before the screen is shown.
        settle(Duration.ofMillis(300));
        show();
    }

    /**
     * Lets the main looper run for the given time, with the background tasks in between, and
     * brings up the activities started meanwhile.
     */
    private void settle(Duration duration) throws InterruptedException {
        // The do-while makes at least one pass, even for a zero duration. Each pass idles the main
        // looper through 100 ms of Robolectric's clock, sleeps 50 ms of real time so background
        // threads can post their results, then runs what is due and follows new activities; 300 ms
        // thus takes three passes.
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        do {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            follow();
        } while (SystemClock.uptimeMillis() < end);
    }

    private void follow() {
        Intent next;
        // Activities started meanwhile are pushed in the order they were started.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        // Finished activities are popped one after another, so a chain of finishes unwinds in one
        // call; each popped one is taken through pause, stop and destroy.
        while (!stack.isEmpty() && top().isFinishing()) {
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause().stop().destroy();
            if (!stack.isEmpty()) {
                try {
                    // The result goes back to the new top. receiveResult throws when the finished
                    // activity was not started for a result, and that case is ignored.
                    shadowOf(top()).receiveResult(finished.getIntent(),
                            shadowOf(finished.get()).getResultCode(), shadowOf(finished.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a result
                }
                // The uncovered activity is restarted, started and resumed, as it would be on
                // returning to it.
                stack.peek().restart().start().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            // An intent without a component is only printed, because no activity class can be
            // resolved from it here.
            if (component == null) {
                System.out.println("[intent] " + intent);
                return;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> previous = stack.peek();
            // The previous activity is paused before the new one is set up and stopped after it,
            // the order Android uses when one activity covers another.
            if (previous != null) {
                previous.pause();
            }
            stack.push(Robolectric.buildActivity(type, intent).setup());
            if (previous != null) {
                previous.stop();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("! " + e);
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /**
     * A finger's tap at the view's centre, which reaches whatever handles it there; a view that is
     * not on screen is clicked.
     */
    private static void touch(View view) {
        // A view with no visible rectangle on screen cannot be hit by a touch, so it is clicked
        // directly.
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) {
            view.performClick();
            return;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // The centre in window coordinates, which the root view expects: a 100 by 40 view at 20,
        // 300 is touched at 70, 320.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart, well short of a long press, and go to the root view, so
        // whichever view is topmost at that point handles them.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private GoogleMap map() {
        android.app.Fragment fragment = top().getFragmentManager().findFragmentById(R.id.map);
        return fragment instanceof MapFragment ? ((MapFragment) fragment).getMap() : null;
    }

    private View root() {
        // An open dropdown is a popup: a sub-window above the screen.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is the most recently added one. A popup is chosen over a dialog,
        // and a dialog over the activity.
        View topWindow = windows.isEmpty() ? null : windows.get(windows.size() - 1);
        int type = topWindow == null ? 0 : ((WindowManager.LayoutParams) topWindow.getLayoutParams()).type;
        if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            return topWindow;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return stack.isEmpty() ? null : top().getWindow().getDecorView();
    }

    private View find(String name) {
        View root = root();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier gives 0 for an unknown name. An id match is preferred, and text is
        // searched only when there is none.
        View byId = id != 0 ? root.findViewById(id) : null;
        return byId != null ? byId : findByText(root, name);
    }

    /**
     * The focused text field, else the first one on screen.
     */
    private EditText inputField() {
        View focused = root().findFocus();
        return focused instanceof EditText ? (EditText) focused : firstField(root());
    }

    private static EditText firstField(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree; the search is depth-first,
        // so the first field in layout order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
            // The match is trimmed and case-insensitive. A label that is not clickable hands over
            // its parent instead, one level up only.
            return view.isClickable() || !(view.getParent() instanceof View) ? view : (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("[no screen: the app has closed]");
            return;
        }
        View root = root();
        // Any root other than the activity's decor view, popups included, is labelled as a dialog.
        System.out.println("== " + top().getClass().getSimpleName()
                + (root == top().getWindow().getDecorView() ? "" : " (dialog)"));
        print(root);
        GoogleMap map = map();
        if (map != null) {
            // The map stand-in draws nothing: what it holds is listed instead.
            System.out.printf("   [map: camera %.5f,%.5f zoom %.1f; %d markers, %d circles, %d polylines, %d polygons]%n",
                    map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude,
                    map.getCameraPosition().zoom, map.getMarkers().size(), map.getCircles().size(),
                    map.getPolylines().size(), map.getPolygons().size());
            for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
                if (marker.isVisible()) {
                    System.out.printf("   [marker %.5f,%.5f]%n", marker.getPosition().latitude, marker.getPosition().longitude);
                }
            }
        }
        // A screenshot needs a laid-out root; before layout its size is 0 and only the texts are
        // printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/screen-" + (++shots) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   [screenshot " + file.getPath() + "]");
        }
    }

    private void print(View view) {
        // Views that are hidden or have no visible rectangle are skipped together with their
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only ids whose top byte is 0x7f are named through getResourceEntryName; a checked
            // CompoundButton prints as "   name: [x] Text".
            String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                    ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
            String checked = view instanceof android.widget.CompoundButton
                    ? (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println("   " + id + checked + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
