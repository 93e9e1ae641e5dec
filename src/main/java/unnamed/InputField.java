package unnamed;

/**
 * A field whose value is put into a post by its name.
 */
public final class InputField extends EditField {
	/**
	 * Screen passes the template's "max" value here, or 40 when it is absent.
	 */
	public InputField(int maxLength) {
		super(maxLength);
	}
}
