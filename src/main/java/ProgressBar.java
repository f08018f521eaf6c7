/*
 * Draws a boxed bar at the position given on each draw call, filled in proportion to a step count
 * that increment raises by one.
 */
import javax.microedition.lcdui.Graphics;

public class ProgressBar {
	private short x;
	private short y;
	private short width;
	private short height;
	private short stepWidth;
	private byte value;
	private int borderColor;
	private int fillColor;
	private int emptyColor;
	public ProgressBar(short width, short height,short stepWidth,int borderColor,int fillColor,int emptyColor) {
		this.width = width;
		this.height = height;
		this.stepWidth = stepWidth;
		this.value = 0;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		this.emptyColor = emptyColor;
	}
	
	public void draw(Graphics g, short x, short y) {
		this.x = x;
		this.y = y;
		// drawRect covers width + 1 by height + 1 pixels, so the clip is one pixel wider and
		// taller than the stored size.
		g.setClip(this.x, this.y, this.width + 1, this.height + 1);
		g.setColor(this.borderColor);
		g.drawRect(this.x, this.y, this.width, this.height);
		g.setColor(this.fillColor);
		// stepWidth is the pixel width of one step: with stepWidth 10 and value 3 the fill is 29
		// pixels and the empty part starts at x + 31.
		g.fillRect(this.x + 1, this.y + 1, this.stepWidth * this.value - 1, this.height - 1);
		g.setColor(this.emptyColor);
		// The empty part fills the rest and ends at x + width - 1, just inside the border.
		g.fillRect(this.x + this.stepWidth * this.value + 1, this.y + 1, this.width - this.stepWidth * this.value - 1, this.height - 1);
	}
	
	public void increment() {
		this.value += 1;
	}
}
