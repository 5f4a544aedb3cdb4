// Stand-in for the host platform: a column of a filter panel.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FilterColumn extends Control {

    private String fieldName;
    private LocaleString caption;

    public String getFieldName() {
        return fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
