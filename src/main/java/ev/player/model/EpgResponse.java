package ev.player.model;

import com.solvetia.ai.iplay.model.EpgItem;

import java.io.Serializable;
import java.util.List;

/**
 * A channel's programme guide for one day.
 */
public class EpgResponse implements Serializable {

    private List<EpgItem> list;

    public List<EpgItem> getList() {
        return list;
    }
}
