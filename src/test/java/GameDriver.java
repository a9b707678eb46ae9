import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, headless and in this JVM, and drives its canvas with
 * keys and taps. Each test class runs in a JVM of its own, so each starts the game anew.
 */
public class GameDriver {
    // The device's key codes for the game actions; the soft keys are -6 and -7.
    static int UP;
    static int DOWN;
    static int LEFT;
    static int RIGHT;
    static int FIRE;
    static final int SELECT = -6;
    static final int BACK = -7;

    static RunnerGame game;

    static RunnerGame start() {
        if (game == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "640", "360",
                    "--propertiesjad", "RunnerGame.jad", "RunnerMidlet"});
            waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof RunnerGame);
            game = (RunnerGame) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            UP = game.getKeyCode(Canvas.UP);
            DOWN = game.getKeyCode(Canvas.DOWN);
            LEFT = game.getKeyCode(Canvas.LEFT);
            RIGHT = game.getKeyCode(Canvas.RIGHT);
            FIRE = game.getKeyCode(Canvas.FIRE);
        }
        return game;
    }

    /**
     * Starts the game and passes the sound question and the title screen, with sound off.
     */
    static RunnerGame startAtMenu() {
        start();
        waitFor("the sound question", () -> RunnerGame.screenState == 2);
        game.setFrameDelay(10);
        press(BACK);
        waitFor("the title screen", () -> RunnerGame.screenState == 3);
        press(FIRE);
        waitFor("the main menu", () -> RunnerGame.screenState == 4);
        return game;
    }

    /**
     * Polls the condition between frames until it holds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " on screen " + RunnerGame.screenState);
            }
            sleep(2);
        }
    }

    private static boolean holds(BooleanSupplier condition) {
        if (game == null) {
            return condition.getAsBoolean();
        }
        synchronized (game) {
            return condition.getAsBoolean();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A key pressed and released between two frames.
     */
    static void press(int keyCode) {
        synchronized (game) {
            game.keyPressed(keyCode);
            game.keyReleased(keyCode);
        }
    }

    static void tap(int x, int y) {
        synchronized (game) {
            game.pointerPressed(x, y);
            game.pointerReleased(x, y);
        }
    }

    /**
     * Waits until the game loop has run the given number of frames past this point.
     */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            synchronized (game) {
                game.frameTime = -1;
            }
            waitFor("a frame", () -> game.frameTime != -1);
        }
    }

    /**
     * Waits until a sub screen has slid in; until then it ignores select and back.
     */
    static void waitForSlide() {
        frames(2);
        waitFor("the slide", () -> !game.slideActive);
    }

    /**
     * Leaves whatever screen is showing for the main menu, with the first option highlighted.
     */
    static void toMenu() {
        synchronized (game) {
            game.returnOption = 0;
            game.returnScrollY = -285;
            game.highlightedRow = 0;
            game.firstSelected = true;
            game.thirdSelected = false;
            RunnerGame.screenState = 4;
            game.setupScreen();
        }
    }
}
