// Stand-in for the host platform: a column of a list grid.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class AbstractListColumn extends Control {

    private String listFieldKey;
    private LocaleString caption;

    public String getListFieldKey() {
        return listFieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
