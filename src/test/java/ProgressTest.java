/*
 * Checks the exit question: answering no returns to the main menu, and answering yes saves
 * progress to record 0 and ends the game loop, after which loading the record brings every saved
 * field back. Methods run in name order, so j19 runs before j20 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J19 exit and J20 progress.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startAtMenu();
    }

    // Highlights EXIT, one up from PLAY, and selects it
    private void openExit() {
        // From option 0, one press of UP wraps to option 7, EXIT; select is pressed only once the
        // strip has stopped on it.
        toMenu();
        frames(2);
        press(UP);
        waitFor("EXIT", () -> RunnerGame.selectedOption == 7 && game.moveRemaining == 0);
        press(SELECT);
        waitFor("the exit question", () -> RunnerGame.screenState == 13);
        waitForSlide();
        assertEquals(1, RunnerGame.titleId);
    }

    @Test
    public void j19ExitNoReturnsToTheMenu() {
        openExit();
        // BACK answers the exit question with no.
        press(BACK);
        waitFor("the menu", () -> RunnerGame.screenState == 4);
    }

    @Test
    public void j20ProgressSurvivesExitAndStart() {
        // The first start wrote the record with a player id.
        byte[] record = game.loadRecord(0);
        assertNotNull(record);
        assertNotNull(game.playerId);
        String playerId = game.playerId;
        // Each saved field gets its own nonzero value, so a field left out of the record or read
        // into the wrong place fails one of the assertions below.
        synchronized (game) {
            RunnerGame.highScore = 4321;
            RunnerGame.coinBalance = 765;
            RunnerGame.stockAirGlider = 1;
            RunnerGame.stockRollerSkates = 2;
            RunnerGame.stockPowerBike = 3;
            RunnerGame.stockPowerMask = 4;
            RunnerGame.bestDistance = 99;
            RunnerGame.totalDistance = 300;
            RunnerGame.totalCoins = 55;
            RunnerGame.maskLevel = 1;
            RunnerGame.skatesLevel = 2;
            RunnerGame.gliderLevel = 3;
            RunnerGame.magnetLevel = 4;
            RunnerGame.timerLevel = 5;
            RunnerGame.bikeLevel = 1;
            RunnerGame.continuesLeft = 2;
        }
        openExit();
        press(SELECT);
        // SELECT answers yes; the record is polled until its high score reads 4321, since the save
        // happens in the game's own handling of the answer.
        waitFor("the save on exit", () -> readHighScore(game.loadRecord(0)) == 4321);
        // The frame loop has ended with the MIDlet.
        synchronized (game) {
            // The -1 survives the next 300 ms only if no frame runs, since a frame overwrites
            // frameTime.
            game.frameTime = -1;
        }
        sleep(300);
        assertEquals(-1, game.frameTime);
        // Zeroing every field, the player id too, before loading means each value asserted below
        // can only have come from the record.
        synchronized (game) {
            RunnerGame.highScore = 0;
            RunnerGame.coinBalance = 0;
            RunnerGame.stockAirGlider = 0;
            RunnerGame.stockRollerSkates = 0;
            RunnerGame.stockPowerBike = 0;
            RunnerGame.stockPowerMask = 0;
            RunnerGame.bestDistance = 0;
            RunnerGame.totalDistance = 0;
            RunnerGame.totalCoins = 0;
            RunnerGame.maskLevel = 0;
            RunnerGame.skatesLevel = 0;
            RunnerGame.gliderLevel = 0;
            RunnerGame.magnetLevel = 0;
            RunnerGame.timerLevel = 0;
            RunnerGame.bikeLevel = 0;
            RunnerGame.continuesLeft = 0;
            game.playerId = null;
            // What the next start does first
            game.saveLoadProgress(0);
        }
        assertEquals(4321, RunnerGame.highScore);
        assertEquals(765, RunnerGame.coinBalance);
        assertEquals(1, RunnerGame.stockAirGlider);
        assertEquals(2, RunnerGame.stockRollerSkates);
        assertEquals(3, RunnerGame.stockPowerBike);
        assertEquals(4, RunnerGame.stockPowerMask);
        assertEquals(99, RunnerGame.bestDistance);
        assertEquals(300, RunnerGame.totalDistance);
        assertEquals(55, RunnerGame.totalCoins);
        assertEquals(1, RunnerGame.maskLevel);
        assertEquals(2, RunnerGame.skatesLevel);
        assertEquals(3, RunnerGame.gliderLevel);
        assertEquals(4, RunnerGame.magnetLevel);
        assertEquals(5, RunnerGame.timerLevel);
        assertEquals(1, RunnerGame.bikeLevel);
        assertEquals(2, RunnerGame.continuesLeft);
        assertEquals(playerId, game.playerId);
    }

    /**
     * Reads the first four bytes as a big-endian int; & 255 stops a byte such as 225, held as -31,
     * from setting the high bits. For 4321 the bytes are 0, 0, 16 and 225, and 16 << 8 | 225 gives
     * 4321.
     */
    private static int readHighScore(byte[] record) {
        return (record[0] & 255) << 24 | (record[1] & 255) << 16 | (record[2] & 255) << 8 | record[3] & 255;
    }
}
