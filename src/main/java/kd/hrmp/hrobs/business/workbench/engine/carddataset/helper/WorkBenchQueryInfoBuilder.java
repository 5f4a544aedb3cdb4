/*
 * Builds the WorkBenchQueryInfo used to query the report bound to a card data set. It loads the
 * stored config by id, takes the report id from binddatainfo, and then copies the field list,
 * filters, permission app id, sort fields and top-N limit from the request into the query.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.TopNParam;
import kd.hr.hbp.common.workbench.model.WorkBenchAdminOrgInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchSortInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchTopNInfo;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetReportRepository;

public class WorkBenchQueryInfoBuilder {
    private WorkBenchQueryInfoBuilder(){

    }
    public static WorkBenchQueryInfo build(Long cardDataSetId, CardDataSetReq cardDataSetReq){
        // The stored config row supplies both the bound report id and the statistic entries read
        // below.
        DynamicObject dataSetConfigDyn = CardDataSetReportRepository.getInstance().loadDynamicObject(cardDataSetId);

        //统计字段依赖的其他字段，key为统计项的统计字段key，value是统计项的依赖字段集合map，集合key是依赖的字段key，value是该字段的数据类型
        DynamicObjectCollection statisticDyns = dataSetConfigDyn.getDynamicObjectCollection("statisticentryentity");
        // The map goes from statistickey to the JSON text of its depend fields. Entries with an
        // empty tag are dropped, and for a duplicate statistic key the later entry wins.
        Map<String,String> statisticDependFieldKeysMap = statisticDyns.stream().filter(statisticDyn -> StringUtils.isNotEmpty(statisticDyn.getString("statisticdependfields_tag")))
        .collect(Collectors.toMap(statisticDyn -> statisticDyn.getString("statistickey"),
                statisticDyn -> statisticDyn.getString("statisticdependfields_tag"), (oldValue, newValue) -> newValue));

        WorkBenchQueryInfo workBenchQueryInfo = new WorkBenchQueryInfo();
        workBenchQueryInfo.setRptManageId(dataSetConfigDyn.getLong("binddatainfo"));

        // Dimension keys come first. Each statistic key follows its qualifying depend fields, and
        // only depend fields are checked for duplicates. Example: dimensions [a] and statistic s
        // depending on {a:10, b:10} give [a, b, s].
        List<String> fieldNumbers = new ArrayList<>(10);
        cardDataSetReq.getDimensionKeyList().forEach(dimensionKey -> {
            fieldNumbers.add(dimensionKey.getKey());
        });
        cardDataSetReq.getStatisticsKeyList().forEach(statisticsKey -> {
            if (statisticDependFieldKeysMap.containsKey(statisticsKey.getKey())){
                Map<String,String> dependFieldKeys =  (Map<String,String>)JSONObject.parseObject(statisticDependFieldKeysMap.get(statisticsKey.getKey()), Map.class);
                for (Map.Entry<String,String> dependFieldKey : dependFieldKeys.entrySet()){
                    // 数据类型为"10"的依赖字段需一并查询
                    if ("10".equals(dependFieldKey.getValue()) && !fieldNumbers.contains(dependFieldKey.getKey())){
                        fieldNumbers.add(dependFieldKey.getKey());
                    }
                }
            }
            fieldNumbers.add(statisticsKey.getKey());
        });
        workBenchQueryInfo.setFieldNumbers(fieldNumbers);
        // Every value of the request's filter map becomes a query filter, and the map's keys are
        // ignored.
        List<QFilter> filters = new ArrayList<>(10);
        Map<String, QFilter> qFilterMap = cardDataSetReq.getFilter();
        if (qFilterMap != null && !qFilterMap.isEmpty()){
            filters.addAll(qFilterMap.values());
        }

        Map<String, CardDataSetAdminOrgFilterBO> adminorgFilterMap = cardDataSetReq.getAdminOrgFilterMap();
        if (adminorgFilterMap != null && !adminorgFilterMap.isEmpty()){
            // Only the first entry of the admin org filter map is used; any others are ignored.
            Map.Entry<String, CardDataSetAdminOrgFilterBO> firstEntry = adminorgFilterMap.entrySet().iterator().next();
            CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = firstEntry.getValue();
            String filterKey = cardDataSetAdminOrgFilterBO.getFilterKey();
            if (!cardDataSetAdminOrgFilterBO.getAdminOrgIdList().isEmpty()){
                // With children included, the ids and field paths go to WorkBenchAdminOrgInfo
                // instead of a plain filter. An empty id list sets neither.
                if (cardDataSetAdminOrgFilterBO.isIncludeChildren()){
                    WorkBenchAdminOrgInfo workBenchAdminOrgInfo = new WorkBenchAdminOrgInfo();
                    workBenchAdminOrgInfo.setAdminOrgIds(cardDataSetAdminOrgFilterBO.getAdminOrgIdList());
                    workBenchAdminOrgInfo.setAdminOrgFieldAlias(filterKey);
                    workBenchAdminOrgInfo.setAdminOrgFieldFullPath(cardDataSetAdminOrgFilterBO.getFilterFullKey());
                    workBenchQueryInfo.setAdminOrgInfo(workBenchAdminOrgInfo);
                }else {
                    //将filterKey转成格式变成XXX+".boid"
                    filterKey = filterKey.substring(0, filterKey.lastIndexOf('.'))+".boid";
                    QFilter adminorgFilter = new QFilter(filterKey, "in", cardDataSetAdminOrgFilterBO.getAdminOrgIdList());
                    filters.add(adminorgFilter);
                }
            }
        }
        workBenchQueryInfo.setFilters(filters);
        workBenchQueryInfo.setPermAppId(cardDataSetReq.getPermAppId());
        List<WorkBenchSortInfo> sortFields = cardDataSetReq.getSortFields();
        // Sort fields and top-N are set only when present and non-empty, or when the limit is
        // above zero. Otherwise the query keeps its own defaults.
        if (sortFields != null && !sortFields.isEmpty()){
            workBenchQueryInfo.setSortFields(sortFields);
        }

        TopNParam topNParam = cardDataSetReq.getTopNParam();
        if (topNParam != null && topNParam.getLimit()>0){
            WorkBenchTopNInfo topNInfo = new WorkBenchTopNInfo(topNParam.getTopNField() ,topNParam.getDirection(),topNParam.getLimit());
            workBenchQueryInfo.setTopN(topNInfo);
        }
        return workBenchQueryInfo;
    }
}
