/*
 * Drives the game from launch through the logo, the splash and the sound question to the title
 * screen and main menu, then checks the wide-screen notice. The tests run in name order, and each
 * one starts on the screen the previous one left. So j02 needs the sound question from j01, j03
 * needs the title screen from j02, and j21 runs from the main menu. The game's screen fields are
 * static and are read directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * J1 start, J2 sound choice, J3 title to menu, J21 wide screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver {

    @Test
    public void j01StartShowsLogoSplashThenSoundQuestion() {
        // Only this first test launches the game. Later tests reuse the same running instance.
        start();
        // The logo state only counts once the image has loaded.
        waitFor("the logo", () -> RunnerGame.screenState == 0 && game.logoImage != null);
        waitFor("the splash", () -> RunnerGame.screenState == 1);
        waitFor("the sound question", () -> RunnerGame.screenState == 2);
        assertEquals(0, RunnerGame.titleId);
        assertEquals(14, RunnerGame.leftLabelId);
        assertEquals(15, RunnerGame.rightLabelId);
    }

    @Test
    public void j02SoundChoice() {
        // Shortens each frame so the waits below finish sooner.
        game.setFrameDelay(10);
        press(BACK);
        waitFor("the title screen", () -> RunnerGame.screenState == 3);
        // Answering the sound question with BACK turns sound off.
        assertFalse(RunnerGame.soundOn);
        assertEquals(8, RunnerGame.leftLabelId);
        // Goes back to the sound question under the game's lock, so the state change and the
        // screen rebuild happen as one step.
        synchronized (game) {
            RunnerGame.screenState = 2;
            game.setupScreen();
        }
        press(SELECT);
        waitFor("the title screen", () -> RunnerGame.screenState == 3);
        assertTrue(RunnerGame.soundOn);
    }

    @Test
    public void j03TitleToMenuByTapOrFire() {
        // A tap near the screen centre leaves the title screen just as FIRE does.
        tap(320, 180);
        waitFor("the main menu", () -> RunnerGame.screenState == 4);
        // Rewinds to the sound question to reach the title screen again, so FIRE can be tested the
        // same way.
        synchronized (game) {
            RunnerGame.screenState = 2;
            game.setupScreen();
        }
        press(BACK);
        waitFor("the title screen", () -> RunnerGame.screenState == 3);
        press(FIRE);
        waitFor("the main menu", () -> RunnerGame.screenState == 4);
    }

    // What the window's Resize button does
    private void resize(int width) {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, 360));
        // Tells the running MIDlet that the display changed, as a real resize would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    @Test
    public void j21WideScreenStopsTheGameUntilNarrowAgain() {
        resize(800);
        waitFor("the notice", () -> RunnerGame.unsupportedMode);
        // While the notice is shown, DOWN must not move the menu highlight.
        press(DOWN);
        frames(3);
        assertEquals(0, game.highlightedRow);
        resize(640);
        waitFor("the game again", () -> !RunnerGame.unsupportedMode);
        press(DOWN);
        waitFor("the highlight to move", () -> game.highlightedRow == 2);
    }
}
