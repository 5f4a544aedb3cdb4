// Stand-in for the host platform: queries over query entities (joined entity views).
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    public DataSet getQueryDataSet(QueryEntityType queryEntityType, String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet("HRQueryEntityHelper.getQueryDataSet", queryEntityType.getName(),
                selectFields, filters, emptyToNull(orderBy));
    }

    public DynamicObjectCollection getQueryDyoColl(QueryEntityType queryEntityType, String selectFields, QFilter[] filters,
            String orderBy) {
        return QueryServiceHelper.query(queryEntityType.getName(), selectFields, filters, emptyToNull(orderBy));
    }

    private static String emptyToNull(String orderBy) {
        return orderBy == null || orderBy.trim().isEmpty() ? null : orderBy;
    }
}
