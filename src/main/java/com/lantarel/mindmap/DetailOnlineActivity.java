/*
 * Shows a mind map received as JSON in the launching intent by rebuilding it as node views inside
 * a RelativeLayout, and offers sharing as an image, zooming, saving to the local database and
 * deletion from the server. onCreate parses the JSON into a list of trees and applies the first
 * tree's color, line style and font to the shared ZoomState. getNodes then builds one view per
 * entry in list order and links each child to its parent. The ZoomState and the MapGestureListener
 * are shared by every node view and must exist before getNodes runs. Zoom and share change the
 * ZoomState and then call layoutTree on the root to reposition the views.
 */
package com.lantarel.mindmap;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lantarel.mindmap.model.Children;
import com.lantarel.mindmap.model.Tree;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.science.mindmap.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.OvalNode;
import unnamed.RoundRectNode;
import unnamed.TextNodeView;
import unnamed.NodeStyle;
import unnamed.ZoomState;
import unnamed.MapGestureListener;
import unnamed.MindMapHelper;
import unnamed.CircleNode;
import unnamed.ConnectorView;
import unnamed.NoBorderNode;
import unnamed.MindNode;

@SuppressLint("NewApi")
public class DetailOnlineActivity extends BaseActivity {

    /**
     * Owner's device id from the intent; onCreateOptionsMenu compares it with this device's
     * Android id.
     */
    private String device_id = "";
    /**
     * Server id of the map and its position in the caller's list; both are sent back after a
     * successful delete.
     */
    private int online_id = 0, index;
    /**
     * Holds scale, pan, colors, line style and font, and is passed to every node and connector
     * view.
     */
    private ZoomState commonResources;
    private MapGestureListener ui;
    public RelativeLayout relativeLayout;
    private MindNode root;
    private MindNode focus;

    Tree tree;
    ArrayList<Tree> trees;

    public boolean fromUI = false;

    /**
     * Linear search over the nodes built so far that returns the first one with the id, or null.
     * Because only earlier entries are in the list, a parent that comes later in the JSON than its
     * child is not found.
     */
    private MindNode getParent(List<MindNode> nodes, int id) {
        for (MindNode nodeView : nodes) {
            if (nodeView.getNodeId() == id)
                return nodeView;
        }
        return null;
    }

