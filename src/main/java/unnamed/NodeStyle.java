package unnamed;

/**
 * The look of one node: shape code (0 no border, 1 rectangle, 2 rounded, 3 oval, 4 circle), border
 * (line) colour, background (fill) colour, whether its icon shows, and the icon's drawable name.
 */
public class NodeStyle {
	private int shape;
	private int borderColor;
	private int backgroundColor;
	private boolean hasIcon;
	private String iconDrawable;

	public NodeStyle(int shape, int borderColor, int backgroundColor, boolean hasIcon, String iconDrawable) {
		this.shape = shape;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
		this.hasIcon = hasIcon;
		this.iconDrawable = iconDrawable;
	}

	public NodeStyle(NodeStyle style) {
		this(style.shape, style.borderColor, style.backgroundColor, style.hasIcon, style.iconDrawable);
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public boolean hasIcon() {
		return hasIcon;
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public String getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(String iconDrawable) {
		this.iconDrawable = iconDrawable;
	}
}
