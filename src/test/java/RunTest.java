/*
 * Plays runs through the running game. startRun goes from the menu through the intro and loading
 * screen into gameplay and answers the tutorial prompt; clearRoad, chaserFarBack and place then
 * set up the road under the game's lock, so a test meets only what it placed. Tests follow the
 * player's state, speed, coins and chaser position frame by frame, and set RunnerGame's static
 * fields directly to reach cases such as a full stock or no continues left. By the tests' own
 * waits, player state 0 is on foot, 1 a jump, 3 a stumble and 6 the fall.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J6 start a run, J7 tutorial, J8 run, J9 stock power-ups, J10 pickup power-ups, J11 end of a run,
 * J12 pause.
 */
public class RunTest extends GameDriver {

    @BeforeClass
    public static void startGame() {
        startAtMenu();
    }

    // PLAY from the main menu, then the intro, the loading screen and the tutorial prompt
    private static void startRun(boolean tutorial) {
        // SELECT on the intro, screen 6, goes on to gameplay through the loading screen; at the
        // tutorial prompt SELECT takes the tutorial and BACK skips it, and the wait ends once
        // tutorialStep reaches tutorialLimit.
        toMenu();
        frames(2);
        press(SELECT);
        waitFor("the intro", () -> RunnerGame.screenState == 6);
        press(SELECT);
        waitFor("gameplay", () -> RunnerGame.screenState == 7 && RunnerGame.player != null);
        press(tutorial ? SELECT : BACK);
        waitFor("the prompt to close", () -> RunnerGame.tutorialStep >= RunnerGame.tutorialLimit);
    }

    // Clears the road and holds regular spawns back, so only what a test places comes along
    private static void clearRoad() {
        // RunnerGame's static fields are shared by every test of the class, so what an earlier
        // test left is cleared too: blinkActive is set after a continue, and skyPanelActive
        // belongs to the sky sequence.
        synchronized (game) {
            game.obstacles.removeAllElements();
            RunnerGame.pickups.removeAllElements();
            game.spawnTimer = -30000;
            game.skyPanelActive = false;
            RunnerGame.blinkActive = false;
        }
    }

    // The chaser far back, so that a hit is only a stumble
    private static void chaserFarBack() {
        // getCaught uses chaserX 5 and boostTicks 0 instead, which lead to the fall.
        synchronized (game) {
            RunnerGame.chaserX = -25;
            RunnerGame.boostTicks = 201;
        }
    }

    // Places an obstacle, pressing a key in the same frame when keyCode is not 0
    private static Obstacle place(int x, int type, int keyCode) {
        // The lock is held across adding and pressing, so the next frame sees both together; press
        // takes the same lock again, which Java's reentrant monitors allow.
        synchronized (game) {
            Obstacle obstacle = new Obstacle(x, (byte) type, game.objectTiles);
            game.obstacles.addElement(obstacle);
            if (keyCode != 0) {
                press(keyCode);
            }
            return obstacle;
        }
    }

    // The player states seen over the given number of frames
    private static Vector statesOver(int count) {
        // Each sample is read after frames(1) returns, so at least one frame lies between samples
        // and a state lasting a single frame may be missed.
        Vector states = new Vector();
        for (int i = 0; i < count; i++) {
            frames(1);
            states.addElement(Integer.valueOf(RunnerGame.player.state));
        }
        return states;
    }

    @Test
    public void j06StartARun() {
        toMenu();
        frames(2);
        press(SELECT);
        waitFor("the intro", () -> RunnerGame.screenState == 6);
        assertEquals(29, RunnerGame.titleId);
        assertEquals(13, RunnerGame.leftLabelId);
        press(SELECT);
        waitFor("the loading screen", () -> RunnerGame.screenState == 25);
        assertTrue(RunnerGame.titleId >= 58 && RunnerGame.titleId <= 64);
        waitFor("gameplay", () -> RunnerGame.screenState == 7 && RunnerGame.player != null);
        assertEquals(0, RunnerGame.tutorialStep);
        assertEquals(15, RunnerGame.scrollSpeed);
    }

