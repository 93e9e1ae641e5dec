package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A page of the program.
 */
public abstract class Form extends Canvas {
	/**
	 * The type App.handleKey passes with FIRE to the focused component's dispatchKey.
	 */
	public static int defaultKey = 0;
	protected String name = "";
	private int level;
	/** The slide offset and the fade steps still to paint. */
	int shift, shade;

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	/** Level 1: the page's data is due. */
	public void setLevel(int level) {
		this.level = level;
	}

	public abstract void process(int code);

	public abstract void selectItem(int index);
}
