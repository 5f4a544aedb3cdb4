// Stand-in for the host platform: the common filter view of a filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class FilterGridView extends Control {

    private List<FilterColumn> filterColumns = new ArrayList<>();

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