    @Test
    public void j07TutorialShowsItsFourHintsThenUnlocks() {
        startRun(true);
        assertFalse(RunnerGame.tutorialCompleted);
        game.pressCount = 1;
        Vector hints = new Vector();
        // Each hint is recorded when it appears and closed with SELECT; the game shows them in the
        // order 3, 1, 0, 2, not by index.
        while (hints.size() < 4) {
            waitFor("a hint", () -> RunnerGame.hintVisible);
            hints.addElement(Integer.valueOf(RunnerGame.hintIndex));
            press(SELECT);
            waitFor("the hint to close", () -> !RunnerGame.hintVisible);
        }
        assertEquals("[3, 1, 0, 2]", hints.toString());
        waitFor("the tutorial to complete", () -> RunnerGame.tutorialCompleted);
        waitFor("the cooldown to run", () -> RunnerGame.cooldownTicks > 41);
        game.pressCount = 0;
    }

    @Test
    public void j08RunCountsDistanceAndSpeedsUp() {
        startRun(false);
        // Skipping the prompt still marks the tutorial completed.
        assertTrue(RunnerGame.tutorialCompleted);
        game.pressCount = 1;
        // distance / 10 is compared, so the wait ends at a distance of 110, the first value for
        // which it exceeds 10.
        waitFor("10 m", () -> RunnerGame.distance / 10 > 10);
        waitFor("an obstacle", () -> game.obstacles.size() > 0);
        byte type = ((Obstacle) game.obstacles.elementAt(0)).type;
        // indexOf searches the table's bytes as characters, so a type below 128 is found as the
        // character of the same value under an ASCII-based default charset.
        assertTrue(type == 10 || type >= 14 && type <= 17 || new String(GameConstants.SPAWN_TABLE_15).indexOf(type) >= 0);
        waitFor("speed 16", () -> RunnerGame.scrollSpeed == 16);
        game.pressCount = 0;
    }

    @Test
    public void j08JumpClearsWhatAHitStumblesOn() {
        startRun(false);
        clearRoad();
        chaserFarBack();
        // Obstacle type 4 at x 180 with UP in the same frame: over 25 frames the runner jumps,
        // never stumbles, and keeps speed 15.
        place(180, 4, UP);
        Vector states = statesOver(25);
        assertTrue(states.contains(Integer.valueOf(1)));
        assertFalse(states.contains(Integer.valueOf(3)));
        assertEquals(15, RunnerGame.scrollSpeed);
        // The same obstacle without the jump: a stumble, a speed step lost, the chaser closes in.
        place(180, 4, 0);
        waitFor("the stumble", () -> RunnerGame.player.state == 3);
        // Here the stumble takes the speed from 15 to 11.
        assertEquals(11, RunnerGame.scrollSpeed);
        int chaser = RunnerGame.chaserX;
        waitFor("the chaser to close in", () -> RunnerGame.chaserX > chaser);
        // A low barrier from speed 18: one step lost, however long the two overlap.
        waitFor("the runner back on foot", () -> RunnerGame.player.state == 0);
        // The stumble let the chaser close in, so it is moved back again before the barrier.
        chaserFarBack();
        synchronized (game) {
            RunnerGame.scrollSpeed = 18;
        }
        Obstacle barrier = place(180, 1, 0);
        waitFor("the stumble", () -> RunnerGame.player.state == 4);
        // Waiting until the barrier has passed x 0 covers every frame in which the two could
        // overlap, and only then is the speed checked: 18 down to 17.
        waitFor("the barrier to pass", () -> barrier.x < 0);
        assertEquals(17, RunnerGame.scrollSpeed);
    }

