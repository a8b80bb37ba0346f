/*
 * Draws a mind-map node as its text inside a rounded bubble, with an optional leading icon and a
 * notes icon at the right. getNodeBounds measures the text line by line and stores the total text
 * height and widest line in fields, and onMeasure sizes the view from its result. onDraw reuses
 * those stored totals and the lines field, so a measure pass must run before drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class TextNodeView extends MindNode {

	private Rect refBounds = new Rect();
	private Rect nodeBounds = new Rect();
	private RectF shadowRect = new RectF();
	private RectF backgroundRect = new RectF();
	private RectF innerRect = new RectF();
	private Rect iconRect = new Rect();
	private int cornerRadiusDp = 25;
	private float totalTextHeight = 0;
	private float maxTextWidth = 0;
	private float scale;
	private int scaledPadding;
	private int vPadding;
	private int hPadding;
	private int lineSpacing;
	private int iconGap;
	private int scaledOffset;

	private String[] lines;
	private Rect[] lineBounds;
	private float maxLineWidth;

	public TextNodeView(Context context, float x, float y, int nodeId,
			MindNode parent, NodeStyle style, ZoomState state) {
		super(context, x, y, nodeId, parent, style, state);
	}

	public TextNodeView(Context context, MindNode node) {
		super(context, node);
	}

	public TextNodeView(Context c, int x, int y, int nodeId, MindNode parent,
			ZoomState zoomState, NodeStyle style) {
		super(c, x, y, nodeId, parent, zoomState, style);
	}

	@Override
	public Point toPoint(float x, float y) {
		// Rounds to the nearest pixel rather than truncating, so (2.5, 3.4) gives (3, 3).
		return new Point(Math.round(x), Math.round(y));
	}

	@Override
	public Rect getNodeBounds() {
		float scale = resources.getScale();
		textPaint.setTypeface(resources.getTypeface());
		lines = text.split("\n");
		// split drops trailing empty strings, so text made only of line breaks yields no elements;
		// one empty line stands in so the node keeps a height.
		if (lines.length == 0) lines = new String[] {""};
		lineBounds = new Rect[lines.length];
		textPaint.setTextSize((int) (fontSize * scale));

		int contentHeight = 0;
		int contentWidth = 0;

		// The focus border adds its width on every side only while focused, while borderSide is
		// always reserved.
		int borderPadding = focused ? Math.round(scale * borderSize) : 0;
		int borderSide = Math.round(scale * borderSize);
		int horizontalMargin = Math.round(10 * scale);
		int verticalMargin = Math.round(10 * scale);
		int lineExtraSpacing = Math.round(2 * scale);
		// metricsText reaches both above and below the baseline. refBounds therefore holds a tall top
		// (negative, above the baseline) and a low bottom, which the loop uses to even out line
		// heights.
		textPaint.getTextBounds(metricsText, 0, metricsText.length(), refBounds);
		float textHeight = 0;
		float textWidth = 0;
		int lineCount = lines.length;
		for (int li = 0; li < lineCount; li++) {
			// Every entry refers to the same bounds Rect, which getTextBounds overwrites on each
			// pass; after the loop lineBounds[0] holds the last line's box.
			this.lineBounds[li] = bounds;
			if (!lines[li].equals("") && lines[li] != null) {
				textPaint.getTextBounds(lines[li], 0, lines[li].length(),
						this.lineBounds[li]);
			} else {
				// Blank lines are measured as a single "e" so they still take a line of height.
				textPaint.getTextBounds("e", 0, "e".length(), this.lineBounds[li]);
			}
			// Keep every line at least as tall as the reference glyphs
			if (Math.abs(refBounds.bottom) > Math
					.abs(this.lineBounds[li].bottom))
				this.lineBounds[li].bottom = refBounds.bottom;
			if (Math.abs(refBounds.top) > Math.abs(this.lineBounds[li].top))
				this.lineBounds[li].top = refBounds.top;
			textHeight += this.lineBounds[li].height();
			if (this.lineBounds[li].width() > textWidth) {
				textWidth = this.lineBounds[li].width();
			}
		}
		totalTextHeight = textHeight;
		maxTextWidth = textWidth;
		contentWidth += borderSide * 2 + borderPadding * 2 + horizontalMargin
				* 2 + Math.round(textWidth);
		// Each icon is a square as tall as lineBounds[0], plus a gap of 5 times scale.
		if (nodeModel.hasIcon() && icon != null) {
			contentWidth += Math.round(5 * scale) + Math.round(lineBounds[0].height());
		}
		if (!getNotes().equals(""))
			contentWidth += Math.round(5 * scale) + Math.round(lineBounds[0].height());
		// Same example with two 20 px lines: 6 + 30 + 0 + 40 + 3 for the single gap between lines
		// = 79.
		contentHeight += borderSide * 2 + verticalMargin * 2 + borderPadding * 2
				+ Math.round(textHeight) + lineExtraSpacing
				* (this.lineBounds.length - 1);
		nodeWidth = contentWidth;
		nodeHeight = contentHeight;
		// The origin is always 0,0, so right and bottom are the width and height that onMeasure
		// uses.
		nodeBounds.set(0, 0, contentWidth, contentHeight);
		return nodeBounds;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!visible) return;
		scale = resources.getScale();
		textBgPaint.setColor(nodeModel.getBackgroundColor());
		bubblePaint.setColor(nodeModel.getBorderColor());
		String[] lines = text.split("\n");
		if (lines.length == 0) lines = new String[] {""};
		int cornerRadius = cornerRadiusDp;
		Rect[] lineBounds = new Rect[lines.length];

		scaledPadding = Math.round(borderSize * scale);
		scaledOffset = 0;
		// When focused, the bubble is shifted by the border width, and the halo in shadowRect
		// extends that far beyond it on every side.
		if (focused)
			scaledOffset = scaledPadding;
		hPadding = Math.round(10 * scale);
		vPadding = Math.round(10 * scale);
		lineSpacing = Math.round(2 * scale);
		iconGap = Math.round(5 * scale);
		// Uses totalTextHeight and maxTextWidth from the last getNodeBounds rather than measuring
		// again.
		int contentHeight = scaledPadding * 2 + vPadding * 2
				+ Math.round(totalTextHeight) + (lineBounds.length - 1)
				* lineSpacing;
		int contentWidth = scaledPadding * 2 + hPadding * 2 + Math.round(maxTextWidth);
		if (nodeModel.hasIcon() && icon != null) {
			lineBounds[0] = bounds;
			contentWidth += iconGap + Math.round(lineBounds[0].height());
		}
		if (!getNotes().equals("")) {
			lineBounds[0] = bounds;
			contentWidth += iconGap + Math.round(lineBounds[0].height());
		}
		// Outer, inner and halo corners differ slightly: at scale 2 the radii are 54, 50 and 60.
		int roundedBorder = Math.round((cornerRadius + 2) * scale);
		int roundedCorner = Math.round(cornerRadius * scale);
		if (focused) {
			int focusedCorner = Math.round((cornerRadius + 5) * scale);
			shadowRect.set(0, 0, scaledOffset * 2 + contentWidth,
					scaledOffset * 2 + contentHeight);
			canvas.drawRoundRect(shadowRect, focusedCorner, focusedCorner,
					focusPaint);
		}
		backgroundRect.set(scaledOffset, scaledOffset, contentWidth
				+ scaledOffset, contentHeight + scaledOffset);
		canvas.drawRoundRect(backgroundRect, roundedBorder, roundedBorder,
				bubblePaint);
		// Inset by scaledPadding on each side of backgroundRect, leaving a rim of bubblePaint as
		// the border; with contentWidth 136 and padding 3 it spans 3 to 133.
		innerRect.set(scaledPadding + scaledOffset, scaledPadding
				+ scaledOffset, contentWidth - scaledPadding * 2 + scaledPadding
				+ scaledOffset, scaledPadding + contentHeight - scaledPadding * 2
				+ scaledOffset);
		canvas.drawRoundRect(innerRect, roundedCorner, roundedCorner,
				textBgPaint);
		if (nodeModel.hasIcon() && icon != null) {
			int iconLeft = scaledPadding + scaledOffset + hPadding;
			// Centres the square icon vertically: contentHeight 79, padding 3 and a 20 px icon
			// give 3 + round(53 / 2) = 30.
			int iconTop = scaledPadding
					+ scaledOffset
					+ Math.round((contentHeight - scaledPadding * 2 - lineBounds[0]
							.height()) / 2f);
			int iconDim = Math.round(lineBounds[0].height());
			iconRect.set(iconLeft, iconTop, iconLeft + iconDim, iconTop + iconDim);
			canvas.drawBitmap(icon, null, iconRect, null);
		}

		if (!getNotes().equals("")) {
			int iconDim = Math.round(lineBounds[0].height());
			int fixedMargin = (int) (12 * scale);
			// Calls getNodeBounds again, which re-measures and resets the lines and lineBounds
			// fields, to place the notes icon from the right edge of the measured width.
			int iconLeft = getNodeBounds().right - iconDim - roundedCorner + fixedMargin;
			int iconTop = scaledPadding
					+ scaledOffset
					+ Math.round((contentHeight - scaledPadding * 2 - lineBounds[0]
							.height()) / 2f);
			iconRect.set(iconLeft, iconTop, iconLeft + iconDim, iconTop + iconDim);
			canvas.drawBitmap(notesIcon, null, iconRect, null);
		}

		int xPos = scaledPadding + scaledOffset + hPadding;
		if (nodeModel.hasIcon() && icon != null)
			xPos += iconGap + lineBounds[0].height();
		int yPos = scaledPadding + scaledOffset + vPadding;
		int baselinePos;
		for (int j = 0; j < this.lines.length; j++) {
			lineBounds[j] = bounds;
			if (!lines[j].equals("") && lines[j] != null) {
				textPaint.getTextBounds(lines[j], 0, lines[j].length(),
						lineBounds[j]);
			} else {
				textPaint.getTextBounds("e", 0, "e".length(), lineBounds[j]);
			}

			// Keep every line at least as tall as the reference glyphs
			if (Math.abs(refBounds.bottom) > Math.abs(lineBounds[j].bottom))
				lineBounds[j].bottom = refBounds.bottom;
			if (Math.abs(refBounds.top) > Math.abs(lineBounds[j].top))
				lineBounds[j].top = refBounds.top;

			if (lineBounds[j].width() > maxLineWidth)
				maxLineWidth = lineBounds[j].width();
			// top is negative above the baseline, so the baseline sits its absolute value below
			// yPos. With yPos 13, top -15 and textGap 0 it is 28, and with bottom 5 and spacing 3
			// the next line starts at 36.
			baselinePos = yPos + Math.abs(lineBounds[j].top) + textGap;
			lines[j] = lines[j].trim();
			// A negative left bearing is subtracted so glyphs that reach left of the origin are
			// not clipped.
			canvas.drawText(
					lines[j],
					xPos - (lineBounds[j].left < 0 ? lineBounds[j].left : 0)
							+ textGap, baselinePos, textPaint);
			yPos = baselinePos + lineBounds[j].bottom + lineSpacing;
		}
	}
		
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect rect = getNodeBounds();
		setMeasuredDimension(rect.right, rect.bottom);
	}

}
