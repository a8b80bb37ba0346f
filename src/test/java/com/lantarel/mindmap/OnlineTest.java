/*
 * Robolectric tests of the app's online features against a local HTTP server, started once for the
 * class on port 8765 with a temporary copy of the stub news file. Most tests begin with
 * publishFromHome. It writes a map with extra nodes to the database, publishes it from its home
 * row, runs a news sync and then pauses and resumes home so the Online page reloads. From there,
 * clickOnlineRow and openViewer open the map in DetailOnlineActivity. Background work runs on real
 * threads, so await polls a condition while draining the main looper, and listed() asks the server
 * directly what it holds. Tests that stop the server or rewrite the news file put them back in a
 * finally block.
 */
package com.lantarel.mindmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarel.mindmap.model.Children;
import com.lantarel.mindmap.model.MapOnline;
import com.lantarel.mindmap.model.News;
import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mindmapserver.MapServer;
import unnamed.MindMapDatabase;
import unnamed.MindMapHelper;
import unnamed.MindNode;
import unnamed.NewsSyncTask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online jobs against the server stand-in on 127.0.0.1:8765, the app's default address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineTest {
    /**
     * Written as ANDROID_ID before each test. Published maps carry it as device_id, and the remove
     * test relies on it to tell the publisher apart.
     */
    private static final String DEVICE = "device-under-test";
    /**
     * A temporary copy, so tests can rewrite the served news without touching the stub file; it is
     * deleted after the class.
     */
    private static Path newsFile;
    /**
     * Static and shared by all tests; serverDownGivesErrorToasts replaces it after restarting the
     * server.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        newsFile = Files.createTempFile("news", ".json");
        Files.copy(Path.of("stubs/server/news.json"), newsFile, StandardCopyOption.REPLACE_EXISTING);
        server = MapServer.start(8765, newsFile);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops with no delay before the temporary news file is deleted.
        server.stop(0);
        Files.deleteIfExists(newsFile);
    }

    @Before
    public void setDeviceId() {
        // Set before every test, so each publish and each viewer sees the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void publishFromHomeRowThenSyncListsItOnline() throws Exception {
        // A name with non-ASCII letters checks that it survives publishing, the server's list and
        // the online cache unchanged.
        String name = "Sơ đồ hàng";
        ActivityController<HomeActivity> home = publishFromHome(name, "a", "b", "c");
        assertEquals("Published: " + name, ShadowToast.getTextOfLatestToast());
        MapOnline map = listed(name);
        assertEquals(DEVICE, map.getDevice_id());
        // The path field holds a JSON list of trees. Four nodes under the first tree means the
        // root plus the three given texts.
        assertEquals(4, parse(map.getPath()).get(0).getChildrens().size());

        ListView online = home.get().findViewById(R.id.listView2);
        // Builds the row with the adapter's getView, so the check does not depend on whether the
        // ListView has laid that row out.
        View row = online.getAdapter().getView(onlineRow(home.get(), name), null, online);
        assertEquals(name, ((TextView) row.findViewById(R.id.tree_name)).getText().toString());
        // The sync inside publishFromHome has already written the published map into the online
        // cache file.
        assertTrue(MindMapHelper.readFileAsString(new File(MindMapHelper.getOnlineCachePath(home.get())), home.get())
                .contains(name));
    }

    @Test
    public void publishFromEditorNeedsFourNodes() throws Exception {
        Tree tree = TestMaps.createMap("Editor map");
        DetailActivity editor = TestMaps.openEditor(tree);
        // Root plus two added nodes is three, which the editor refuses to publish with a toast,
        // and the server lists nothing under that name.
        editor.addNode("one");
        editor.addNode("two");
        shadowOf(editor).clickMenuItem(R.id.menu_public);
        assertEquals("Can't public this map because too short", ShadowToast.getTextOfLatestToast());
        assertNull(listed("Editor map"));

        // The fourth node allows publishing. It happens in the background, so the test waits for
        // the toast.
        editor.addNode("three");
        shadowOf(editor).clickMenuItem(R.id.menu_public);
        awaitToast("Published: Editor map");
        List<String> texts = new ArrayList<>();
        for (Children node : parse(listed("Editor map").getPath()).get(0).getChildrens())
            texts.add(node.getText());
        // The published nodes come back root first, then in the order they were added.
        assertEquals(List.of("Editor map", "one", "two", "three"), texts);
    }

    @Test
    public void onlineRowOpensViewerShowingTheNodes() throws Exception {
        // In publishFromHome, alpha and beta hang under the root and gamma under alpha. The
        // depth-first walk in nodes() therefore gives root, alpha, gamma, beta, and gamma is at
        // level 2.
        DetailOnlineActivity viewer = openViewer(publishFromHome("Viewed map", "alpha", "beta", "gamma"), "Viewed map");
        List<String> texts = new ArrayList<>();
        for (MindNode node : nodes(viewer))
            texts.add(node.getText());
        assertEquals(List.of("Viewed map", "alpha", "gamma", "beta"), texts);
        // Each node must have a width and lie entirely inside the viewer's layout.
        for (MindNode node : nodes(viewer))
            assertTrue(node.getWidth() > 0 && node.getLeft() >= 0 && node.getRight() <= viewer.relativeLayout.getWidth()
                    && node.getTop() >= 0 && node.getBottom() <= viewer.relativeLayout.getHeight());
        assertEquals(2, nodes(viewer).get(2).getLevelNode());
        // Saves a screenshot of the viewer and prints where it went.
        System.out.println("Viewer: " + AppLauncher.save(viewer, "online-viewer.png"));
    }

    @Test
    public void addToLocalStoresAnEditableCopy() throws Exception {
        // The menu item copies the viewed online map into the local database.
        DetailOnlineActivity viewer = openViewer(publishFromHome("Shared map", "x", "y", "z"), "Shared map");
        clickMenu(viewer, R.id.menu_add_to_local);
        assertEquals("Added to your mind maps", ShadowToast.getTextOfLatestToast());

        MindMapDatabase db = new MindMapDatabase(viewer);
        db.open();
        List<Tree> trees = db.loadTrees();
        // Two trees: the original made by publishFromHome and, second, the new copy.
        assertEquals(2, trees.size());
        Tree copy = trees.get(1);
        assertEquals("Shared map", copy.getName());
        List<String> texts = new ArrayList<>();
        Cursor c = db.queryNodes(copy.getId());
        // Column 1 of the node cursor is the node text; the copy keeps the four texts in their
        // original order.
        while (c.moveToNext())
            texts.add(c.getString(1));
        c.close();
        db.close();
        assertEquals(List.of("Shared map", "x", "y", "z"), texts);

        // Opening the copy in the editor rebuilds the same shape: x and y under the root, z under
        // x.
        MindNode root = TestMaps.openEditor(copy).getRoot();
        assertEquals("Shared map", root.getText());
        assertEquals(2, root.getChildren().size());
        assertEquals("z", root.getChildren().get(0).getChildren().get(0).getText());
    }

    @Test
    public void removeIsOfferedOnlyToThePublisherAndDeletesOnServer() throws Exception {
        ActivityController<HomeActivity> home = publishFromHome("Own map", "a", "b", "c");
        // The intent for the viewer comes from tapping the row on home, so its result can be fed
        // back to home later.
        Intent intent = clickOnlineRow(home.get(), "Own map");
        int listedId = listed("Own map").getId();

        // The same intent with another device_id hides the remove item; the publisher's own intent
        // shows it.
        DetailOnlineActivity other = Robolectric.buildActivity(DetailOnlineActivity.class,
                new Intent(intent).putExtra("device_id", "another-device")).setup().get();
        idle();
        assertFalse(menuItem(other, R.id.menu_remove_online).isVisible());

        DetailOnlineActivity viewer = Robolectric.buildActivity(DetailOnlineActivity.class, intent).setup().get();
        idle();
        assertTrue(menuItem(viewer, R.id.menu_remove_online).isVisible());
        clickMenu(viewer, R.id.menu_remove_online);
        // Removal runs in the background; after it, the viewer finishes with result 1111 carrying
        // the server id and the row index on the Online page.
        await(viewer::isFinishing);
        assertNull(listed("Own map"));
        assertEquals(1111, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(listedId, result.getIntExtra("id", 0));
        assertEquals(onlineRow(home.get(), "Own map"), result.getIntExtra("index", -1));
        // Passing that result to home drops the map from both the online cache file and the Online
        // adapter.
        shadowOf(home.get()).receiveResult(intent, 1111, result);
        idle();
        assertFalse(MindMapHelper.readFileAsString(new File(MindMapHelper.getOnlineCachePath(home.get())), home.get())
                .contains("Own map"));
        ListView online = home.get().findViewById(R.id.listView2);
        for (int i = 0; i < online.getAdapter().getCount(); i++)
            assertNotEquals("Own map", ((MapOnline) online.getAdapter().getItem(i)).getName());
    }

    @Test
    public void serverDownGivesErrorToasts() throws Exception {
        ActivityController<HomeActivity> home = publishFromHome("Offline map", "a", "b", "c");
        Intent intent = clickOnlineRow(home.get(), "Offline map");
        // The server is stopped only after publishing and opening the row, so both failures below
        // come from network errors.
        server.stop(0);
        try {
            // Clearing toasts first means awaitToast cannot match an earlier message.
            ShadowToast.reset();
            selectUpload(home.get(), 0);
            awaitToast("Error Exception !");

            DetailOnlineActivity viewer = Robolectric.buildActivity(DetailOnlineActivity.class, intent).setup().get();
            idle();
            ShadowToast.reset();
            clickMenu(viewer, R.id.menu_remove_online);
            awaitToast("Error !");
            // A failed removal leaves the viewer open.
            assertFalse(viewer.isFinishing());
        } finally {
            // Restarted in finally so later tests in the class still have a server; the static
            // field takes the new instance.
            server = MapServer.start(8765, newsFile);
        }
    }

    @Test
    public void shareWritesPngAndOffersContentUri() throws Exception {
        DetailOnlineActivity viewer = openViewer(publishFromHome("Share map", "a", "b", "c"), "Share map");
        TestMaps.assertSharesPng(viewer, "Share map");
    }

    @Test
    public void newsSyncKeepsReadFlagsOfCachedItems() throws Exception {
        // The server now serves three news items, each with the read flag given here.
        Files.writeString(newsFile, "[{\"id\":1,\"unreaded\":1,\"device_id\":\"all\",\"content\":\"one\"},"
                + "{\"id\":2,\"unreaded\":0,\"device_id\":\"all\",\"content\":\"two\"},"
                + "{\"id\":3,\"unreaded\":0,\"device_id\":\"all\",\"content\":\"three\"}]");
        try {
            Context context = RuntimeEnvironment.getApplication();
            File cache = new File(MindMapHelper.getNewsCachePath(context));
            NewsSyncTask first = new NewsSyncTask();
            first.execute(context);
            await(() -> first.getStatus() == android.os.AsyncTask.Status.FINISHED);
            assertTrue("the first sync caches the news", Files.readString(cache.toPath()).contains("three"));
            // The cache is replaced with flags for ids 1 and 3 only. The second sync keeps the
            // cached 0 for id 1 even though the server sends 1. It gives id 2, which the cache
            // lacks, a 1 even though the server sends 0.
            Files.writeString(cache.toPath(), "[{\"id\":1,\"unreaded\":0},{\"id\":3,\"unreaded\":1}]");
            NewsSyncTask sync = new NewsSyncTask();
            sync.execute(context);
            await(() -> sync.getStatus() == android.os.AsyncTask.Status.FINISHED);
            List<News> news = new Gson().fromJson(Files.readString(cache.toPath()),
                    new TypeToken<List<News>>() {}.getType());
            assertEquals(3, news.size());
            assertEquals(0, news.get(0).getUnreaded());
            assertEquals(1, news.get(1).getUnreaded());
            assertEquals(1, news.get(2).getUnreaded());
            assertEquals("two", news.get(1).getContent());
        } finally {
            // Puts the stub news back so later tests are served the usual content.
            Files.copy(Path.of("stubs/server/news.json"), newsFile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void tapFocusesNodeAndDragPansSurface() throws Exception {
        // The third node in walk order is gamma, a child node that does not yet have focus.
        DetailOnlineActivity viewer = openViewer(publishFromHome("Touch map", "a", "b", "c"), "Touch map");
        List<MindNode> nodes = nodes(viewer);
        MindNode child = nodes.get(2);
        assertNotSame(child, viewer.getFocus());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point inside the node form a tap.
        child.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        child.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advances the looper clock by a second so delayed callbacks from the touch handling run
        // before focus is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(child, viewer.getFocus());

        int rootX = nodes.get(0).getNodeX(), rootY = nodes.get(0).getNodeY();
        int childX = child.getNodeX();
        View surface = viewer.relativeLayout;
        // The drag starts near the bottom-left of the surface, away from the nodes.
        float x = 20, y = surface.getHeight() - 20;
        t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of +10 and -5 add up to +100 and -50, the shift every node should follow,
        // within 2 pixels.
        for (int i = 1; i <= 10; i++)
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + 10 * i, y - 5 * i, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 100, y - 50, 0));
        idle();
        assertEquals(100, nodes.get(0).getNodeX() - rootX, 2);
        assertEquals(-50, nodes.get(0).getNodeY() - rootY, 2);
        assertEquals(100, child.getNodeX() - childX, 2);
    }

    // ---- helpers ----

    /** A local map (root plus nodes of the given texts), published from its home row menu, then synced and resumed. */
    private ActivityController<HomeActivity> publishFromHome(String name, String... texts) throws Exception {
        // Besides making the map, TestMaps.createMap gives it a root node; its id is read from the
        // first node row.
        Tree tree = TestMaps.createMap(name);
        MindMapDatabase db = new MindMapDatabase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.queryNodes(tree.getId());
        c.moveToFirst();
        // ids holds node ids by position, with the root at 0, so a parent can be found by index.
        List<Integer> ids = new ArrayList<>(List.of(c.getInt(0)));
        c.close();
        for (int i = 0; i < texts.length; i++) { // node k hangs under node (k - 1) / 2, the root being node 0
            // Each text gets the next node id. Even positions go to x = -140 and odd ones to x =
            // 140, with y = 120 + 80 × (i / 2). For example, i = 2 gives (-140, 200).
            ids.add(db.nextId("nodes"));
            db.insertNodeRow(tree.getId(), ids.get(i + 1), ids.get(i / 2), texts[i], String.valueOf(i % 2 == 0 ? -140 : 140),
                    String.valueOf(120 + 80 * (i / 2)), "-1", "-16776961", "ic_launcher", "0", "1", "", "1");
        }
        // Closed before HomeActivity starts, which reads the map from the database itself.
        db.close();

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // Cleared so awaitToast waits for this publish, not a leftover toast.
        ShadowToast.reset();
        selectUpload(home.get(), 0);
        awaitToast("Published: " + name);
        // The sync brings the server's lists into the local caches; pausing and resuming home
        // makes it reload the Online page from them.
        NewsSyncTask sync = new NewsSyncTask();
        sync.execute(home.get());
        await(() -> sync.getStatus() == android.os.AsyncTask.Status.FINISHED);
        home.pause().resume();
        idle();
        return home;
    }

    /** Picks "Upload" (entry 5) in the row's menu spinner. */
    private void selectUpload(HomeActivity home, int row) {
        ListView list = home.findViewById(R.id.listView1);
        Spinner spinner = list.getChildAt(row).findViewById(R.id.sp);
        // Entry 5 of the row menu uploads; selecting it goes through the spinner's usual selection
        // listener.
        spinner.setSelection(5);
        idle();
    }

    /** The row of the Online page that lists the map. */
    private static int onlineRow(HomeActivity home, String name) {
        ListView online = home.findViewById(R.id.listView2);
        // Returns the first adapter position whose map has exactly this name.
        for (int i = 0; i < online.getAdapter().getCount(); i++)
            if (((MapOnline) online.getAdapter().getItem(i)).getName().equals(name))
                return i;
        // fail throws, so the -1 below is never returned.
        fail(name + " is not on the Online page");
        return -1;
    }

    private Intent clickOnlineRow(HomeActivity home, String name) {
        ListView online = home.findViewById(R.id.listView2);
        int row = onlineRow(home, name);
        // The row view comes from getView, so the click works whether or not the ListView has laid
        // that row out.
        online.performItemClick(online.getAdapter().getView(row, null, online), row, row);
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(home).getNextStartedActivityForResult();
        // Online rows open the viewer for a result with request code 9999, the code home later
        // gets back with the remove result.
        assertEquals(9999, started.requestCode);
        assertEquals(DetailOnlineActivity.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private DetailOnlineActivity openViewer(ActivityController<HomeActivity> home, String name) {
        Intent intent = clickOnlineRow(home.get(), name);
        DetailOnlineActivity viewer = Robolectric.buildActivity(DetailOnlineActivity.class, intent).setup().get();
        idle();
        return viewer;
    }

    private static List<MindNode> nodes(DetailOnlineActivity viewer) {
        // Collects the viewer's nodes depth-first from the root, and checks that each one is
        // placed directly in the viewer's layout.
        List<MindNode> nodes = new ArrayList<>();
        add(viewer.getRoot(), nodes);
        for (MindNode node : nodes)
            assertSame(viewer.relativeLayout, node.getParent());
        return nodes;
    }

    private static void add(MindNode node, List<MindNode> out) {
        // Adds the node before its children, giving the pre-order the tests index into.
        out.add(node);
        for (MindNode child : node.getChildren())
            add(child, out);
    }

    private static android.view.MenuItem menuItem(Activity activity, int id) {
        // Looks up the item in the toolbar's own menu, where the viewer shows its actions.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Runs the item's action as a click would, then idles so its main-thread effects are done.
     */
    private static void clickMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The map as the server lists it, or null. */
    private static MapOnline listed(String name) throws Exception {
        // Fetches the server's current list over HTTP; returns null if no map has this name.
        List<MapOnline> maps = new Gson().fromJson(MindMapHelper.downloadText(MindMapHelper.listUrl),
                new TypeToken<List<MapOnline>>() {}.getType());
        for (MapOnline map : maps)
            if (map.getName().equals(name))
                return map;
        return null;
    }

    private static List<Tree> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<List<Tree>>() {}.getType());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Waits until the latest toast text equals the given text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets background tasks finish and their results reach the main thread, for at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The ten-second deadline uses wall-clock time, because the background tasks run on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Between checks, sleeps briefly and then drains the main looper, so results the tasks
            // post there get delivered.
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
