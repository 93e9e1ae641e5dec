package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable list of <code>ListItem</code>s or of widget cells.
 * Items are laid out side by side, cells are stacked vertically.
 */
public final class ScrollList extends Widget {
	/** The store for the items. */
	private Vector items;
	/** The index of the currently selected item. */
	private int selectedIndex;
	/** The index of the first visible item. */
	private int scrollOffset;
	/** The number of visible items. */
	private int visibleCount;
	/** An optional gap between items. */
	private int gap;
	/** Selection lock flag. */
	private boolean locked;
	/** The item currently being painted. */
	private ListItem currentItem;
	/** The cell currently being painted. */
	private Widget currentCell;
	/**
	 * Null means item mode. Once a cell is added, every method counts, selects, hit-tests and
	 * paints cells and ignores items until clearItems.
	 */
	private Widget[] cells = null;
	// Arrow images, enabled and disabled
	private Image arrowDown;
	private Image arrowUp;
	private Image arrowDownDisabled;
	private Image arrowUpDisabled;
	private Image arrowRight;
	private Image arrowLeft;
	private Image arrowRightDisabled;
	private Image arrowLeftDisabled;
	/**
	 * These hold the last arrow images drawn.
	 */
	private Image previousArrow = null;
	private Image nextArrow = null;	
	/**
	 * Creates a new <code>ScrollList</code>.
	 */
	public ScrollList() {
		super("Ps");
		items = new Vector();
		focusIndex = -1;
		selectedIndex = 0;
		scrollOffset = 0;
		visibleCount = 1;
		gap = 1;
		locked = false;
		navigable = true;


		// All images load in one try. The first failure leaves that image and every later one
		// null.
		try {
			arrowDown = Image.createImage("/res/down.png");
			arrowUp = Image.createImage("/res/up.png");
			arrowDownDisabled = Image.createImage("/res/down_disabled.png");
			arrowUpDisabled = Image.createImage("/res/up_disabled.png");
			arrowRight = Image.createImage("/res/right.png");
			arrowLeft = Image.createImage("/res/left.png");
			arrowRightDisabled = Image.createImage("/res/right_disabled.png");
			arrowLeftDisabled = Image.createImage("/res/left_disabled.png");
			
		} catch (Exception e) { 
			System.out.print(e.toString()); }
	}

	/**
	 * Indicates whether the specified component can receive focus.
	 * @return <code>true</code> if the component can receive focus,
	 * <code>false</code> otherwise
	 */
	public final boolean isFocusable() {
		// The list never takes focus itself. Focus is passed on to the current item through
		// setFocused.
		return false;
	}

	/**
	 * Sets the number of visible items.
	 * @param count the number of visible items
	 * @param locked not used
	 */
	public final void setVisibleCount(int count, boolean locked) {
		// The locked argument is ignored and the locked field is left unchanged.
		visibleCount = count;
	}

	/**
	 * Returns the number of visible items.
	 * @return the number of visible items
	 */
	public final int getVisibleCount() {
		return visibleCount;
	}

	/**
	 * Returns the gap between list items.
	 * @return the number of pixels to be kept between items
	 */
	public final int getGap() {
		return gap;
	}

	/**
	 * Sets the gap between list items.
	 * @param gap the number of pixels to be kept between items
	 */
	public final void setGap(int gap) {
		this.gap = gap;
	}

	/**
	 * Returns the <code>selectedIndex</code> property.
	 * @return the index of the currently selected item
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Resets the selection and the scroll offset to the first node.
	 * @param scrollOffset not used
	 */
	public final void resetSelection(int scrollOffset) {
		// The argument is ignored. Selection and scroll always return to 0.
		selectedIndex = 0;
		this.scrollOffset = 0;
	}

