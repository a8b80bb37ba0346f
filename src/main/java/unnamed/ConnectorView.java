/*
 * Draws the curved link between a node and its parent node as a separate view. computeEndpoints
 * takes the centres of both nodes. updateLayout, or getRelativeLayoutParams, turns those centres
 * into a layout box spanning the two points; onMeasure sizes the view from the same endpoints, and
 * onDraw strokes a cubic curve across the box along the diagonal the endpoints imply. The line
 * style in the shared ZoomState picks one of four path effects, which createEffects rebuilds from
 * the current stroke width and scale each time updateLayout runs. Endpoints must be computed
 * before measuring, or the span is zero and the view falls back to its minimum size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.Serializable;

public class ConnectorView extends View implements Serializable {
    private int width;
    private int height;
    /**
     * Screen coordinates of both ends, cached by computeEndpoints and read by onMeasure and
     * onDraw.
     */
    private int sourceX;
    private int sourceY;
    private int targetX;
    private int targetY;

    /**
     * Layout offset of 3 units times scale, subtracted from the box's left and top margins; onDraw
     * uses its own smaller local margin.
     */
    private int margin;
    /**
     * Smallest side in pixels that onMeasure allows, so a purely horizontal or vertical link still
     * gets a drawable area.
     */
    private int minSize;

    private Paint paint;
    /**
     * The child node whose link this is; its centre is the source end.
     */
    private MindNode node;
    private Path path;
    private ZoomState resources;

    /**
     * The target end; MindNode.setParent reassigns it so the link follows reparenting.
     */
    public MindNode parentNode;

    private Point sourcePoint;
    private Point targetPoint;

    private DashPathEffect dashEffect = null;
    private PathDashPathEffect circleEffect = null;
    private PathDashPathEffect arrowEffect = null;
    private PathDashPathEffect barEffect = null;

    private float sourceCenterX, sourceCenterY;
    private float targetCenterX, targetCenterY;

    /**
     * Base width in unscaled units, set from the level's line size; paint widths and effect shapes
     * multiply it by the current scale.
     */
    private float strokeWidth = 4;

    public ConnectorView(Context context, MindNode node, ZoomState common) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        this.node = node;
        this.parentNode = node.getParentNode();
        this.resources = common;

        paint.setStyle(Paint.Style.STROKE);
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /**
     * The dot has radius strokeWidth times scale and is centred at (r, r), so each stamp is offset
     * from the path point by r on both axes.
     */
    private Path createCirclePath() {
        float radius = strokeWidth * resources.getScale();
        Path circle = new Path();
        circle.addCircle(radius, radius, radius, Path.Direction.CCW);

        return circle;
    }

    /**
     * Arrow stamp pointing along +x with a notched tail; with strokeWidth 4 at scale 1, a=4, b=8,
     * c=12, giving points (0,4) (8,4) (12,0) (8,-4) (0,-4) (4,0).
     */
    private Path createTrianglePath() {
        float a = resources.getScale() * strokeWidth;
        float b = resources.getScale() * (strokeWidth + 4);
        float c = resources.getScale() * (strokeWidth + 8);
        Path trianglePath = new Path();
        trianglePath.moveTo(0, a);
        trianglePath.lineTo(b, a);
        trianglePath.lineTo(c, 0);
        trianglePath.lineTo(b, -a);
        trianglePath.lineTo(0, -a);
        trianglePath.lineTo(a, 0);
        return trianglePath;
    }

    /**
     * Two thin rails above and below the line; with strokeWidth 4 at scale 1, b=6, a=5, c=4,
     * giving strips from x -6 to 6 between y 4 and 5 and between y -4 and -5.
     */
    private Path createBarPath() {
        float b = (strokeWidth + 2) * resources.getScale();
        float a = (strokeWidth + 1) * resources.getScale();
        float c = resources.getScale() * strokeWidth;
        Path barPath = new Path();
        barPath.moveTo(-b, a);
        barPath.lineTo(b, a);
        barPath.lineTo(b, c);
        barPath.lineTo(-b, c);
        barPath.close();
        barPath.moveTo(-b, -a);
        barPath.lineTo(b, -a);
        barPath.lineTo(b, -c);
        barPath.lineTo(-b, -c);
        return barPath;
    }

    /**
     * Centres come from each node's position plus half its size; the screen point is produced by
     * the node's toPoint, which NoBorderNode implements by rounding.
     */
    private void computeEndpoints() {
        sourceCenterX = node.getNodeX() + node.getNodeWidth() / 2.0f;
        sourceCenterY = node.getNodeY() + node.getNodeHeight() / 2.0f;
        targetCenterX = parentNode.getNodeX() + parentNode.getNodeWidth() / 2.0f;
        targetCenterY = parentNode.getNodeY() + parentNode.getNodeHeight() / 2.0f;

        sourcePoint = parentNode.toPoint(sourceCenterX, sourceCenterY);
        sourceX = sourcePoint.x;
        sourceY = sourcePoint.y;

        targetPoint = node.toPoint(targetCenterX, targetCenterY);
        targetX = targetPoint.x;
        targetY = targetPoint.y;
    }

    /**
     * Builds the box from the two endpoints without applying it; updateLayout does the same and
     * also sets it on the view.
     */
    public RelativeLayout.LayoutParams getRelativeLayoutParams() {
        computeEndpoints();

        margin = Math.round(3 * resources.getScale());
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(Math.abs(targetX - sourceX), Math.abs(targetY - sourceY));
        relParams.leftMargin = Math.min(targetX, sourceX) - margin;
        relParams.topMargin = Math.min(targetY, sourceY) - margin;

        return relParams;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke colour follows the parent node style's border colour.
        paint.setColor(parentNode.nodeModel.getBorderColor());
        // The line style selects the effect: 1 to 4 pick an effect, any other value draws a
        // plain line. The effects stay null until createEffects runs, and a null effect draws a
        // solid line.
        if (resources.getLineStyle() == 1) {
            paint.setStrokeWidth((strokeWidth + 1.5f) * resources.getScale());
            paint.setPathEffect(dashEffect);
        }
        else if (resources.getLineStyle() == 2) {
            paint.setStrokeWidth((strokeWidth / 2f) * resources.getScale());
            paint.setPathEffect(circleEffect);
        }
        else if (resources.getLineStyle() == 3) {
            paint.setStrokeWidth((strokeWidth / 4f) * resources.getScale());
            paint.setPathEffect(arrowEffect);
        }
        else if (resources.getLineStyle() == 4) {
            paint.setStrokeWidth((strokeWidth / 1f) * resources.getScale());
            paint.setPathEffect(barEffect);
        }
        else {
            paint.setStrokeWidth((strokeWidth + 0.5f) * resources.getScale());
            paint.setPathEffect(null);
        }
        // Recomputed from the cached endpoints, so the curve matches the last computeEndpoints
        // call.
        width = Math.abs(targetX - sourceX);
        height = Math.abs(targetY - sourceY);

        // Half the layout margin: 3 times scale divided by 2, rounded.
        int margin = Math.round(resources.getScale() * 3f / 2f);
        // When both deltas have the same sign the curve runs from top-left to bottom-right;
        // otherwise it runs from bottom-left to top-right.
        if ((targetX > sourceX && targetY > sourceY) || (sourceX > targetX && sourceY > targetY)) {
            path.reset();
            path.moveTo(margin, margin);
            // With width 100, height 60 and margin 2: start (2,2), controls (27,32) and (79,34),
            // end (106,66); width / 4 is integer division before rounding.
            path.cubicTo(margin + Math.round(this.width / 4), margin + Math.round(this.height / 2), 2 * margin + Math.round(this.width * 3 / 4), 2 * margin + Math.round(this.height / 2), 3 * margin + this.width, 3 * margin + this.height);
            canvas.drawPath(path, paint);
        }
        else {
            path.reset();
            // Same control points as the other branch; only the start and end heights are swapped.
            path.moveTo(margin, 3 * margin + this.height);
            path.cubicTo(margin + Math.round(this.width / 4), margin + Math.round(this.height / 2), 2 * margin + Math.round(this.width * 3 / 4), 2 * margin + Math.round(this.height / 2), 3 * margin + this.width, margin);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the endpoints cached by computeEndpoints; before any call they are all zero, so
        // both sides drop to minSize.
        this.width = Math.abs(targetX - sourceX);
        this.height = Math.abs(targetY - sourceY);
        minSize = Math.round(3 * resources.getScale());
        margin = Math.round(resources.getScale() * 3f / 2f);
        // Clamping keeps axis-aligned links from measuring zero.
        if (this.width < minSize) {
            this.width = minSize;
        }
        if (this.height < minSize) {
            this.height = minSize;
        }
        // Four margins leave room for the curve end at 3 margins past the span and for the stroke
        // around it.
        setMeasuredDimension(this.width + 4 * margin, this.height + 4 * margin);
    }

    /**
     * With strokeWidth 4 at scale 1: dash 6, gap 4, phase 3; dots and bars every 10 pixels, arrows
     * every 20.
     */
    private void createEffects() {
        System.out.println("create path");
        float dashLength;
        float pathRotateAdvance;
        float dashGap;
        float dashPhaseRate;
        float pathMorphAdvance = ( strokeWidth + 6) * resources.getScale();
        dashPhaseRate = (strokeWidth - 1) * resources.getScale();
        pathRotateAdvance = (strokeWidth + 16) * resources.getScale();
        dashLength = (strokeWidth + 2) * resources.getScale();
        dashGap = strokeWidth * resources.getScale();
        dashEffect = new DashPathEffect(new float[]{dashLength, dashGap}, dashPhaseRate);
        circleEffect = new PathDashPathEffect(createCirclePath(), pathMorphAdvance, dashPhaseRate, PathDashPathEffect.Style.MORPH);
        arrowEffect = new PathDashPathEffect(createTrianglePath(), pathRotateAdvance, dashPhaseRate, PathDashPathEffect.Style.ROTATE);
        barEffect = new PathDashPathEffect(createBarPath(), pathMorphAdvance, dashPhaseRate, PathDashPathEffect.Style.MORPH);


    }


    /**
     * Effects are rebuilt first so they pick up any new stroke width or zoom, then the endpoints
     * and box are refreshed and applied.
     */
    public void updateLayout() {
        createEffects();
        computeEndpoints();
        margin = Math.round(3 * resources.getScale());
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(Math.abs(targetX - sourceX), Math.abs(targetY - sourceY));
        mParams.topMargin = Math.min(targetY, sourceY) - margin;
        mParams.leftMargin = Math.min(targetX, sourceX) - margin;
        setLayoutParams(mParams);
    }
}
