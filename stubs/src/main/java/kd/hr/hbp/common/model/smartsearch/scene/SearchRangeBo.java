// Stand-in for the host platform: a search range of the talent search.
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;

public class SearchRangeBo {
    private Long primaryKey;
    private SearchTargetTypeEnum searchTargetType;
    private List<SearchRangFieldBo> searchRangFieldList;

    public SearchRangeBo() {
    }

    public Long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public SearchTargetTypeEnum getSearchTargetType() {
        return searchTargetType;
    }

    public void setSearchTargetType(SearchTargetTypeEnum searchTargetType) {
        this.searchTargetType = searchTargetType;
    }

    public List<SearchRangFieldBo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setSearchRangFieldList(List<SearchRangFieldBo> searchRangFieldList) {
        this.searchRangFieldList = searchRangFieldList;
    }
}
