import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the runner canvas and passes the MIDlet lifecycle to its onTransition.
 */
public class RunnerMidlet extends MIDlet {
    private RunnerGame game;

    protected void startApp() {
        if (game == null) {
            game = new RunnerGame(this);
            Display.getDisplay(this).setCurrent(game);
            game.onTransition(0);
        } else {
            // Started again after a pause; like every transition, between two frames.
            synchronized (game) {
                game.onTransition(2);
            }
        }
    }

    protected void pauseApp() {
        synchronized (game) {
            game.onTransition(1);
        }
    }

    protected void destroyApp(boolean unconditional) {
        synchronized (game) {
            game.onTransition(3);
        }
    }
}
