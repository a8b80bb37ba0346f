/*
 * Shows one saved mind map as a tree of node views on a RelativeLayout, and turns menu, dialog and
 * gesture callbacks into edits. Each edit is applied to the views and written to MindMapDatabase
 * at once. onCreate reads the tree from JSON in the launching intent, builds ZoomState, NodeMenu
 * and GestureHandler around it, opens the database and rebuilds the tree in getNodes. The fields
 * root and focus are shared state: most edits act on focus, and layoutTree on root repositions
 * every node after a zoom, pan or style change. The database is opened in onCreate and onResume
 * and closed in onPause and onDestroy, and each close first saves a snapshot of the canvas as the
 * tree's icon.
 */
package com.lantarel.mindmap;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.lantarel.mindmap.model.Action;
import com.lantarel.mindmap.model.Tree;
import com.google.gson.Gson;
import com.science.mindmap.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.OvalNode;
import unnamed.RoundRectNode;
import unnamed.TextNodeView;
import unnamed.UploadTreeTask;
import unnamed.NodeStyle;
import unnamed.ZoomState;
import unnamed.GestureHandler;
import unnamed.MindMapHelper;
import unnamed.MindMapDatabase;
import unnamed.NodeMenu;
import unnamed.CircleNode;
import unnamed.ConnectorView;
import unnamed.NoBorderNode;
import unnamed.MindNode;

@SuppressLint("NewApi")
public class DetailActivity extends BaseActivity {
	/**
	 * Canvas that holds every node view and, for each node with a parent, its connector view;
	 * layout margins place each view in screen pixels.
	 */
	public RelativeLayout relativeLayout;
	/**
	 * root is the node built from the first row loaded; focus is the node most edits act on, and
	 * it becomes null when setFocus is given a node with no parent.
	 */
	private MindNode root, focus;
	private MindMapDatabase backEnd;
	private NodeMenu dialogHandler;
	public ZoomState commonResources;
	private GestureHandler ui;
	private int treeID;
	/**
	 * When true, addNode places the new node at the gesture handler's last touch point; menu_add
	 * sets it false so the node goes below focus instead.
	 */
	public boolean fromUI=false;
	/**
	 * Pending cut or copy; every paste sets its id back to -1, the value it starts with.
	 */
	public Action action=new Action(-1,Action.DEFINE.copy);

	/**
	 * Defaults only; onCreate replaces both with the tree's stored values.
	 */
	int fontSize=20,surfaceColor=Color.WHITE ;
	float minT=0,minL=0;//Smallest top and left node positions
	/**
	 * Rebuilds a whole subtree with one shape and one colour pair, as setStyle needs. Each node is
	 * replaced through setNodeShape, which detaches it and re-adds it under its parent, so x's
	 * children list changes during the walk; the loop therefore iterates a clone of it. Levels are
	 * reapplied as 0 for the root or the parent's level plus one, so sizes follow depth.
	 */
	private void changeAllNodes(MindNode node,int shapeid,int fillColor,int lineColor){
		MindNode x=setNodeShape(shapeid, node);
		x.applyLevel(0,fontSize);
		if(x.getParentNode()!=null)
			x.applyLevel(x.getParentNode().getLevelNode()+1,fontSize);
		x.setStyleColors(fillColor, lineColor);
		@SuppressWarnings("unchecked")
		LinkedList<MindNode> child=(LinkedList<MindNode>) x.getChildren().clone();
		for(MindNode n:child){
			n.applyLevel(n.getParentNode().getLevelNode()+1, fontSize);
			changeAllNodes(n,shapeid,fillColor,lineColor);
		}
	}

