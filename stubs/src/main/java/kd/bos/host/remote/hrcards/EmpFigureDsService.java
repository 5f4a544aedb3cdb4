// Stand-in for the host platform: a microservice card data set of another application. It groups
// the hrpi_employee records of the store that pass every filter of the request by the requested
// dimensions (an employee property, or "ref.prop" giving {id of ref, prop of ref}) and computes each requested
// statistic: "headcount" counts the records, any other key sums that numeric property. Rows are
// ordered by the request's sort fields.
package kd.bos.host.remote.hrcards;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;

public final class EmpFigureDsService {
    private EmpFigureDsService() {
    }

    public static CardDataSetApiResult getPreviewData(Long cardDataSetId, CardDataSetReq req) {
        return getData(cardDataSetId, req);
    }

    public static CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq req) {
        Map<List<Object>, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject emp : Store.list("hrpi_employee")) {
            if (req.getFilter() == null || QFilter.testAll(emp, req.getFilter().values().toArray(new QFilter[0]))) {
                List<Object> key = new ArrayList<>();
                for (CardDataSetDimensionBO dim : req.getDimensionKeyList()) {
                    Object v = emp.get(dim.getKey().split("\\.")[0]);
                    key.add(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(emp);
            }
        }
        CardDataSetResult result = new CardDataSetResult(req);
        for (List<DynamicObject> emps : groups.values()) {
            List<Object> row = new ArrayList<>();
            for (CardDataSetDimensionBO dim : req.getDimensionKeyList()) {
                String[] path = dim.getKey().split("\\.");
                Object v = emps.get(0).get(path[0]);
                if (v instanceof DynamicObject) {
                    CardDataSetBaseData base = new CardDataSetBaseData();
                    base.setId(((DynamicObject) v).getPkValue());
                    base.setValue(((DynamicObject) v).getString(path.length > 1 ? path[1] : "name"));
                    row.add(base);
                } else {
                    row.add(v == null ? null : String.valueOf(v));
                }
            }
            for (CardDataSetStatisticBO stat : req.getStatisticsKeyList()) {
                if ("headcount".equals(stat.getKey())) {
                    row.add(emps.size());
                } else {
                    BigDecimal sum = BigDecimal.ZERO;
                    for (DynamicObject emp : emps) {
                        BigDecimal v = emp.getBigDecimal(stat.getKey());
                        sum = v == null ? sum : sum.add(v);
                    }
                    row.add(sum);
                }
            }
            result.addDataBody(row);
        }
        sort(result, req);
        return CardDataSetApiResult.success(result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void sort(CardDataSetResult result, CardDataSetReq req) {
        if (req.getSortFields() == null) {
            return;
        }
        List<Object> heads = new ArrayList<>(req.getDimensionKeyList());
        heads.addAll(req.getStatisticsKeyList());
        java.util.Comparator<List<Object>> order = (a, b) -> 0;
        for (WorkBenchSortInfo sortInfo : req.getSortFields()) {
            int col = -1;
            for (int i = 0; i < heads.size(); i++) {
                Object h = heads.get(i);
                String key = h instanceof CardDataSetDimensionBO ? ((CardDataSetDimensionBO) h).getKey() : ((CardDataSetStatisticBO) h).getKey();
                if (key.equals(sortInfo.getField())) {
                    col = i;
                }
            }
            if (col < 0) {
                continue;
            }
            int c = col;
            java.util.Comparator<List<Object>> by = (a, b) -> a.get(c) instanceof Comparable
                    ? ((Comparable) a.get(c)).compareTo(b.get(c)) : String.valueOf(a.get(c)).compareTo(String.valueOf(b.get(c)));
            order = order.thenComparing("asc".equalsIgnoreCase(sortInfo.getOrder()) ? by : by.reversed());
        }
        result.getDataBodyList().sort(order);
    }
}