    @Test
    public void j08SlidePassesUnderAWholeRampRun() {
        startRun(false);
        clearRoad();
        chaserFarBack();
        Obstacle start;
        Obstacle end;
        synchronized (game) {
            // On skates a ramp run is laid out as anywhere else.
            game.spawnRampSequence();
            // The x of the ramp run's second piece is kept, then skates spawns are retried until
            // one starts with type 14, the ramp start, whose second piece must lie at the same x.
            int pieceX = ((Obstacle) game.obstacles.elementAt(1)).x;
            do {
                game.obstacles.removeAllElements();
                game.spawnSkatesObstacle();
            } while (((Obstacle) game.obstacles.elementAt(0)).type != 14);
            assertEquals(pieceX, ((Obstacle) game.obstacles.elementAt(1)).x);
            game.obstacles.removeAllElements();
            game.spawnRampSequence();
            start = (Obstacle) game.obstacles.elementAt(0);
            end = (Obstacle) game.obstacles.lastElement();
            // The run moved up so that its start is in reach, with the slide pressed in time.
            int shift = 150 - start.x;
            // Moving every piece by the same shift keeps their spacing; a start at x 640, for
            // example, gives -490 and lands at 150.
            for (int i = 0; i < game.obstacles.size(); i++) {
                ((Obstacle) game.obstacles.elementAt(i)).x += shift;
            }
            // DOWN is pressed while the lock is still held, so the slide starts in the same gap
            // between frames as the moved run.
            press(DOWN);
        }
        assertEquals(14, start.type);
        assertEquals(17, end.type);
        Vector states = new Vector();
        // States are sampled until the last piece, type 17, passes x 0; the slide, state 2, must
        // show up and the stumble never.
        while (end.x > 0) {
            frames(1);
            states.addElement(Integer.valueOf(RunnerGame.player.state));
        }
        assertTrue(states.contains(Integer.valueOf(2)));
        assertFalse(states.contains(Integer.valueOf(3)));
        // Standing up under a bar is a hit.
        place(180, 0, 0);
        waitFor("the stumble", () -> RunnerGame.player.state == 3);
    }

    @Test
    public void j08CoinsAndTheThug() {
        startRun(false);
        clearRoad();
        chaserFarBack();
        int coins = RunnerGame.runCoins;
        synchronized (game) {
            RunnerGame.pickups.addElement(new Pickup(0, 150));
        }
        waitFor("five coins", () -> RunnerGame.runCoins == coins + 5);
        Obstacle thug = place(110, 3, 0);
        // waitFor runs the condition under the game's lock, so the tap comes before any further
        // frame runs once state 5, the encounter, is seen.
        waitFor("the thug", () -> {
            // Tapped in the frame the encounter starts
            if (RunnerGame.player.state == 5) {
                tap(320, 180);
                return true;
            }
            return false;
        });
        frames(1);
        // tapResult 1 follows the tap in time; afterwards state 5 must not return within ten
        // frames, and the thug lies behind x 60.
        assertEquals(1, RunnerGame.tapResult);
        waitFor("the runner past the thug", () -> RunnerGame.player.state == 0);
        Vector states = statesOver(10);
        assertFalse(states.contains(Integer.valueOf(5)));
        assertTrue(thug.x < 60);
    }

    @Test
    public void j08SkySequenceDropsThreeObstacles() {
        startRun(false);
        clearRoad();
        synchronized (game) {
            // startSkySprite leads to three obstacles of type 10; UP then gives state 23, the long
            // jump, and the sky panel goes off when the sprite leaves.
            game.startSkySprite();
        }
        waitFor("the drop", () -> game.obstacles.size() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(10, ((Obstacle) game.obstacles.elementAt(i)).type);
        }
        press(UP);
        waitFor("the long jump", () -> RunnerGame.player.state == 23);
        waitFor("the sky sprite to leave", () -> !game.skyPanelActive);
    }

    // Taps the power-up's zone, or presses its number key where it has one
    private static void usePowerUp(int[] powerUp) {
        if (powerUp[3] != 0) {
            press(powerUp[3]);
        } else {
            tap(powerUp[0], 30);
        }
    }

