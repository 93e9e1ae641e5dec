/*
 * A splash screen showing a centred image and a full-width Loading bar. The run loop calls update
 * every 100 ms until finish sets the flag. Each paint advances an offset by about a twentieth of
 * the width and calls finish, which shows the target screen, once the next step would pass width −
 * 40. The fire key either forwards an event to the listener or finishes at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.widgets.app.Transitions;

public final class LoadingScreen extends App implements Runnable {
    private ActionListener actionListener;
    private boolean increasing;
    private int offset;
    private String targetName;
    private boolean finished;
    private Component loadingBar;
    private Image image;
    private Label imageBox;

    public LoadingScreen(Transitions app, String title, ActionListener listener, Image image, String targetName, int flag) {
        super(app, title);

        this.targetName = targetName;
        this.actionListener = listener;
        this.offset = 0;
        this.increasing = true;
        this.finished = false;

        setBackgroundColor(13684944);

        this.image = image;

        imageBox = new Label("", false, false);
        imageBox.setSize(this.image.getWidth(), this.image.getHeight());
        imageBox.setPosition(this.getWidth() / 2 - this.image.getWidth() / 2, 0);
        imageBox.setImages(new Image[]{this.image});

        addComponent(imageBox);

        loadingBar = new Label("Loading", true, true);
        loadingBar.setColor(5263440);
        // The bar is 2 px wider than the screen and placed at x = −1, so its edges sit just off
        // screen, 4 px above the bottom.
        loadingBar.setSize(this.getWidth() + 2, loadingBar.getImage().getHeight() + 4);
        loadingBar.setPosition(-1, this.getHeight() - loadingBar.getHeight() - 4);
        loadingBar.setListener(keyListener);

        addComponent(loadingBar);
    }

    /**
     * Setting the flag ends the run loop, and then the target screen is shown.
     */
    public final synchronized void finish() {
        this.finished = true;
        this.app.showScreen(targetName);
    }

    public final void onKeyPressed(int keyCode) {
        if (this.getAction(keyCode) == Canvas.FIRE) {
            if (this.actionListener != null) {
                this.actionListener.handleEvent(new Event(this, 0, this.extra));
            } else {
                this.finish();
            }
        }

        // Runs after the fire check, so every key, fire included, also reaches handleKey.
        this.handleKey(keyCode);
    }

    public final void run() {
        while (!this.finished) {
            this.update();

            try {
                Thread.sleep(100L);
            } catch (Exception exception) {
            }
        }

    }

    public final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);

        this.imageBox.setSize(this.image.getWidth(), this.image.getHeight());
        // Unlike the constructor, which places the image at the top, this drops it by a fortieth
        // of the height.
        this.imageBox.setPosition(this.getWidth() / 2 - this.image.getWidth() / 2, this.getHeight() / 40);
        this.loadingBar.setSize(this.getWidth() + 2, this.loadingBar.getImage().getHeight() + 4);
        this.loadingBar.setPosition(-1, this.getHeight() - this.loadingBar.getHeight() - 4);
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // On a 240 px screen the step is 220/20 = 11. The offset grows by 11 per paint until 11
        // more would pass 200, so finish is called on the 19th paint.
        int distance = (this.getWidth() - 20) / 20;
        if (this.offset + distance > this.getWidth() - 40) {
            this.increasing = false;
        } else if (this.offset <= 0) {
            this.increasing = true;
        }

        if (this.increasing) {
            this.offset += distance;
        } else {
            this.finish();
        }
    }
}
