/*
 * Drives the main menu and the screens it opens through the running game. The game starts once for
 * the class, and before each test toMenu returns it to the menu with option 0 highlighted, so
 * every test counts its moves from there. Tests wait for the state the game should reach, then
 * check RunnerGame's static fields or the texts that one paint draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * J4 main menu, J5 sound toggle, J15 stats, J16 help, J17 about, J18 privacy.
 */
public class MenuTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startAtMenu();
    }

    @Before
    public void backToMenu() {
        // toMenu switches screens directly under the game's lock; the two frames let the game loop
        // run on the new screen before a test presses anything.
        toMenu();
        frames(2);
    }

    private void pressAndSettle(int keyCode) {
        press(keyCode);
        // One frame lets the loop take the press in, and waiting for moveRemaining to reach 0
        // means the strip has finished moving, so the next press or assertion sees settled values.
        frames(1);
        waitFor("the strip to stop", () -> game.moveRemaining == 0);
    }

    // Moves the highlight down to an option, then selects it
    private void open(int option, int screen) {
        // option is the number of DOWN presses from option 0, so open(3, 31) moves to option 3 and
        // expects screen 31 after select.
        for (int i = 0; i < option; i++) {
            pressAndSettle(DOWN);
        }
        press(SELECT);
        waitFor("screen " + screen, () -> RunnerGame.screenState == screen);
    }

    // The texts the screen draws in one paint, joined by spaces
    private static String paintedText() {
        // drawString is overridden to record each string followed by a space instead of drawing
        // it, so the result lists the drawn texts in order and a value can be searched as " 4321
        // ". The 640 by 360 image matches the size the emulator is started with.
        final StringBuffer text = new StringBuffer();
        Graphics2D canvas = (Graphics2D) new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB).getGraphics();
        canvas.setClip(0, 0, 640, 360);
        J2SEDisplayGraphics graphics = new J2SEDisplayGraphics(canvas, (MutableImage) Image.createImage(640, 360)) {
            public void drawString(String string, int x, int y, int anchor) {
                text.append(string).append(' ');
            }
        };
        synchronized (game) {
            game.paint(graphics);
        }
        return text.toString();
    }

    @Test
    public void j04MainMenuNavigation() {
        pressAndSettle(DOWN);
        assertEquals(1, RunnerGame.selectedOption);
        assertEquals(2, game.highlightedRow);
        pressAndSettle(DOWN);
        assertEquals(1, game.highlightedRow);
        assertEquals(-285, game.menuScrollY);
        pressAndSettle(DOWN);
        // Past the bottom row the strip scrolls by 50 px.
        assertEquals(3, RunnerGame.selectedOption);
        assertEquals(-335, game.menuScrollY);
        // Options run from 0 to 7: four more presses take option 3 to 7, and the next one wraps to
        // 0.
        for (int i = 0; i < 4; i++) {
            pressAndSettle(DOWN);
        }
        assertEquals(7, RunnerGame.selectedOption);
        pressAndSettle(DOWN);
        assertEquals(0, RunnerGame.selectedOption);
        // Taps above and below the rows act as up and down.
        tap(400, 50);
        waitFor("up", () -> RunnerGame.selectedOption == 7 && game.moveRemaining == 0);
        tap(400, 300);
        waitFor("down", () -> RunnerGame.selectedOption == 0 && game.moveRemaining == 0);
        // Select waits for confirmDelay, then opens PLAY.
        press(SELECT);
        frames(1);
        assertEquals(4, RunnerGame.screenState);
        waitFor("the run intro", () -> RunnerGame.screenState == 6);
        // A tap on the highlighted row opens it at once.
        toMenu();
        frames(2);
        // The assertion follows the tap with no wait, since the screen changes inside the pointer
        // calls that tap makes.
        tap(320, 130);
        assertEquals(6, RunnerGame.screenState);
    }

    @Test
    public void j05SoundToggleOnTheMenu() {
        boolean before = RunnerGame.soundOn;
        // Option 4 flips sound and stays on the menu, so open's wait for screen 4 passes at once;
        // the real wait is for soundOn, and the frames after it show that the menu is not left.
        open(4, 4);
        waitFor("sound to flip", () -> RunnerGame.soundOn != before);
        frames(5);
        assertEquals(4, RunnerGame.screenState);
    }

    @Test
    public void j15StatsScreen() {
        synchronized (game) {
            RunnerGame.highScore = 4321;
            RunnerGame.bestDistance = 765;
            RunnerGame.totalCoins = 98;
        }
        open(3, 31);
        assertEquals(67, RunnerGame.titleId);
        waitForSlide();
        String text = paintedText();
        // The spaces paintedText adds make each number match only as a whole drawn string or the
        // start of one.
        assertTrue(text, text.contains(" 4321 ") && text.contains(" 765 m ") && text.contains(" 98 "));
        press(BACK);
        waitFor("the menu", () -> RunnerGame.screenState == 4);
    }

    @Test
    public void j16HelpScrollsWhileHeld() {
        open(1, 15);
        frames(2);
        assertEquals(38, RunnerGame.titleId);
        // keyPressed without keyReleased keeps the key held across frames, so the text scrolls by
        // more than one step; press would release it within the same gap between frames.
        game.keyPressed(DOWN);
        waitFor("the text to scroll", () -> RunnerGame.scrollAmount >= 3);
        game.keyReleased(DOWN);
        int scrolled = RunnerGame.scrollAmount;
        game.keyPressed(UP);
        waitFor("the text to scroll back", () -> RunnerGame.scrollAmount < scrolled);
        game.keyReleased(UP);
    }

    @Test
    public void j17AboutShowsTheVersion() {
        open(5, 12);
        frames(3);
        assertEquals(22, RunnerGame.titleId);
        waitForSlide();
        // The version from the JAD stands in place of the text's '#'.
        String text = paintedText();
        assertTrue(text, text.contains(" 1.0.0") && text.indexOf('#') < 0);
    }

    @Test
    public void j18PrivacyLinkOpensPastLine45() {
        final Vector messages = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        open(6, 11);
        waitForSlide();
        press(FIRE);
        frames(3);
        assertEquals(0, messages.size());
        game.keyPressed(DOWN);
        waitFor("line 46", () -> RunnerGame.scrollAmount > 45);
        game.keyReleased(DOWN);
        frames(2);
        press(FIRE);
        waitFor("the privacy URL", () -> messages.size() > 0);
        assertTrue(((String) messages.elementAt(0)).endsWith("http://www.game-studio.example/privacy-mobile"));
    }
}
