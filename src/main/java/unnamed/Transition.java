package unnamed;

/**
 * A page's entrance: slid in from the right, or faded in over some steps.
 */
public final class Transition {
	private final boolean slide;

	public Transition(boolean slide) {
		this.slide = slide;
	}

	public void apply(Form form, String steps, Object data) {
		if (slide) {
			// A slide starts one full width to the right.
			form.shift = form.getWidth();
		} else {
			// steps defaults to 4 when null.
			form.shade = steps == null ? 4 : Integer.parseInt(steps);
		}
		form.repaint();
	}
}
