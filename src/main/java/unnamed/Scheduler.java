package unnamed;

import java.util.Timer;

import com.widgets.app.Transitions;

/**
 * Runs the tasks and the timed actions on one thread.
 */
public final class Scheduler extends Timer {
	/** Schedules the version check, the sync and the id label. */
	public void start(Transitions app, Component label) {
		// One run after 3 s, then two repeating every 60 s, the first starting at 60 s and the
		// second at 1 s.
		schedule(new ActionTask(this, app, 2), 3000L);
		schedule(new ActionTask(this, app, 5), 60000L, 60000L);
		schedule(new ActionTask(this, app, label, 8), 1000L, 60000L);
	}
}
