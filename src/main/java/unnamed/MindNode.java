/*
 * Base view for one node of a mind-map tree, holding its text, notes, style, children and the
 * connector that links it to its parent. Each node keeps a world location and a screen position,
 * converted both ways through the shared ZoomState: layoutView recomputes the screen position
 * after a zoom change, while moveTo converts a dragged screen position back to world coordinates.
 * Sizing is delegated to getNodeBounds and toPoint, which return empty results here and are
 * overridden by subclasses such as NoBorderNode. layoutTree walks the tree depth-first, laying out
 * each node and refreshing the connectors attached to it, and setLevelNode and applyLevel pick
 * font, border and line sizes from per-level settings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantarel.mindmap.model.ResourceSetting;
import com.science.mindmap.free.R;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class MindNode extends View implements Serializable, Cloneable {

    /**
     * Sample text used to measure the font's full ascent and descent.
     */
    protected final String metricsText = "K|p";
    protected final int baseSpacing = 2;
    /**
     * Unscaled border width; drawing multiplies it by the zoom scale.
     */
    protected float borderSize = 5;
    /**
     * Unscaled font size; subclasses multiply it by the zoom scale when measuring.
     */
    protected int fontSize = 30;

    /**
     * The list of child of the node
     */
    protected LinkedList<MindNode> children = new LinkedList<>();

    /**
     * Filled in by the subclass's getNodeBounds; stays 0 in this base class.
     */
    protected int nodeHeight = 0;
    protected Bitmap icon = null;
    protected Bitmap notesIcon = null;

    protected boolean focused = false;
    /**
     * Identity that containsNode compares, so two node objects with the same id count as the same
     * node.
     */
    protected int nodeId;

    /**
     * The node X coordinate in the layout
     */
    protected int nodeX;
    /**
     * The node Y coordinate in the layout
     */
    protected int nodeY;
    /**
     * World coordinates, independent of zoom; nodeX and nodeY are their screen projection through
     * resources.
     */
    protected float locationX;
    protected float locationY;

    protected MindNode parentNode = null;

    /**
     * Shared zoom state doing the world-to-screen conversion and supplying scale, typeface, font
     * settings and line style.
     */
    protected ZoomState resources;

    protected String text = "";
    private String notes = "";

    protected Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected int nodeWidth = 0;
    /**
     * Shared Rect that NoBorderNode measures every text line into.
     */
    protected Rect bounds = new Rect();

    /**
     * The node connector object
     */
    public ConnectorView connector;

    public NodeStyle nodeModel;

    /**
     * NoBorderNode.onDraw draws nothing when this is false.
     */
    protected boolean visible = true;
    /**
     * Unscaled pixel gap that NoBorderNode adds to each text baseline and to the text's x
     * position.
     */
    protected int textGap = 2;

    private int level = 0;

    /**
     * Sets only the notes icon; resources, style and position stay unset for the caller.
     */
    public MindNode(Context context) {
        super(context);
        notesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.outline_speaker_notes_black_24);
    }

    /**
     * Copies position, id, parent, style, text and notes from the given node; its children go into
     * a new list and are reparented to this node.
     */
    public MindNode(Context context, MindNode node) {
        super(context);
        notesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.outline_speaker_notes_black_24);
        this.resources = node.resources;
        this.nodeX = node.getNodeX();
        this.nodeY = node.getNodeY();

        // The world location is derived back from the copied screen position at the current zoom.
        this.locationX = resources.toWorldX(nodeX);
        this.locationY = resources.toWorldY(nodeY);

        this.nodeId = node.getNodeId();

        this.parentNode = node.getParentNode();
        if (connector != null)
            this.connector.parentNode = node.getParentNode();

        this.nodeModel = node.nodeModel;

        children = node.getChildren();
        this.text = node.getText();
        this.notes = node.getNotes();

        setIcon(nodeModel.hasIcon());

        int childs = children.size();
        // setParent also writes to each child's connector, so every child needs one here.
        for (int i = 0; i < childs; i++)
            children.get(i).setParent(this);

        focusPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * World location given; the screen position is derived at the current zoom.
     */
    public MindNode(Context context, float locationX, float locationY, int nodeId, MindNode parentNode, NodeStyle nodeModel, ZoomState resources) {
        super(context);
        notesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.outline_speaker_notes_black_24);
        this.locationX = locationX;
        this.locationY = locationY;
        this.resources = resources;
        this.nodeX = resources.toScreenX(locationX);
        this.nodeY = resources.toScreenY(locationY);
        this.nodeId = nodeId;
        this.parentNode = parentNode;
        this.nodeModel = nodeModel;
        setIcon(nodeModel.hasIcon());
        focusPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Screen position given; the world location is derived at the current zoom.
     */
    public MindNode(Context context, int locationX, int locationY, int nodeId, MindNode parentNode, ZoomState resources, NodeStyle nodeModel) {
        super(context);
        notesIcon = BitmapFactory.decodeResource(getResources(), R.drawable.outline_speaker_notes_black_24);
        this.resources = resources;
        this.nodeX = locationX;
        this.nodeY = locationY;
        this.locationX = resources.toWorldX(locationX);
        this.locationY = resources.toWorldY(locationY);
        this.nodeId = nodeId;
        this.parentNode = parentNode;
        this.nodeModel = nodeModel;
        setIcon(nodeModel.hasIcon());
        focusPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public int getLevelNode() {
        return this.level;
    }

    /**
     * Levels past the last font setting reuse the last one: with 3 settings, level 5 uses index 2.
     */
    public void setLevelNode(int level) {
        this.level = level;
        int index = this.level >= resources.getFontSettings().size() ? resources.getFontSettings().size() - 1 : level;
        ResourceSetting setting = resources.getFontSettings().get(index);
        fontSize = setting.getFontSize();
        borderSize = setting.getBorderSize();
        if (connector != null) {
            float lineSize = setting.getLineSize();
            connector.setStrokeWidth(lineSize);
        }
    }

    /**
     * For example, with a base font size of 30: a map font size of 40 gives 30 + 40 - 20 = 50, and
     * one of 10 gives 30 - (20 - 10) = 20.
     */
    public void applyLevel(int level, int mapFontSize) {
        this.level = level;
        int index = this.level >= resources.getFontSettings().size() ? resources.getFontSettings().size() - 1 : level;
        ResourceSetting setting = resources.getFontSettings().get(index);
        // Both branches give the setting's font size plus mapFontSize minus 20.
        if (mapFontSize >= setting.getFontSize()) {
            fontSize = setting.getFontSize()+mapFontSize-20;
        }
        else {
            fontSize = setting.getFontSize()-(20-mapFontSize);
        }
        borderSize = setting.getBorderSize();
        if (connector != null) {
            float lineSize = setting.getLineSize();
            connector.setStrokeWidth(lineSize);
        }
    }


    /**
     * Does not set the child's parent or connector; callers must do that themselves.
     */
    public void addChild(MindNode obj) {
        children.add(obj);
    }

    /**
     * @return Children of the node
     */
    public LinkedList<MindNode> getChildren() {
        // Returns a shallow copy: callers can add or remove entries without changing this node's
        // list, but the child nodes are shared.
        return (LinkedList<MindNode>) children.clone();
    }

    /**
     * Returns the live list, so changes made through it alter this node's children.
     */
    public LinkedList<MindNode> getChildrenNoClone() {
        return children;
    }

    public int getNodeId() {
        return nodeId;
    }

    /**
     * Base version returns (0,0); NoBorderNode returns the rounded coordinates.
     */
    public Point toPoint(float x, float y) {
        return new  Point();
    }

    public float getLocationX() {
        return this.locationX;
    }

    public float getLocationY() {
        return this.locationY;
    }

    /**
     * Base version is empty; layoutView uses the right and bottom of this rect as the view size.
     */
    public Rect getNodeBounds() {
        return new Rect();
    }

    public int getNodeHeight() {
        return nodeHeight;
    }

    public int getNodeWidth() {
        return nodeWidth;
    }

    public int getNodeX() {
        return nodeX;
    }

    public int getNodeY() {
        return nodeY;
    }

    public MindNode getParentNode() {
        return this.parentNode;
    }

    public String getText() {
        return text;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Draw the node
     *
     * @param canvas A canvas object to draw the node on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base node measures 0 by 0; subclasses measure from getNodeBounds.
        setMeasuredDimension(0, 0);
    }

    /**
     * Recursively recycle the icon bitmaps of this node and its children.
     */
    public void recycleBitmaps() {
        if (icon != null) {
            icon.recycle();
        }

        // Recurses through the whole subtree; the notes icon is not touched here.
        for (MindNode node : children) {
            node.recycleBitmaps();
        }
    }


    public void removeChild(MindNode node) {
        children.remove(node);
    }

    /**
     * Set the node's location.
     */
    public void setLocation(float x, float y) {
        this.locationX = x;
        this.locationY = y;
    }

    public void setFocus(boolean focus) {
        this.focused = focus;
    }

    public void setIcon(boolean hasIcon) {
        // Always decodes the style's icon, looked up as a drawable by name, whatever hasIcon is.
        int idIcon = resources.getResourceId(nodeModel.getIconDrawable());
        icon = BitmapFactory.decodeResource(getResources(), idIcon);
    }

    public void setPosition(int x, int y) {
        this.nodeX = x;
        this.nodeY = y;
    }

    /**
     * The connector must already exist, since it is dereferenced without a check.
     */
    public void setParent(MindNode mindNode) {
        this.parentNode = mindNode;
        this.connector.parentNode = mindNode;
    }

    /**
     * @param backgroundColor The fill colour of the map style
     * @param borderColor The line colour of the map style
     */
    public void setStyleColors(int backgroundColor, int borderColor) {
        // The copy constructor shares nodeModel, so a copy and its source both see these colours.
        this.nodeModel.setBackgroundColor(backgroundColor);
        this.nodeModel.setBorderColor(borderColor);
    }

    public void setText(String value) {
        this.text = value;
    }

    /**
     * Pre-order: a node is laid out before its subtree.
     */
    public void layoutTree() {
        layoutView();
        Iterator<MindNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            MindNode node = iterator.next();
            node.layoutTree();
        }
    }

    /**
     * Size comes from getNodeBounds, and the screen position is reprojected from the world
     * location, so this also applies zoom changes.
     */
    public void layoutView() {
        Rect bounds = this.getNodeBounds();
        int measuredWidth = bounds.right;
        int measuredHeight = bounds.bottom;
        this.nodeX = resources.toScreenX(locationX);
        this.nodeY = resources.toScreenY(locationY);

        RelativeLayout.LayoutParams nodeParams = new RelativeLayout.LayoutParams(measuredWidth, measuredHeight);
        nodeParams.leftMargin = nodeX;
        nodeParams.topMargin = nodeY;
        setLayoutParams(nodeParams);
        invalidate();

        // The own connector links to the parent; invalidate makes it redraw with the new
        // endpoints.
        if (connector != null) {
            connector.updateLayout();
            connector.invalidate();
        }

        // Children's connectors end at this node, so they are refreshed too; each child must have
        // a connector.
        for (MindNode node : children) {
            node.connector.updateLayout();
        }
    }

    /**
     * The reverse of layoutView: the screen position is set and the world location derived from
     * it.
     */
    public void moveTo(int nextX, int nextY) {
        this.nodeX = nextX;
        this.nodeY = nextY;
        this.locationX = resources.toWorldX(nextX);
        this.locationY = resources.toWorldY(nextY);

        // Copies the current layout params, keeping the size, and replaces only the offsets.
        RelativeLayout.LayoutParams currParams = new RelativeLayout.LayoutParams(getLayoutParams());
        currParams.leftMargin = nextX;
        currParams.topMargin = nextY;

        setLayoutParams(currParams);
        if (connector != null)
            connector.updateLayout();

        for (MindNode node : children) {
            node.connector.updateLayout();
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Depth-first search of the descendants only, matching by id; the node itself is not compared
     * and the first hit returns true.
     */
    public boolean containsNode(MindNode next) {
        boolean contained = false;
        for (MindNode node : this.children) {
            if (next.getNodeId() == node.getNodeId())
                return true;
            contained = node.containsNode(next);
            if (contained) return contained;
        }
        return contained;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; the clone gets its own list copy so adding or
        // removing children stays separate, while the child nodes are shared.
        MindNode node = (MindNode) super.clone();
        node.children = this.getChildren();
        return node;
    }

    /**
     * Counts this node plus all descendants: a root with two leaf children gives 1 + 1 + 1 = 3.
     */
    public int getNumberAllChild() {
        if (this.children != null) {
            int len=1;
            for (MindNode node : this.children) {
                len += node.getNumberAllChild();
            }
            return len;
        }
        return 1;
    }

    public int getTextSize() {
        return fontSize;
    }

    public void setTextSize(int size) {
        this.fontSize = size;
    }

    public ZoomState getCommonResources() {
        return resources;
    }
}