    @Test
    public void j09StockPowerUps() {
        startRun(false);
        clearRoad();
        game.pressCount = 1;
        // For the first row, a tap at (400, 30) must put the player in state 9 and raise the speed
        // from 15 to 30.
        int[][] powerUps = {
            // zone x, state, speed from 15, number key (0: the zone is tapped)
            {400, 9, 30, 0}, {470, 18, 18, 0}, {540, 12, 17, 0}, {600, 11, 22, Canvas.KEY_NUM9}
        };
        // Each round restores one of each stock and turns the cooldown on, so the first use,
        // during the cooldown, must leave the runner on foot, and the second, after the cooldown
        // is turned off, must start the power-up.
        for (int i = 0; i < powerUps.length; i++) {
            final int state = powerUps[i][1];
            synchronized (game) {
                RunnerGame.scrollSpeed = 15;
                RunnerGame.levelProgress = 0;
                RunnerGame.stockPowerBike = 1;
                RunnerGame.stockRollerSkates = 1;
                RunnerGame.stockAirGlider = 1;
                RunnerGame.stockPowerMask = 1;
                RunnerGame.cooldownActive = true;
            }
            usePowerUp(powerUps[i]);
            frames(3);
            assertEquals("locked during the cooldown", 0, RunnerGame.player.state);
            synchronized (game) {
                RunnerGame.cooldownActive = false;
            }
            usePowerUp(powerUps[i]);
            waitFor("power-up state " + state, () -> RunnerGame.player.state == state);
            assertEquals(powerUps[i][2], RunnerGame.scrollSpeed);
            // One of the four stocks of 1 is spent, so the sum is 3 and the check reads 3 - 1 = 2.
            assertEquals(2, RunnerGame.stockPowerBike + RunnerGame.stockRollerSkates + RunnerGame.stockAirGlider
                    + RunnerGame.stockPowerMask - 1);
            // bikeTime must equal the full bike duration in every round, which is why the end of
            // each round sets it back after zeroing it.
            assertEquals(GameConstants.BIKE_DURATIONS[RunnerGame.bikeLevel], RunnerGame.player.bikeTime);
            // Shortened, so that the power-up ends on its next second.
            synchronized (game) {
                RunnerGame.player.bikeTime = 0;
                RunnerGame.player.skatesTime = 0;
                RunnerGame.player.gliderTime = 0;
                RunnerGame.player.maskTime = 0;
            }
            waitFor("the power-up to end", () -> RunnerGame.player.state == 0);
            assertEquals(15, RunnerGame.scrollSpeed);
            synchronized (game) {
                RunnerGame.player.bikeTime = GameConstants.BIKE_DURATIONS[RunnerGame.bikeLevel];
            }
        }
        game.pressCount = 0;
    }

    @Test
    public void j10PickupPowerUps() {
        startRun(false);
        clearRoad();
        int coins = RunnerGame.runCoins;
        // Coins in the air pass a runner on foot.
        Pickup high = new Pickup(1, 150);
        synchronized (game) {
            RunnerGame.pickups.addElement(high);
        }
        waitFor("the coins to pass", () -> high.x < 0);
        assertEquals(coins, RunnerGame.runCoins);
        // With magnet false this pickup turns on double value, under which the same five-coin
        // pickup gives ten; with magnet true it turns on the magnet, which draws in airborne coins
        // like those that passed the runner on foot, bringing the total to coins + 15.
        Pickup timer = new Pickup(5, 150);
        timer.magnet = false;
        synchronized (game) {
            RunnerGame.pickups.addElement(timer);
        }
        waitFor("DOUBLE VALUE", () -> RunnerGame.timerActive);
        synchronized (game) {
            RunnerGame.pickups.addElement(new Pickup(0, 150));
        }
        waitFor("ten coins", () -> RunnerGame.runCoins == coins + 10);
        synchronized (game) {
            // A duration of 0 ends double value, so the magnet step counts coins at single value.
            RunnerGame.timerDuration = 0;
        }
        waitFor("DOUBLE VALUE to end", () -> !RunnerGame.timerActive);
        Pickup magnet = new Pickup(5, 150);
        magnet.magnet = true;
        synchronized (game) {
            RunnerGame.pickups.addElement(magnet);
        }
        waitFor("the magnet", () -> RunnerGame.magnetActive);
        synchronized (game) {
            RunnerGame.pickups.addElement(new Pickup(1, 300));
        }
        waitFor("the pulled coins", () -> RunnerGame.runCoins == coins + 15);
    }

    // Hits an obstacle with the chaser close, which ends in the catch
    private static void getCaught() {
        // A close chaser and no boost turn the hit on a type 4 obstacle into the catch, state 6.
        synchronized (game) {
            RunnerGame.chaserX = 5;
            RunnerGame.boostTicks = 0;
        }
        place(110, 4, 0);
        waitFor("the fall", () -> RunnerGame.player.state == 6);
    }

