// Stand-in for the host platform: parameters of a list page (the bill it lists, lookup, filters, selection).
package kd.bos.list;

import java.util.Arrays;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private Boolean lookUp;
    private Boolean multiSelect;
    private Boolean showTitle;
    private Boolean isolationOrg;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private Object[] selectedRows;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setIsolationOrg(boolean isolationOrg) {
        this.isolationOrg = isolationOrg;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    protected void describe(Map<String, Object> out) {
        out.put("billFormId", billFormId);
        out.put("lookUp", lookUp);
        out.put("multiSelect", multiSelect);
        out.put("showTitle", showTitle);
        out.put("isolationOrg", isolationOrg);
        if (listFilterParameter != null && !listFilterParameter.getQFilters().isEmpty()) {
            out.put("filters", texts(listFilterParameter.getQFilters()));
        }
        out.put("selectedRows", selectedRows == null ? null : Arrays.asList(selectedRows));
    }
}
