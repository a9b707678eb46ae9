import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row of coins, or one power-up (type 5), moving with the ground. Coins touched by the runner
 * add to runCoins, twice while DOUBLE VALUE runs, and fly to the runner while the magnet runs.
 */
public class Pickup {
    static Image coinImage;
    static Image magnetImage;
    static Image timerImage;

    int type;
    /**
     * x of the row's first coin as the ground carries it; pulled coins keep their own positions.
     */
    int x;
    int[] coinX;
    int[] coinY;
    boolean[] taken;
    /**
     * For type 5: true for the magnet, false for DOUBLE VALUE.
     */
    boolean magnet;

    public Pickup(int type) {
        this(type, 640);
    }

    public Pickup(int type, int x) {
        if (coinImage == null) {
            coinImage = ResourceLoader.getImage(11276);
            magnetImage = ResourceLoader.getImage(21508);
            timerImage = ResourceLoader.getImage(21510);
        }
        this.type = type;
        this.x = x;
        // Five coins 40 px apart, eight in the line after a ramp; glider coins fly 150 px up.
        int count = type == 5 ? 1 : type == 6 ? 8 : 5;
        int y = type == 1 ? 335 - 150 - 40 : 335 - 40;
        coinX = new int[count];
        coinY = new int[count];
        taken = new boolean[count];
        for (int i = 0; i < count; i++) {
            coinX[i] = x + i * 40;
            coinY[i] = y;
        }
        magnet = RunnerGame.randomRange(0, 1) == 0;
    }

    /**
     * Moves the row and takes every coin that touches one of the runner's boxes, given already
     * placed on screen.
     */
    public void update(int ms, Hitbox[] playerBoxes) {
        int step = RunnerGame.scrollSpeed * (RunnerGame.player.state == 11 ? 2 : 1);
        x -= step;
        Hitbox coinBox = new Hitbox();
        coinBox.width = getImage().getWidth();
        coinBox.height = getImage().getHeight();
        for (int i = 0; i < coinX.length; i++) {
            coinX[i] -= step;
            if (taken[i]) {
                continue;
            }
            if (RunnerGame.magnetActive && type != 5 && coinX[i] < PlayerState.playerX + 400
                    && coinX[i] > PlayerState.playerX - 40) {
                coinX[i] += pull(PlayerState.playerX + 10 - coinX[i]);
                coinY[i] += pull(PlayerState.drawY - 50 - coinY[i]);
            }
            coinBox.x = coinX[i];
            coinBox.y = coinY[i];
            for (int p = 0; p < playerBoxes.length && !taken[i]; p++) {
                if (coinBox.intersects(playerBoxes[p])) {
                    taken[i] = true;
                    if (type != 5) {
                        RunnerGame.runCoins += RunnerGame.timerActive ? 2 : 1;
                    } else if (magnet) {
                        RunnerGame.startMagnetPowerup();
                    } else {
                        RunnerGame.startTimerPowerup();
                    }
                }
            }
        }
        // Once the row has reached the runner, taken or missed, the coins hint may show.
        if (x + (coinX.length - 1) * 40 < PlayerState.playerX) {
            RunnerGame.canHintUnlock = true;
        }
    }

    // A magnet step of at most 25 px towards the runner
    private int pull(int distance) {
        return distance > 25 ? 25 : distance < -25 ? -25 : distance;
    }

    private Image getImage() {
        return type != 5 ? coinImage : magnet ? magnetImage : timerImage;
    }

    public void paint(Graphics graphics) {
        Image image = getImage();
        for (int i = 0; i < coinX.length; i++) {
            if (!taken[i] && coinX[i] > -40 && coinX[i] < 660) {
                graphics.drawImage(image, coinX[i], coinY[i], 20);
            }
        }
    }
}