    @Test
    public void j11ContinueSpendsOneAndTheRunGoesOn() {
        startRun(false);
        clearRoad();
        // With two continues left the first catch asks to continue and SELECT spends one; the run
        // goes on at speed 15 with blinkActive set.
        RunnerGame.continuesLeft = 2;
        getCaught();
        waitFor("the continue dialog", () -> game.continuePending);
        press(SELECT);
        waitFor("the run to go on", () -> !game.continuePending && RunnerGame.player.state == 0);
        assertEquals(1, RunnerGame.continuesLeft);
        assertEquals(15, RunnerGame.scrollSpeed);
        assertTrue(RunnerGame.blinkActive);
        waitFor("the blink to end", () -> !RunnerGame.blinkActive);
        // The second catch is left unanswered, so the dialog times out into screen 24 with the
        // continue unspent.
        getCaught();
        waitFor("the continue dialog", () -> game.continuePending);
        waitFor("the timeout", () -> RunnerGame.screenState == 24);
        assertEquals(1, RunnerGame.continuesLeft);
    }

    @Test
    public void j11GameOverScoresAndSaves() {
        startRun(false);
        clearRoad();
        synchronized (game) {
            // With no continues the catch goes straight to game over; coinBalance 100 plus 7 run
            // coins gives 107, and a score of distance plus 70 beats a high score of 0.
            RunnerGame.continuesLeft = 0;
            RunnerGame.highScore = 0;
            RunnerGame.coinBalance = 100;
            RunnerGame.runCoins = 7;
        }
        getCaught();
        waitFor("game over", () -> RunnerGame.screenState == 24);
        assertEquals(107, RunnerGame.coinBalance);
        assertEquals(RunnerGame.distance + 70, RunnerGame.runScore);
        assertTrue(RunnerGame.newHighScore);
        assertEquals(RunnerGame.runScore, RunnerGame.highScore);
        synchronized (game) {
            RunnerGame.coinBalance = 0;
            // Zeroing the balance and loading record 0 brings back 107, so game over saved the
            // balance.
            game.saveLoadProgress(0);
        }
        assertEquals(107, RunnerGame.coinBalance);
        frames(3);
        press(SELECT);
        // The prompt was answered in this session, so the new run starts at once.
        waitFor("a new run", () -> RunnerGame.screenState == 7 && RunnerGame.player != null);
        assertTrue(RunnerGame.tutorialStep >= RunnerGame.tutorialLimit);
        clearRoad();
        getCaught();
        waitFor("game over", () -> RunnerGame.screenState == 24);
        assertFalse(RunnerGame.newHighScore);
        frames(3);
        press(BACK);
        waitFor("the menu", () -> RunnerGame.screenState == 4);
    }

    @Test
    public void j12PauseAndSoundInThePauseMenu() {
        startRun(false);
        game.pressCount = 1;
        // BACK in gameplay opens the pause menu, screen 14, and the distance does not change over
        // ten frames there.
        press(BACK);
        waitFor("the pause menu", () -> RunnerGame.screenState == 14);
        int distance = RunnerGame.distance;
        frames(10);
        assertEquals(distance, RunnerGame.distance);
        boolean sound = RunnerGame.soundOn;
        // In the pause menu option 1 is SOUND and option 0 CONTINUE.
        press(DOWN);
        waitFor("SOUND", () -> RunnerGame.selectedOption == 1);
        press(SELECT);
        waitFor("sound to flip", () -> RunnerGame.soundOn != sound);
        press(UP);
        waitFor("CONTINUE", () -> RunnerGame.selectedOption == 0);
        press(SELECT);
        waitFor("the run again", () -> RunnerGame.screenState == 7);
        waitFor("the run to move", () -> RunnerGame.distance > distance);
        // Started with the screen already at gameplay, the whole run loads in one call.
        synchronized (game) {
            // onTransition(0) starts the run over from distance 0, so the wait sees the new run
            // move; setFrameDelay(10) follows it, as after the first start.
            game.onTransition(0);
            game.setFrameDelay(10);
        }
        waitFor("the new run to move", () -> RunnerGame.distance > 0);
        press(UP);
        waitFor("the jump", () -> RunnerGame.player.state == 1);
        waitFor("the landing", () -> RunnerGame.player.state == 0);
        // The MIDlet hidden in gameplay pauses too.
        synchronized (game) {
            // hideNotify switches to the pause menu within the call, as the assertion right after
            // it, with no wait, shows; BACK from there ends the run and leaves player null.
            game.hideNotify();
        }
        assertEquals(14, RunnerGame.screenState);
        press(BACK);
        waitFor("the menu", () -> RunnerGame.screenState == 4);
        assertNull(RunnerGame.player);
        game.pressCount = 0;
    }
}