	/**
	 * Adds an item to the list.
	 * @param item the item to be added
	 */
	public final void addItem(ListItem item) {
		// In cell mode an added item is stored but not counted or painted.
		items.addElement(item);
		repaint();
	}
	
	
	/**
	 * Adds a cell to the list. A cell is any widget instead of a list item.
	 * @param cell the cell which is a widget based.
	 */
	public final void addCell(Widget cell) {
		// The array grows by one per call. With 3 cells a new array of 4 is made, the old ones are
		// copied to 0..2 and the new cell goes to 3.
		if(cells == null)
			cells=new Widget[0];

		try{
			Widget[] oldCells = this.cells;
			this.cells=new Widget[cells.length+1];
			
			// set the old cells in the new array
			int size = oldCells.length;
			for(int i=0; i<size;i++)
					this.cells[i]=oldCells[i];

			//add the new cell to the end
			cell.setParent(this);
			this.cells[this.cells.length-1] = cell;
			
			repaint();
		}catch(Exception e){ e.printStackTrace(); }
		
	}

	/**
	 * Indicates whether a list item with the same name is in the list.
	 * @param item the item to look for
	 * @return <code>true</code> if a matching item is found,
	 * <code>false</code> otherwise
	 */
	public final boolean containsItem(Component item) {
		if (item instanceof ListItem) {
			int i, c = items.size();
			for (i = 0; i < c; ++i) {
				// Items match by their first field only, so two items with the same name count as
				// duplicates.
				if (((ListItem) items.elementAt(i)).getField(0).equals(((ListItem) item).getField(0))) {
					return true;
				}
			}
			return false;
		}
		return super.containsItem(item);
	}

