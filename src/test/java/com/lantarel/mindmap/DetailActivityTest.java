/*
 * Drives the mind-map editor end to end: each test writes a map and its node rows straight into
 * MindMapDatabase, opens DetailActivity on it through TestMaps, acts through menu clicks, the node
 * popup, dialogs and synthetic MotionEvents, then usually reopens the map from the database to
 * prove the change was stored. The field tree carries the current map between a test and the
 * helpers; rootId, row and reopen read its id, so a test must set it first, directly or via open
 * or twoBranches. Helpers at the end hide the event mechanics: panel taps a node and waits out the
 * double-tap timeout before clicking a popup entry, ok fills and confirms the latest dialog, and
 * touch and pinch build events in view-local coordinates.
 */
package com.lantarel.mindmap;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import unnamed.*;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor's jobs, each driven through the menu, the node popup, its dialogs and touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetailActivityTest {
    /**
     * Map under test; null until the test or open/twoBranches assigns it.
     */
    private Tree tree;

    @Test
    public void opensNodesOfEveryShapeWithConnectorsSurfaceAndLineStyle() {
        tree = TestMaps.createMap("Shapes");
        int root = rootId();
        // Shape codes checked here against the view class each one opens as; the root itself opens
        // as RoundRectNode.
        int[] shapes = {0, 2, 3, 4};
        for (int s : shapes)
            row(root, "S" + s, s, 120 * s - 300, 250);
        MindMapDatabase db = db();
        db.updateTreeSurfaceColor(tree.getId(), Color.YELLOW);
        db.updateTreeLineStyle(tree.getId(), 3);
        db.close();
        // Reopening reads back the surface colour and line style written straight to the database
        // above.
        DetailActivity a = reopen();
        assertEquals(RoundRectNode.class, a.getRoot().getClass());
        Class<?>[] kinds = {NoBorderNode.class, TextNodeView.class, OvalNode.class, CircleNode.class};
        for (int i = 0; i < 4; i++) {
            MindNode n = node(a, "S" + shapes[i]);
            assertEquals(kinds[i], n.getClass());
            assertSame(a.getRoot(), n.getParentNode());
            assertSame(a.relativeLayout, n.connector.getParent());
            // A node's left/top must equal its world location mapped through the zoom state, so
            // layout follows toScreenX/toScreenY.
            assertEquals(a.commonResources.toScreenX(n.getLocationX()), n.getLeft());
            assertEquals(a.commonResources.toScreenY(n.getLocationY()), n.getTop());
            assertEquals(n.getNodeWidth(), n.getWidth());
        }
        // The count includes the root: 1 root + 4 rows = 5.
        assertEquals(5, a.getRoot().getNumberAllChild());
        assertEquals(Color.YELLOW, surface(a));
        assertEquals(3, a.commonResources.getLineStyle());
    }

    /** An icon flag whose drawable is missing, a note, or text of line breaks alone, in every shape. */
    @Test
    public void everyShapeDrawsWithinItsMeasuredBounds() {
        tree = TestMaps.createMap("Bounds");
        int root = rootId();
        for (int s = 0; s <= 4; s++) {
            // Notes is an empty string, not null, so row writes icon flag 1 alongside a drawable
            // name that matches no resource.
            row(root, "Gone" + s, s, 150 * s - 300, 200, "no_such_icon", "");
            row(root, "Noted" + s, s, 150 * s - 300, 350, "ic_launcher", "A note");
            // Text made of a single line break, with an icon and a note, exercises text
            // measurement with no visible characters.
            row(root, "\n", s, 150 * s - 300, 500, "ic_launcher", "A note");
        }
        DetailActivity a = reopen();
        // Five shapes times three rows, plus the root: 15 + 1 = 16.
        assertEquals(16, a.getRoot().getNumberAllChild());
        for (MindNode n : a.getRoot().getChildren()) {
            int w = n.getNodeWidth(), h = n.getNodeHeight();
            // The bitmap is 40 px larger in both directions; any pixel with x > w or y > h must
            // stay fully transparent, so with w = 100 columns 0..100 may be painted and 101..139
            // may not.
            Bitmap drawn = Bitmap.createBitmap(w + 40, h + 40, Bitmap.Config.ARGB_8888);
            n.draw(new Canvas(drawn));
            for (int x = 0; x < w + 40; x++)
                for (int y = 0; y < h + 40; y++)
                    if (x > w || y > h)
                        assertEquals(n.getClass().getSimpleName() + " " + n.getText() + " at " + x + "," + y,
                                0, Color.alpha(drawn.getPixel(x, y)));
        }
    }

    @Test
    public void addsNodesFromMenuPopupAndDoubleTap() {
        DetailActivity a = open("Add");
        MindNode root = a.getRoot();
        menu(a, R.id.menu_add);
        // Whitespace-only input still adds a node, named "Untitled", under the root.
        ok("  ");
        assertSame(root, node(a, "Untitled").getParentNode());

        panel(a, root, R.id.panelNew);
        // 150 characters typed; the lookup below by 100 characters shows the text is cut to that
        // length.
        ok(repeat('x', 150));
        MindNode cut = node(a, repeat('x', 100));
        assertSame(root, cut.getParentNode());

        View surface = a.relativeLayout;
        // A point 60 px in from the left and bottom edges of the surface, converted to world units
        // before tapping so it can be compared with the new node's location.
        int x = 60, y = surface.getHeight() - 60;
        float worldX = a.commonResources.toWorldX(x), worldY = a.commonResources.toWorldY(y);
        long t = SystemClock.uptimeMillis();
        // Two down/up pairs 150 ms apart form a double tap on empty surface, which opens the
        // new-node dialog.
        touch(surface, t, t, ACTION_DOWN, x, y);
        touch(surface, t, t + 50, ACTION_UP, x, y);
        touch(surface, t + 150, t + 150, ACTION_DOWN, x, y);
        touch(surface, t + 150, t + 200, ACTION_UP, x, y);
        ok("Tapped");
        MindNode tapped = node(a, "Tapped");
        // The tapped node is attached under cut, the node added just before it, not under the
        // root.
        assertSame(cut, tapped.getParentNode());
        // The new node's world origin lies up and left of the tap by less than its own world size,
        // i.e. the tap point falls inside the node.
        float dx = worldX - tapped.getLocationX(), dy = worldY - tapped.getLocationY();
        assertTrue(dx > 0 && dx < a.commonResources.toWorldLength(tapped.getNodeWidth()));
        assertTrue(dy > 0 && dy < a.commonResources.toWorldLength(tapped.getNodeHeight()));

        DetailActivity b = reopen();
        // Root, Untitled, the 100-character node and Tapped.
        assertEquals(4, b.getRoot().getNumberAllChild());
        assertSame(b.getRoot(), node(b, "Untitled").getParentNode());
        assertSame(node(b, repeat('x', 100)), node(b, "Tapped").getParentNode());
    }

    @Test
    public void editsTextAndNote() {
        DetailActivity a = open("Edit");
        MindNode root = a.getRoot();
        panel(a, root, R.id.panelText);
        // The text dialog opens pre-filled with the root's current text, which is the map name.
        assertEquals("Edit", ((EditText) latest().findViewById(R.id.editText)).getText().toString());
        ok("Renamed");
        int width = root.getNodeWidth();
        panel(a, root, R.id.panelNote);
        ok("A note");
        assertEquals("Renamed", root.getText());
        assertEquals("A note", root.getNotes());
        // Adding a note makes the root's measured width grow.
        assertTrue(root.getNodeWidth() > width);

        DetailActivity b = reopen();
        assertEquals("Renamed", b.getRoot().getText());
        assertEquals("A note", b.getRoot().getNotes());
    }

    @Test
    public void changesNodeColoursIconAndShape() {
        DetailActivity a = open("Look");
        MindNode root = a.getRoot();
        panel(a, root, R.id.panelBackground);
        // Centre of the colour picker's saturation/brightness square; touching it selects a colour
        // other than white.
        View square = latest().findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {ACTION_DOWN, ACTION_UP})
            touch(square, t, t, action, square.getWidth() / 2f, square.getHeight() / 2f);
        // Null text confirms the dialog without typing.
        ok(null);
        int background = root.nodeModel.getBackgroundColor();
        assertNotEquals(Color.WHITE, background);
        panel(a, root, R.id.panelBorder);
        // Confirming the border picker untouched leaves the border at #FF3F51B5, as asserted next.
        ok(null);
        assertEquals(Color.parseColor("#FF3F51B5"), root.nodeModel.getBorderColor());
        panel(a, root, R.id.panelIcon);
        GridView grid = find(GridView.class);
        assertEquals(180, grid.getAdapter().getCount());
        int width = root.getNodeWidth();
        // Grid position 6 is stored as drawable name "icon_7" (checked after reopening); picking
        // an icon widens the node.
        grid.performItemClick(null, 6, 6);
        idle();
        assertTrue(root.nodeModel.hasIcon());
        assertTrue(root.getNodeWidth() > width);

        DetailActivity b = reopen();
        root = b.getRoot();
        assertEquals(background, root.nodeModel.getBackgroundColor());
        assertEquals(Color.parseColor("#FF3F51B5"), root.nodeModel.getBorderColor());
        assertTrue(root.nodeModel.hasIcon());
        assertEquals("icon_7", root.nodeModel.getIconDrawable());
        panel(b, root, R.id.panelIcon);
        // The icon dialog's negative button clears the icon flag.
        latest().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(root.nodeModel.hasIcon());
        panel(b, root, R.id.panelShape);
        ListView shapes = find(ListView.class);
        assertEquals(5, shapes.getAdapter().getCount());
        // Position 3 turns the root into an OvalNode: the old root view is detached and a new view
        // is added to the layout, so b.getRoot() must be re-read rather than using root.
        shapes.performItemClick(null, 3, 3);
        idle();
        assertTrue(b.getRoot() instanceof OvalNode);
        assertNull(root.getParent());
        assertSame(b.relativeLayout, b.getRoot().getParent());

        root = reopen().getRoot();
        assertTrue(root instanceof OvalNode);
        assertFalse(root.nodeModel.hasIcon());
        assertEquals(background, root.nodeModel.getBackgroundColor());
    }

    @Test
    public void deletesSubtreeAndHidesThenRestoresRoot() {
        DetailActivity a = twoBranches("Delete");
        MindNode na = node(a, "A"), na1 = node(a, "A1");
        // Deleting A removes A, its child A1 and both connectors from the layout, leaving B as the
        // root's only child.
        panel(a, na, R.id.panelDelete);
        for (View gone : new View[] {na, na1, na.connector, na1.connector})
            assertNull(gone.getParent());
        assertEquals(Arrays.asList(node(a, "B")), a.getRoot().getChildren());

        DetailActivity b = reopen();
        assertEquals(2, b.getRoot().getNumberAllChild());
        MindNode nb = node(b, "B");
        // Deleting the root hides it rather than removing it; it stays in the layout while its
        // child B is detached.
        panel(b, b.getRoot(), R.id.panelDelete);
        assertFalse(b.getRoot().isVisible());
        assertSame(b.relativeLayout, b.getRoot().getParent());
        assertNull(nb.getParent());
        // Adding while the root is hidden reuses the root: it becomes visible again carrying the
        // typed text.
        menu(b, R.id.menu_add);
        ok("Again");
        assertTrue(b.getRoot().isVisible());
        assertEquals("Again", b.getRoot().getText());

        MindNode back = reopen().getRoot();
        assertTrue(back.isVisible());
        assertEquals("Again", back.getText());
        // Only the root is left; B's deletion was stored.
        assertEquals(1, back.getNumberAllChild());
    }

    @Test
    public void cutsAndPastesUnderAnotherNodeButCopyOnlyOffersFullVersion() {
        DetailActivity a = twoBranches("Cut");
        MindNode na = node(a, "A"), na1 = node(a, "A1"), nb = node(a, "B");
        // Cutting the root is refused with a toast and leaves no pending action (node id -1).
        panel(a, a.getRoot(), R.id.panelCut);
        assertEquals("Can't cut root node.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, a.getAction().getNodeId());
        panel(a, na, R.id.panelCut);
        // Pasting A under its own child A1 is refused and A keeps its parent.
        panel(a, na1, R.id.panelPaste);
        assertEquals("Can't move a node to a child of that node.", ShadowToast.getTextOfLatestToast());
        assertSame(a.getRoot(), na.getParentNode());
        // Pasting on B moves A with its subtree; levels count from the root at 0, so B is 1, A is
        // 2 and A1 is 3. The pending action is cleared afterwards.
        panel(a, nb, R.id.panelPaste);
        assertEquals(Arrays.asList(nb), a.getRoot().getChildren());
        assertEquals(Arrays.asList(na), nb.getChildren());
        assertSame(nb, na.getParentNode());
        assertEquals(3, na1.getLevelNode());
        assertEquals(-1, a.getAction().getNodeId());

        // Copy only opens a "Full version" dialog; the node count and pending action stay
        // unchanged.
        panel(a, na, R.id.panelCopy);
        assertEquals("Full version", shadowOf(latest()).getTitle());
        assertEquals(4, a.getRoot().getNumberAllChild());
        assertEquals(-1, a.getAction().getNodeId());

        DetailActivity b = reopen();
        assertEquals(4, b.getRoot().getNumberAllChild());
        assertSame(node(b, "B"), node(b, "A").getParentNode());
        assertSame(node(b, "A"), node(b, "A1").getParentNode());
    }

    @Test
    public void setsMapStyleSurfaceLineAndTextStyle() {
        tree = TestMaps.createMap("Theme");
        row(rootId(), "Child", 1, 0, 250);
        DetailActivity a = reopen();
        menu(a, R.id.menu_styles);
        ListView styles = find(ListView.class);
        // Style position 1 applies to every node at once: oval shape, fill 0xFFC8E6C9, border
        // 0xFF2E7D32, plus surface 0xFFF1F8E9.
        styles.performItemClick(null, 1, 1);
        idle();
        for (MindNode n : Arrays.asList(a.getRoot(), node(a, "Child"))) {
            assertTrue(n instanceof OvalNode);
            assertEquals(0xFFC8E6C9, n.nodeModel.getBackgroundColor());
            assertEquals(0xFF2E7D32, n.nodeModel.getBorderColor());
        }
        assertEquals(0xFFF1F8E9, surface(a));
        menu(a, R.id.menu_surface);
        // Confirming the surface dialog untouched sets the surface to 0xFFF5F5F5.
        ok(null);
        assertEquals(0xFFF5F5F5, surface(a));
        menu(a, R.id.menu_linestyle);
        find(ListView.class).performItemClick(null, 2, 2);
        idle();
        assertEquals(2, a.commonResources.getLineStyle());
        menu(a, R.id.menu_textstyle);
        Spinner[] spinners = spinners();
        // Spinner defaults: size "20", font "DejaVuSans.ttf".
        assertEquals("20", spinners[0].getSelectedItem());
        assertEquals("DejaVuSans.ttf", spinners[1].getSelectedItem());
        // Size index 11 leaves the root at text size 28; after reopening the spinners show "30"
        // and "DejaVuSerif.ttf".
        spinners[0].setSelection(11);
        spinners[1].setSelection(3);
        ok(null);
        assertEquals(28, a.getRoot().getTextSize());

        DetailActivity b = reopen();
        assertTrue(node(b, "Child") instanceof OvalNode);
        assertEquals(0xFFC8E6C9, b.getRoot().nodeModel.getBackgroundColor());
        assertEquals(0xFFF5F5F5, surface(b));
        assertEquals(2, b.commonResources.getLineStyle());
        assertEquals(28, b.getRoot().getTextSize());
        menu(b, R.id.menu_textstyle);
        spinners = spinners();
        assertEquals("30", spinners[0].getSelectedItem());
        assertEquals("DejaVuSerif.ttf", spinners[1].getSelectedItem());
    }

    @Test
    public void zoomsPansPinchesAndDragsNodes() {
        tree = TestMaps.createMap("Zoom");
        row(rootId(), "Child", 1, 0, 250);
        // A screen whose physical dpi is not its density bucket's: the map opens at 0.7 dp less 0.3.
        RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().xdpi = 400;
        DetailActivity a = reopen();
        ZoomState zoom = a.commonResources;
        MindNode root = a.getRoot(), child = node(a, "Child");
        float home = zoom.getScale();
        // xhdpi density is 2, so the home scale is 0.7 * 2 - 0.3 = 1.1.
        assertEquals(0.7f * 2 - 0.3f, home, 1e-4);
        // Zoom home places the whole root inside the surface.
        menu(a, R.id.menu_zoom_home);
        int x = root.getNodeX(), y = root.getNodeY(), width = root.getNodeWidth();
        assertTrue(x > 0 && x + width < a.relativeLayout.getWidth());
        assertTrue(y > 0 && y + root.getNodeHeight() < a.relativeLayout.getHeight());
        menu(a, R.id.menu_zoom_in);
        assertTrue(zoom.getScale() > home);
        assertTrue(root.getNodeWidth() > width);
        menu(a, R.id.menu_zoom_out);
        assertEquals(home, zoom.getScale(), 1e-4);
        for (int i = 0; i < 5; i++)
            menu(a, R.id.menu_zoom_in);
        // Five zoom-ins from 1.1 stop at a maximum scale of 4.
        assertEquals(4f, zoom.getScale(), 1e-4);
        menu(a, R.id.menu_zoom_home);
        assertEquals(home, zoom.getScale(), 1e-4);
        // Returning home restores the exact root position recorded earlier.
        assertEquals(x, root.getNodeX());
        assertEquals(y, root.getNodeY());

        View surface = a.relativeLayout;
        int bottom = surface.getHeight() - 40;
        long t = SystemClock.uptimeMillis();
        // One-finger drag on empty surface from (300, bottom) to (200, bottom - 40) pans the map,
        // moving the root by -100, -40 within 2 px.
        touch(surface, t, t, ACTION_DOWN, 300, bottom);
        for (int step = 1; step <= 4; step++)
            touch(surface, t, t + 20 * step, ACTION_MOVE, 300 - 25 * step, bottom - 10 * step);
        touch(surface, t, t + 100, ACTION_UP, 200, bottom - 40);
        assertEquals(x - 100, root.getNodeX(), 2);
        assertEquals(y - 40, root.getNodeY(), 2);

        t += 200;
        // The second pointer's index is shifted into the action bits so POINTER_DOWN/UP refer to
        // pointer 1.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        // Fingers start 400 px apart (160 and 560) and end 560 px apart (80 and 640), a 1.4
        // spread, so the scale must exceed 1.1 times home.
        pinch(surface, t, t, ACTION_DOWN, 160, 560, bottom);
        pinch(surface, t, t, ACTION_POINTER_DOWN | second, 160, 560, bottom);
        for (int step = 1; step <= 4; step++)
            pinch(surface, t, t + 20 * step, ACTION_MOVE, 160 - 20 * step, 560 + 20 * step, bottom);
        pinch(surface, t, t + 100, ACTION_POINTER_UP | second, 80, 640, bottom);
        pinch(surface, t, t + 100, ACTION_UP, 80, 640, bottom);
        assertTrue(zoom.getScale() > home * 1.1f);
        assertTrue(root.getNodeWidth() > width);

        int cx = child.getNodeX(), cy = child.getNodeY();
        float px = child.getNodeWidth() / 2f, py = child.getNodeHeight() / 2f;
        t += 200;
        // Dragging the child from its centre by (60, 90) moves its screen position by exactly
        // that, and the new world location survives a reopen.
        touch(child, t, t, ACTION_DOWN, px, py);
        for (int step = 1; step <= 3; step++)
            touch(child, t, t + 20 * step, ACTION_MOVE, px + 20 * step, py + 30 * step);
        touch(child, t, t + 80, ACTION_UP, px + 60, py + 90);
        assertEquals(cx + 60, child.getNodeX());
        assertEquals(cy + 90, child.getNodeY());
        MindNode again = node(reopen(), "Child");
        assertEquals(child.getLocationX(), again.getLocationX(), 0.01);
        assertEquals(child.getLocationY(), again.getLocationY(), 0.01);
    }

    @Test
    public void sharesPngThroughFileProviderAndRefusesToPublishShortMap() throws Exception {
        DetailActivity a = open("Share");
        // TestMaps checks the PNG share path; a map with only its root is then refused for
        // publishing.
        TestMaps.assertSharesPng(a, "Share");

        menu(a, R.id.menu_public);
        assertEquals("Can't public this map because too short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheEditorSavesItsSnapshotAsTheMapIcon() {
        DetailActivity a = open("Leave");
        // Pausing the editor stores a snapshot as the map's icon: a file ending in
        // /icon/<name><id>.png, 200 px wide.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        MindMapDatabase db = db();
        String icon = TestMaps.find(db, tree.getId()).getIcon();
        db.close();
        assertTrue(icon.endsWith("/icon/Leave" + tree.getId() + ".png"));
        assertEquals(200, BitmapFactory.decodeFile(icon).getWidth());
    }

    // --- driving the screen ---

    private DetailActivity open(String name) {
        // Sets tree before opening, so the other helpers can use its id.
        tree = TestMaps.createMap(name);
        return TestMaps.openEditor(tree);
    }

    /** A map whose root has A (with A1 under it) and B. */
    private DetailActivity twoBranches(String name) {
        // A at (-200, 200) with A1 below it at (-200, 400), and B at (200, 200).
        tree = TestMaps.createMap(name);
        int root = rootId();
        row(row(root, "A", 1, -200, 200), "A1", 1, -200, 400);
        row(root, "B", 1, 200, 200);
        return reopen();
    }

    /**
     * Loads the map afresh from the database, so the new editor shows only what was stored, not
     * the previous editor's state.
     */
    private DetailActivity reopen() {
        MindMapDatabase db = db();
        Tree stored = TestMaps.find(db, tree.getId());
        db.close();
        return TestMaps.openEditor(stored);
    }

    /**
     * Each caller closes the database it gets here.
     */
    private static MindMapDatabase db() {
        MindMapDatabase db = new MindMapDatabase(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /**
     * The first row queryNodes returns is taken as the root; column 0 is its id.
     */
    private int rootId() {
        MindMapDatabase db = db();
        Cursor c = db.queryNodes(tree.getId());
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        db.close();
        return id;
    }

    /** Stores a node row under parent, in the order getNodes reads them; returns its id. */
    private int row(int parent, String text, int shape, int x, int y) {
        // Defaults: the "ic_launcher" icon name and null notes, which writes icon flag "0" and
        // empty notes.
        return row(parent, text, shape, x, y, "ic_launcher", null);
    }

    /** With notes given, the icon is shown. */
    private int row(int parent, String text, int shape, int x, int y, String icon, String notes) {
        // Colours are written as Color.WHITE and Color.BLUE, and the final argument is "1".
        MindMapDatabase db = db();
        int id = db.nextId("nodes");
        db.insertNodeRow(tree.getId(), id, parent, text, "" + x, "" + y, "" + Color.WHITE, "" + Color.BLUE,
                icon, notes == null ? "0" : "1", "" + shape, notes == null ? "" : notes, "1");
        // Each row uses its own id as its sort key.
        db.updateNodeSort(id, id);
        db.close();
        return id;
    }

    /**
     * Returns the first layout child whose text matches exactly, or null if none does.
     */
    private static MindNode node(DetailActivity a, String text) {
        for (int i = 0; i < a.relativeLayout.getChildCount(); i++) {
            View v = a.relativeLayout.getChildAt(i);
            if (v instanceof MindNode && ((MindNode) v).getText().equals(text))
                return (MindNode) v;
        }
        return null;
    }

    private static int surface(DetailActivity a) {
        // Assumes the surface background is a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) a.relativeLayout.getBackground()).getColor();
    }

    /** Taps the node as a user does (the popup opens once the double-tap time has passed), then the panel. */
    private static void panel(DetailActivity a, MindNode node, int panelId) {
        // A single tap at (5, 5) inside the node; idling past the double-tap timeout lets it count
        // as a single tap, which focuses the node and shows its popup.
        long t = SystemClock.uptimeMillis();
        touch(node, t, t, ACTION_DOWN, 5, 5);
        touch(node, t, t + 30, ACTION_UP, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertSame(node, a.getFocus());
        // Clicking an entry must close the popup; whatever the entry opens is then reached through
        // latest().
        popup.getContentView().findViewById(panelId).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types text (unless null) into the latest dialog's field and presses its positive button. */
    private static void ok(String text) {
        // Fails if the latest dialog is already dismissed, so each ok must follow a dialog-opening
        // step.
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        if (text != null)
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Spinner[] spinners() {
        // Size spinner first, font spinner second.
        View content = latest().getWindow().getDecorView();
        return new Spinner[] {content.findViewById(R.id.spfontsize), content.findViewById(R.id.spfonts)};
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The event is built with window coordinates and then offset back, so its raw position is
        // window-based while getX/getY are local to the view.
        MotionEvent event = MotionEvent.obtain(down, time, action, x + at[0], y + at[1], 0);
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void pinch(View view, long down, long time, int action, float x0, float x1, float y) {
        // ACTION_DOWN and ACTION_UP carry one pointer; moves and pointer down/up carry both, with
        // ids 0 and 1 at x0 and x1 on the same y.
        int count = action == ACTION_DOWN || action == ACTION_UP ? 1 : 2;
        PointerProperties[] ids = new PointerProperties[count];
        PointerCoords[] at = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            ids[i].toolType = TOOL_TYPE_FINGER;
            at[i] = new PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = y;
            at[i].pressure = at[i].size = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static void menu(DetailActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
    }

    /** The first view of that kind in the latest dialog. */
    private static <T extends View> T find(Class<T> kind) {
        // Searches the latest dialog's window depth-first and returns the first match, or null.
        return find(latest().getWindow().getDecorView(), kind);
    }

    private static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view))
            return kind.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, so clicks' posted work finishes before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
