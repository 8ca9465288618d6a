package evpad.common.model;

/**
 * One recorded programme: its id, name and play URL.
 */
public class PlayBackInfo {

    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
