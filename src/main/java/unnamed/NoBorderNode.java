/*
 * Mind-map node drawn as a rounded box of multi-line text, whose border band shares the fill
 * colour, with an optional style icon on the left and a notes icon on the right. getNodeBounds
 * measures every line at the current zoom, widens it to the font's full ascent and descent, adds
 * margins, border, focus offset and icon room, and caches the text size. onMeasure and
 * MindNode.layoutView both size the view from that measurement, so it must run before onDraw,
 * which rebuilds the same boxes from the cached values and draws the lines top to bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class NoBorderNode extends MindNode {


    /**
     * Total line height and widest line width from the last getNodeBounds, reused by onDraw.
     */
    private float textHeight = 0;
    private float textWidth = 0;

    private Rect measuredBounds = new Rect();

    private Rect fontBounds = new Rect();
    private RectF backgroundRect = new RectF();
    private Rect iconRect = new Rect();
    /**
     * After measuring, every entry points to the shared bounds rect, so each one holds the last
     * line measured.
     */
    private Rect[] textBounds;
    private String[] lines;
    private RectF textRect = new RectF();
    private RectF focusRect = new RectF();

    public NoBorderNode(Context context, float locationX, float locationY, int nodeId, MindNode parentNode, NodeStyle nodeModel, ZoomState resources) {
        super(context, locationX, locationY, nodeId, parentNode, nodeModel, resources);
    }

    public NoBorderNode(Context context, int locationX, int locationY, int nodeId, MindNode parentNode, ZoomState resources, NodeStyle nodeTextModel) {
        super(context, locationX, locationY, nodeId, parentNode, resources, nodeTextModel);
    }

    public NoBorderNode(Context context, MindNode node) {
        super(context, node);
    }

    /**
     * Rounds to the nearest pixel: (10.5, 3.4) becomes (11, 3).
     */
    @Override
    public Point toPoint(float x, float y) {
        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public Rect getNodeBounds() {
        float scaleRate = resources.getScale();
        textPaint.setTypeface(resources.getTypeface());
        // "" splits to one empty line, but "\n" splits to an empty array, which the next line
        // replaces with one empty line.
        lines = text.split("\n");
        if (lines.length == 0) lines = new String[] {""};
        textBounds = new Rect[lines.length];
        // The scaled size is truncated: font 30 at scale 1.25 gives 37.
        textPaint.setTextSize((int)(fontSize * scaleRate));
        int borderSize = Math.round(this.borderSize * scaleRate);

        float maxLineWidth = 0;
        float totalLineHeight = 0;
        int leftOffset = 0;
        // When focused the box is pushed in by one border width on every side to leave room for
        // the highlight.
        if (focused) {
            leftOffset = borderSize;
        }
        int horzMargin = Math.round(10 * scaleRate);
        int vertMargin = Math.round(10 * scaleRate);
        int lineMargin = Math.round(2 * scaleRate);

        // The top and bottom of "K|p" give the font's full ascent and descent, a floor for every
        // line.
        textPaint.getTextBounds(metricsText, 0, metricsText.length(), fontBounds);

        for (int i = 0; i < lines.length; i++) {
            // Every line is measured into the node's shared bounds rect.
            textBounds[i] = bounds;
            // An empty line is measured as "e" so it still takes up a line's height.
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, 1, textBounds[i]);
            }
            else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), textBounds[i]);
            }
            // Widening each line to the font's extent gives every line the same height, whatever
            // letters it holds.
            if (Math.abs(fontBounds.bottom) > Math.abs(textBounds[i].bottom)) {
                textBounds[i].bottom = fontBounds.bottom;
            }
            if (Math.abs(fontBounds.top) > Math.abs(textBounds[i].top)) {
                textBounds[i].top = fontBounds.top;
            }
            totalLineHeight += textBounds[i].height();
            if (textBounds[i].width() > maxLineWidth) {
                maxLineWidth = textBounds[i].width();
            }
        }

        // At scale 1 with border 5 and no focus: width adds 10 + 0 + 20 = 30, and two lines add 10
        // + 0 + 20 + 2 = 32 to the height.
        int deltaWidth = 2 * borderSize + 2 * leftOffset + 2 * horzMargin;
        int deltaHeight = 2 * borderSize + 2 * leftOffset + 2 * vertMargin + lineMargin * (textBounds.length - 1);

        // Account for node icon.
        if (nodeModel.hasIcon() && icon != null) {
            // The icon is a square whose side is one line's height, plus a border width of
            // spacing.
            deltaWidth += Math.round(this.borderSize * scaleRate) + Math.round(textBounds[0].height());
        }

        // Account for notes icon.
        if (!getNotes().equals("")) {
            deltaWidth += Math.round(this.borderSize * scaleRate) + Math.round(textBounds[0].height());
        }

        // Box size is the text extent plus all padding.
        nodeWidth = Math.round(maxLineWidth) + deltaWidth;
        nodeHeight = Math.round(totalLineHeight) + deltaHeight;

        textHeight = totalLineHeight;
        textWidth = maxLineWidth;
        
        measuredBounds.set(0, 0, nodeWidth, nodeHeight);
        return measuredBounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A hidden node keeps its measured size but draws nothing.
        if (! visible) {return;}

        float scaleRate = resources.getScale();
        // The fill colour for both background rects is taken from resources.getSurfaceColor().
        textBgPaint.setColor(resources.getSurfaceColor());
        bubblePaint.setColor(resources.getSurfaceColor());
        textPaint.setColor(Color.BLACK);
        lines = text.split("\n");

        int borderSize = Math.round(this.borderSize * scaleRate);

        int offset = 0;
        if (focused) {
            offset = borderSize;
        }

        int horzMargin = Math.round(10 * scaleRate);
        int vertMargin = Math.round(10 * scaleRate);
        int lineMargin = Math.round(2 * scaleRate);
        int iconGap = Math.round(5 * scaleRate);

        // Box size without the focus offset, rebuilt from the cached text size; it needs
        // getNodeBounds to have run, since textBounds is read here.
        int minHeights = 2 * borderSize + 2 * vertMargin + Math.round(textHeight) + (textBounds.length - 1) * lineMargin;
        int minWidths = 2 * borderSize + 2 * horzMargin + Math.round(textWidth);

        if (nodeModel.hasIcon() && icon != null) {
            minWidths += borderSize + Math.round(textBounds[0].height());
        }

        if (!getNotes().equals("")) {
            minWidths += borderSize + Math.round(textBounds[0].height());
        }

        int bubbleRound = Math.round(3 * scaleRate);
        int textBgRound = Math.round(1 * scaleRate);

        // The highlight fills the whole area including the offset band around the box.
        if (focused) {
            int round = Math.round(5 * scaleRate);
            focusRect.set(0, 0, minWidths + 2 * offset, minHeights + 2 * offset);
            canvas.drawRoundRect(focusRect, round, round, focusPaint);
        }

        backgroundRect.set(offset, offset, minWidths + offset, minHeights + offset);
        canvas.drawRoundRect(backgroundRect, bubbleRound, bubbleRound, bubblePaint);

        // The text rect is the background rect inset by one border width on each side.
        textRect.set(offset + borderSize, offset + borderSize,
                offset + borderSize + minWidths - 2 * borderSize, offset + borderSize + minHeights - 2 * borderSize);
        canvas.drawRoundRect(textRect, textBgRound, textBgRound, textBgPaint);
        if (nodeModel.hasIcon() && icon != null) {
            int left = offset + borderSize + horzMargin;
            // Centred vertically in the inner area: inner height 40 and line height 20 give top =
            // offset + border + 10.
            int top = offset + borderSize + Math.round((minHeights - 2 * borderSize - textBounds[0].height()) / 2f);
            int iconH = Math.round(textBounds[0].height());
            iconRect.set(left, top, left + iconH, top + iconH);
            canvas.drawBitmap(icon, null, iconRect, null);
        }

        // Draw notes icon.
        if (!getNotes().equals("")) {
            int iconH = Math.round(textBounds[0].height());
            // Calling getNodeBounds measures again, rewriting lines and textBounds before the loop
            // below, and places the icon one margin in from the node's right edge.
            int left = getNodeBounds().right - iconH - horzMargin;
            int top = offset + borderSize + Math.round((minHeights - 2 * borderSize - textBounds[0].height()) / 2f);
            iconRect.set(left, top, left + iconH, top + iconH);
            canvas.drawBitmap(notesIcon, null, iconRect, null);
        }

        int xText = offset + borderSize + horzMargin;
        if (nodeModel.hasIcon() && icon != null) {
            // Text moves right past the icon by its width plus the icon gap.
            xText += iconGap + textBounds[0].height();
        }
        int yText = offset + borderSize + vertMargin;
        float maxLineWidth = 0;


        for (int i = 0; i < lines.length; i++) {
            textBounds[i] = bounds;
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, 1, textBounds[i]);

            }
            else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), textBounds[i]);
            }
            if (Math.abs(fontBounds.bottom) > Math.abs(textBounds[i].bottom)) {
                textBounds[i].bottom = fontBounds.bottom;
            }
            if (Math.abs(fontBounds.top) > Math.abs(textBounds[i].top)) {
                textBounds[i].top = fontBounds.top;
            }

            if (textBounds[i].width() > maxLineWidth) {
                maxLineWidth = textBounds[i].width();
            }

            // With yText 15, top -28, bottom 8, textGap 2 and lineMargin 2: baseline 45, next
            // yText 55.
            int baseline = yText + Math.abs(textBounds[i].top) + textGap;

            // Lines are trimmed only for drawing; they were measured untrimmed.
            lines[i] = lines[i].trim();
            int x = 0;
            // A negative left bearing shifts the text right by that amount so its ink starts at
            // xText.
            if (textBounds[i].left < 0) {
                x += textBounds[i].left;
            }
            yText = baseline + textBounds[i].bottom + lineMargin;
            canvas.drawText(lines[i], xText - x + textGap, baseline, textPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view always takes the size of its node box.
        Rect measuredRect = getNodeBounds();
        setMeasuredDimension(measuredRect.right, measuredRect.bottom);
    }



}
