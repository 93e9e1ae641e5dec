package unnamed;

import java.util.TimerTask;

/**
 * Work that the scheduler runs.
 */
public abstract class Task extends TimerTask {
}
