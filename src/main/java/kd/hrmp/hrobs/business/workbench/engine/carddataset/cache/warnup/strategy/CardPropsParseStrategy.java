/*
 * Defines how a card's props are read into dimensions, indicators, filter parameters and
 * permission objects, and how they are assembled into an update-data message. buildMessageBO calls
 * the four parse methods in a fixed order, lets enrichContent adjust the content map last, and
 * wraps the map in a view-mode message for the given page. Implementations need only supply the
 * parse methods, and overriding enrichContent changes the content after all standard fields are
 * set.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.strategy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.config.DataConfigParamsVO;
import kd.hr.hbp.common.workbench.engine.view.schema.GlobalFilterConfigBO;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

/**
 * card级别props解析策略接口
 *
 * <p>不同componentName的card在props中指标/维度/参数的存放位置不同，
 * 每个card持有自己对应的解析策略实例来解析props并构建MessageBO。
 */
public interface CardPropsParseStrategy {

    /**
     * 解析card的props，获取所有维度
     */
    List<CardDataSetDimensionBO> parseDimension(JSONObject props);

    /**
     * 解析card的props，获取所有指标
     */
    List<CardDataSetStatisticBO> parseIndicator(JSONObject props);

    /**
     * 解析card的props，获取所有过滤参数
     */
    List<DataConfigParamsVO> parseFilter(JSONObject props,
                                         Map<String, GlobalFilterConfigBO> globalFilterConfigMap,
                                         Map<String, WbGlobalParamDefineBO> bindedParamValueMap,
                                         WbGlobalParamBo wbGlobalParamBo,
                                         String cardId);

    /**
     * 解析权限对象
     */
    JSONArray parsePermissObject(JSONObject props);

    /**
     * 将card组装为MessageBO（默认实现，子类可覆盖以补充特殊字段）
     *
     * @param card                卡片信息
     * @param wbPageId            页面ID
     * @param globalFilterConfigMap     运行期全局过滤器Map（key: filterId）
     * @param bindedParamValueMap 已绑定的页面参数Map（key: cardId#paramName）
     * @param wbGlobalParamBo            页面参数对象
     * @return MessageBO
     */
    default MessageBO buildMessageBO(CardBO card, String wbPageId,
                                      Map<String, GlobalFilterConfigBO> globalFilterConfigMap,
                                      Map<String, WbGlobalParamDefineBO> bindedParamValueMap,
                                      WbGlobalParamBo wbGlobalParamBo) {
        // Requires props with a dataSetConfig object whose id is a numeric string. A missing
        // object throws a NullPointerException, and a missing or non-numeric id makes
        // Long.parseLong below throw NumberFormatException.
        String dataSetId = card.getProps().getJSONObject("dataSetConfig").getString("id");
        String componentName = card.getComponentName();
        JSONObject props = card.getProps();

        Map<String, Object> content = new HashMap<>();
        content.put("dataSetId", Long.parseLong(dataSetId));
        content.put("dimension", parseDimension(props));
        content.put("indicator", parseIndicator(props));
        // The card id is passed so that bound page parameters can be looked up by the key
        // cardId#paramName.
        content.put("params", parseFilter(props, globalFilterConfigMap, bindedParamValueMap, wbGlobalParamBo, card.getId()));
        content.put("componentId", card.getId());
        content.put("componentName", componentName);
        content.put("forceRefresh", true);

        // Runs after all standard keys are present, so an override can remove or replace them, as
        // the column-line strategy does with indicator.
        enrichContent(content, props);

        JSONArray permissObject = parsePermissObject(props);
        // The permission key is added only when the array has entries, and parsePermissObject must
        // not return null or this line throws.
        if (!permissObject.isEmpty()) {
            content.put("permissObject", permissObject);
        }

        MessageBO messageBO = new MessageBO();
        messageBO.setMsgType("updateData");
        messageBO.setWbPageId(wbPageId);
        messageBO.setPageStatus("VIEW");
        messageBO.setContent(content);
        return messageBO;
    }

    /**
     * 增强content（子类可覆盖以补充特殊字段，如leftIndicator/rightIndicator等）
     *
     * @param content 已构建的content Map
     * @param props   card的props
     */
    default void enrichContent(Map<String, Object> content, JSONObject props) {
    }
}
