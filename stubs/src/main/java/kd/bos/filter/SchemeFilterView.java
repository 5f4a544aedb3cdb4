// Stand-in for the host platform: the scheme filter view of a filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class SchemeFilterView extends Control {

    private List<FilterColumn> filterColumns = new ArrayList<>();

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
