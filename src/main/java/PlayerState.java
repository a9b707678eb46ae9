import javax.microedition.lcdui.Graphics;

/**
 * The runner. RunnerGame sets state on keys and hits; update moves the runner through each state
 * and back. The ground line is y 335: baseY rises above it in a jump, and the glider adds liftY
 * and a swing on top.
 */
public class PlayerState {
    public static int playerX;
    public static int baseY;
    public static int liftY;
    public static int swingAmplitude;
    public static int swingAngle;
    public static int glideHeight;
    public static int drawY;
    public static Sprite sprite;
    public static Sprite shadowSprite;
    public static Sprite effectSprite;

    /**
     * Player animation for each state 0..23. RunnerGame itself sets 8 for the bike, 10 for the
     * stumble after a thug and 22 for the fall into one. The stumble frames of 10 keep only the
     * upper body's box, above a low barrier, so that one barrier is one hit.
     */
    static final byte[] STATE_ANIMATIONS = {0, 1, 2, 3, 10, 5, 6, 22, 7, 8, 9, 11, 12, 13, 14, 0, 0, 17, 18, 19, 20, 0,
            21, 23};

    public int state = 0;
    public int gliderTime;
    public int skatesTime;
    public int maskTime;
    public int bikeTime;
    int lastState = -1;
    int stateTicks;
    /**
     * Height above the ground when a double jump began.
     */
    int jumpStart;

    public PlayerState() {
        TileSet tiles = ResourceLoader.loadTileSet(20482);
        tiles.setData(ResourceLoader.loadBytes(20483));
        sprite = new Sprite(tiles);
        tiles = ResourceLoader.loadTileSet(20484);
        tiles.setData(ResourceLoader.loadBytes(20485));
        shadowSprite = new Sprite(tiles);
        tiles = ResourceLoader.loadTileSet(20486);
        tiles.setData(ResourceLoader.loadBytes(20487));
        effectSprite = new Sprite(tiles);
        playerX = 60;
        baseY = 335;
        drawY = 335;
        liftY = 0;
        swingAmplitude = 20;
        swingAngle = 0;
        glideHeight = 150;
    }

    // Height of a jump arc of the given length and peak after stateTicks frames
    private int arc(int length, int peak) {
        return 4 * peak * stateTicks * (length - stateTicks) / (length * length);
    }

    // Ends a power-up: back to running at the speed from before it
    private void endPowerup() {
        state = 0;
        RunnerGame.scrollSpeed = RunnerGame.savedSpeed;
    }

    public void update(int ms) {
        if (state != lastState) {
            // A state keeps the animation RunnerGame may already have set for it.
            if (sprite.getAnimation() != STATE_ANIMATIONS[state]) {
                sprite.setAnimation(STATE_ANIMATIONS[state]);
            }
            if (state == 22) {
                jumpStart = 335 - baseY;
            }
            stateTicks = 0;
            lastState = state;
        }
        stateTicks++;
        boolean playing = sprite.update(ms);
        effectSprite.update(ms);
        int height = 0;
        switch (state) {
            case 1:
            case 10:
            case 19:
                // A jump lasts 14 frames and peaks at 110 px, then lands in the state it left.
                height = arc(14, 110);
                if (stateTicks >= 14) {
                    state = state == 1 ? 0 : state == 10 ? 9 : 18;
                }
                break;
            case 23:
                // The jump over a type 10 obstacle goes higher and further.
                height = arc(18, 140);
                if (stateTicks >= 18) {
                    state = 0;
                }
                break;
            case 22:
                // The double jump starts a new arc from the height reached and comes down to the
                // ground.
                height = jumpStart * (14 - stateTicks) / 14 + arc(14, 90);
                if (stateTicks >= 14) {
                    state = 0;
                }
                break;
            case 2:
            case 20:
                if (stateTicks >= 12) {
                    state = state == 2 ? 0 : 18;
                }
                break;
            case 3:
            case 4:
            case 5:
            case 17:
                // Stumbles, the thug encounter and idling run their animation once.
                if (!playing) {
                    state = 0;
                }
                break;
            case 6:
            case 7:
            case 8:
                // Falls and the pin stop the run so that the chaser catches up.
                RunnerGame.scrollSpeed = 0;
                break;
            case 9:
            case 11:
            case 18:
                // The bike, the mask and the skates last their time in seconds.
                if (RunnerGame.powerTicks >= (state == 9 ? bikeTime : state == 11 ? maskTime : skatesTime)) {
                    endPowerup();
                }
                break;
            case 12:
                liftY += 10;
                if (liftY >= glideHeight) {
                    state = 13;
                }
                break;
            case 13:
                liftY = glideHeight;
                swingAngle = (swingAngle + 6) % 360;
                if (RunnerGame.powerTicks >= gliderTime) {
                    state = 14;
                }
                break;
            case 14:
                liftY -= 10;
                if (liftY <= 0) {
                    endPowerup();
                }
                break;
            default:
                break;
        }
        baseY = 335 - height;
        drawY = baseY;
        if (state >= 12 && state <= 14) {
            drawY = baseY - liftY - swingAmplitude * RunnerGame.sinLookup(swingAngle) / 10000;
        } else {
            liftY = 0;
        }
    }

    /**
     * Draws the runner, with the effect of the power-up it is using.
     */
    public void paint(Graphics graphics) {
        sprite.drawAt(graphics, playerX, drawY, 0);
        int effect = -1;
        if (state == 11) {
            effect = 0;
        } else if (state >= 18 && state <= 20) {
            effect = 1;
        } else if (state >= 12 && state <= 14) {
            effect = 2;
        } else if (state == 9 || state == 10) {
            effect = 3;
        }
        if (effect >= 0) {
            if (effectSprite.getAnimation() != effect) {
                effectSprite.setAnimation(effect);
            }
            effectSprite.drawAt(graphics, playerX, drawY, 0);
        }
    }

    public void paintShadow(Graphics graphics) {
        shadowSprite.drawAt(graphics, playerX, 335, 0);
    }
}
