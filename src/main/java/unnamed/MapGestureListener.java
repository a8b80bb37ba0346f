package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lantarel.mindmap.DetailOnlineActivity;

/**
 * Touch listener of the read-only online map: pinch to zoom, drag the surface to pan, tap a node to
 * focus it, drag a node. Like GestureHandler, it records the touched view before forwarding.
 */
public class MapGestureListener extends GestureDetector.SimpleOnGestureListener
		implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
	private final DetailOnlineActivity activity;
	private final ZoomState zoomState;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private View touchedView;
	private MindNode root;
	private int dragOffsetX, dragOffsetY;
	private boolean dragging;

	public MapGestureListener(DetailOnlineActivity activity, ZoomState zoomState) {
		this.activity = activity;
		this.zoomState = zoomState;
		this.gestureDetector = new GestureDetector(activity, this);
		this.scaleDetector = new ScaleGestureDetector(activity, this);
	}

	public void setRoot(MindNode root) {
		this.root = root;
	}

	public boolean onTouch(View view, MotionEvent event) {
		touchedView = view;
		if (event.getAction() == MotionEvent.ACTION_UP && dragging && view instanceof MindNode) {
			dragging = false;
			activity.saveNodeLocation((MindNode) view);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && view instanceof MindNode) {
			MindNode node = (MindNode) view;
			dragOffsetX = (int) (event.getRawX() - node.getNodeX());
			dragOffsetY = (int) (event.getRawY() - node.getNodeY());
		}
		gestureDetector.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if (touchedView instanceof MindNode)
			activity.setFocus((MindNode) touchedView);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent first, MotionEvent event, float dx, float dy) {
		if (event.getPointerCount() > 1)
			return false;
		if (touchedView instanceof MindNode) {
			dragging = true;
			((MindNode) touchedView).moveTo((int) event.getRawX() - dragOffsetX, (int) event.getRawY() - dragOffsetY);
		} else if (root != null) {
			zoomState.pan(dx, dy);
			root.layoutTree();
		}
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		zoomState.zoom(detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
		if (root != null)
			root.layoutTree();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
