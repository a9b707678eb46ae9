import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches the leaderboard off the paint thread and shows it. The answer is comma-separated, five
 * fields a row.
 */
public class LeaderboardRequest extends TimerTask {
    private RunnerGame game;
    private String url;

    public LeaderboardRequest(RunnerGame game, String url) {
        this.game = game;
        this.url = url;
    }

    public void run() {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            in = connection.openInputStream();
            StringBuffer text = new StringBuffer();
            int read;
            while ((read = in.read()) != -1) {
                text.append((char) read);
            }
            game.leaderboardRows = RunnerGame.splitRows(text.toString(), ',');
            RunnerGame.leaderboardDone = true;
        } catch (Exception e) {
            // A failed request leaves the loading screen with no rows.
            game.leaderboardRows = null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        RunnerGame.screenState = 30;
        game.setupScreen();
    }
}
