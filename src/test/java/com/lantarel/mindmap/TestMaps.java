package com.lantarel.mindmap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.google.gson.Gson;
import com.lantarel.mindmap.model.Tree;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import unnamed.MindMapDatabase;
import unnamed.NodeStyle;

import static org.robolectric.Shadows.shadowOf;

/** Shared test setup: maps stored the way the home screen stores them, and the editor opened on one. */
public class TestMaps {
    /** A new map in the default style (root node named after it); returns it as loadTrees reads it. */
    public static Tree createMap(String name) {
        MindMapDatabase db = new MindMapDatabase(RuntimeEnvironment.getApplication());
        db.open();
        int id = db.insertTree(name, new NodeStyle(1, Color.BLUE, Color.WHITE, false, "ic_launcher"), "0",
                Color.WHITE, 20, System.currentTimeMillis(), "DejaVuSans.ttf", "", "");
        Tree tree = find(db, id);
        db.close();
        return tree;
    }

    public static Tree find(MindMapDatabase db, int id) {
        for (Tree tree : db.loadTrees())
            if (tree.getId() == id)
                return tree;
        return null;
    }

    /** Opens DetailActivity as the home screen does: the Tree as JSON in the "detail" extra. */
    public static DetailActivity openEditor(Tree tree) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("detail", new Gson().toJson(tree));
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * FileProvider keeps its roots per authority for the JVM's life, while Robolectric gives each
     * test its own files folder: forget them before a test shares a file.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
