package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * The commands of the text box editing a field: Ok writes the text back, both return to the page.
 */
public final class EditListener implements CommandListener {
	private final Form page;
	private final EditField field;

	public EditListener(Form page, EditField field) {
		this.page = page;
		this.field = field;
	}

	public void commandAction(Command c, Displayable d) {
		// Commands are told apart by label; only "Ok" writes the text back, and any command
		// returns to the page.
		if (c.getLabel().equals("Ok")) field.setValue(((TextBox) d).getString());
		App.app.getDisplay().setCurrent(page);
	}
}
