import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas that runs the frame loop, turns keys and taps into action bytes, and keeps
 * the record store and the byte buffers that progress is read from and written to.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    protected MIDlet midlet;

    // ==================== Record Buffers ====================
    public static byte[] readBuffer;
    public static int readPos;
    public static byte[] writeBuffer;
    public static int writePos;

    // ==================== Frame Loop ====================
    private boolean running = false;
    private int frameDelay = 50;
    /**
     * A transition asked for during a frame runs once that frame has been painted; -1 means none.
     */
    private int pendingTransition = -1;

    // ==================== Keys ====================
    /**
     * Per action byte: down while the key or tap is held, hit when it went down since the last
     * updateKeys, cleared once clearKeys consumed it, pressed as the game sees it this frame.
     */
    private boolean[] keyDown = new boolean[32];
    private boolean[] keyHit = new boolean[32];
    private boolean[] keyCleared = new boolean[32];
    private boolean[] keyState = new boolean[32];
    private long[] keyTime = new long[32];
    private int keyRepeatDelay = 500;
    private boolean painting = false;
    private byte pointerAction = 0;

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public abstract void updateGame();

    public abstract void paintGame(Graphics graphics);

    /**
     * 0 starts the frame loop; 3 stops it and ends the MIDlet. Subclasses handle the rest first.
     */
    public void onTransition(int transition) {
        if (transition == 0 && !running) {
            running = true;
            new Thread(this).start();
        } else if (transition == 3) {
            running = false;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Runs the transition after the current frame, so the frame never paints what it released.
     */
    public void requestTransition(int transition) {
        pendingTransition = transition;
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                // The update and the paint never overlap, whichever thread paints.
                synchronized (this) {
                    updateGame();
                }
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingTransition >= 0) {
                int transition = pendingTransition;
                pendingTransition = -1;
                synchronized (this) {
                    onTransition(transition);
                }
            }
            long wait = frameDelay - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Paints only while the loop runs, so nothing is drawn before the game has loaded.
     */
    protected synchronized void paint(Graphics graphics) {
        if (running) {
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setClip(0, 0, getWidth(), getHeight());
            painting = true;
            try {
                paintGame(graphics);
            } finally {
                painting = false;
            }
        }
    }

    protected synchronized void showNotify() {
        if (running) {
            onTransition(5);
        }
    }

    protected synchronized void hideNotify() {
        if (running) {
            onTransition(1);
        }
    }

    // ==================== Keys ====================

    protected void keyPressed(int keyCode) {
        pressAction(toAction(keyCode));
        pressAction(toNumberAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        releaseAction(toAction(keyCode));
        releaseAction(toNumberAction(keyCode));
    }

    /**
     * The number keys 0 to 9 also give action bytes 16 to 25; every other key gives none.
     */
    private byte toNumberAction(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return (byte) (keyCode - KEY_NUM0 + 16);
        }
        return 0;
    }

    /**
     * The soft keys give select (27) and back (29); every other key gives its game action.
     */
    private byte toAction(int keyCode) {
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        try {
            return (byte) getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private synchronized void pressAction(byte action) {
        if (action > 0 && action < keyDown.length) {
            keyDown[action] = true;
            keyHit[action] = true;
            keyCleared[action] = false;
            keyTime[action] = System.currentTimeMillis();
        }
    }

    private synchronized void releaseAction(byte action) {
        if (action > 0 && action < keyDown.length) {
            keyDown[action] = false;
        }
    }

    /**
     * Takes the key state for this frame. A tap since the last call counts once; a held key counts
     * until cleared, then again each time it has been held past the repeat delay.
     */
    public synchronized void updateKeys() {
        // Keys are taken once a frame, before the update; a call while painting keeps them.
        if (painting) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < keyState.length; i++) {
            if (keyDown[i] && keyCleared[i] && now - keyTime[i] >= keyRepeatDelay) {
                keyCleared[i] = false;
                keyTime[i] = now;
            }
            keyState[i] = keyHit[i] || keyDown[i] && !keyCleared[i];
            keyHit[i] = false;
        }
    }

    public synchronized boolean isKeyPressed(byte action) {
        return keyState[action];
    }

    public synchronized boolean isAnyKeyPressed() {
        for (int i = 0; i < keyState.length; i++) {
            if (keyState[i]) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clearKeys() {
        for (int i = 0; i < keyState.length; i++) {
            keyState[i] = false;
            keyHit[i] = false;
            keyCleared[i] = keyDown[i];
        }
    }

    public void setKeyRepeatDelay(int delay) {
        keyRepeatDelay = delay;
    }

    // ==================== Touch ====================

    protected void pointerPressed(int x, int y) {
        pointerAction = TouchRegistry.find(x, y);
        pressAction(pointerAction);
    }

    protected void pointerReleased(int x, int y) {
        releaseAction(pointerAction);
        pointerAction = 0;
    }

    // ==================== Records ====================

    /**
     * Returns record id + 1 of the game's record store, or null when there is none.
     */
    public byte[] loadRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("RunnerGame", true);
            byte[] data = null;
            if (store.getNumRecords() > id) {
                data = store.getRecord(id + 1);
            }
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveRecord(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("RunnerGame", true);
            if (store.getNumRecords() > id) {
                store.setRecord(id + 1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readBuffer[readPos++] & 255;
        }
        return value;
    }

    public static String readString() {
        int length = readInt();
        String text = new String(readBuffer, readPos, length);
        readPos += length;
        return text;
    }

    public static void writeInt(int value) {
        for (int i = 3; i >= 0; i--) {
            writeBuffer[writePos++] = (byte) (value >> 8 * i);
        }
    }

    public static void writeString(String text) {
        byte[] bytes = text.getBytes();
        writeInt(bytes.length);
        System.arraycopy(bytes, 0, writeBuffer, writePos, bytes.length);
        writePos += bytes.length;
    }

    /**
     * The handset's id where the platform offers one, otherwise null.
     */
    public static String readDeviceId() {
        return System.getProperty("com.nokia.mid.imei");
    }

    // ==================== Platform ====================

    public void platformRequest(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }
}
