/**
 * The game's texts: one UTF-8 line of the resource per string id, counting from 0.
 */
public class StringTable {
    private String[] strings;

    public StringTable(int id) {
        String text;
        try {
            text = new String(ResourceLoader.loadBytes(id), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            text = new String(ResourceLoader.loadBytes(id));
        }
        strings = RunnerGame.split(text, "\n");
    }

    public String get(int id) {
        return strings[id];
    }
}