    /**
     * Takes the first Children entry as the root; an empty list throws, and onCreate catches that
     * and closes the activity.
     */
    private void getNodes() {
        RelativeLayout.LayoutParams param;

        List<MindNode> list = new ArrayList<>();
        // 根节点Root
        Children rtChild = tree.getChildrens().get(0);
        int shape = rtChild.getShape();
        NodeStyle rootStyle = new NodeStyle(shape, rtChild.getBorder(), rtChild.getBackground(), false, rtChild.getIcon());
        MindNode rootNode;
        // Shape codes 1, 4, 0 and 3 give round-rect, circle, no-border and oval nodes; any other
        // code, such as 2, falls back to a plain text node.
        if (shape == 1) {
            rootNode = new RoundRectNode(this, rtChild.getX(), rtChild.getY(),
                    rtChild.getId(), null, rootStyle, commonResources);
        } else if (shape == 4) {
            rootNode = new CircleNode(this, rtChild.getX(), rtChild.getY(),
                    rtChild.getId(), null, rootStyle, commonResources);
        }else if (shape == 0) {
            rootNode = new NoBorderNode(this, rtChild.getX(), rtChild.getY(),
                    rtChild.getId(), null, rootStyle, commonResources);
        } else if (shape == 3) {
            rootNode = new OvalNode(this, rtChild.getX(), rtChild.getY(),
                    rtChild.getId(), null, rootStyle, commonResources);
        } else {
            rootNode = new TextNodeView(this, rtChild.getX(), rtChild.getY(),
                    rtChild.getId(), null, rootStyle, commonResources);
        }

        // The root is level 0 and each child is its parent's level plus one, e.g. a grandchild of
        // the root gets level 2.
        rootNode.setLevelNode(0);
        list.add(rootNode);
        rootNode.setText(rtChild.getText());
        rootNode.setNotes(rtChild.getNotes());
        rootNode.setOnTouchListener(ui);

        Rect rc = rootNode.getNodeBounds();

        // Width and height are the bounds' right and bottom edges; the margins place the view at
        // the node's map location converted to screen pixels.
        param = new RelativeLayout.LayoutParams(rc.right, rc.bottom);
        param.leftMargin = commonResources.toScreenX(rootNode.getLocationX());
        param.topMargin = commonResources.toScreenY(rootNode.getLocationY());

        relativeLayout.addView(rootNode, param);

        int nodecount = tree.getChildrens().size();
        MindNode nodeParent;
        MindNode nodeView;
        for (int i = 1; i < nodecount; i++) {
            Children child = tree.getChildrens().get(i);
            nodeParent = getParent(list, child.getParent());
            // A child whose parent id is unknown, or listed after it, is attached to the root, so
            // no node is dropped.
            if (nodeParent == null) {
                nodeParent = rootNode;
            }
            int childShape = child.getShape();
            NodeStyle childStyle = new NodeStyle(childShape, child.getBorder(), child.getBackground(), false, child.getIcon());

            // Same shape mapping as the root, with the checks in a different order.
            if (childShape == 4) {
                nodeView = new CircleNode(this, child.getX(), child.getY(),
                        child.getId(), nodeParent, childStyle, commonResources);
            }else if (childShape == 0) {
                nodeView = new NoBorderNode(this, child.getX(), child.getY(),
                        child.getId(), nodeParent, childStyle, commonResources);
            } else if (childShape == 3) {
                nodeView = new OvalNode(this, child.getX(), child.getY(),
                        child.getId(), nodeParent, childStyle, commonResources);
            } else if (childShape == 1) {
                nodeView = new RoundRectNode(this, child.getX(), child.getY(),
                        child.getId(), nodeParent, childStyle, commonResources);
            } else {
                nodeView = new TextNodeView(this, child.getX(), child.getY(),
                        child.getId(), nodeParent, childStyle, commonResources);
            }
            nodeView.setText(child.getText());
            nodeView.setNotes(child.getNotes());
            nodeView.setOnTouchListener(ui);
            rc = nodeView.getNodeBounds();
            param = new RelativeLayout.LayoutParams(rc.right, rc.bottom);
            param.leftMargin = commonResources.toScreenX(nodeView.getLocationX());
            param.topMargin = commonResources.toScreenY(nodeView.getLocationY());

            // Each child gets a connector view, built from the child and the shared ZoomState.
            nodeView.connector = new ConnectorView(this, nodeView, commonResources);

            nodeView.setLevelNode(nodeParent.getLevelNode() + 1);

            RelativeLayout.LayoutParams connectorParams = nodeView.connector.getRelativeLayoutParams();
            // The connector is added before the child's node view, so views added later draw over
            // it.
            relativeLayout.addView(nodeView.connector, connectorParams);

            nodeView.bringToFront();
            // Moving the parent to the front keeps it drawn above the connector just added.
            nodeParent.bringToFront();

            relativeLayout.addView(nodeView, param);
            // addChild builds the tree that layoutTree and findTL walk through getChildren.
            nodeParent.addChild(nodeView);
            list.add(nodeView);
        }

        // The root is stored, focused and handed to the gesture listener before zoomToRoot and
        // layoutTree position every view.
        root = rootNode;
        setFocus(root);
        ui.setRoot(root);
        commonResources.zoomToRoot();

        root.layoutTree();

    }

    public MindNode getFocus() {

        return focus;
    }

    public MindNode getRoot() {

        return root;
    }

    /**
     * Used after sharing to undo the scale and pan that getBitmapFromView set for the image.
     */
    public void goToStartPosition() {
        commonResources.zoomToRoot();
        root.layoutTree();
    }

