/*
 * Robolectric tests that drive the splash screen's storage-permission flow and the home screen's
 * pages, dialogs and per-row menu. Most tests call startHome first: it builds HomeActivity, drains
 * the main looper and only then opens the test's own database handle. That order matters because
 * stored() and the direct database queries need that handle open. Assertions often pair listed(),
 * which reads the rows as drawn, with stored(), which reads the database, so a change must reach
 * both. Work the activity hands to AsyncTask is dropped before every test, so the home lists show
 * only bundled or prepared data.
 */
package com.lantarel.mindmap;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarel.mindmap.model.MapOnline;
import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.MindMapDatabase;
import unnamed.MindMapHelper;
import unnamed.NodeStyle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {
    /**
     * Both the check on the splash request and the simulated answers use this order, write before
     * read, with one result per entry.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * Shared by the helpers and assertions; startHome opens it after the activity is set up, and
     * closeDatabase closes it.
     */
    private final MindMapDatabase db = new MindMapDatabase(RuntimeEnvironment.getApplication());
    /**
     * Null until startHome runs; closeDatabase uses that to tell whether this test opened the
     * database through startHome.
     */
    private ActivityController<HomeActivity> home;

    /** The news and online lists stay as bundled or prepared: the background sync never runs. */
    @Before
    public void noSync() {
        // An executor that drops every task, so nothing the activity hands to AsyncTask ever runs.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    @After
    public void closeDatabase() {
        // Splash tests never call startHome, so for them there is nothing to close.
        if (home != null)
            db.close();
    }

    private HomeActivity startHome() {
        // setup() takes the activity through create, start and resume; idling afterwards runs the
        // work it posted, so list rows exist before the test inspects them.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        db.open();
        return home.get();
    }

    /**
     * Runs every task already queued on the main looper, which includes work posted by dialogs,
     * adapters and click handlers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first, so the ListView's children reflect the latest adapter change before the caller
     * reads them.
     */
    private ListView list(int id) {
        idle();
        return home.get().findViewById(id);
    }

    /** The names in the home list as shown. */
    private List<String> listed() {
        // Only rows the ListView has laid out are children, so this counts what is on screen, not
        // everything the adapter holds.
        ListView list = list(R.id.listView1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tree_name)).getText().toString());
        return names;
    }

    /**
     * Reads through the test's own handle, so it works only after the database is opened, normally
     * by startHome.
     */
    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (Tree tree : db.loadTrees())
            names.add(tree.getName());
        return names;
    }

    /** Picks entry index of menu_home in the row's spinner. */
    private void choose(int row, int index) {
        // Calls the row spinner's listener directly, so the action fires even if the index equals
        // the spinner's current selection. The tests use 1 to open, 2 to rename, 3 to export and 4
        // to delete.
        Spinner spinner = list(R.id.listView1).getChildAt(row).findViewById(R.id.sp);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, index, index);
        idle();
    }

    private void answer(String text) {
        // Acts on the most recently shown AlertDialog. Passing null skips the text field, as for
        // the delete confirmation, which is confirmed as it stands.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null)
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        // Clicks the positive button, then idles so the handler's posted work, such as list
        // refreshes and started activities, has happened before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent assertOpened(String name) {
        // getNextStartedActivity takes the intent off the queue, so repeated calls check
        // successive launches. The map travels as JSON in the "detail" extra and is decoded back
        // into a Tree to compare names.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, new Gson().fromJson(intent.getStringExtra("detail"), Tree.class).getName());
        return intent;
    }

    @Test
    public void splashAsksForStorageAndOpensHomeOnceGranted() {
        // No permission is granted at this point, so creating the splash should start a request.
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // The request shows up as a started activity with the REQUEST_PERMISSIONS action. The
        // following null proves that HomeActivity was not started alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Delivers the grant straight to the callback with the same request code; only after that
        // should the splash start home and finish.
        splash.onRequestPermissionsResult(request.requestCode, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksAgainAfterARefusalAndGoesHomeOnceRefusedForGood() {
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        // With rationale shown, a refusal keeps the splash open with a toast. With rationale
        // turned off, the same refusal counts as final and the app goes home anyway.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        refuse(splash);
        assertEquals("Until you grant the permission, we cannot proceed further", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        refuse(splash);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Answers the pending storage request with two refusals, as the system delivers an answer. */
    private static void refuse(SpashActivity splash) {
        // Consumes the pending request intent and answers it through receiveResult, with the
        // extras the system uses, so the activity's own path turns them into its permission
        // callback.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void splashWithStorageGrantedGoesStraightHome() {
        // Granted before creation, so the splash starts home at once and records no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SpashActivity splash = Robolectric.buildActivity(SpashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threePagesAndBundledNews() {
        // startHome returns the activity, so the pager is looked up directly on it.
        ViewPager pager = startHome().findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Your Mind Maps", pager.getAdapter().getPageTitle(0));
        assertEquals("Online", pager.getAdapter().getPageTitle(1));
        assertEquals("News", pager.getAdapter().getPageTitle(2));

        // Switches without animation, so the News page is current immediately; list() then idles
        // so its rows are laid out.
        pager.setCurrentItem(2, false);
        ListView news = list(R.id.listView3);
        // Exactly the two bundled items show, because the sync that could add more never runs.
        assertEquals(2, news.getChildCount());
        assertTrue(((TextView) news.getChildAt(0)).getText().toString().contains("Welcome to Mind Map"));
        assertTrue(((TextView) news.getChildAt(1)).getText().toString().contains("A new version of Mind Map is available."));
    }

    @Test
    public void newMapIsNamedListedAndOpened() {
        HomeActivity activity = startHome();
        // The first map is named in the dialog, appears in the list and is opened in
        // DetailActivity straight away.
        shadowOf(activity).clickMenuItem(R.id.menu_new_map);
        answer("Ideas");
        assertEquals(Arrays.asList("Ideas"), listed());
        assertOpened("Ideas");

        shadowOf(activity).clickMenuItem(R.id.menu_new_map);
        // A name of only spaces yields the untitled title string; the new map goes after "Ideas"
        // in the list.
        answer("  ");
        String untitled = activity.getString(R.string.title_untitled);
        assertEquals(Arrays.asList("Ideas", untitled), listed());
        assertOpened(untitled);
    }

    @Test
    public void freeEditionOffersFullVersionBeyondMaxMaps() {
        // Creates maxFreeMaps - 1 maps; with a limit of 5, that is four maps. The dialog then adds
        // the fifth, the last one allowed.
        for (int i = 1; i < MindMapHelper.maxFreeMaps; i++)
            TestMaps.createMap("Map " + i);
        HomeActivity activity = startHome();
        shadowOf(activity).clickMenuItem(R.id.menu_new_map);
        answer("Last free");
        assertEquals(MindMapHelper.maxFreeMaps, stored().size());

        // One past the limit, the "Full version" dialog appears instead, and neither the database
        // nor the list gains a map.
        shadowOf(activity).clickMenuItem(R.id.menu_new_map);
        assertEquals("Full version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(MindMapHelper.maxFreeMaps, stored().size());
        assertEquals(MindMapHelper.maxFreeMaps, listed().size());
    }

    @Test
    public void renameFromRowMenu() {
        TestMaps.createMap("Old");
        startHome();
        // Entry 2 opens the rename dialog, pre-filled with the current name; confirming renames
        // both the row and the stored tree.
        choose(0, 2);
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText);
        assertEquals("Old", name.getText().toString());
        answer("New");
        assertEquals(Arrays.asList("New"), listed());
        assertEquals(Arrays.asList("New"), stored());
    }

    @Test
    public void tapOrEditOpensTheMap() {
        TestMaps.createMap("Plan");
        startHome();
        ListView list = list(R.id.listView1);
        // A plain row tap and menu entry 1 both launch DetailActivity for the same map.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertOpened("Plan");
        choose(0, 1);
        assertOpened("Plan");
    }

    @Test
    public void exportWritesTheMapAsJson() throws Exception {
        Tree tree = TestMaps.createMap("Trip");
        startHome();
        // Entry 3 exports. The toast text is the path of the written file, which is read back as a
        // JSON list of trees.
        choose(0, 3);
        String path = ShadowToast.getTextOfLatestToast();
        List<Tree> maps = new Gson().fromJson(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"),
                new TypeToken<List<Tree>>() {}.getType());
        assertEquals(1, maps.size());
        assertEquals(tree.getId(), maps.get(0).getId());
        assertEquals("Trip", maps.get(0).getName());
        // The exported map holds one node, the root, carrying the map's name and parent -1.
        assertEquals(1, maps.get(0).getChildrens().size());
        assertEquals("Trip", maps.get(0).getChildrens().get(0).getText());
        assertEquals(-1, maps.get(0).getChildrens().get(0).getParent());
    }

    @Test
    public void deleteAsksThenRemoves() {
        Tree tree = TestMaps.createMap("Gone");
        startHome();
        // Entry 4 only asks at first; the map is still stored until the positive button is
        // pressed.
        choose(0, 4);
        assertEquals(Arrays.asList("Gone"), stored());
        answer(null);
        assertTrue(listed().isEmpty());
        assertTrue(stored().isEmpty());
        // Deleting removes the tree's node rows as well, not just the tree.
        assertEquals(0, db.queryNodes(tree.getId()).getCount());
    }

    @Test
    public void editedMapShowsItsSnapshotAndTimeOnReturn() {
        // Opened here because the tree is inserted before startHome; its update time starts at
        // 1000 so a later save can be detected.
        db.open();
        int id = db.insertTree("Edited", new NodeStyle(1, Color.BLUE, Color.WHITE, false, "ic_launcher"), "0",
                Color.WHITE, 20, 1000L, "DejaVuSans.ttf", "", "");
        startHome();
        ListView list = list(R.id.listView1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = assertOpened("Edited");
        // Home is paused, the editor is set up from the same intent and paused, then home resumes.
        // This is the return path that should refresh the row.
        home.pause();
        Robolectric.buildActivity(DetailActivity.class, intent).setup().pause();
        home.resume();

        Tree tree = TestMaps.find(db, id);
        // The editor's pause stored a newer time than the 1000 inserted above.
        assertTrue(tree.getUpdateTime() > 1000L);
        View row = list(R.id.listView1).getChildAt(0);
        Date time = new Date(tree.getUpdateTime());
        // The row shows the date, a space, the time and a trailing space, each in the device's
        // formats.
        assertEquals(DateFormat.getDateFormat(home.get()).format(time) + " " + DateFormat.getTimeFormat(home.get()).format(time) + " ",
                ((TextView) row.findViewById(R.id.tree_update_time)).getText().toString());
        // The stored icon path must decode to a bitmap whose pixels match the row's image.
        Bitmap icon = BitmapFactory.decodeFile(tree.getIcon());
        assertNotNull(icon);
        assertTrue(icon.sameAs(((BitmapDrawable) ((ImageView) row.findViewById(R.id.tree_icon)).getDrawable()).getBitmap()));
    }

    @Test
    public void removedOnlineMapLeavesListAndCache() throws Exception {
        // Two online maps are written to the cache before startup. Since sync never runs, the
        // Online page lists exactly these two.
        File cache = new File(MindMapHelper.getOnlineCachePath(RuntimeEnvironment.getApplication()));
        MindMapHelper.writeStringToFile(cache, "[{\"id\":7,\"name\":\"Seven\",\"path\":\"[]\",\"device_id\":\"d\"},"
                + "{\"id\":8,\"name\":\"Eight\",\"path\":\"[]\",\"device_id\":\"d\"}]", null);
        HomeActivity activity = startHome();
        ListView online = list(R.id.listView2);
        // Tapping an online row starts the viewer for a result with request code 9999.
        online.performItemClick(online.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9999, request.requestCode);
        // Result code 1111, with id 7 and row index 0, tells home the map was removed. Home drops
        // that row and rewrites the cache, leaving only id 8.
        shadowOf(activity).receiveResult(request.intent, 1111, new Intent().putExtra("id", 7).putExtra("index", 0));
        idle();

        assertEquals(1, online.getAdapter().getCount());
        assertEquals("Eight", ((MapOnline) online.getAdapter().getItem(0)).getName());
        List<MapOnline> cached = new Gson().fromJson(MindMapHelper.readFileAsString(cache, null),
                new TypeToken<List<MapOnline>>() {}.getType());
        assertEquals(1, cached.size());
        assertEquals(8, cached.get(0).getId());
    }
}
