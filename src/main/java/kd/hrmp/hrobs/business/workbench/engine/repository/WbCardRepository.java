/*
 * Repository for the hrobs_wbcard entity that holds workbench cards. getCardSchemes parses each
 * card's cardscheme_tag text as JSON into a CardBO and skips cards that have none. The remaining
 * methods wrap platform helpers to create, load, query and save card objects; save passes an
 * option so the modify date is not forced to the save time.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.OperateOptionPrivate;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;

public class WbCardRepository extends BaseWbRepository {

    public WbCardRepository() {
        super("hrobs_wbcard");
    }

    /**
     * 查询卡片方案
     *
     * @param cardIds 卡片id集合
     * @return 卡片方案集合
     */
    public List<CardBO> getCardSchemes(List<Long> cardIds) {
        // A null or empty id list returns an immutable empty list without a query; ids that match
        // no card contribute nothing.
        if (cardIds == null || cardIds.isEmpty()) {
            return Collections.emptyList();
        }
        QFilter qFilter = new QFilter("id", "in", cardIds);
        DynamicObjectCollection cards = QueryServiceHelper.query(getEntityName(), "id,cardscheme_tag", new QFilter[] {qFilter});
        if (cards == null) {
            return Collections.emptyList();
        }
        return cards.stream()
                .map(card -> {
                    String cardSchemeTag = card.getString("cardscheme_tag");
                    // A card with no scheme text maps to null and is filtered out below, so the
                    // result can hold fewer entries than cardIds.
                    if (cardSchemeTag == null || cardSchemeTag.isEmpty()) {
                        return null;
                    }
                    return JSON.parseObject(cardSchemeTag, CardBO.class);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 获取卡片分录
     *
     * @param wbCard 工作台卡片对象
     * @param entryName 分录名字
     * @return 卡片动态对象分录集合
     */
    public DynamicObjectCollection getCardEntry(DynamicObject wbCard, String entryName) {
        // The cast requires the card to be a main entity object. An entryName not found among its
        // entities yields a null type from the map lookup.
        MainEntityType mainType = (MainEntityType) wbCard.getDataEntityType();
        EntityType type = mainType.getAllEntities().get(entryName);
        return new DynamicObjectCollection(type, wbCard);
    }

    public Object[] save(DynamicObject[] dobjs) {
        OperateOption option = new OperateOptionPrivate();
        //对系統默认字段 保存时是否强制更新为最新时间
        option.setVariableValue("updateModifyDate", "false");
        return SaveServiceHelper.save(dobjs, option);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(getEntityName());
    }

    @Deprecated
    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] dobjs = this.loadDynamicObjectArray(filters);
        // Returns the first loaded object, or null when no row matches; which object is first
        // depends on the id order collected from the DataSet.
        return dobjs.length > 0 ? dobjs[0] : null;
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pkArray) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(getEntityName());
        return BusinessDataServiceHelper.load(pkArray, type);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] dobjs = BusinessDataServiceHelper.load(this.getEntityName(), selectProperties, filters);
        // Only the first match is returned; any further matches are loaded and then discarded.
        return dobjs.length > 0 ? dobjs[0] : null;
    }

    @Deprecated
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(this.getEntityName(), selectProperties, filters);
    }

}
