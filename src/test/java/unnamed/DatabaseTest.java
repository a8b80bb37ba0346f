package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarel.mindmap.model.Tree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MindMapDatabase db = new MindMapDatabase(context);
    private static final NodeStyle STYLE = new NodeStyle(1, Color.BLUE, Color.WHITE, false, "ic_launcher");

    @After
    public void close() {
        db.close();
    }

    private static int columns(SQLiteDatabase sql, String table) {
        Cursor c = sql.rawQuery("SELECT * FROM " + table, null);
        int count = c.getColumnCount();
        c.close();
        return count;
    }

    @Test
    public void freshInstallCreatesBothTables() {
        db.open();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(context.getDatabasePath("mindmap").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(8, columns(sql, "mindmap"));
        assertEquals(14, columns(sql, "nodes"));
        sql.close();
    }

    @Test
    public void insertedTreeReadsBack() {
        db.open();
        int id = db.insertTree("Plan's", STYLE, "3", 0xFF123456, 17, 1234567L, "DejaVuSerif.ttf", "/icon/a.png", "");
        Tree tree = db.loadTrees().getFirst();
        assertEquals(id, tree.getId());
        assertEquals("Plan's", tree.getName());
        assertEquals("/icon/a.png", tree.getIcon());
        assertEquals(0xFF123456, tree.getSurfaceColor());
        assertEquals("3", tree.getLineStyle());
        assertEquals(Long.valueOf(1234567L), tree.getUpdateTime());
        assertEquals(17, tree.getFontSize());
        assertEquals("DejaVuSerif.ttf", tree.getFontName());
    }

    /** insertNodeRow as DetailActivity.getNodes reads it back by column index; nextId follows the last id. */
    @Test
    public void nodeRowReadsBackAndNextIdFollows() {
        db.open();
        assertEquals(0, db.nextId("nodes"));
        db.insertNodeRow(4, 7, 3, "it's", "1.5", "-2.5", "-65536", "-16776961", "icon_9", "1", "3", "note", "1");
        assertEquals(8, db.nextId("nodes"));
        Cursor r = db.queryNodes(4);
        assertTrue(r.moveToFirst());
        assertEquals(7, r.getInt(0));
        assertEquals("it's", r.getString(1));
        assertEquals(1.5f, r.getFloat(2), 0f);
        assertEquals(-2.5f, r.getFloat(3), 0f);
        assertEquals(3, r.getInt(4));
        assertEquals(Color.RED, r.getInt(5));
        assertEquals(Color.BLUE, r.getInt(6));
        assertEquals("icon_9", r.getString(7));
        assertEquals(1, r.getInt(8));
        assertEquals(3, r.getInt(9));
        assertEquals(4, r.getInt(10));
        assertEquals("note", r.getString(11));
        assertEquals(1, r.getInt(12));
        r.close();
    }

    @Test
    public void scriptReaderSplitsStatements() throws Exception {
        String script = "-- comment; here\nCREATE TABLE a (x TEXT);\n/* block\n comment; */\n{ brace\n block; }\n"
                + "INSERT INTO a VALUES ('1;2');\n\nSELECT x\n  FROM a";
        assertEquals(Arrays.asList("CREATE TABLE a (x TEXT)", "INSERT INTO a VALUES ('1;2')", "SELECT x FROM a"),
                SqlScriptReader.readStatements(new ByteArrayInputStream(script.getBytes("UTF-8"))));
    }

    /** Node text mapped to its parent's text, ids collected into ids. */
    private Map<String, String> shape(int treeId, Set<Integer> ids) {
        Map<Integer, String> texts = new HashMap<>();
        Map<String, Integer> parents = new HashMap<>();
        Cursor c = db.queryNodes(treeId);
        while (c.moveToNext()) {
            texts.put(c.getInt(0), c.getString(1));
            parents.put(c.getString(1), c.getInt(4));
            ids.add(c.getInt(0));
        }
        c.close();
        Map<String, String> shape = new HashMap<>();
        for (Map.Entry<String, Integer> e : parents.entrySet())
            shape.put(e.getKey(), texts.get(e.getValue()));
        return shape;
    }

    @Test
    public void exportedMapAddsAsNewLocalMap() throws Exception {
        db.open();
        int treeId = db.insertTree("Root", STYLE, "2", Color.GRAY, 18, 5L, "DejaVuSerif.ttf", "", "");
        int root = db.nextId("nodes") - 1, a = root + 1, b = root + 2, c = root + 3;
        db.insertNodeRow(treeId, a, root, "A", "10", "20", "-1", "-16777216", "icon_2", "1", "3", "", "1");
        db.insertNodeRow(treeId, b, a, "B", "30", "40", "-1", "-16777216", "icon_2", "0", "1", "", "1");
        db.insertNodeRow(treeId, c, root, "C", "50", "60", "-1", "-16777216", "icon_2", "0", "1", "", "1");
        for (int id : new int[]{a, b, c})
            db.updateNodeSort(id - root, id);
        Set<Integer> oldIds = new HashSet<>();
        Map<String, String> oldShape = shape(treeId, oldIds);

        String json = MindMapHelper.exportMaps(context, db.loadTrees(), db, "", true);
        List<Tree> maps = new Gson().fromJson(json, new TypeToken<List<Tree>>() {}.getType());
        MindMapHelper.saveMapsToDatabase(maps, context);
        db.open();

        LinkedList<Tree> trees = db.loadTrees();
        assertEquals(2, trees.size());
        Tree copy = trees.getLast();
        assertNotEquals(treeId, copy.getId());
        assertEquals("Root", copy.getName());
        Set<Integer> newIds = new HashSet<>();
        assertEquals(oldShape, shape(copy.getId(), newIds));
        assertEquals(4, newIds.size());
        newIds.retainAll(oldIds);
        assertTrue(newIds.isEmpty());
        Map<String, String> expected = new HashMap<>();
        expected.put("Root", null);
        expected.put("A", "Root");
        expected.put("B", "A");
        expected.put("C", "Root");
        assertEquals(expected, oldShape);
    }
}
