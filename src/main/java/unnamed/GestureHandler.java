/*
 * Turns touches on the mind-map canvas and its node views into actions on the activity and the
 * shared ZoomState. onTouch records the touched view and the drag grab offset, then passes every
 * event to a GestureDetector and a ScaleGestureDetector whose callbacks come back into this class.
 * Taps and long presses open dialogs or a panel, one-finger scrolls drag a node or pan the view,
 * and pinches zoom.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.lantarel.mindmap.DetailActivity;

public class GestureHandler implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
	private GestureDetector gestureDetector;
	private DetailActivity activity;
	private View touchedView;
	private ZoomState zoomState = null;
	private ScaleGestureDetector scaleDetector;
	private MindNode selectedNode;
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	private boolean dragging = false;
	/**
	 * Set when any event carries more than one pointer, and cleared by the first background scroll
	 * after that.
	 */
	private boolean multiTouch;

	public GestureHandler(DetailActivity activity, ZoomState zoomState) {
		this.activity = activity;
		this.zoomState = zoomState;
		this.gestureDetector = new GestureDetector(this);
		this.scaleDetector = new ScaleGestureDetector(activity, this);

	}

	/**
	 * On a node, focuses it and opens showCustomDialog(1). On the background, subtracts the
	 * layout's window location from the raw position and keeps the result in lastTouchX/lastTouchY
	 * before opening showCustomDialog(8). For example, raw x 300 with the layout at x 20 gives
	 * 280.
	 */
	public boolean onDoubleTap(MotionEvent ev) {
		if(activity.isShowingPopup())activity.dimissPopup();
		if (touchedView instanceof MindNode) {
			MindNode currentNode = (MindNode) touchedView;
			activity.setFocus(currentNode);
			activity.showCustomDialog(1);
		} else if (touchedView instanceof RelativeLayout) {
			int[] p = new int[2];
			this.activity.relativeLayout.getLocationInWindow(p);
			int correctedX = Math.round(ev.getRawX() - p[0]);
			int correctedY = Math.round(ev.getRawY()) - p[1];
			lastTouchX = correctedX;
			lastTouchY = correctedY;
			activity.fromUI = true;
			this.activity.showCustomDialog(8);
		}
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * Same branches as onDoubleTap.
	 */
	public void onLongPress(MotionEvent ev) {
		if(activity.isShowingPopup())activity.dimissPopup();
		if (touchedView instanceof MindNode) {
			MindNode currentNode = (MindNode) touchedView;
			activity.setFocus(currentNode);
			activity.showCustomDialog(1);
		} else if (touchedView instanceof RelativeLayout) {
			int[] p = new int[2];
			this.activity.relativeLayout.getLocationInWindow(p);
			int correctedX = Math.round(ev.getRawX() - p[0]);
			int correctedY = Math.round(ev.getRawY()) - p[1];
			lastTouchX = correctedX;
			lastTouchY = correctedY;
			activity.fromUI = true;
			this.activity.showCustomDialog(8);
		}

	}

	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
			float velocityY) {
		return false;
	}

	public boolean onScale(ScaleGestureDetector sgd) {
		if(activity.isShowingPopup())activity.dimissPopup();
		zoomState.zoom(sgd.getScaleFactor(), (int) sgd.getFocusX(),
				(int) sgd.getFocusY());
		// Expects setSelectedNode to have been called, since the tree is laid out again from
		// selectedNode after each scale step.
		selectedNode.layoutTree();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {

	}

	public boolean onScroll(MotionEvent motionEvent,
			MotionEvent motionEvent2, float dx, float dy) {
		if(activity.isShowingPopup())activity.dimissPopup();
		// Multi-finger moves belong to the scale detector, so they neither drag nor pan.
		if (motionEvent2.getPointerCount() > 1)
			return false;
		if (touchedView instanceof MindNode) {
			MindNode node = (MindNode) touchedView;
			dragging = true;
			// The offset comes from ACTION_DOWN in onTouch, so the grab point stays under the
			// finger. A down at raw x 150 on a node at x 100 gives offset 50, and a finger at 200
			// then moves the node to 150.
			node.moveTo((int) motionEvent2.getRawX() - dragOffsetX,
					(int) motionEvent2.getRawY() - dragOffsetY);
		}
		if (touchedView instanceof RelativeLayout) {
			// The first scroll after a multi-touch gesture is ignored
			if (multiTouch) {
				multiTouch = false;
				return true;
			}
			// dx and dy are the screen-pixel distances since the previous scroll callback; pan
			// scales them into world units.
			zoomState.pan(dx, dy);
			if (selectedNode != null)
				selectedNode.layoutTree();
		}
		return true;
	}

	public void onShowPress(MotionEvent event) {

	}

	/**
	 * Runs only once the detector knows no double tap follows.
	 */
	public boolean onSingleTapConfirmed(MotionEvent event) {
		if(activity.isShowingPopup())activity.dimissPopup();
		if (touchedView instanceof MindNode) {
			activity.setFocus((MindNode) touchedView);
			activity.showPanel((MindNode) touchedView);
		}
		return true;
	}

	public boolean onSingleTapUp(MotionEvent ev) {
		return false;

	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(activity.isShowingPopup())activity.dimissPopup();
		// Must be stored before the detectors run, because their callbacks branch on touchedView.
		this.touchedView = view;
		// A drag ends on finger up, and only then is the node's new place saved, once per drag.
		if (motionEvent.getAction() == MotionEvent.ACTION_UP && dragging) {
			if (view instanceof MindNode) {
				dragging = false;
				activity.saveNodeLocation((MindNode) view);
			}
		}
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				&& (view instanceof MindNode)) {
			MindNode node = (MindNode) view;
			dragOffsetX = (int) (motionEvent.getRawX() - node.getNodeX());
			dragOffsetY = (int) (motionEvent.getRawY() - node.getNodeY());

		}
		// Always returns true so the view keeps receiving the rest of the gesture.
		return this.handleTouchEvent(motionEvent);
	}

	public boolean handleTouchEvent(MotionEvent motionEvent) {
		// Both detectors see every event, because the scale detector needs the whole stream to
		// track a pinch.
		if (motionEvent.getPointerCount() > 1)
			multiTouch = true;
		this.gestureDetector.onTouchEvent(motionEvent);
		this.scaleDetector.onTouchEvent(motionEvent);
		return true;
	}

	public void setSelectedNode(MindNode node) {
		selectedNode = node;
	}

	/**
	 * Background touch point from the last double tap or long press, relative to the activity's
	 * layout.
	 */
	public int lastTouchX, lastTouchY;
}
