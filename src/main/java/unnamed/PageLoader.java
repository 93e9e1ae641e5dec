package unnamed;

/**
 * Loads a screen's data on a thread of its own.
 */
public final class PageLoader extends Thread {
	private final Form origin;
	private final Screen page;

	public PageLoader(Form origin, Screen page) {
		this.origin = origin;
		this.page = page;
	}

	public void run() {
		// The task runs synchronously here, so the repaint follows only when loading has finished.
		page.createTask().run();
		origin.repaint();
	}
}
