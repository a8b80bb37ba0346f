/*
 * Draws a mind-map node as a rounded rectangle sized to its text lines, with an optional icon
 * before the text and a notes icon at the right, using the paints and style fields inherited from
 * MindNode. The size is the text block plus 10*scale of inner space on each side, a border band of
 * borderSize*scale and, when focused, a focus band of the same width outside it. onDraw paints the
 * focus, border and fill rectangles from the outside in, each later one covering the middle of the
 * one before, then the icons and the lines from top to bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Node drawn as a rounded rectangle. getNodeBounds caches the summed line height in lastTotalHeight
 * and the widest line in lastMaxWidth. onDraw reuses both, so measuring must come first.
 */
public class RoundRectNode extends MindNode {
    private String[] lines;
    private Rect[] lineBounds;
    private Rect metricsBounds = new Rect();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private RectF fillRect = new RectF();
    private Rect iconBounds = new Rect();

    private float lastTotalHeight = 0;
    private float lastMaxWidth = 0;

    public RoundRectNode(Context context, float x, float y, int nodeId, MindNode parent, NodeStyle themeOptions, ZoomState zoomState) {
        super(context, x, y, nodeId, parent, themeOptions, zoomState);
    }

    public RoundRectNode(Context context, int x, int y, int nodeId, MindNode parent, ZoomState zoomState, NodeStyle nodeStyle) {
        super(context, x, y, nodeId, parent, zoomState, nodeStyle);
    }

    public RoundRectNode(Context context, MindNode node) {
        super(context, node);
    }