    /**
     * Shows a progress dialog on the UI thread, sends the delete request on a background thread,
     * then handles the reply on the UI thread.
     */
    private class DeleteOnlineTask extends AsyncTask<Boolean, Void, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(DetailOnlineActivity.this);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Please waiting ...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            return requestDelete(params);

        }

        protected String requestDelete( Boolean... params) {

            // Returned unchanged when the request throws; handleDeleteResult checks for this exact
            // text.
            String strResult = "Error !";
            try {
                // The URL is built from the helper's removeAppUrl format with this device's
                // Android id and the map's server id.
                String url = String.format(MindMapHelper.removeAppUrl, MindMapHelper.getAndroidId(getBaseContext()), online_id);
                System.out.println(url);
                strResult = MindMapHelper.downloadText(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {

            handleDeleteResult(result);

        }

        protected void handleDeleteResult(String result) {

            System.out.println(result);

            progressDialog.dismiss();
            // Any reply other than the error text counts as success: it is shown, then id and
            // index are returned with result code 1111 and the activity finishes.
            if (result.equals("Error !")) {
                MindMapHelper.showToast(DetailOnlineActivity.this, result);

            } else {
                MindMapHelper.showToast(DetailOnlineActivity.this, result);
                Intent it = new Intent();
                it.putExtra("id", online_id);
                it.putExtra("index", index);
                setResult(1111, it);
                finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_detail_online);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // ui takes the ZoomState, so the two are built in this order.
        commonResources = new ZoomState(getWindowManager().getDefaultDisplay(),this);
        ui = new MapGestureListener(this, commonResources);

        relativeLayout = findViewById(R.id.relativelayout);
        // Touches on the background go to the same listener as touches on nodes.
        relativeLayout.setOnTouchListener(ui);

        device_id = getIntent().getStringExtra("device_id");
        online_id = getIntent().getIntExtra("online_id", 0);
        index = getIntent().getIntExtra("index", 0);
        // Asks for the menu to be rebuilt, which runs onCreateOptionsMenu again now that device_id
        // is read.
        supportInvalidateOptionsMenu();

        // Both stay 0 if parsing fails before they are assigned.
        int color = 0;
        int lineStyle = 0;

        System.out.println(getIntent().getStringExtra("detail"));
        try {
            Gson gson = new Gson();

            Type collectionType = new TypeToken<ArrayList<Tree>>() {
            }.getType();
            // The whole list is kept because saving to the local database stores every tree, while
            // only the first is shown.
            trees = gson.fromJson(getIntent().getStringExtra("detail"), collectionType);

            tree = trees.get(0);
            // JSON that parses to a null element ends the activity; an empty list already fails in
            // get(0), which the catch-all handler also takes.
            if (tree == null)
                throw new Exception();

            color = tree.getSurfaceColor();
            // Font size and typeface are applied only if this parse succeeds, e.g. "2" gives 2,
            // while a non-numeric value skips both.
            lineStyle = Integer.parseInt(tree.getLineStyle());
            commonResources.setFontSize(tree.getFontSize());

            setTypeFace(tree.getFontName());
        } catch (NumberFormatException e) {
            // invalid line style: go on with the default style and font
        } catch (Exception e) {
            MindMapHelper.showToast(this, "Mind map error !");
            finish();
            return;
        }

        // tree is set here, since every other failure above has already returned.
        getSupportActionBar().setTitle(tree.getName());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A non-numeric line style leaves lineStyle at 0, while color keeps the value parsed
        // before it.
        commonResources.setSurfaceColor(color);
        commonResources.setLineStyle(lineStyle);

        // The layout background matches the surface color stored in ZoomState.
        relativeLayout.setBackgroundColor(color);

        // Any failure while building the views closes the activity with an error toast.
        try {
            getNodes();
        } catch (Exception e) {
            MindMapHelper.showToast(this, "Mind map error !");
            finish();
            return;
        }

        // Ads are loaded only after the map has been built.
        displayBannerAds();
        loadinterads();
    }

    private void setTypeFace(String fontName) {
        try {
            // The font is loaded from the asset folder named by fonts_asset_path plus the font
            // file name.
            Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.fonts_asset_path) + "/" + fontName);
            commonResources.setTypeface(tf);
            commonResources.setFontName(fontName);
        } catch (Exception ex) {
            // On failure the typeface is cleared and the font name in ZoomState is left as it was.
            commonResources.setTypeface(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_detail_online, menu);
        // The remove item is made visible only when the map's owner id equals this device's
        // Android id.
        if (device_id.equals(MindMapHelper.getAndroidId(getBaseContext())))

            menu.findItem(R.id.menu_remove_online).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // The root releases the bitmaps held by its nodes.
        if (root != null)
            root.recycleBitmaps();

        try {
            if(admobBanner != null)
                admobBanner.destroy();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // If an interstitial was loaded, it is shown as this activity is destroyed.
        showInter();


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    share();
                    break;
                case R.id.menu_add_to_local:
                    // Saves every parsed tree, not just the one on screen.
                    MindMapHelper.saveMapsToDatabase(trees,this);
                    break;
                case R.id.menu_remove_online:
                    new DeleteOnlineTask().execute(new Boolean[]{});
                    break;
                case R.id.menu_zoom_in:
                    // Each zoom changes the scale in ZoomState, then layoutTree moves all views to
                    // match.
                    commonResources.zoomIn();
                    root.layoutTree();
                    break;
                case R.id.menu_zoom_out:
                    commonResources.zoomOut();
                    root.layoutTree();
                    break;
                case R.id.menu_zoom_home:
                    commonResources.zoomToRoot();
                    root.layoutTree();
                    break;
                case android.R.id.home:
                    finish();
                    break;
                default:
                    break;
            }
        }catch (IOException ex){
            ex.printStackTrace();
            MindMapHelper.showToast(this,"Error !");
        }

        // Every item, handled or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the map to a PNG under the app's images folder, shares it through a FileProvider URI
     * and then restores the start view.
     */
    private void share() {
        Bitmap bm = getBitmapFromView(relativeLayout);

        File folder = new File(MindMapHelper.getAppDir(this) + "/images/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The title becomes the file name, so a title such as "../notes" would resolve outside
        // images; the check below refuses such names.
        File file = new File(folder, getSupportActionBar().getTitle() + ".png");

        try {
            if (!isInsideFolder(folder, file)) {
                MindMapHelper.showToast(this, "Error ! Can't share mind map !");
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            MindMapHelper.showToast(this, "Error ! Can't share mind map !");
            return;
        }

        // Any earlier image with the same title is replaced.
        if (file.exists())
            file.delete();

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 85 is ignored.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            MindMapHelper.showToast(this, "Error ! Can't share mind map !");
            return;
        }

        // The provider authority is the package name, which must match the FileProvider declared
        // in the manifest.
        Uri path = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getSupportActionBar().getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_STREAM, path);
        startActivity(Intent.createChooser(intent, "Share Image"));
        // Restores zoom and layout changed by getBitmapFromView.
        goToStartPosition();
    }

    /**
     * The trailing separator stops a sibling folder such as "images2" from counting as inside
     * "images".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Smallest node coordinates found by findTL; since they start at 0 and only go lower, nodes at
     * positive coordinates leave them at 0.
     */
    float minT = 0, minL = 0;

    /**
     * Renders the map at scale 1 into a bitmap. The margin is 50 times the scale in effect before
     * the reset, e.g. 100 at scale 2. It is added to the bitmap's width and height.
     */
    public Bitmap getBitmapFromView(View view) {

        final int margin = (int) (50 * commonResources.getScale());
        findTL(root);
        // Scale 1 makes the image the map's natural size whatever the user's zoom was.
        commonResources.setScale(1);
        root.layoutTree();

        // Panning by the smallest coordinates brings the top-left node into view, with a margin on
        // the left.
        commonResources.pan((minL * commonResources.getScale()) - margin,
                minT * commonResources.getScale());
            root.layoutTree();

        // A measure spec of 0 is UNSPECIFIED, so the layout reports the size it wants, e.g. 800 by
        // 600 plus a margin of 100 gives a 900 by 700 bitmap.
        view.measure(0, 0);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth() + margin, view.getMeasuredHeight() + margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        // The bitmap is filled with the surface color first, because drawing the view alone may
        // leave it transparent.
        canvas.drawColor(tree.getSurfaceColor());
        // Lays the view out at its current size so draw renders it at the origin of the canvas.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Visits the whole subtree depth first, so the recursion is as deep as the tree.
     */
    private void findTL(MindNode node) {
        if (minT > node.getLocationY())
            minT = node.getLocationY();
        if (minL > node.getLocationX())
            minL = node.getLocationX();

        for (MindNode child : node.getChildren()) {
            findTL(child);
        }

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The old focus is cleared and redrawn before the new one is set, so only one node shows
     * focus; getNodes first calls this with focus still null.
     */
    public void setFocus(MindNode selected) {
        if (this.focus != null) {
            this.focus.setFocus(false);
            this.focus.layoutView();
        }

        this.focus = selected;
        this.focus.setFocus(true);
        this.focus.layoutView();
    }


    public void saveNodeLocation(MindNode node) {
    }
}
