/*
 * Hooks of the person info card's extension point that the seeds register: after the configs it
 * adds a badge field with its caption, and after the data it adds the current user's badge value.
 * Each hook hands a new map to args.setResult.
 */
package kd.hrmp.hrobs.business.workbench.hr.extpoint;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.sdk.hr.hbp.business.extpoint.workbench.HRPersonInfoExtEventArgs;
import kd.sdk.hr.hbp.business.extpoint.workbench.IHRPersonInfoExtPlugin;

/** A person info card extension the seeds register: adds a badge field and the user's badge. */
public class BadgeExtPlugin implements IHRPersonInfoExtPlugin {

    @Override
    public void afterGetConfigs(HRPersonInfoExtEventArgs args) {
        // Maps the field key to the caption the card shows; the cards test expects "Badge".
        Map<String, Object> fields = new HashMap<>();
        fields.put("badge", "Badge");
        args.setResult(fields);
    }

    @Override
    public void afterUpdateData(HRPersonInfoExtEventArgs args) {
        Map<String, Object> data = new HashMap<>();
        // Built from the current user's id, so user 1001 gets "B-1001".
        data.put("badge", "B-" + RequestContext.get().getCurrUserId());
        args.setResult(data);
    }
}
