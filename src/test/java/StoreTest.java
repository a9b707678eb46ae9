/*
 * Tests the store against a game started once for the whole class. Before each test the menu is
 * reopened and STORE is entered. Purchases are made by first setting the coin balance and stock or
 * levels directly under the game's lock, then pressing keys and reading the static fields back.
 * The results show the price from the change in the balance, a refused purchase from no change at
 * all, and the save by reloading the record.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J13 buy power-ups, J14 buy upgrades.
 */
public class StoreTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        // Starts the game once, since every test reopens the store from the menu.
        startAtMenu();
    }

    // Main menu, STORE, then POWER-UPS (0) or UPGRADES (1)
    @Before
    public void openStore() {
        toMenu();
        frames(2);
        press(DOWN);
        // Waiting for moveRemaining to reach 0 lets the highlight finish moving, so the next DOWN
        // is not lost. Two presses go from option 0 to STORE at option 2.
        waitFor("STORE", () -> RunnerGame.selectedOption == 1 && game.moveRemaining == 0);
        press(DOWN);
        waitFor("STORE", () -> RunnerGame.selectedOption == 2 && game.moveRemaining == 0);
        press(SELECT);
        waitFor("the store", () -> RunnerGame.screenState == 28);
        // Keys are only sent after the store has finished sliding in.
        waitForSlide();
    }

    @Test
    public void j13BuyPowerUps() {
        press(SELECT);
        waitFor("POWER-UPS", () -> RunnerGame.screenState == 23);
        synchronized (game) {
            RunnerGame.coinBalance = 2500;
            RunnerGame.stockPowerMask = 0;
            RunnerGame.stockRollerSkates = 0;
        }
        press(SELECT);
        waitFor("the mask bought", () -> RunnerGame.stockPowerMask == 1);
        // 2500 minus the mask price leaves 500, so the mask costs 2000.
        assertEquals(500, RunnerGame.coinBalance);
        press(RIGHT);
        waitFor("the skates", () -> RunnerGame.selectedOption == 1);
        press(SELECT);
        // 500 coins does not buy the skates, so stock and balance both stay the same.
        frames(3);
        assertEquals(0, RunnerGame.stockRollerSkates);
        assertEquals(500, RunnerGame.coinBalance);
        // The purchase was saved: reading the record back restores it.
        synchronized (game) {
            // Clearing the stock in memory before the reload shows that the value comes from the
            // saved record.
            RunnerGame.stockPowerMask = 0;
            game.saveLoadProgress(0);
        }
        assertEquals(1, RunnerGame.stockPowerMask);
        assertEquals(500, RunnerGame.coinBalance);
    }

    @Test
    public void j14BuyUpgrades() {
        press(DOWN);
        waitFor("UPGRADES highlighted", () -> RunnerGame.selectedOption == 1);
        press(SELECT);
        waitFor("UPGRADES", () -> RunnerGame.screenState == 27);
        assertEquals(65, RunnerGame.subtitleId);
        synchronized (game) {
            RunnerGame.coinBalance = 10000;
            RunnerGame.maskLevel = 0;
            // Skates start one level below the top, so one purchase reaches level 5 and the next
            // is refused.
            RunnerGame.skatesLevel = 4;
        }
        press(SELECT);
        waitFor("mask level 1", () -> RunnerGame.maskLevel == 1);
        assertEquals(10000 - GameConstants.MASK_UPGRADE_COSTS[0], RunnerGame.coinBalance);
        press(DOWN);
        waitFor("the skates row", () -> RunnerGame.selectedOption == 1);
        press(SELECT);
        waitFor("skates level 5", () -> RunnerGame.skatesLevel == 5);
        // Records the balance so the refused sixth level can be shown to have cost nothing.
        int balance = RunnerGame.coinBalance;
        press(SELECT);
        frames(3);
        assertEquals(5, RunnerGame.skatesLevel);
        assertEquals(balance, RunnerGame.coinBalance);
        synchronized (game) {
            RunnerGame.maskLevel = 5;
            RunnerGame.gliderLevel = 5;
            RunnerGame.magnetLevel = 5;
            RunnerGame.bikeLevel = 5;
            RunnerGame.timerLevel = 5;
            // With all five items at level 5, rebuilding the screen switches the subtitle from 65
            // to 66.
            game.setupScreen();
        }
        assertEquals(66, RunnerGame.subtitleId);
    }
}
