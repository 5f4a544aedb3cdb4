/*
 * Reads hrobs_carddatasetconfig records by id in several forms, and collects the data set configs
 * used by the cards of one workbench layout page. findById returns a query result holding only the
 * selected fields, while getById and the two getOne overloads go through BusinessDataServiceHelper
 * load methods that return entity data packages. All methods are stateless and shared through the
 * lazily created instance.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.ICardDataSetConfigDomainService;

/**
 * 工作台卡片数据源配置查询
 * <p>
 */
public class CardDataSetConfigDomainServiceImpl implements ICardDataSetConfigDomainService {

    private static final Log LOG = LogFactory.getLog(CardDataSetConfigDomainServiceImpl.class);

    private static class InstanceHolder {

        private static final CardDataSetConfigDomainServiceImpl INSTANCE = new CardDataSetConfigDomainServiceImpl();
    }

    public static CardDataSetConfigDomainServiceImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public DynamicObject findById(Long id, String selectFields) {
        return QueryServiceHelper.queryOne("hrobs_carddatasetconfig", selectFields,
            new QFilter[] {new QFilter("id", "=", id)});
    }

    @Override
    public DynamicObject getById(Long id, String selectFields) {
        // The first element is read without a length check, so callers must pass an id that
        // exists; the primary-key filter means at most one element.
        return BusinessDataServiceHelper.load("hrobs_carddatasetconfig", selectFields,
            new QFilter[] {new QFilter("id", "=", id)})[0];
    }

    /**
     * Loads the whole record by primary key; the overload below limits loading to selectFields.
     */
    public DynamicObject getOne(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, "hrobs_carddatasetconfig");
    }

    public DynamicObject getOne(Long id, String selectFields) {
        return BusinessDataServiceHelper.loadSingle(id, "hrobs_carddatasetconfig", selectFields);
    }

    /**
     * 根据工作台布局页面id查询对应的数据集id列表
     * 查询页面下所有卡片的数据集id
     *
     * @param pageSetId 工作台布局页面id
     * @return 去重后的数据集id列表
     */
    @Override
    public List<Long> queryDsConfigIdsByPageSetId(Object pageSetId) {
        // LinkedHashSet drops duplicate ids while keeping the order in which the cards came back;
        // e.g. configs 11, 0, 12, 11 across four cards give [11, 12].
        Set<Long> dsConfigIdSet = new LinkedHashSet<>();
        QFilter pageFilter = new QFilter("sourcewbschlayout", "=", pageSetId);
        DynamicObjectCollection cards = QueryServiceHelper.query("hrobs_wbcard",
                "id,wbdscardinfo.dsconfig", new QFilter[]{pageFilter});
        if (cards != null && !cards.isEmpty()) {
            for (DynamicObject card : cards) {
                long dsConfigId = card.getLong("wbdscardinfo.dsconfig");
                // A value of 0 means the card has no linked data set config, so it is skipped.
                if (dsConfigId != 0) {
                    dsConfigIdSet.add(dsConfigId);
                }
            }
        }
        // A null or empty query result gives an empty list, never null.
        return new ArrayList<>(dsConfigIdSet);
    }

}
