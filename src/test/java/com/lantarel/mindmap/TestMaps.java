package com.lantarel.mindmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.lantarel.mindmap.model.Tree;
import com.science.mindmap.free.R;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import unnamed.MindMapDatabase;
import unnamed.MindMapHelper;
import unnamed.NodeStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
     * Shares the map from the activity's menu and checks what a user gets: the PNG under images/ and
     * a chooser whose content:// stream reads that file. FileProvider keeps its roots per authority
     * for the JVM's life, while Robolectric gives each test its own files folder: they are forgotten
     * first.
     */
    public static void assertSharesPng(Activity activity, String title) throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        File png = new File(MindMapHelper.getAppDir(activity) + "/images/" + title + ".png");
        assertTrue(png.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(png.length(), in.readAllBytes().length);
        }
    }
}
