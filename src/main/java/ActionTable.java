import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: track 0 the title music, 1 the gameplay music, 2 the menu sound, from
 * /3072.wav, /3073.wav and /3074.wav. Where the handset cannot play them the game stays silent.
 */
public class ActionTable {
    private Player[] players = new Player[3];

    public ActionTable(RunnerGame game) {
    }

    /**
     * Plays a track count times; -1 loops it until stopAll.
     */
    public void play(int track, int count) {
        try {
            if (players[track] == null) {
                players[track] = Manager.createPlayer(getClass().getResourceAsStream("/" + (3072 + track) + ".wav"),
                        "audio/x-wav");
                players[track].realize();
            }
            players[track].setLoopCount(count);
            players[track].start();
        } catch (Exception e) {
            players[track] = null;
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            try {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].setMediaTime(0);
                }
            } catch (Exception e) {
            }
        }
    }
}
