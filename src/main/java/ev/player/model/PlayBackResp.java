package ev.player.model;

import evpad.common.model.PlayBackInfo;

/**
 * A catch-up answer: code 0 with data is a recording that can be played.
 */
public class PlayBackResp {

    private int code;
    private PlayBackInfo data;

    public int getCode() {
        return code;
    }

    public PlayBackInfo getData() {
        return data;
    }
}
