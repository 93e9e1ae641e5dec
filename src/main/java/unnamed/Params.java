package unnamed;

/**
 * What a screen was opened with: the screen to go to afterwards.
 */
public final class Params {
	private String target;

	/**
	 * The screen to go to next is stored here and read back through getTarget.
	 */
	public void setReturnTo(String target) { this.target = target; }
	public String getTarget() { return target; }
}
