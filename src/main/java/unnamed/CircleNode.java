/*
 * Sizes and draws a mind-map node as a circle that holds its multi-line text and an optional icon.
 * getNodeBounds, which onMeasure calls, finds the smallest radius that reaches the icon and every
 * text-line corner, then stores the diameter in contentSize and the text height in
 * textBlockHeight. onDraw reads both values to center the rings, icon, notes marker and text. Both
 * methods split the text on "\n" and measure each line with the same reference-height rule, so a
 * change to one pass has to be matched in the other.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class CircleNode extends MindNode {
	/**
	 * Both values are unscaled and are multiplied by resources.getScale() before use.
	 */
	private static int verticalGap = 5;
	private static int ringPadding = 5;
	
	/**
	 * Measured bounds of metricsText; every line's top and bottom are widened to it so all lines
	 * share one height.
	 */
	private Rect textRefBounds = new Rect();
	private Rect[] lineBounds;
	private String[] lines;
	
	private Rect boundsRect = new Rect();
	private Rect iconRect = new Rect();
	
	/**
	 * Diameter from the last getNodeBounds call. onDraw takes its radius from this value, so it
	 * stays 0 until the node has been measured.
	 */
	private int contentSize = 0;
	private float textBlockHeight = 0;
	
    public CircleNode(Context context, float x, float y, int nodeId, MindNode parent, NodeStyle style, ZoomState zoomstate) {
		super(context, x, y, nodeId, parent, style, zoomstate);
	}
	
	public CircleNode(Context context, int x, int y, int nodeId, MindNode parent,ZoomState zoomstate, NodeStyle style) {
		super(context, x, y, nodeId, parent, zoomstate, style);
	}
	
	public CircleNode(Context context, MindNode node) {
    	super(context, node); 
    }
	
	@Override
	public Point toPoint(float x, float y) {
    	return new Point(Math.round(x), Math.round(y));
    }
	
	@Override
    public Rect getNodeBounds() {
		float scale = resources.getScale();
		
		textPaint.setTypeface(resources.getTypeface());
		
		lines = text.split("\n");
		// String.split drops trailing empty strings, so text made only of newlines, such as
		// "\n\n", gives an empty array; one empty line keeps lineBounds[0] and the loops valid.
		if (lines.length == 0) lines = new String[] {""};
        lineBounds = new Rect[lines.length];
 
		int textScaleSize = (int) (fontSize * scale);
        textPaint.setTextSize(textScaleSize);
        
        int scaleBorder = Math.round(borderSize * scale);
        
        // ring padding
        int scalePadding = Math.round(ringPadding * scale);
        int scaleGap = Math.round(2 * scale);
        
        // focus width
        int focusRadius = 0; 
        if(focused) focusRadius = scaleBorder;
        
		int netOffset = 0;
        int iconRadius = 0;
        
        // reference bounds covering ascender and descender
        textPaint.getTextBounds(metricsText, 0, metricsText.length(), textRefBounds);
        // The icon is a square as tall as the inherited bounds, placed above the text, so its far
        // corner lies verticalGap, its own height and the padding away from the center. A 24-pixel
        // icon at scale 1 gives an offset of 5+24+5=34 and a half-width of 12+5=17, so the radius
        // is round(sqrt(17²+34²))=38.
        if (nodeModel.hasIcon() && icon != null)
        {	
        	// the icon sits above the text, so the radius must reach it
        	lineBounds[0] = bounds;
        	int rectHeight = lineBounds[0].height();
        	netOffset += Math.round(verticalGap * scale);
			netOffset += rectHeight;
			netOffset += scalePadding;  
			
			iconRadius = (int)Math.round(Math.sqrt(Math.pow((Math.round(rectHeight / 2.0F) + scalePadding), 2) + Math.pow(netOffset, 2)));		
			
			if(iconRadius <= 0) iconRadius = 0;
        }
        
        float totalHeight = 0;
        int topOffset = 0;
        // topOffset is the negative y of the current line's top, measured downward from the
        // center. iconRadius keeps the largest corner distance found so far, including the icon's.
        for (int i = 0, len = lines.length; i < len; i++)
        {	
        	lineBounds[i] = bounds;
        	// A line that is empty or null is measured as one space, so it still adds height.
        	if (lines[i] != "" && lines[i] != null) textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds[i]);
			else textPaint.getTextBounds(" ", 0, 1, lineBounds[i]);
			
			// Height additional
			if (Math.abs(textRefBounds.bottom) > Math.abs(lineBounds[i].bottom)) lineBounds[i].bottom = textRefBounds.bottom;
			// Widening both edges to the reference bounds stops a line without descenders or tall
			// letters from shrinking.
			if (Math.abs(textRefBounds.top) > Math.abs(lineBounds[i].top)) lineBounds[i].top = textRefBounds.top;
			
			// sum height of text block
			totalHeight += lineBounds[i].height();
        	
        	int halfWidth = Math.round(lineBounds[i].width() / 2.0F) + scalePadding; 
            
            // 	Top
        	netOffset = (int) Math.round(Math.sqrt(Math.pow(halfWidth, 2) + Math.pow((Math.abs(topOffset) + scalePadding), 2)));
            if(netOffset > iconRadius) iconRadius = netOffset;
            
			// Bottom
			netOffset = (int) Math.round(Math.sqrt(Math.pow(halfWidth, 2) + Math.pow((Math.abs(topOffset - lineBounds[i].height()) + scalePadding), 2)));
            if(netOffset > iconRadius) iconRadius = netOffset;
			
			// text block offset
			topOffset = topOffset - lineBounds[i].height() - scaleGap;
        }
        
		int baseOffset = (int)Math.round((Math.round(totalHeight) + (lineBounds.length - 1) * scaleGap) / 2.0F);
		
		// The node is square: twice the largest reach, plus the border and focus widths on each
		// side.
		nodeWidth = (iconRadius * 2) + (scaleBorder * 2) + (focusRadius * 2);
		nodeHeight = nodeWidth;
		
		contentSize = nodeWidth;
		textBlockHeight = totalHeight;
		
		boundsRect.set(0, 0, nodeWidth, nodeHeight);
		return boundsRect;
	}
	
	/**
	 * Draws three concentric circles around half of contentSize, then the icon and notes marker
	 * near the top, then the text lines centered as one block. It relies on getNodeBounds having
	 * already set contentSize and textBlockHeight for the current text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!visible) return;
		
		float scale = resources.getScale();
        int scaleBorder = Math.round(borderSize * scale);
        
        // colors
        textBgPaint.setColor(nodeModel.getBackgroundColor());
        bubblePaint.setColor(nodeModel.getBorderColor());
        
		textPaint.setTextAlign(Paint.Align.CENTER);
		
		lines = text.split("\n");
		if (lines.length == 0) lines = new String[] {""};
        lineBounds = new Rect[lines.length];
        
	    int focusRadius = 0; 
	    if(focused) focusRadius = scaleBorder;
	    
        int scaleGap = Math.round(2 * scale);
        
        textPaint.getTextBounds(metricsText, 0, metricsText.length(), textRefBounds);
        
        // focus ring, border ring and inner fill
        int circleRadius = Math.round((contentSize / 2.0F) - scaleBorder - focusRadius);
        // The largest circle is drawn first so each smaller one paints over its center: the focus
        // ring out to contentSize/2, then the border ring, then the fill of radius circleRadius.
        if (focused) canvas.drawCircle(circleRadius + scaleBorder + focusRadius, circleRadius + scaleBorder + focusRadius, circleRadius + scaleBorder + focusRadius, focusPaint);
        canvas.drawCircle(circleRadius + scaleBorder + focusRadius, circleRadius + scaleBorder + focusRadius, circleRadius + scaleBorder, bubblePaint);
        canvas.drawCircle(circleRadius + scaleBorder + focusRadius, circleRadius + scaleBorder + focusRadius, circleRadius, textBgPaint);
        
        // icon
        if (nodeModel.hasIcon() && icon != null)
        {	
        	lineBounds[0] = bounds;
        	int rectHeight = lineBounds[0].height();
        	int leftOffset = (circleRadius + scaleBorder + focusRadius) - Math.round(rectHeight / 2.0F);
        	iconRect.set(leftOffset, rectHeight, leftOffset + rectHeight, rectHeight + rectHeight);
        	canvas.drawBitmap(icon, null, iconRect, null);
        }
        
        // notes marker
        if (!getNotes().equals( "" )) {
        	lineBounds[0] = bounds;
        	int rectHeight = lineBounds[0].height();
        	int leftOffset = (circleRadius + scaleBorder + focusRadius) - Math.round(rectHeight / 2.0F) + rectHeight + textGap;
        	iconRect.set(leftOffset, rectHeight, leftOffset + rectHeight, rectHeight + rectHeight);
        	canvas.drawBitmap(notesIcon, null, iconRect, null);
        }
        
        // Top of the text block is the center minus half the block height including gaps. For
        // example, textBlockHeight 40, two lines, a gap of 2 and a center of 39 give 39-(42/2)=18.
        int baseOffset = (circleRadius + scaleBorder + focusRadius) - (int)Math.round((Math.round(textBlockHeight) + (lineBounds.length - 1) * scaleGap) / 2);
        
        int currentOffsetY = baseOffset;
		for (int i = 0, len = lines.length; i < len; i++)
        {	        	
        	lineBounds[i] = bounds;
        	if (lines[i] != "" && lines[i] != null) textPaint.getTextBounds(lines[i], 0, lines[i].length(), lineBounds[i]);
			else textPaint.getTextBounds(" ", 0, 1, lineBounds[i]);
			
			if (Math.abs(textRefBounds.top) > Math.abs(lineBounds[i].top)) lineBounds[i].top = textRefBounds.top;
			if (textRefBounds.bottom > lineBounds[i].bottom) lineBounds[i].bottom = textRefBounds.bottom;
			
			// baseline of this line
			currentOffsetY = currentOffsetY + Math.abs(lineBounds[i].top) + textGap;
        	
        	// Spaces are trimmed only for drawing; the widths above were measured on the untrimmed
        	// line.
        	lines[i] = lines[i].trim();
        	canvas.drawText(lines[i], circleRadius + scaleBorder + focusRadius, currentOffsetY, textPaint);
			
			// text block offset
			currentOffsetY = currentOffsetY + lineBounds[i].bottom + scaleGap;
        }
		
		return;
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		// The bounds rect starts at (0,0), so right and bottom are the width and height.
		Rect bounds = getNodeBounds();
		setMeasuredDimension(bounds.right, bounds.bottom);
	}
}
