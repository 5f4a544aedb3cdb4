// Stand-in for the host platform: a field a search range searches in.
package kd.hr.hbp.common.model.smartsearch.scene;

import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;

public class SearchRangFieldBo {
    private String fieldKey;
    private SearchModeEnum searchMode;

    public SearchRangFieldBo() {
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public SearchModeEnum getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(SearchModeEnum searchMode) {
        this.searchMode = searchMode;
    }
}
