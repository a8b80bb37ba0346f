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
	private String iconPath;

	public NodeStyle(int shape, int borderColor, int backgroundColor, boolean hasIcon, String iconPath) {
		this.shape = shape;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
		this.hasIcon = hasIcon;
		this.iconPath = iconPath;
	}

	public NodeStyle(NodeStyle style) {
		this(style.shape, style.borderColor, style.backgroundColor, style.hasIcon, style.iconPath);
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

	public int getBubbleColor() {
		return borderColor;
	}

	public int getLineColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	/** The map style's line colour. */
	public void setModelY(int color) {
		borderColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** The map style's fill colour. */
	public void setModelX(int color) {
		backgroundColor = color;
	}

	public boolean hasIcon() {
		return hasIcon;
	}

	public boolean isShowIcon() {
		return hasIcon;
	}

	public boolean isIconVisible() {
		return hasIcon;
	}

	public void setHasIcon(boolean hasIcon) {
		this.hasIcon = hasIcon;
	}

	public String getIconId() {
		return iconPath;
	}

	public String getIconDrawable() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
