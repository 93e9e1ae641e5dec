package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A component holding other components, one of which has the focus.
 */
public class Widget extends Component {
	/**
	 * focusOrder is the children vector itself unless replaced; UP and DOWN navigation follows it.
	 */
	protected Vector children = new Vector(), focusOrder = children;
	protected Component focusedChild;
	protected int focusIndex, lastX, lastY, stripeColor = -1, scrollTop, scrollBottom;
	protected boolean navigable, dragging, showBorder, disabledArrows;

	public Widget(String name) {
		this.name = name;
	}

	public void add(Component c) {
		children.addElement(c);
		c.setParent(this);
		// The first child added takes the focus.
		if (focusedChild == null) focusedChild = c;
	}

	public boolean containsItem(Component item) {
		return children.contains(item);
	}

	public Component findComponent(String name) {
		for (int i = 0; i < children.size(); i++) {
			Component c = (Component) children.elementAt(i);
			if (c.getName().equals(name)) return c;
			// The search is depth-first, so a nested widget is searched before later siblings, and
			// the first match wins.
			if (c instanceof Widget && (c = ((Widget) c).findComponent(name)) != null) return c;
		}
		return null;
	}

	public Component findAbove(Component c) {
		int i = focusOrder.indexOf(c);
		// Returns null at the ends, or for a child that is not in focusOrder.
		return i > 0 ? (Component) focusOrder.elementAt(i - 1) : null;
	}

	public Component findBelow(Component c) {
		int i = focusOrder.indexOf(c);
		return i >= 0 && i < focusOrder.size() - 1 ? (Component) focusOrder.elementAt(i + 1) : null;
	}

	/** The neighbour of a child, upwards for 1 and 4, downwards else; the child itself when there is none. */
	public Component findNeighbor(Component c, int direction) {
		Component n = direction == 1 || direction == 4 ? findAbove(c) : findBelow(c);
		return n == null ? c : n;
	}

	public Component getCurrentItem() {
		return focusedChild;
	}

	/** The action to run: the widget itself, or the current item's action. */
	public Widget getAction() {
		Component c = getCurrentItem();
		// Recurses through nested current items until it reaches a non-widget or the widget
		// itself.
		return c instanceof Widget && c != this ? ((Widget) c).getAction() : this;
	}

	public boolean isNavigable() {
		return navigable;
	}

	/** Sets the two positions the widget slides between. */
	public void setScroll(boolean scroll, int top, int bottom) {
		scrollTop = top;
		// Without scroll both positions equal top, so the widget stays put.
		scrollBottom = scroll ? bottom : top;
		setPosition(posX, scrollBottom);
	}

	/** Slides the widget's panel up (direction above 0) or down, and the widget with it. */
	public void scroll(int direction, int step) {
		// A child slides its parent; a widget with no parent slides itself.
		Widget panel = parent != null ? parent : this;
		panel.setPosition(panel.posX, direction > 0 ? panel.scrollTop : panel.scrollBottom);
		setPosition(posX, panel.posY + step);
	}

	public boolean handleKey(int code, int type) {
		// The focused child sees the key first; only keys it leaves unused can move the focus.
		if (focusedChild != null && focusedChild.handleKey(code, type)) return true;
		Component next = code == Canvas.UP ? findAbove(focusedChild) : code == Canvas.DOWN ? findBelow(focusedChild) : null;
		if (next == null) return false;
		focusedChild.setFocused(false);
		focusedChild = next;
		// The new child takes this widget's focus state, so an unfocused widget moves focus
		// without a highlight.
		next.setFocused(focused);
		repaint();
		return true;
	}

	public boolean dispatchKey(int code, int type) {
		// Keys are forwarded down to the focused child.
		return focusedChild != null ? focusedChild.dispatchKey(code, type) : super.dispatchKey(code, type);
	}

	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focusedChild != null) focusedChild.setFocused(focused);
	}

	public void drawBorder(Graphics g) {
		g.setColor(color);
		g.drawRect(posX, posY, width - 1, height - 1);
	}

	/** Paints the widget, then its visible children within it. */
	public void paint(Graphics g) {
		super.paint(g);
		// Children paint in coordinates relative to the widget; the translation is undone at the
		// end.
		g.translate(posX, posY);
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; i < children.size(); i++) {
			Component c = (Component) children.elementAt(i);
			if (c.isVisible()) c.paint(g);
			// The clip is restored after each child, so no child's clip carries over to the next.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		g.translate(-posX, -posY);
	}
}
