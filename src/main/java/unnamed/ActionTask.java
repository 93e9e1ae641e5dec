/*
 * A timer task whose run method branches on an integer action code fixed at construction. Code 2
 * fetches a remote version text and, when it differs from the running version, shows an upgrade
 * message and opens the site. Code 5 advances or wraps the progress of every screen the app holds.
 * Code 8 refreshes a label from the current id.
 */
package unnamed;

import java.util.TimerTask;

import com.widgets.app.Transitions;

final class ActionTask extends TimerTask {
    private Transitions app;
    private Component item;
    private int action;

    ActionTask(Scheduler scheduler, Transitions app, int action) {
        this.app = app;
        this.action = action;
    }

    
    ActionTask(Scheduler scheduler, Transitions app, Component item, int action) {
        this(scheduler, app, action);
        this.item = item;
    }

    ActionTask(Scheduler scheduler, Transitions app, Form form, int action) {
        this(scheduler, app, action);
    }

    public final void run() {
        if (action == 2) {
            try {
                String site = "http://apps.example/m/weather/";
                String version = new HttpClient(app).fetch(site + "version.txt");
                if (version != null) {
                    // The reply counts as a version only if it has a dot after its first character
                    // and is not the client's error marker.
                    if (version.indexOf(".") > 0 && !version.equals(HttpClient.NETWORK_ERROR)) {
                        // The upgrade path runs only when the trimmed remote version differs from
                        // the MIDlet-Version property and is at most five characters long. For
                        // example, remote "1.3" against local "1.2" triggers it.
                        if (!version.trim().equals(Transitions.getProperty("MIDlet-Version").trim()) && version.length() <= 5) {
                            String text = "Your version " + Transitions.getProperty("MIDlet-Version").trim() + " is possibly old! Upgrading to " + version.trim() + ".";
                            app.showMessage("Please upgrade the current version..");
                            // Waits two seconds after the message before the site is opened.
                            Thread.sleep(2000L);
                            app.open(site, false);
                            return;
                        }

                        String text = "Your version " + version + " is up-to-date! :)";
                    }
                }
            } catch (Exception e) {
                // Failures from the fetch or the sleep are caught and reported here, so they do
                // not propagate out of the timer thread.
                Event.error(e.toString());
            }
        }

        if (action == 5) {
            int screens = app.getScreens().size();

            Screen page;
            for (int i = 0; i < screens; ++i) {
                // A screen at or past its maximum wraps back to progress and level 1, and this
                // timer thread then sleeps five seconds. Otherwise progress steps by one, so with
                // a maximum of 3 the values run 1, 2, 3, 1.
                if ((page = (Screen)app.getScreens().elementAt(i)).getProgress() >= page.getMax()) {
                    page.setProgress(1);
                    page.setLevel(1);
                    // The same element is cast to both Screen and App, so every entry in the list
                    // must be both types.
                    String transId = "Syncing " + ((App)app.getScreens().elementAt(i)).getTitle() + "..@" + Util.createId();
                    try {
                        Thread.sleep(5000L);
                    } catch (Exception e) {
                    }
                } else {
                    page.setProgress(page.getProgress() + 1);
                }
            }
            return;

        }

        if (action == 8) {
            // Action 8 uses the item passed to the four-argument constructor, which must be a
            // Label. Its value is written only when it differs from the id's string form.
            if (!((Label)item).getValue().equals(Util.getId() + "")) {
                ((Label)item).setValue(Util.getId() + "");
            }

        }
    }
}
