/*
 * Holds the canvas view transform and display settings for a mind map shown in either a local or
 * an online detail activity. Each constructor sets one of the two, and later code picks whichever
 * is non-null. Screen and world coordinates are related by screen = (world - translate) * scale.
 * zoom clamps the scale to 0.2 through 4, and zoomIn, zoomOut and zoomToRoot derive their factors
 * from the current scale before calling it.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;

import com.lantarel.mindmap.DetailActivity;
import com.lantarel.mindmap.DetailOnlineActivity;
import com.lantarel.mindmap.model.ResourceSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoomState implements Serializable {
	private DetailActivity activity = null;
	private DetailOnlineActivity onlineActivity;
	private float baseScale = 1.0F;
	private float translateX = 0.0F;
	private float translateY = 0.0F;
	private float scale = 1.0F;
	private final float maxScale = 4.0F;
	private final float minScale = 0.2F;
	private final float startScale = 1.0F;
	private int surfaceColor;
	private int lineStyle;
	/**
	 * Captured once from the Display at construction.
	 */
	private int screenWidth;
	private int screenHeight;
	private int fontSize = 30;
	private String fontName = "";
	private Typeface typeface = null;
	List<ResourceSetting> fontSettings=null;

	public ZoomState(Display display, DetailActivity activity) {
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		this.activity = activity;
		translateX = 0.0F;
		translateY = 0.0F;
		// 0.7 dp in pixels, so at density 2 the scale zoomToRoot starts from is 1.4.
		baseScale = DensityUtils.dpToPx(activity, 0.7f);
		fontSettings=createFontSettings();
	}

	public ZoomState(Display display, DetailOnlineActivity activity) {
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		onlineActivity = activity;
		translateX = 0.0F;
		translateY = 0.0F;
		baseScale = DensityUtils.dpToPx(activity, 0.7f);
		fontSettings=createFontSettings();
	}

	private List<ResourceSetting> createFontSettings(){
		List<ResourceSetting> settings=new ArrayList<ResourceSetting>();
		settings.add(new ResourceSetting(18,3,3.5f));
		settings.add(new ResourceSetting(16,2,2.5f));
		settings.add(new ResourceSetting(14,0.75f,1.5f));
		return settings;
	}
	
	public int getSurfaceColor() {
		return surfaceColor;
	}

	public void setSurfaceColor(int surfaceColor) {
		this.surfaceColor = surfaceColor;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public void zoomOut() {
		// At or below 1 a step lowers the scale by 0.2, and above 1 by 1. So 0.6 becomes 0.4 and
		// 2.5 becomes 1.5, while 0.2 would reach 0 but zoom clamps it back to 0.2.
		if (scale <= 1f) {
			zoom((scale - minScale) / scale, screenWidth / 2,
					screenHeight / 2);
		} else {
			zoom((scale - 1f) / scale, screenWidth / 2,
					screenHeight / 2);
		}
	}

	/**
	 * Inverse of toScreenX: at scale 2 and translateX 50, screen x 100 maps to world 100.
	 */
	public float toWorldX(int xScreen) {
		return xScreen / scale + translateX;
	}

	public float toWorldY(int yScreen) {
		return yScreen / scale + translateY;
	}

	public float toWorldLength(int v) {
		return v / scale;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getResourceId(String drawableName) {
		// A null activity means the online constructor was used.
		if (activity == null)
			return onlineActivity.getResources()
					.getIdentifier(drawableName, "drawable",
							onlineActivity.getPackageName());
		return activity.getResources().getIdentifier(drawableName, "drawable",
				activity.getPackageName());
	}

	public float getScale() {
		return scale;
	}

	public void zoomToRoot() {
		float moveY;
		float moveX;
		MindNode root;
		if (activity != null)
			root = activity.getRoot();
		else
			root = onlineActivity.getRoot();

		// The scale is reset even when there is no root yet.
		scale = baseScale;
		if (root == null)
			return;
		Rect bounds = root.getNodeBounds();
		int[] p = new int[2];
		if (activity != null) {
			activity.relativeLayout.getLocationInWindow(p);
		} else {
			onlineActivity.relativeLayout.getLocationInWindow(p);
		}
		float locationX = root.getLocationX();
		float locationY = root.getLocationY();
		// Subtracts half the screen and adds the layout's window offset and half the root's size,
		// so the result measures the root's centre against the screen centre.
		moveX = locationX - this.screenWidth / 2f;
		moveY = locationY - this.screenHeight / 2f;
		moveX += p[0] + bounds.right / 2f;
		moveY += p[1] + bounds.bottom / 2f;
		if (activity != null) {
			// The pixel offset is converted to dp before it becomes the translation.
			moveX = DensityUtils.pxToDp(activity, moveX);
			moveY = DensityUtils.pxToDp(activity, moveY);
		} else {
			moveX = DensityUtils.pxToDp(onlineActivity, moveX);
			moveY = DensityUtils.pxToDp(onlineActivity, moveY);
		}
		translateX = moveX;
		translateY = moveY;
		// Lowers the scale by 0.3 around the screen centre, for example from 1.4 to 1.1.
		float factor = ((scale - 0.3f) / scale);
		zoom(factor, screenWidth / 2, screenHeight / 2);
	}

	public void zoomIn() {
		// At or above 1 a step adds 1 to the scale, and below 1 it adds 0.2. So 0.5 becomes 0.7, 2
		// becomes 3, and 3.5 is clamped to 4.
		if (scale >= 1.0f) {
			zoom((1 + scale) / scale, screenWidth / 2,
					screenHeight / 2);
		} else {
			zoom((0.2f + scale) / scale, screenWidth / 2,
					screenHeight / 2);
		}
	}

	public void zoom(float f, int focusX, int focusY) {
		// Clamps so the new scale stays within 0.2 to 4: at scale 3 a factor of 2 becomes 4/3.
		if (scale * f < minScale) {
			f = minScale / scale;
		}
		if (scale * f > maxScale) {
			f = maxScale / scale;
		}
		// The shift uses the old scale because scale is multiplied only afterwards. At scale 1, f
		// 2 and focusX 100, translateX grows by 100 and scale becomes 2.
		translateX -= toWorldLength(focusX) * (1 - f);
		translateY -= (1 - f) * toWorldLength(focusY);
		scale *= f;
	}

	public int toScreenX(float xWorld) {
		// Example: world 100 at translateX 50 and scale 2 lands on screen x 100.
		return Math.round((xWorld - translateX) * scale);
	}

	public int toScreenY(float yWorld) {
		return Math.round((yWorld - translateY) * scale);
	}

	public void setTranslateX(float x) {
		translateX = x;
	}

	public void setTranslateY(float y) {
		translateY = y;
	}

	public void setScale(float s) {
		this.scale = s;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface t) {
		typeface = t;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void pan(float distanceX, float distanceY) {
		// Distances are cut to whole pixels before division, so at scale 2 a scroll of 10.7 px
		// moves the view by 5 world units.
		translateX = translateX + toWorldLength((int) distanceX);
		translateY = translateY + toWorldLength((int) distanceY);
	}

	public List<ResourceSetting> getFontSettings() {
		return this.fontSettings;
	}
}
