// Stand-in for the host platform: a business event about records of one entity, named by their keys.
package kd.bos.bec.model;

import java.util.ArrayList;
import java.util.List;

public class EntityEvent extends KDBizEvent {

    private List<String> businesskeys = new ArrayList<>();

    /**
     * The keys of the records the event is about. The list is the event's own; the plugin that
     * receives it may change it.
     */
    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys == null ? new ArrayList<>() : new ArrayList<>(businesskeys);
    }

    @Override
    public String toString() {
        return "EntityEvent{businesskeys=" + businesskeys + "}";
    }
}
