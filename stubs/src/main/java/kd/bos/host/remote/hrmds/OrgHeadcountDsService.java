// Stand-in for the host platform: a microservice card data set of another application. It counts
// the hrpi_employee records of the store by their admin org ("adminorg", a bos_org reference),
// keeping the orgs the request's "adminorg" filter lets through.
package kd.bos.host.remote.hrmds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.engine.carddataset.helper.WbFieldTypeServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

public final class OrgHeadcountDsService {
    private OrgHeadcountDsService() {
    }

    public static CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq req) {
        CardDataSetConfig config = new CardDataSetConfig();
        CardDataSetDimension org = new CardDataSetDimension();
        org.setGroupKey("adminorg");
        org.setGroupName(new LocaleString("Admin org"));
        org.setGroupShowName(org.getGroupName());
        org.setGroupBDField("bos_org");
        List<CardDataSetDimension> dims = new ArrayList<>();
        dims.add(org);
        config.setDimensionList(dims);
        List<CardDataSetStatistic> stats = new ArrayList<>();
        stats.add(new CardDataSetStatistic("headcount", new LocaleString("Headcount"),
                WbFieldTypeServiceHelper.queryStatisticByNumber("number")));
        config.setStatisticList(stats);
        return CardDataSetApiResult.success(config);
    }

    public static CardDataSetApiResult getPreviewData(Long cardDataSetId, CardDataSetReq req) {
        return getData(cardDataSetId, req);
    }

    public static CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq req) {
        QFilter orgFilter = req.getFilter().get("adminorg");
        Map<Object, Integer> counts = new LinkedHashMap<>();
        Map<Object, DynamicObject> orgs = new LinkedHashMap<>();
        for (DynamicObject emp : Store.list("hrpi_employee")) {
            DynamicObject org = emp.getDynamicObject("adminorg");
            if (org == null || orgFilter != null && !orgFilter.test(emp)) {
                continue;
            }
            orgs.put(org.getPkValue(), org);
            counts.merge(org.getPkValue(), 1, Integer::sum);
        }
        CardDataSetResult result = new CardDataSetResult(req);
        for (Map.Entry<Object, Integer> e : counts.entrySet()) {
            List<Object> row = new ArrayList<>();
            for (CardDataSetDimensionBO dim : req.getDimensionKeyList()) {
                if ("adminorg".equals(dim.getKey())) {
                    CardDataSetBaseData base = new CardDataSetBaseData();
                    base.setId(e.getKey());
                    base.setValue(orgs.get(e.getKey()).getString("name"));
                    row.add(base);
                }
            }
            if (!req.getStatisticsKeyList().isEmpty()) {
                row.add(e.getValue());
            }
            result.addDataBody(row);
        }
        return CardDataSetApiResult.success(result);
    }
}
