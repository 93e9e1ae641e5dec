/*
 * Checks that the MIDlet starts on a splash that gives way to Home, and that FIRE ends a splash
 * early.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenHomeAndFireFinishesTheSplash() {
        Emulator.midlet();
        assertTrue(Emulator.current() instanceof LoadingScreen);
        Emulator.waitFor("Home after the splash", () -> Emulator.current() instanceof HomeScreen);

        LoadingScreen splash = new LoadingScreen(App.app, "Transitions", null, Images.load("/res/images/splash.png", true), "Home", 0);
        Emulator.onEventThread(() -> App.app.getDisplay().setCurrent(splash));
        Emulator.waitFor("the splash", () -> Emulator.current() == splash);
        Emulator.key(Canvas.FIRE);
        // A limit of 1.5 s instead of the usual 10 s requires FIRE to end the splash promptly.
        Emulator.waitFor("Home after FIRE", 1500, () -> Emulator.current() instanceof HomeScreen);
    }
}