	/**
	 * Linear search by node id that returns the first match or null; getNodes treats null as
	 * "attach to the root".
	 */
	private MindNode getParent(List<MindNode> list,int id){
		for(MindNode node:list){
			if(node.getNodeId()==id)
				return node;
		}
		return null;
	}
	/**
	 * Rebuilds the views from the rows of treeID. The first row becomes the root at level 0, with
	 * no parent and no connector. Each later row looks up its parent among the nodes already
	 * built, using column 4, so a parent row must come before its children; when none matches, the
	 * node hangs under the root. A null or empty cursor leaves root null, which the zoom menu
	 * items check for.
	 */
	private void getNodes(){
		Cursor r=backEnd.queryNodes(treeID);
		if(r==null)return;
		if(r.getCount()==0){
			r.close();
			return;
		}
		List<MindNode> li=new ArrayList<MindNode>();
		r.moveToFirst();
		MindNode a;
		// Column 9 holds the node shape code
		int kind=r.getInt(9);
		NodeStyle style=new NodeStyle(r.getInt(9), r.getInt(6),r.getInt(5), false,r.getString(7));
		// Shape codes: 1 round rectangle, 4 circle, 0 no border, 3 oval; any other value, 2
		// included, gives a TextNodeView.
		if(kind==1)
			a=new RoundRectNode(this, r.getFloat(2),r.getFloat(3), r.getInt(0), null,style,
					commonResources);
		else if(kind==4)
			a=new CircleNode(this, r.getFloat(2), r.getFloat(3),
					r.getInt(0), null,style,  commonResources);
		else if(kind==0)
			a=new NoBorderNode(this, r.getFloat(2), r.getFloat(3),
					r.getInt(0), null,style,  commonResources);

		else if(kind==3)
			a=new OvalNode(this, r.getFloat(2), r.getFloat(3),
					r.getInt(0), null,style,  commonResources);
		
		else a=new TextNodeView(this, r.getFloat(2), r.getFloat(3),
				r.getInt(0), null, style , commonResources);
		a.applyLevel(0,fontSize);
		li.add(a);
		a.setId(r.getInt(0));
		a.setText(r.getString(1));
		boolean isHaveIcon=r.getInt(8)==1;
		a.nodeModel.setHasIcon( isHaveIcon);
		a.nodeModel.setIconDrawable(r.getString(7));
		a.setNotes(r.getString(11));
		a.setVisible(r.getInt(12)==1);
		a.setOnTouchListener(ui);
		Rect  re=a.getNodeBounds();
		// The size comes from the bounds' right and bottom, and the margins convert the stored
		// world location to screen pixels at the current zoom.
		RelativeLayout.LayoutParams	lp = new RelativeLayout.LayoutParams( re.right, re.bottom);
		lp.leftMargin=commonResources.toScreenX(a.getLocationX());
		lp.topMargin=commonResources.toScreenY(a.getLocationY());
		relativeLayout.addView(a, lp);

		while(r.moveToNext()){
			MindNode parent=getParent(li, r.getInt(4));
			if(parent==null)parent=a;//Tạm thời đặt vào cái gốc đã
			int childKind=r.getInt(9);
			NodeStyle childStyle=new NodeStyle(r.getInt(9), r.getInt(6),r.getInt(5), false,r.getString(7));
			MindNode child;
			if(childKind==4)
				child=new CircleNode(this, r.getFloat(2), r.getFloat(3),
						r.getInt(0), parent,childStyle,  commonResources);
			else if(childKind==0)
				child=new NoBorderNode(this, r.getFloat(2), r.getFloat(3),
						r.getInt(0), parent,childStyle,  commonResources);
			else if(childKind==3)
				child=new OvalNode(this, r.getFloat(2), r.getFloat(3),
					r.getInt(0), parent,childStyle,  commonResources);
			else if(childKind==1)
				child=new RoundRectNode(this, r.getFloat(2),r.getFloat(3),
						r.getInt(0), parent,childStyle,  commonResources);
			else child=new TextNodeView(this, r.getFloat(2), r.getFloat(3),
					r.getInt(0), parent,childStyle,  commonResources);
			child.setId(r.getInt(0));
			child.setText(r.getString(1));

			child.setNotes(r.getString(11));
			 isHaveIcon=r.getInt(8)==1;
			child.nodeModel.setHasIcon( isHaveIcon);
			child.nodeModel.setIconDrawable(r.getString(7));
			child.setVisible(r.getInt(12)==1);
			child.setOnTouchListener(ui);

			RelativeLayout.LayoutParams childParams;
			Rect childBounds=child.getNodeBounds();
			childParams=new RelativeLayout.LayoutParams(
					childBounds.right, childBounds.bottom);
			childParams.leftMargin=commonResources.toScreenX(child.getLocationX());
			childParams.topMargin=commonResources.toScreenY(child.getLocationY());
			// The connector is added to the layout before the child view and the parent is brought
			// forward, so lines are drawn under the nodes.
			child.connector=new ConnectorView(this, child, commonResources);
			child.applyLevel(parent.getLevelNode()+1,fontSize);
			RelativeLayout.LayoutParams connectorParams=child.connector.getRelativeLayoutParams();
			relativeLayout.addView(child.connector, connectorParams);
			child.bringToFront();//Cho cái nút lên trước
			parent.bringToFront();
			relativeLayout.addView(child, childParams);
			parent.addChild(child);
			li.add(child);
		}
		r.close();
		// li holds at least the first row at this point, so root is set after any non-empty load.
		root=li.get(0);
		setFocus(root);
		ui.setSelectedNode(root);

		goToStartPosition();
	}
	/**
	 * Creates a child of focus centred on screen point (x, y). It then sets ZoomState's
	 * translation from the point's world position, the layout's offset in the window and half the
	 * screen size. Text of 100 or more characters is cut to its first 100; for example, 150
	 * characters keep 100. The text is saved before layoutTree repositions the tree.
	 */
	public void addNode(int x, int y,String text)
	{
		MindNode a=createNode(x, y);
		//Làm dịch chuyển màn 1 cái tí.
		int[] of=new int[2];
		relativeLayout.getLocationInWindow(of);
		commonResources.setTranslateX(commonResources.toWorldX(x)+of[0]-commonResources.toWorldLength(
				Math.round(commonResources.getScreenWidth()/(float)2) ));

		commonResources.setTranslateY(commonResources.toWorldY(y)+of[1]-commonResources.toWorldLength(
				Math.round(commonResources.getScreenHeight()/(float)2) ));
		setFocus(a);
		if(text.length()<100)
			focus.setText(text);
		else 				focus.setText(text.substring(0, 100));
		backEnd.updateNodeText(focus);
		root.layoutTree();
	}
	/**
	 * Blank text becomes the untitled title. Without a touch origin the node goes below focus: a
	 * focus at (200, 300) sized 120 by 40 gives the point (260, 380), centred horizontally and two
	 * node heights down.
	 */
	public void addNode(String text)
	{
		if(text.trim().equals(""))text=getString(R.string.title_untitled);
		if(fromUI)
			addNode(ui.lastTouchX, ui.lastTouchY,text);
		else addNode(focus.getNodeX()+
				Math.round(focus.getNodeWidth()/(float)2),
				focus.getNodeY()+
				focus.getNodeHeight()*2,text);
	}
	/**
	 * Builds a new child of focus at screen point (x, y) with focus's style but no icon. The row
	 * is inserted first so that the view can be built with its database id. The first
	 * getNodeBounds call fixes the size used for centring: with x at 260 and a width of 120, x1 is
	 * 200. The centred world location is then saved with updateNodeLocation.
	 */
	public MindNode createNode(int x, int y) {
		NodeStyle style=new NodeStyle(focus.nodeModel);
		style.setHasIcon(false);
		int id=backEnd.insertNode(treeID, commonResources.toWorldX(x),commonResources.toWorldY(y),
				focus,"",style,"");
		MindNode a;
		int kind=style.getShape();
		
		if (kind==4)
			a=new CircleNode(this, x, y, id, focus, commonResources,style);
		else if(kind==0)
			a=new NoBorderNode(this, x, y, id, focus, commonResources,style);
		else if(kind==3)
			a=new OvalNode(this, x,y, id,focus,commonResources,style);
		else if(kind==1)
			a=new RoundRectNode(this, x, y, id, focus, commonResources,style);
		else a=new TextNodeView(this, x, y, id,focus, commonResources,style);
		a.getNodeBounds();//Set vị trí chuẩn để làm background
		int x1 = Math.round(x - a.getNodeWidth() / 2f), y1 = Math.round(y - a.getNodeHeight() / 2f);
		a.setLocation(commonResources.toWorldX(x1),commonResources.toWorldY(y1));
		a.setPosition(x1,y1);
		a.setOnTouchListener(ui);
		Rect  re=a.getNodeBounds();
		RelativeLayout.LayoutParams lp
				=new RelativeLayout.LayoutParams( re.right, re.bottom);
		lp.leftMargin=x1;
		lp.topMargin=y1;
		if(focus!=null)//Nếu nó có gốc...
		{
			a.connector=new ConnectorView(this, a, commonResources);
			a.applyLevel(focus.getLevelNode()+1,fontSize);
			RelativeLayout.LayoutParams connectorParams=a.connector.getRelativeLayoutParams();
			relativeLayout.addView(a.connector, connectorParams);
			focus.bringToFront();
		}
		relativeLayout.addView(a, lp);//cho vào màn nữa.
		focus.addChild(a);//Báo cho màn biết là nút đã có thêm con
		backEnd.updateNodeLocation(a);//sẽ lưu vào sql!
		return a;
	}
	/**
	 * Removes a node and its subtree. Focus moves to the parent first, so it does not stay on a
	 * removed view. The root is hidden and its visibility saved rather than removed, which
	 * setNodeText and setStyle later check through isVisible. Any other node leaves the layout
	 * together with its connector and its database row, and its children go the same way by
	 * recursion.
	 */
	public void deleteNode(MindNode node)
	{
		if(focus==node)
			setFocus(node.getParentNode());
		if(node==root)
		{
			node.setVisible(false);
			backEnd.updateNodeVisible(node);
		}
		else{
			relativeLayout.removeView(node);
			relativeLayout.removeView(node.connector);
			backEnd.deleteNode(node);
		}
		if(node.getParentNode()!=null)
			node.getParentNode().removeChild(node);
		for (MindNode x:node.getChildren()){//Xoá tất cả dữ liệu con
			this.deleteNode(x);
		}
	}
	public MindNode getFocus() {
		return focus;
	}
	public MindNode getRoot()
	{
		return root;
	}
	/**
	 * Zooms onto the root and lays out the tree again; root must be non-null.
	 */
	public void goToStartPosition(){
		commonResources.zoomToRoot();
		root.layoutTree();
	}
	@Override
	public void onBackPressed() {
		if(dialogHandler.popupWindow.isShowing()){
			dialogHandler.popupWindow.dismiss();
			return;
		}
		this.finish();
		super.onBackPressed();

	}
	public boolean isShowingPopup(){
		return dialogHandler.popupWindow.isShowing();
	}
	public void dimissPopup(){
		dialogHandler.popupWindow.dismiss();
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_bar_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        backEnd=new MindMapDatabase(this);
	       
        commonResources=new ZoomState(getWindowManager().getDefaultDisplay(),this);
        dialogHandler =new NodeMenu(this,commonResources);
        ui=new GestureHandler(this, commonResources);
        relativeLayout=(RelativeLayout)findViewById(R.id.relativelayout);
        relativeLayout.setOnTouchListener(ui);
        Gson gson = new Gson();
		// The tree arrives as JSON under the "detail" extra and supplies the font, colours, line
		// style, id and title.
		Tree tree = gson.fromJson(getIntent().getStringExtra("detail"), Tree.class);
        fontSize=tree.getFontSize();
        treeID=tree.getId();
        surfaceColor=tree.getSurfaceColor();
        int lineStyle=0;
        // Line style is stored as a string; any parse failure keeps 0.
        try{
        lineStyle=Integer.parseInt(tree.getLineStyle());
        }catch (Exception e){}
        commonResources.setFontSize(fontSize);
        setTypeFace(tree.getFontName());

        // Gán giá trị
		  getSupportActionBar().setTitle(tree.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commonResources.setSurfaceColor(surfaceColor);
        commonResources.setLineStyle(lineStyle);
        relativeLayout.setBackgroundColor(surfaceColor);
        backEnd.open();
        getNodes();
        displayBannerAds();
        loadinterads();
    }
	/**
	 * Loads the named font from the assets folder given by the fonts_asset_path string, and
	 * records both the typeface and the name in ZoomState.
	 */
	private void setTypeFace(String name){
		Typeface typeface=null;
		try {
			typeface = Typeface.createFromAsset(this.getAssets(),
					getString(R.string.fonts_asset_path)
							+"/" + name);

			commonResources.setTypeface(typeface);
			commonResources.setFontName(name);
		}catch (Exception e){
			// When the font asset cannot be loaded, bold sans serif is used and the font name is
			// left as it was.
			commonResources.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		}

	}
	@Override
	protected Dialog onCreateDialog(int id){
		// NodeMenu builds each dialog from its id; onPrepareDialog fills some of them before each
		// showing.
		return dialogHandler.createDialog(id);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		this.getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		if(dialogHandler.popupWindow.isShowing())
			dialogHandler.popupWindow.dismiss();
		if (backEnd != null)
		{
			if(backEnd.isOpen()){
				String iconPath=saveIcon();
				backEnd.updateTreeIcon(treeID,iconPath);
			}
			backEnd.close();

		}
		if(root!=null)
			root.recycleBitmaps();
		
		try{
			if(admobBanner!=null) {
				admobBanner.destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

        showInter();
		super.onDestroy();
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// Any open node popup is closed before a menu action runs.
		if(isShowingPopup())
			dimissPopup();
		
        switch (item.getItemId()) {
 
        //when home is clicked
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_zoom_home:
			// The zoom items do nothing until a root has been loaded.
			if (root == null) {
				return true;
			}
			goToStartPosition();
        	break;
			
		case R.id.menu_styles:
			// The dialog ids are passed to showDialog as they stand and are built by NodeMenu.
			showCustomDialog(7);
			break;
		case R.id.menu_surface:
			showCustomDialog(6);
			break;
		case R.id.menu_linestyle:
			showCustomDialog(9);
			break;
		case R.id.menu_textstyle:
			showCustomDialog(10);
			break;
		// Phóng to
		case R.id.menu_zoom_in:
			if (root == null) {
				return true;
			}
			commonResources.zoomIn();
			root.layoutTree();
			break;
		case R.id.menu_public:
			// Publishing needs getNumberAllChild to be at least 4; below that a toast is shown and
			// nothing is uploaded.
			if(root.getNumberAllChild()<4){
				MindMapHelper.showToast(this,"Can't public this map because too short");
				break;
			}
			// The current tree's record is picked from loadTrees by id; if none matches, the
			// upload task gets an empty list.
			LinkedList<Tree> trees=backEnd.loadTrees();
			LinkedList<Tree> upload=new LinkedList<Tree>();
			for(Tree tree:trees){
				if(tree.getId()==treeID){
					upload.add(tree);
					break;
				}
			}
			new UploadTreeTask(this,upload,backEnd).execute();
			break;
		case R.id.menu_share:
			share();
			break;
		// Thu nhỏ
		case R.id.menu_zoom_out:
			if (root == null) {
				return true;
			}
			commonResources.zoomOut();
			root.layoutTree();
			break;
		case R.id.menu_add:
			fromUI=false;
			showCustomDialog(8);
			break;
			
		}
        return super.onOptionsItemSelected(item);
    }
    /**
     * Snapshots the layout's drawing cache, scales it with MindMapHelper, and writes it as a PNG
     * named from the title and treeID in the app's icon folder, replacing any old file. The
     * quality of 85 has no effect on lossless PNG. The path is returned even when writing fails.
     */
    private String saveIcon(){

		  relativeLayout.setDrawingCacheEnabled(true);
		  
		  Bitmap b=new MindMapHelper().scaleBitmapOrDefault(relativeLayout.getDrawingCache(), this);
		  String save=MindMapHelper.getAppDir(this)+"/icon/"+getSupportActionBar().getTitle()+treeID+".png";
		  File file = new File(save);
			if (file.exists()) {
				file.delete();
			}

			try (FileOutputStream out = new FileOutputStream(file)) {
				b.compress(Bitmap.CompressFormat.PNG, 85, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
			}
		  return file.getAbsolutePath();
	}
    /**
     * Renders the whole map, writes it as a PNG named after the title in the app's images folder,
     * and offers it through a chooser with a FileProvider uri whose authority is the package name.
     * Rendering changes the scale and pan, so goToStartPosition resets the view after the chooser
     * starts.
     */
    private void share() {
    	Bitmap b=getBitmapFromView(relativeLayout);
		String save=MindMapHelper.getAppDir(this)+"/images/";
		File dir=new File(save);
		if(!dir.exists())
			dir.mkdirs();
		File file=new File(dir,getSupportActionBar().getTitle()+".png");
			if (file.exists()) {
				file.delete();
			}

			try (FileOutputStream out = new FileOutputStream(file)) {
				b.compress(Bitmap.CompressFormat.PNG, 85, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
				MindMapHelper.showToast(this,"Error ! Can't share mind map !");
				return;
			}
		Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), file);
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_SEND);
    	intent.setType("image/*");
    	intent.putExtra(Intent.EXTRA_SUBJECT, getSupportActionBar().getTitle());
    	intent.putExtra(Intent.EXTRA_TEXT, "");
    	intent.putExtra(Intent.EXTRA_STREAM, uri);
    	startActivity(Intent.createChooser(intent, "Share Image"));
		goToStartPosition();
	}
    /**
     * Draws view over its background, or over white when it has none, into a new bitmap w wide and
     * h high; the parameters come as height then width.
     */
    public Bitmap getBitmapFromView(View view,int h,int w) {
		Bitmap returnedBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) 
			bgDrawable.draw(canvas);
		else 
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return returnedBitmap;
	}
	/**
	 * Renders the whole tree rather than only the visible part. The margin is taken from the
	 * current scale before the scale is reset to 1: at scale 2 it is 100 pixels. The tree is laid
	 * out, panned by its smallest left location less the margin and by its smallest top location,
	 * then laid out again so the measurement sees the pan. The bitmap is the measured size plus
	 * the margin, filled with surfaceColor before the view is drawn.
	 */
	public Bitmap getBitmapFromView(View view) {
		int margin=(int)(commonResources.getScale()*50);

		findTL(root);
		commonResources.setScale(1);//Tất cả các phép toán dưới đây cần thực hiện ở tỉ lệ tương đối 1-1
		root.layoutTree();//layout lại sớm ko thì ko tính được.
		commonResources.pan(minL*commonResources.getScale()-margin,minT*commonResources.getScale());
		root.layoutTree();
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth()+margin,view.getMeasuredHeight()+margin, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(surfaceColor);
		view.layout(0, 0, view.getWidth(), view.getHeight());
		view.draw(canvas);
		return returnedBitmap;
	}
	/**
	 * Walks the subtree and lowers minT and minL to any smaller location. Both start at 0 and are
	 * not reset here, so they stay at or below 0 and keep earlier results between calls.
	 */
	private void findTL(MindNode x){
		if(minT>x.getLocationY())
			minT=x.getLocationY();
		if(minL>x.getLocationX())
			minL=x.getLocationX();
		for(MindNode x1:x.getChildren()){
			findTL(x1);
		}
	}
	@Override
	public void onPause(){
		if(dialogHandler.popupWindow.isShowing())
			dialogHandler.popupWindow.dismiss();
		if (backEnd != null)
		{
			if(backEnd.isOpen())
			{
				String iconPath=saveIcon();
				backEnd.updateTreeIcon(treeID,iconPath);
			}
			backEnd.close();
		}
		super.onPause();
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {

		case 11:
			dialogHandler.noteText.setText(focus.getNotes());
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialogHandler.noteText.setSelection(dialogHandler.noteText.getText().length());
			break;
		case 1:
			dialogHandler.editNodeText.setText(focus.getText());
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialogHandler.editNodeText.setSelection(dialogHandler.editNodeText.getText().length());
			break;

		default:
			break;
		}
		if (dialogHandler.newNodeText != null)
		{
			dialogHandler.newNodeText.setText("");
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		backEnd.open();
	}


	public void panelDeleteNode(){
		deleteNode(focus);
	}
	public void saveNodeLocation(MindNode node){
		backEnd.updateNodeLocation(node);
	}
	/**
	 * Null clears focus. The old focus is unmarked and laid out first, so only one node shows as
	 * focused.
	 */
	public void setFocus(MindNode node){
		if(focus!=null)
		{
			focus.setFocus(false);
			focus.layoutView();
		}
		focus=node;
		if(focus==null)return;
		focus.setFocus(true);
		focus.layoutView();
	}
	/**
	 * The colour, border and icon setters follow one pattern: close the dialog that chose the
	 * value, change focus's model, save it and lay out focus again.
	 */
	public void setNodeBackground(int color){
		dismissCustomDialog(3);
		focus.nodeModel.setBackgroundColor(color);
		backEnd.updateNodeBackgroundColor(focus);
		focus.layoutView();

	}
	public void setNodeBorder(int color){
		dismissCustomDialog(4);
		focus.nodeModel.setBorderColor(color);
		backEnd.updateNodeBorderColor(focus);
		focus.layoutView();
	}
	public void setNodeIcon(String path,boolean has){
		dismissCustomDialog(5);
		focus.nodeModel.setHasIcon(has);
		focus.nodeModel.setIconDrawable(path);
		focus.setIcon(has);
		focus.layoutView();
		backEnd.updateNodeIcon(focus);
	}
	public MindNode setNodeShape(int shapeid,MindNode node){
		// Replaces node with a new view of the given shape built from it. The new view is linked
		// back under the same parent, and it takes over as root when node was the root. A shapeid
		// outside 0 to 4 leaves a plain MindNode.
		MindNode parent=node.getParentNode();
		if(parent!=null)
			parent.removeChild(node);
		relativeLayout.removeView(node);
		relativeLayout.removeView(node.connector);
		MindNode a=new MindNode(this);
		if(shapeid==0)
			a=new NoBorderNode(this, node);
		else if(shapeid==1)
			a=new RoundRectNode(this, node);
		else if(shapeid==2)
			a=new TextNodeView(this, node);
		else if(shapeid==3)
			a=new OvalNode(this, node);
		else if(shapeid==4)
			a=new CircleNode(this, node);

		// Focus moves to the new view, so later edits do not act on the detached one.
		if(focus==node)setFocus(a);
		a.nodeModel.setShape(shapeid);
		a.setOnTouchListener(ui);
		
		RelativeLayout.LayoutParams f;

		Rect  re=a.getNodeBounds();
		f=new RelativeLayout.LayoutParams( re.right, re.bottom);
		f.leftMargin=commonResources.toScreenX(a.getLocationX());
		f.topMargin=commonResources.toScreenY(a.getLocationY());
		// A connector is rebuilt only for a node with a parent; the root has none.
		if(parent!=null)
		{
			parent.addChild(a);
			a.connector=new ConnectorView(this, a, commonResources);
			RelativeLayout.LayoutParams connectorParams=a.connector.getRelativeLayoutParams();
			relativeLayout.addView(a.connector, connectorParams);
			parent.bringToFront();
		}
		relativeLayout.addView(a, f);

		// The gesture handler's selected node follows a replaced root.
		if(root==node)
		{
			root=a;
			ui.setSelectedNode(root);
		}
		return a;
	}
	/**
	 * Once the replacement is saved, its level is reapplied: 0 with no parent, otherwise the
	 * parent's level plus one. setNodeShape has already moved focus to the new view, so the final
	 * layout acts on it.
	 */
	public void setNodeShape(int shapeid)
	{
		dismissCustomDialog(2);
		MindNode replaced=setNodeShape(shapeid, focus);
		backEnd.updateNodeShape(replaced);

		MindNode p=replaced.getParentNode();
		int level=0;
		if(p!=null)
			level=p.getLevelNode()+1;
		replaced.applyLevel(level,fontSize);


		focus.layoutView();
		
	}
	/**
	 * Also gives a hidden root its text: focus moves to the root, the root is shown and dialog 8
	 * is closed; otherwise dialog 1 is closed. dismissDialog throws for a dialog that was never
	 * shown, hence the catches. The equality check runs before trimming, so "idea " differs from
	 * "idea" and is saved trimmed. Blank text becomes the untitled title, and text of 100 or more
	 * characters is cut to 100 with a toast.
	 */
	public void setNodeText(String text){
		if(!root.isVisible())
		 {
			focus=root;
			root.setVisible(true);
			 try {
				 dismissCustomDialog(8);
			 }
			 catch (Exception e1){
				 e1.printStackTrace();
			 }
		 }
		 else {
			 try {
				 dismissCustomDialog(1);
			 }
			 catch (Exception e1){
				 e1.printStackTrace();
			 }
		 }

		if(focus.getText().equals(text))
			return;
		else
		{
			text=text.trim();
			if(text.trim().equals(""))
				text=getString(R.string.title_untitled);
			if(text.length()<100)
				focus.setText(text);
			else {
				focus.setText(text.substring(0, 100));
				MindMapHelper.showToast(this,"Auto splited because text too long");
			}
			backEnd.updateNodeText(focus);
			focus.layoutView();
		}
	}
	/**
	 * Notes are cut at 100 characters the same way, but they are not trimmed and blank notes stay
	 * blank; the subtree from focus is laid out again.
	 */
	public void setNodeNote(String notes){
		dismissCustomDialog(11);
		if(focus.getNotes().equals(notes))
			return;
		else
		{
			if(notes.length()<100)
				focus.setNotes(notes);
			else focus.setNotes(notes.substring(0, 100));
			backEnd.updateNodeNotes(focus);
			focus.layoutTree();
		}
	}
	/**
	 * Applies one shape and colour pair to every node and sets a new surface colour; it does
	 * nothing while the root is hidden. setSurfaceColor gets false because dialog 7 is the one to
	 * close.
	 */
	public void setStyle(int style,int colorB, int lineB,int surface) {
		dismissCustomDialog(7);
		if(!root.isVisible())return;
		setSurfaceColor(surface,false);
		changeAllNodes(root,style,colorB,lineB);
		backEnd.updateNodeStyleByTree(treeID,style ,colorB,lineB);
		root.layoutTree();
	}
	/**
	 * The colour is saved for the tree, and the layout's background is set and redrawn.
	 */
	public void setSurfaceColor(int s,boolean dismiss){
		surfaceColor=s;
		if(dismiss)
			dismissCustomDialog(6);
		commonResources.setSurfaceColor(s);
		relativeLayout.setBackgroundColor(s);
		backEnd.updateTreeSurfaceColor(treeID, s);
		relativeLayout.invalidate();
	}
	public void showCustomDialog(int id){
		showDialog(id);
	}
	private void dismissCustomDialog(int id){
		dismissDialog(id);
	}
	/**
	 * Refreshes and measures the menu view, then shows the popup at the last x and y, which centre
	 * it on screen: a 1080-wide screen and a 400-wide menu give x = 340.
	 */
	public void showPanel(MindNode panelLocation){
		dialogHandler.refreshHeader();
		dialogHandler.menuView.measure(0, 0);
		int h=dialogHandler.menuView.getMeasuredHeight(),w=dialogHandler.menuView.getMeasuredWidth();
		int[] of=new int[2];
		relativeLayout.getLocationInWindow(of);
		int x=panelLocation.getNodeX()+panelLocation.getNodeWidth()+of[0],
		y=panelLocation.getNodeY()
				+Math.round(panelLocation.getNodeHeight()/(float)2-h/(float)2)+of[1];
		if(y<of[1])
			y=of[1];
		if(x+w>commonResources.getScreenWidth())
			x=commonResources.getScreenWidth();
		if(y+h>commonResources.getScreenHeight())
			y=commonResources.getScreenHeight();
		x=commonResources.getScreenWidth()/2-w/2;
		y=commonResources.getScreenHeight()/2-h/2;
		dialogHandler.popupWindow.showAtLocation(panelLocation, 0, 
				x, y);
	}
	/**
	 * The line style is saved for the tree, and every connector follows it after layoutTree.
	 */
	public void setLineStyle(int i) {
		dismissCustomDialog(9);
		commonResources.setLineStyle(i);
		backEnd.updateTreeLineStyle(treeID, i);
		root.layoutTree();
		relativeLayout.invalidate();
	}
	/**
	 * Reapplies the text size through levels for node and its subtree: 0 first, then the parent's
	 * level plus one when there is a parent. Each child's level is set before its own call repeats
	 * the step.
	 */
	public void applyTextSize(MindNode node,int size)
	{
		node.applyLevel(0,size);
		if(node.getParentNode()!=null)
			node.applyLevel(node.getParentNode().getLevelNode()+1,size);
		@SuppressWarnings("unchecked")
		LinkedList<MindNode> list=(LinkedList<MindNode>)node.getChildren().clone();
		for(MindNode child:list){
			child.applyLevel(child.getParentNode().getLevelNode()+1, size);
			applyTextSize(child,size);
		}
	}
	/**
	 * fontSize is updated first, so nodes created later use the new size; the size and font are
	 * saved for the tree.
	 */
	public void setTextStyle(int size,String font) {
		dismissCustomDialog(10);
		fontSize=size;
		applyTextSize(root, size);
		setTypeFace(font);
		backEnd.updateTreeFont(treeID, size,font);
		root.layoutTree();
		relativeLayout.invalidate();
	}
	/**
	 * Moves the pending cut source under focus. A move into the source's own subtree is refused
	 * with a toast. Pasting onto the source itself or onto its current parent changes nothing and
	 * only clears the action. Any exception from the move is printed, and the action is cleared
	 * afterwards either way.
	 */
	public void pasteCut(){
		if(action.getSource().containsNode(focus))
		{
			MindMapHelper.showToast(this,"Can't move a node to a child of that node.");
			return;
		}
		if(action.getSource().getNodeId() == focus.getNodeId()||
				action.getSource().getParentNode().getNodeId() == focus.getNodeId()){
			action.setId(-1);
			return;
		}
		try {
			action.cut(focus,fontSize);
			backEnd.moveNode(action.getSource(),focus,treeID,root);
			focus.layoutTree();
			relativeLayout.invalidate();
		}catch (Exception e){
			e.printStackTrace();
		}
		action.setId(-1);
	}
	/**
	 * Copies only the source's text into a new child of focus, placed at the source's view x and y
	 * in pixels; the source's children are not copied.
	 */
	public void pasteCopy(){
		copyANode(action.getSource());
		action.setId(-1);
	}
	private void takeScreenShot(){

	}
	public void copyANode(MindNode x){
		addNode((int)x.getX(),(int)x.getY(),x.getText());
	}
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
}
