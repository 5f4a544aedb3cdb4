// Stand-in for the host platform: the event service plugin contract of the business event center.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    /**
     * The default handling of an event: nothing is done, so there is no answer to give back.
     */
    default Object handleEvent(KDBizEvent evt) {
        return null;
    }
}
