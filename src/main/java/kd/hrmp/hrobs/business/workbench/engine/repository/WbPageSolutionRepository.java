/*
 * Queries hrobs_wbpagesolution records. getSolutions and queryAllPublishedBindPageIds both
 * restrict results to publishstatus "1", while the other methods pass the caller's filters
 * straight to the query helper.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WbPageSolutionRepository extends BaseWbRepository {

    public WbPageSolutionRepository() {
        super("hrobs_wbpagesolution");
    }

    public DynamicObjectCollection getSolutions(String bindPageId) {
        String selectProperties = "id,number,priority,isdefault,bindpage.id,wbpageset.id,wbtype,bizapp.id";
        // Filters on the bound page id together with publishstatus "1", so solutions for the same
        // page with any other status are left out.
        QFilter qFilter = new QFilter("bindpage", "=", bindPageId);
        qFilter.and("publishstatus", "=", "1");
        return QueryServiceHelper.query(getEntityName(),
                selectProperties,
                new QFilter[]{qFilter});
    }

    /**
     * 查询所有已发布方案绑定的页面ID列表（去重）。
     *
     * @return 已发布方案绑定页面的ID列表
     */
    public List<String> queryAllPublishedBindPageIds() {
        QFilter publishedFilter = new QFilter("publishstatus", "=", "1");
        DynamicObjectCollection solutions = QueryServiceHelper.query(getEntityName(),
                "bindpage.id",
                new QFilter[]{publishedFilter});
        if (solutions == null || solutions.isEmpty()) {
            // A null or empty result yields a new empty list rather than null.
            return new ArrayList<>();
        }
        // LinkedHashSet drops duplicates while keeping first-seen order, and rows with a null or
        // empty page id are skipped; for example, rows A, B, A and an empty id give [A, B].
        Set<String> pageIdSet = new LinkedHashSet<>();
        for (DynamicObject solution : solutions) {
            String pageId = solution.getString("bindpage.id");
            if (pageId != null && !pageId.isEmpty()) {
                pageIdSet.add(pageId);
            }
        }
        return new ArrayList<>(pageIdSet);
    }

    public DynamicObjectCollection queryOriginalArray(String selectProperties, QFilter[] qFilters) {
        return QueryServiceHelper.query(getEntityName(),
                selectProperties,
                qFilters);
    }

    public boolean isExists(QFilter qFilter) {
        return QueryServiceHelper.exists(getEntityName(), new QFilter[]{qFilter});
    }
}
