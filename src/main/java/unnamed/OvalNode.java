/*
 * Draws a mind-map node as an oval fitted around its multi-line text, with an optional icon before
 * the text and a notes icon after it, using the paints, text and style fields inherited from
 * MindNode. onMeasure calls getNodeBounds, which splits the text at newlines, measures each line
 * with textPaint, stores the summed height and widest line in lastTotalHeight and lastMaxWidth,
 * solves the oval's semi-axes and sets nodeWidth and nodeHeight. onDraw reads those cached values
 * and padding instead of measuring again, so a measure pass has to come before drawing. It then
 * paints the focus, border and fill ovals, the icons and finally each text line from top to
 * bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class OvalNode extends MindNode {
    private String[] lines;
    private Rect[] lineBounds;
    private int padding;
    private int inset;
    private Rect metricsBounds = new Rect();
    private float totalTextHeight;
    private float maxLineWidth;
    private int textMargin = 10;

    private RectF outerOval = new RectF();
    private RectF innerOval = new RectF();
    private RectF fillOval = new RectF();
    private Rect iconBounds = new Rect();

    private double halfInnerWidth;
    private double halfTotalHeight;

    private double outerRadiusX;
    private double outerRadiusY;

    private double halfHeight;
    private double halfWidth;

    private double innerWidth;
    private double totalHeight;

    private int scaledFontSize;
    private float scale;

    private int offsetX;
    private int offsetY;
    private Rect boundsRect = new Rect();

    /**
     * Cache of the last measured text height and widest line, read by onDraw; both are 0 until
     * getNodeBounds has run.
     */
    float lastTotalHeight = 0;
    float lastMaxWidth = 0;

    public OvalNode(Context context, float x, float y, int nodeId,
                    MindNode parent, NodeStyle themeOptions, ZoomState zoomState) {
        super(context, x, y, nodeId, parent, themeOptions, zoomState);
    }

    public OvalNode(Context context, int x, int y, int nodeId, MindNode parent,
                    ZoomState zoomState, NodeStyle nodeStyle) {
        super(context, x, y, nodeId, parent, zoomState, nodeStyle);
    }

    public OvalNode(Context context, MindNode node) {
        super(context, node);
    }

    @Override
    public Point toPoint(float x, float y) {
        // Rounds each coordinate to the nearest int, with halves going up: (2.5f, -2.5f) becomes
        // (3, -2).
        return new Point(Math.round(x), Math.round(y));
    }

    /**
     * @return bounds of the whole node
     */
    @Override
    public Rect getNodeBounds() {
        textPaint.setTypeface(resources.getTypeface());
        lines = text.split("\n");
        // String.split drops trailing empty strings, so text made only of newlines gives an empty
        // array; one empty line is put back so the node still has a height.
        if (lines.length == 0) lines = new String[] {""};
        lineBounds = new Rect[lines.length];

        totalTextHeight = 0;
        maxLineWidth = 0;
        scale = resources.getScale();
        // fontSize 14 at scale 1.5 gives a 21px text size; the cast truncates, so 14 at scale 1.3
        // gives 18.
        scaledFontSize = (int) (fontSize * scale);
        textPaint.setTextSize(scaledFontSize);
        // metricsText gives the font's tallest ascent and deepest descent. Each line is stretched to at
        // least these, so all lines share one height.
        textPaint.getTextBounds(metricsText, 0, metricsText.length(), metricsBounds);
        int linesLength = lines.length;
        for (int i = 0; i < linesLength; i++) {
            // Every entry points at the shared bounds rect, so after the loop each entry holds
            // the last measured line's bounds.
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

        lastTotalHeight = totalTextHeight;
        lastMaxWidth = maxLineWidth;

        // padding is the border band drawn in bubblePaint; a focused node gets an extra inset band
        // of the same width outside it for the focus ring.
        padding = Math.round(borderSize * scale);
        final int lineSize = Math.round(2 * scale);
        inset = 0;
        if (focused) {
            inset = padding;
        }
        // n lines get n-1 gaps of lineSize, e.g. 3 lines of 20px at scale 1.5 give 60 + 2*3 = 66.
        totalHeight = lastTotalHeight + (lineSize * (lineBounds.length - 1));

        innerWidth = maxLineWidth;
        // The icon and the notes marker each add a square slot as wide as lineBounds[0] is tall,
        // plus textMargin scaled, beside the text.
        if (nodeModel.hasIcon()) {
            if (icon != null) {
                innerWidth = innerWidth + lineBounds[0].height() + (textMargin * scale);

            }
        }

        if (!getNotes().equals("")) {
            innerWidth = innerWidth + lineBounds[0].height() + (textMargin * scale);
        }

        halfInnerWidth = innerWidth / 2;
        int offsetX = Math.round(20 * scale);
        // The outer radii are the text block's half sizes widened by 20*scale horizontally and
        // 10*scale vertically.
        outerRadiusX = innerWidth / 2 + offsetX;

        final int offsetY = Math.round(10 * scale);
        outerRadiusY = totalHeight / 2 + offsetY;

        halfTotalHeight = totalHeight / 2;
        // semi-axes of the oval drawn around the text block
        halfHeight = Math.sqrt((Math.pow(outerRadiusX, 2) * Math.pow(outerRadiusY, 2) - Math.pow(halfInnerWidth, 2) * Math.pow(halfTotalHeight, 2)) / (Math.pow(outerRadiusX, 2) - Math.pow(halfInnerWidth, 2)));
        // At scale 1 with innerWidth 100 and totalHeight 40, the values w=50, h=20, outerRadiusX
        // 70 and outerRadiusY 30 give halfHeight ≈ 37.7 and halfWidth ≈ 82.6. That is an oval
        // about 165 by 75 whose outline passes through (halfInnerWidth, outerRadiusY) from its
        // centre and which contains the text corner (50, 20). The denominator stays positive
        // because halfHeight exceeds outerRadiusY whenever offsetY and innerWidth are above 0.
        halfWidth = Math.sqrt((Math.pow(halfInnerWidth, 2) * Math.pow(halfHeight, 2)) / (Math.pow(halfHeight, 2) - Math.pow(outerRadiusY, 2)));

        // Both sizes add the border band and, when focused, the focus band on each side, e.g. the
        // 165 by 75 oval with padding 2 and focus gives 173 by 83.
        nodeWidth = ((int) Math.round(halfWidth * 2)) + (padding * 2) + (inset * 2);
        nodeHeight = ((int) Math.round(halfHeight * 2)) + (padding * 2) + (inset * 2);

        // The same Rect is returned on every call and is overwritten by the next one.
        boundsRect.set(0, 0, nodeWidth, nodeHeight);

        return boundsRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            return;
        }
        // onDraw redoes the oval sums from lastTotalHeight, lastMaxWidth, padding and
        // metricsBounds left by the last getNodeBounds call, so the drawn oval matches the
        // measured size.
        scale = resources.getScale();
        textBgPaint.setColor(nodeModel.getBackgroundColor());
        bubblePaint.setColor(nodeModel.getBorderColor());
        lines = text.split("\n");
        if (lines.length == 0) lines = new String[] {""};

        // lineBounds is rebuilt with null entries; the icon and notes branches set entry 0 to the
        // shared bounds rect before reading its height.
        lineBounds = new Rect[lines.length];
        final int lineSize = Math.round(2 * scale);
        inset = 0;
        if (focused) {
            inset = padding;
        }
        totalHeight = lastTotalHeight + (lineSize * (lineBounds.length - 1));

        innerWidth = lastMaxWidth;
        if (nodeModel.hasIcon() && icon != null) {
            lineBounds[0] = bounds;
            innerWidth = innerWidth + lineBounds[0].height() + (textMargin * scale);

        }

        if (!getNotes().equals("")) {
            lineBounds[0] = bounds;
            innerWidth = innerWidth + lineBounds[0].height() + (textMargin * scale);
        }

        offsetX = Math.round(20 * scale);
        offsetY = Math.round(10 * scale);
        halfInnerWidth = innerWidth / 2;
        outerRadiusX = innerWidth / 2 + offsetX;
        outerRadiusY = totalHeight / 2 + offsetY;
        halfTotalHeight = totalHeight / 2;
        halfHeight = Math.sqrt((Math.pow(outerRadiusX, 2) * Math.pow(outerRadiusY, 2) - Math.pow(halfInnerWidth, 2) * Math.pow(halfTotalHeight, 2)) / (Math.pow(outerRadiusX, 2) - Math.pow(halfInnerWidth, 2)));
        double ovalWidth = Math.sqrt((Math.pow(halfInnerWidth, 2) * Math.pow(halfHeight, 2)) / (Math.pow(halfHeight, 2) - Math.pow(outerRadiusY, 2))) * 2;

        int ovalOuterWidth = ((int) Math.round(ovalWidth));
        int ovalOuterHeight = ((int) Math.round(halfHeight * 2));

        // Drawn from the outside in: the focus oval, then the border oval inset by the focus band,
        // then the fill inset by padding more, so each leaves a ring of the one before.
        if (focused) {
            outerOval.set(0, 0, ovalOuterWidth + (padding * 2) + (inset * 2), ovalOuterHeight + (padding * 2) + (inset * 2));
            canvas.drawOval(outerOval, focusPaint);
        }

        innerOval.set(inset, inset, ovalOuterWidth + (padding * 2) + inset, ovalOuterHeight + (padding * 2) + inset);
        canvas.drawOval(innerOval, bubblePaint);

        fillOval.set(padding + inset, padding + inset, ovalOuterWidth + padding + inset, ovalOuterHeight + padding + inset);
        canvas.drawOval(fillOval, textBgPaint);

        if (nodeModel.hasIcon()) {
            if (icon != null) {
                // (ovalWidth - innerWidth) / 2 centres the content row of icon, text and notes
                // slot horizontally in the oval, and iconTop centres the square icon on the oval's
                // middle.
                int iconLeft = ((int) Math.round((ovalWidth - innerWidth) / 2)) + padding + inset;
                int iconTop = ((int) Math.round(halfHeight - lineBounds[0].height() / 2)) + padding + inset;
                int sizeIcon = Math.round(lineBounds[0].height());
                iconBounds.set(
                        iconLeft,
                        iconTop,
                        iconLeft + sizeIcon,
                        iconTop + sizeIcon);
                canvas.drawBitmap(icon, null, iconBounds, null);
            }
        }

        if (!getNotes().equals("")) {
            int sizeIcon = Math.round(lineBounds[0].height());
            // getNodeBounds runs the whole measurement again here, resetting lineBounds, the
            // measurement fields, nodeWidth and nodeHeight. From its right edge, which equals
            // nodeWidth, the oval's height is subtracted and an unscaled textMargin added to place
            // the notes icon.
            int x = getNodeBounds().right - ovalOuterHeight + textMargin;
            int y = ((int) Math.round(halfHeight - lineBounds[0].height() / 2)) + padding + inset;
            iconBounds.set(
                    x,
                    y,
                    x + sizeIcon,
                    y + sizeIcon);
            canvas.drawBitmap(notesIcon, null, iconBounds, null);
        }

        int textX = ((int) Math.round((ovalWidth - innerWidth) / 2)) + padding + inset;

        if (nodeModel.hasIcon() && icon != null) {
            textX = textX + Math.round((textMargin * scale)) + Math.round(lineBounds[0].height());
        }
        // Starts the text block of totalHeight centred in the oval's height, e.g. halfHeight 37.7
        // and totalHeight 40 give round(17.7) = 18 plus padding and inset.
        int textY = ((int) Math.round(((halfHeight * 2) - totalHeight) / 2)) + padding + inset;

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
            totalTextHeight += lineBounds[i].height();
            if (lineBounds[i].width() > maxLineWidth) {
                maxLineWidth = lineBounds[i].width();
            }
            // Moves down to the baseline by the line's ascent plus textGap, draws the line, then
            // moves past the descent and the lineSize gap.
            final int heightOfLine = Math.abs(lineBounds[i].top);
            textY += heightOfLine + textGap;
            lines[i] = lines[i].trim();
            // A glyph with a negative left bearing would start left of textX; subtracting it
            // shifts the line right so the ink starts at textX.
            final int leftOffset = (lineBounds[i].left < 0) ? lineBounds[i].left : 0;
            canvas.drawText(lines[i], textX - leftOffset, textY, textPaint);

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