    @Override
    public Point toPoint(float x, float y) {
        // Each coordinate is rounded to the nearest int, with halves going up.
        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public Rect getNodeBounds() {
        final float scale = resources.getScale();

        textPaint.setTypeface(resources.getTypeface());
        lines = text.split("\n");
        // split drops trailing empty strings, so text made only of newlines would leave no lines;
        // one empty line keeps the node's height.
        if (lines.length == 0) lines = new String[] {""};
        int nodeWidth;
        int nodeHeight;

        lineBounds = new Rect[lines.length];
        final int textSize = (int) (fontSize * scale);
        textPaint.setTextSize(textSize);
        // At scale 2 with borderSize 3 this gives padding 6, inset 6 when focused, 20px of inner
        // space on each side and a lineSize of 4.
        final int padding = Math.round(borderSize * scale);
        int inset = 0;
        if (focused) {
            inset = padding;
        }
        final int leftRightPadding = Math.round(10 * scale);
        final int topBottomPadding = Math.round(10 * scale);
        final int lineSize = Math.round(2 * scale);
        // As in the oval node, metricsText sets the minimum ascent and descent so that every line has
        // the same height.
        textPaint.getTextBounds(metricsText, 0, metricsText.length(), metricsBounds);

        float totalTextHeight = 0;
        float maxLineWidth = 0;

        for (int i = 0; i < lines.length; i++) {
            // All entries share the bounds rect, so after the loop each entry holds the last
            // measured line.
            lineBounds[i] = bounds;
            // Blank lines are measured as 'e' so they still take up a line's width and height.
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, 1, lineBounds[i]);
            } else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds[i]);
            }
            if (Math.abs(metricsBounds.bottom) > Math.abs(lineBounds[i].bottom)) {
                lineBounds[i].bottom = metricsBounds.bottom;
            }
            if (Math.abs(metricsBounds.top) > Math.abs(lineBounds[i].top)) {
                lineBounds[i].top = metricsBounds.top;
            }
            totalTextHeight += lineBounds[i].height();
            if (lineBounds[i].width() > maxLineWidth) {
                maxLineWidth = lineBounds[i].width();
            }
        }

        // With the scale-2 example and a widest line of 120, a focused node is 12 + 12 + 40 + 120
        // = 184 wide.
        nodeWidth = (padding * 2) + (inset * 2) + (leftRightPadding * 2) + Math.round(maxLineWidth);

        if (nodeModel.hasIcon()) {
            if (icon != null) {
                // The icon slot is a square as wide as lineBounds[0] is tall, plus one padding
                // width as a gap; the notes slot below adds the same amount.
                nodeWidth = nodeWidth + Math.round(borderSize * scale) + Math.round(lineBounds[0].height());
            }
        }

        if (!getNotes().equals("")) {
            nodeWidth = nodeWidth + Math.round(borderSize * scale) + Math.round(lineBounds[0].height());
        }
        // Two lines of 30px in the scale-2 example give a focused node 12 + 12 + 40 + 60 + 4 = 128
        // high.
        nodeHeight = (padding * 2) + (inset * 2) + (topBottomPadding * 2) + Math.round(totalTextHeight) + (lineSize * (lineBounds.length - 1));

        this.nodeWidth = nodeWidth;
        this.nodeHeight = nodeHeight;
        lastTotalHeight = totalTextHeight;
        lastMaxWidth = maxLineWidth;
        // A new Rect is returned on each call.
        Rect result = new Rect();
        result.set(0, 0, nodeWidth, nodeHeight);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        float scale = resources.getScale();
        textBgPaint.setColor(nodeModel.getBackgroundColor());
        bubblePaint.setColor(nodeModel.getBorderColor());
        // An empty split result is kept here, so text made only of newlines draws no lines.
        lines = text.split("\n");
        final int padding = Math.round(borderSize * scale);
        int inset = 0;
        if (focused) {
            inset = padding;
        }
        final int leftRightPadding = Math.round(10 * scale);
        final int topBottomPadding = Math.round(10 * scale);
        final int lineSize = Math.round(2 * scale);

        final float roundRectF = 5 * scale;
        final int roundRect = Math.round(roundRectF);
        // Both sizes leave out inset, which is added when the rectangles are placed. lineBounds is
        // not rebuilt here: its length and entries come from the last getNodeBounds call, and it
        // stays null until that has run.
        int nodeHeight = (padding * 2) + (topBottomPadding * 2) + Math.round(lastTotalHeight) + (lineSize * (lineBounds.length - 1));
        int nodeWidth = (padding * 2) + (leftRightPadding * 2) + Math.round(lastMaxWidth);

        if (nodeModel.hasIcon() && icon != null) {
            nodeWidth = nodeWidth + padding + Math.round(lineBounds[0].height());
        }

        if (!getNotes().equals("")) {
            // Math.round and the int cast differ only by rounding, so the notes slot adds
            // lineBounds[0].height() plus 0 or 1: at scale 1.5, round(7.5) = 8 minus 7 adds 1.
            nodeWidth = nodeWidth + roundRect + Math.round(lineBounds[0].height()) - (int) roundRectF;
        }
        final int outerRoundRect = Math.round(3 * scale);
        final int innerRoundRect = Math.round(1 * scale);
        float maxLineWidth = 0;

        // Corner radii are 5*scale for the focus ring, 3*scale for the border and 1*scale for the
        // fill.
        if (focused) {
            final int focusRoundRectX = Math.round(roundRectF);
            final int focusRoundRectY = Math.round(roundRectF);
            outerRect.set(0, 0, nodeWidth + (inset * 2), nodeHeight + (inset * 2));
            canvas.drawRoundRect(outerRect, focusRoundRectX, focusRoundRectY, focusPaint);
        }
        innerRect.set(inset, inset, nodeWidth + inset, nodeHeight + inset);
        canvas.drawRoundRect(innerRect, outerRoundRect, outerRoundRect, bubblePaint);
        final int textAreaHeight = nodeHeight - (padding * 2);
        // The fill spans padding+inset to nodeWidth-padding+inset, leaving a border band one
        // padding wide on each side of innerRect.
        fillRect.set(padding + inset, padding + inset, nodeWidth - (padding * 2) + padding + inset, padding + textAreaHeight + inset);
        canvas.drawRoundRect(fillRect, innerRoundRect, innerRoundRect, textBgPaint);

        if (nodeModel.hasIcon()) {
            if (icon != null) {
                int x = padding + inset + leftRightPadding;
                int size = Math.round(lineBounds[0].height());
                // The icon is centred vertically in the text area between the top and bottom
                // border bands.
                int y = padding + inset + Math.round((textAreaHeight - lineBounds[0].height()) / 2f);
                iconBounds.set(x, y, x + size, y + size);
                canvas.drawBitmap(icon, null, iconBounds, null);
            }
        }

        if (!getNotes().equals("")) {
            int size = Math.round(lineBounds[0].height());
            // getNodeBounds measures again and replaces lineBounds with a new array of the shared
            // rect. Its right edge includes both focus bands, so the notes icon sits
            // leftRightPadding in from the node's outer right edge.
            int x = getNodeBounds().right - size - leftRightPadding;
            int y = padding + inset + Math.round((textAreaHeight - lineBounds[0].height()) / 2f);
            iconBounds.set(x, y, x + size, y + size);
            canvas.drawBitmap(notesIcon, null, iconBounds, null);
        }


        int textX = padding + inset + leftRightPadding;
        if (nodeModel.hasIcon() && icon != null) {
            // Text starts after the icon plus a gap of 5*scale rounded.
            textX = textX + roundRect + lineBounds[0].height();
        }
        int textY = padding + inset + topBottomPadding;
        for (int i = 0; i < lines.length; i++) {
            lineBounds[i] = bounds;
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, 1, lineBounds[i]);
            } else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds[i]);
            }
            if (Math.abs(metricsBounds.bottom) > Math.abs(lineBounds[i].bottom)) {
                lineBounds[i].bottom = metricsBounds.bottom;
            }
            if (Math.abs(metricsBounds.top) > Math.abs(lineBounds[i].top)) {
                lineBounds[i].top = metricsBounds.top;
            }
            if (lineBounds[i].width() > maxLineWidth) {
                maxLineWidth = lineBounds[i].width();
            }
            final int heightOfLine = Math.abs(lineBounds[i].top);
            // Moves down to the baseline by the line's ascent plus textGap, draws the line, then
            // moves past the descent and the lineSize gap.
            textY += heightOfLine + textGap;
            lines[i] = lines[i].trim();
            final int leftOffset = (lineBounds[i].left < 0) ? lineBounds[i].left : 0;
            // textGap is added to x as well, and a negative left bearing shifts the line right so
            // the ink starts at textX plus textGap.
            canvas.drawText(lines[i], textX - leftOffset + textGap, textY, textPaint);
            textY += lineBounds[i].bottom + lineSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored and the view always takes its node bounds, which also
        // refreshes the cached sizes onDraw uses.
        Rect nodeBounds = getNodeBounds();
        setMeasuredDimension(nodeBounds.right, nodeBounds.bottom);
    }
}