	/**
	 * Indicates whether there is an item preceding the current one.
	 * @return <code>true</code> if there is an item preceding the current one,
	 * <code>false</code> otherwise
	 */
	private boolean hasPrevious() {
		if (selectedIndex > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates whether there is an item proceeding the current one.
	 * @return <code>true</code> if there is an item proceeding the current one,
	 * <code>false</code> otherwise
	 */
	private boolean hasNext() {
		// The upper bound follows the active mode, cells or items.
		if(cells != null){
			if (selectedIndex < cells.length - 1) {
				return true;
			} else {
				return false;
			}
		}else{
			if (selectedIndex < items.size() - 1) {
				return true;
			} else {
				return false;
			}			
		}
	}

	/**
	 * Selects the previous item.
	 * @param focus not used
	 * @return <code>false</code> if there is no previous item or the parent is
	 * not navigable, <code>true</code> otherwise
	 */
	private boolean selectPrevious(int focus) {
		if (hasPrevious()) {
			selectedIndex--;
			// Moving above the first visible entry scrolls back one step, so the selection stays
			// in the window.
			if (selectedIndex < scrollOffset) {
				scrollOffset--;
			}
			repaint();
			// The event fires before the navigability check, so listeners see the change even when
			// false is returned.
			fireEvent(new ListEvent(this, 3, new Integer(selectedIndex)));
			if (parent != null && !parent.isNavigable()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Selects the next item.
	 * @param focus not used
	 * @return <code>false</code> if there is no next item or the parent is
	 * not navigable, <code>true</code> otherwise
	 */
	
	private boolean selectNext(int focus) {
		if (hasNext()) {
			selectedIndex++;
			// For example, with visibleCount 3 and offset 0, moving to index 3 sets offset 1,
			// showing 1..3.
			if (selectedIndex >= scrollOffset + visibleCount) {
				scrollOffset++;
			}
			repaint();
			fireEvent(new ListEvent(this, 3, new Integer(selectedIndex)));
			if (parent != null && !parent.isNavigable()) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Updates the currently selected item.
	 * @param x the x coordinate of the event
	 * @param y the y coordinate of the event
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean onPress(int x, int y) {
		super.onPress(x, y);
		// A press that follows a drag only ends the drag and is not consumed.
		if (!dragging) {
			int i = 0, c = 0, limit = 0;
			if(cells != null){
				// Cell mode hit-tests by height from the list's top edge, item mode by width from
				// its left edge. With top 100, a 40-pixel cell at the offset and y 130, the loop
				// stops at the offset cell. If the point lies before the first visible entry, c
				// stays 0.
				limit = parent == null ? getY() : parent.getY() + getY();
				for (i = scrollOffset; i < cells.length; i++) {
					if (limit < y) {
						limit += cells[i].getContentHeight();
						c = i;
					}
				}				
			}else{
				limit = parent == null ? getX() : parent.getX() + getX();
				for (i = scrollOffset; i < items.size(); i++) {
					if (limit < x) {
						limit += ((ListItem) items.elementAt(i)).getWidth();
						c = i;
					}
				}				
			}
			// An empty list keeps its selection, but the event still fires.
			if (getItemCount() > 0) {
				selectedIndex = c;
			}
			repaint();
			fireEvent(new ListEvent(this, 3, new Integer(selectedIndex)));
			return true;
		} else {
			dragging = false;
			return false;
		}
	}
	
	/**
	 * Fires the selected item unless a drag just ended.
	 * @param x the x coordinate of the event
	 * @param y the y coordinate of the event
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean onRelease(int x, int y) {
		super.onRelease(x, y);
		if (!dragging) {
			// A release that is not a drag fires the current entry.
			dispatchKey(Canvas.FIRE, Form.defaultKey);
			return true;
		} else {
			dragging = false;
			return false;
		}
	}

	/**
	 * Scrolls the list while dragging.
	 * @param x the x coordinate of the event
	 * @param y the y coordinate of the event
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean onDrag(int x, int y) {
		if (!dragging) {
			dragging = true;
			lastY = y;
			lastX = x;
		}
		if (getItemCount() > 0) {
			if(cells != null){
				// A move of more than one pixel per event steps once, opposite to the finger.
				// Dragging up steps down and dragging left steps right.
				if (lastY > y + 1) {
					handleKey(Canvas.DOWN, 0);
				} else if (lastY < y - 1) {
					handleKey(Canvas.UP, 0);
				}							
			}else{
				if (lastX > x + 1) {
					handleKey(Canvas.RIGHT, 0);
				} else if (lastX < x - 1) {
					handleKey(Canvas.LEFT, 0);
				}			
			}
			
		}
		// The last point is updated on every event, so each step compares against the previous
		// event rather than the drag start.
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Delegates event handling to the currently focused item.
	 * @param code the event identifier
	 * @param type the event type
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean handleKey(int code, int type) {
		boolean edited = false;
		Component fc = focusedChild, item;
		// A Widget entry gets the key first, then the focused child. Only unconsumed keys navigate
		// the list.
		if ((item = getCurrentItem()) != null && item instanceof Widget) {
			edited = item.handleKey(code, type);
		} else if (focusedChild != null) {
			edited = focusedChild.handleKey(code, type);
		}
		if (!edited) {
			if (code == Canvas.UP) {
				selectPrevious(1);
				
				if(cells != null){
					// In cell mode the newly selected cell becomes the focus candidate.
					fc = cells[selectedIndex];
				}
				// When the selection cannot move, neighbours are tried. The key is given back if
				// the neighbour comes later in focus order.
				if (fc == focusedChild) {
					fc = findNeighbor(focusedChild, 1);
					if (fc == focusedChild) {
						fc = findNeighbor(focusedChild, 4);
					}
					if (focusOrder.indexOf(fc) > focusOrder.indexOf(focusedChild)) {
						return false;
					}
				}
				if (fc == focusedChild) {
					return false;
				}
			}
						
			if (code == Canvas.DOWN) {
				 if(hasNext()){ selectNext(1); } 
 
				if(cells != null){
					fc = cells[selectedIndex];
				}
				
				if (fc == focusedChild) {
					fc = findNeighbor(focusedChild, 2);
					if (fc == focusedChild) {
						fc = findNeighbor(focusedChild, 3);
					}
					if (focusOrder.indexOf(fc) < focusOrder.indexOf(focusedChild)) {
						return false;
					}
				}
				if (fc == focusedChild) {
					return false;
				}
			}
			


			if (code == Canvas.LEFT) {
				// Left and right are not consumed while the candidate is an EditField.
				if (fc instanceof EditField) {
					return false;
				}
				if (!(findAbove(focusedChild) instanceof Widget)) {
					fc = findAbove(focusedChild);
				}
				selectPrevious(1);
			}
			if (code == Canvas.RIGHT) {
				if (fc instanceof EditField) {
					return false;
				}
				if (!(findBelow(focusedChild) instanceof Widget)) {
					fc = findBelow(focusedChild);
				}
				if(hasNext()){ selectNext(1); } 
			}
			
			// The old child loses focus before the new one gets it, so only one holds it.
			if (fc != focusedChild && fc != null) {
				if (focusedChild != null) {
					focusedChild.setFocused(false);
				}
				focusedChild = fc;
				focusedChild.setFocused(true);
				repaint();
			}
			// Any key that reaches here without an early return counts as consumed.
			edited = true;
		} else {
			repaint();
		}
		return edited;
	}

	/**
	 * Delegates event handling to the currently selected item.
	 * @param code the event identifier
	 * @param type the event type
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean dispatchKey(int code, int type) {
		boolean edited = false;
		Component item;
		if ((item = getCurrentItem()) != null && item instanceof Widget) {
			edited = item.dispatchKey(code, type);
		} else if (focusedChild != null) {
			edited = focusedChild.dispatchKey(code, type);
		}
		return edited;
	}

	/**
	 * Forwards an event to <code>Widget</code>'s handleKey method.
	 * @param code the event identifier
	 * @param type the event type
	 * @return <code>true</code> if the event was consumed, <code>false</code>
	 * otherwise
	 */
	public final boolean forwardKey(int code, int type) {
		// This skips this class's handleKey override and always reports consumed.
		super.handleKey(code, type);
		return true;
	}

	/**
	 * Returns the height of the list.
	 * @return the summed height of the visible items and their margins
	 */
	public final int getContentHeight() {
		int h = 0;
		if(cells != null){
			// Only the visible window counts: min(count - offset, visibleCount). Two 30-pixel
			// cells with margin 2 give 30+2+30+2+2 = 66.
			for (int i = 0; i < Math.min(cells.length - scrollOffset, visibleCount); i++) {
				h += cells[scrollOffset + i].getContentHeight() + margin;
			}
		}else{
			for (int i = 0; i < Math.min(items.size() - scrollOffset, visibleCount); i++) {
				h += ((ListItem) items.elementAt(scrollOffset + i)).getContentHeight() + margin;
			}
		}
		return h + margin;
	}

	/**
	 * Provides access to the currently focused item.
	 * @return a reference to the currently focused item
	 */
	public final Component getCurrentItem() {
		
		if(cells != null){
			// Cell mode has no empty check here, so selectedIndex must be a valid cell index.
			return cells[selectedIndex];
		}else{
			if (items.isEmpty()) {
				return null;
			}
			return (Component) items.elementAt(selectedIndex);
		}
		
	}

	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		if (getCurrentItem() != null) {
			getCurrentItem().setFocused(focused);
		}
	}

	/**
	 * Gets the <code>navigable</code> property of the list.
	 * @return <code>true</code> if the list is navigable and has items,
	 * <code>false</code> otherwise
	 */
	public final boolean isNavigable() {
		if (navigable && getItemCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Provides access to the list's contents.
	 * @return the Vector containing the <code>ListItem</code>s
	 */
	public final Vector getItems() {
		// The live vector is returned, so changes to it change the list.
		return items;
	}

	/**
	 * Gets the number of items subordinated to the list.
	 * @return the number of subordinated items
	 */
	public final int getItemCount() {
		if(cells != null){
			return cells.length;
		}else{
			return items.size();
		}
	}

	/**
	 * Removes the contents of the list.
	 */
	public final void clearItems() {
		items.removeAllElements();
		// Dropping the cells returns the list to item mode.
		cells = null;
		repaint();
	}

	public final void paint(Graphics g) {
		super.paint(g);
		// The clip extends one pixel left and up, while the right and bottom edges stay at the
		// bounds.
		g.setClip(posX - 1, posY - 1, width + 1, height + 1);

		
		int x = posX, y = posY;
		
		if(cells != null){
			int i;
			for (i = 0; i < Math.min(cells.length - scrollOffset, visibleCount); i++) {

				currentCell = cells[scrollOffset + i];
				// Cells keep their own x and are stacked down. Items sit side by side at the top
				// edge.
				currentCell.setPosition(currentCell.getX(),y);
				
				// Focus is reset on every paint. Only the selected entry is focused, and only
				// while the list is focused.
				currentCell.setFocused(false);
				if (isFocused() && selectedIndex == scrollOffset + i) {
					currentCell.setFocused(true);
					// Stripes use 1-based row numbers, so indexes 0, 2, 4 get stripeColor and the
					// others are cleared. A focused even-numbered row is cleared, and a focused
					// odd-numbered row keeps its background.
					if (stripeColor != -1 && (scrollOffset + i + 1) % 2 == 0) {
						currentCell.setBackground(-1);
					}
				} else if (stripeColor != -1) {
					if ((scrollOffset + i + 1) % 2 != 0) {
						currentCell.setBackground(stripeColor);
					} else {
						currentCell.setBackground(-1);
					}
				}
				currentCell.paint(g);
				y += currentCell.getContentHeight() + margin;
				if (showBorder) {
					drawBorder(g);
				}
			}
		}else{
			int i;
			for (i = 0; i < Math.min(items.size() - scrollOffset, visibleCount); i++) {

				currentItem = (ListItem) items.elementAt(scrollOffset + i);
				currentItem.setPosition(x, posY);
				
				currentItem.setFocused(false);
				if (isFocused() && selectedIndex == scrollOffset + i) {
					currentItem.setFocused(true);
					if (stripeColor != -1 && (scrollOffset + i + 1) % 2 == 0) {
						currentItem.setBackground(-1);
					}
				} else if (stripeColor != -1) {
					if ((scrollOffset + i + 1) % 2 != 0) {
						currentItem.setBackground(stripeColor);
					} else {
						currentItem.setBackground(-1);
					}
				}
				currentItem.paint(g);
				x += currentItem.getWidth() + margin;
				if (showBorder) {
					drawBorder(g);
				}
			}
		}
		// The clip is widened by 20 on each side so arrows drawn at or past the edges show. The
		// right arrow ends 10 pixels outside the right edge.
		g.setClip(posX - 20, posY - 20, width + 40,	height + 40);
if ( hasPrevious()){

			if(cells != null){
				// Arrows only show that a neighbour exists. disabledArrows selects the greyed
				// images.
				previousArrow = disabledArrows? arrowUpDisabled : arrowUp;
				g.drawImage(previousArrow, posX + width/2, posY, Graphics.TOP | Graphics.HCENTER);
			}else{
				previousArrow = disabledArrows? arrowLeftDisabled : arrowLeft;
				g.drawImage(previousArrow, posX + 10, posY + (height/2), Graphics.VCENTER| Graphics.LEFT);
			}
		}
		if (hasNext()){
			if(cells != null){
				nextArrow = disabledArrows? arrowDownDisabled : arrowDown;
				
				g.drawImage(nextArrow, posX + width/2, posY + height, Graphics.BOTTOM | Graphics.HCENTER);
			}else{
				nextArrow = disabledArrows? arrowRightDisabled : arrowRight;
				g.drawImage(nextArrow, posX + width + 10, posY + (height/2), Graphics.VCENTER| Graphics.RIGHT);
			}
		}
	}
}
