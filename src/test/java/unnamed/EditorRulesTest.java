package unnamed;

import com.lantarel.mindmap.DetailActivity;
import com.lantarel.mindmap.TestMaps;
import com.lantarel.mindmap.model.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.*;

/** The rules the editor's jobs rest on; nodes are views, so these run under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorRulesTest {
    private DetailActivity editor;
    private ZoomState zoom;

    @Before
    public void openEditor() {
        editor = TestMaps.openEditor(TestMaps.createMap("Rules"));
        zoom = editor.commonResources;
    }

    private MindNode node(int id, MindNode parent) {
        MindNode node = new TextNodeView(editor, 0f, 0f, id, parent, new NodeStyle(1, 0, 0, false, "ic_launcher"), zoom);
        if (parent != null) {
            parent.addChild(node);
            node.connector = new ConnectorView(editor, node, zoom);
        }
        return node;
    }

    @Test
    public void cutMovesTheSubtreeOnceUnderTheTargetAndRecomputesLevels() {
        MindNode root = node(1, null), a = node(2, root), a1 = node(3, a), b = node(4, root);
        a.applyLevel(1, 20);
        a1.applyLevel(2, 20);
        b.applyLevel(1, 20);
        Action action = new Action(2, Action.DEFINE.cut, a);
        action.setOldParent(root);
        action.cut(b, 30);
        assertEquals(Arrays.asList(b), root.getChildren());
        assertEquals(Arrays.asList(a), b.getChildren());
        assertSame(b, a.getParentNode());
        assertSame(b, a.connector.parentNode);
        assertEquals(2, a.getLevelNode());
        assertEquals(3, a1.getLevelNode());
        assertEquals(24, a1.getTextSize());
    }

    @Test
    public void subtreeQueriesCoverAllDescendantsButNotTheNodeItself() {
        MindNode root = node(1, null), a = node(2, root), a1 = node(3, a), b = node(4, root);
        assertTrue(root.containsNode(a1));
        assertTrue(a.containsNode(a1));
        assertFalse(a.containsNode(b));
        assertFalse(a.containsNode(root));
        assertFalse(a.containsNode(a));
        assertEquals(4, root.getNumberAllChild());
        assertEquals(2, a.getNumberAllChild());
        assertEquals(1, b.getNumberAllChild());
    }

    @Test
    public void zoomStaysWithinItsBoundsAndScreenAndWorldMapBackAndForth() {
        zoom.zoom(0.01f, 100, 100);
        assertEquals(0.2f, zoom.getScale(), 1e-6);
        zoom.zoom(1000f, 100, 100);
        assertEquals(4f, zoom.getScale(), 1e-6);
        zoom.pan(37, -81);
        zoom.zoom(0.3f, 200, 300);
        for (float world : new float[] {-250.5f, 0f, 413.25f}) {
            assertEquals(world, zoom.toWorldX(zoom.toScreenX(world)), 0.5f / zoom.getScale());
            assertEquals(world, zoom.toWorldY(zoom.toScreenY(world)), 0.5f / zoom.getScale());
        }
    }

    @Test
    public void applyLevelShiftsTheLevelsBaseSizeByTheMapSize() {
        MindNode node = node(1, null);
        int[][] levelFromSize = {{0, 20, 18}, {0, 35, 33}, {1, 20, 16}, {7, 20, 14}, {0, 10, 8}};
        for (int[] c : levelFromSize) {
            node.applyLevel(c[0], c[1]);
            assertEquals(c[0], node.getLevelNode());
            assertEquals(c[2], node.getTextSize());
        }
    }
}
