// Stand-in for the host platform: a business event handed to an event service plugin.
package kd.bos.bec.model;

public class KDBizEvent {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
