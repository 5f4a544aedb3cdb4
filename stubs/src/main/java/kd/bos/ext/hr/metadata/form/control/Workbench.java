// Stand-in for the host platform: the workbench control; messages posted to it go to the Journal.
package kd.bos.ext.hr.metadata.form.control;

import kd.bos.entity.IFrameMessage;
import kd.bos.form.control.Control;
import kd.bos.host.Journal;

public class Workbench extends Control {

    public void postMessage(IFrameMessage message) {
        Journal.add("postMessage", message);
    }
}
