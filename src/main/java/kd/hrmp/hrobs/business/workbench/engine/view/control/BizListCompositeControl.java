/*
 * Turns a saved list-style configuration into both the query request and the rendered rows. The
 * configuration is either a card layout with mainLeft, mainRight and auxiliary arrays or a table
 * layout with columns. Before the query, buildDimensionAndStatisticParam reads the field keys from
 * whichever configuration is present and classifies each key as a dimension or a statistic using
 * the dataset's runtime configuration. After the query, doUpdateData maps result headers to column
 * indexes, optionally attaches per-row avatar URLs, and emits one item per row with a rank and
 * field/value pairs in configuration order. In both phases the card configuration takes precedence
 * over the table configuration, and field keys written as JSON arrays are expanded into several
 * keys.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.bo.PaginationParam;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ListDataVO;
import kd.hr.hbp.common.workbench.engine.util.PaginationParser;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.view.ListStyleBuildContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.utils.AvatarHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 列表（单列表）组件Control
 */
public class BizListCompositeControl extends AbstractBizDSControl {

    private static final Log LOGGER = LogFactory.getLog(BizListCompositeControl.class);

    private static final long serialVersionUID = -4847418027201862289L;

    /**
     * These keys are read from the message content map and from the parsed style configuration;
     * FIELD, VALUE, RANK, AVATAR and the section names also become keys of the output items and
     * column headers.
     */
    private static final String CARD_DETAIL_CONFIG = "cardDetailConfig";
    private static final String TABLE_DETAIL_CONFIG = "tableDetailConfig";
    private static final String FIELD = "field";
    private static final String VALUE = "value";
    private static final String RANK = "rank";
    private static final String COLUMNS = "columns";
    private static final String MAIN_LEFT = "mainLeft";
    private static final String MAIN_RIGHT = "mainRight";
    private static final String AUXILIARY = "auxiliary";
    private static final String DIRECTION = "direction";
    private static final String SORT_FIELD = "sortField";
    private static final String DIRECTION_TOP = "top";
    private static final String DATA_SET_ID = "dataSetId";
    private static final String SHOW_AVATAR = "showAvatar";
    private static final String AVATAR = "avatar";
    private static final String FIELDS = "fields";
    private static final String ALIAS = "alias";
    private static final String TITLE = "title";

    /**
     * 重写对维度和指标的构建方法，从已保存的样式配置中提取字段特征（维度/指标）
     */
    @Override
    protected void buildDimensionAndStatisticParam(BizWbInstructContext context, Long datasetId,
                                                       List<CardDataSetDimensionBO> dimensionKeyList,
                                                       List<CardDataSetStatisticBO> statisticsKeyList) {
        Map<String, Object> content = context.getMessageBO().getContent();
        // 获取数据集的维度/指标配置信息
        CardDataSetConfig dataSetConfig = CardDataSetServiceHelper.getRuntimeConfig(datasetId);
        // Both lists are filled in place and nothing is returned, so the caller must pass mutable
        // lists, which then hold the keys in the order they were first seen in the style
        // configuration.
        buildDimensionAndStatisticFromDetailConfig(content, dataSetConfig, dimensionKeyList, statisticsKeyList);
    }

    /**
     * 从已保存的样式配置中提取字段特征
     * 根据配置中的field和数据集的维度/指标信息，构建维度、指标字段列表
     *
     * @param content          消息内容，包含已保存的样式配置
     * @param dataSetConfig    数据集配置信息，包含维度和指标配置
     * @param dimensionKeyList 输出参数：维度字段列表
     * @param statisticsKeyList 输出参数：指标字段列表
     */
    private void buildDimensionAndStatisticFromDetailConfig(Map<String, Object> content,
                                                            CardDataSetConfig dataSetConfig,
                                                            List<CardDataSetDimensionBO> dimensionKeyList,
                                                            List<CardDataSetStatisticBO> statisticsKeyList) {
        // 构建数据集维度/指标的映射，方便快速查找
        Map<String, CardDataSetDimension> dimensionConfigMap = new HashMap<>(16);
        Map<String, CardDataSetStatistic> statisticConfigMap = new HashMap<>(16);
        // A null dataset configuration leaves both lookup maps empty, so every field key falls
        // through to the default dimension branch below and gets no data type.
        if (dataSetConfig != null) {
            if (dataSetConfig.getDimensionList() != null) {
                for (CardDataSetDimension dim : dataSetConfig.getDimensionList()) {
                    // If two dimensions share a group key, the later one overwrites the earlier
                    // one in the map; statistics keyed by statistic key behave the same way.
                    dimensionConfigMap.put(dim.getGroupKey(), dim);
                }
            }
            if (dataSetConfig.getStatisticList() != null) {
                for (CardDataSetStatistic stat : dataSetConfig.getStatisticList()) {
                    statisticConfigMap.put(stat.getStatisticKey(), stat);
                }
            }
        }
        // 从已保存的样式配置中提取所有字段key（保持顺序）
        Set<String> fieldKeys = extractFieldKeysFromDetailConfig(content);
        // 构建维度和指标列表
        Set<String> addedKeys = new HashSet<>(fieldKeys.size());
        for (String fieldKey : fieldKeys) {
            if (addedKeys.contains(fieldKey)) {
                continue;
            }
            addedKeys.add(fieldKey);
            // The dimension map is checked first, so a key found in both the dimension and the
            // statistic configuration becomes a dimension. For example, a key listed among the
            // dataset's dimensions yields a dimension BO carrying that key and its group field
            // type number. The data type stays unset when the configured type is null.
            if (dimensionConfigMap.containsKey(fieldKey)) {
                CardDataSetDimension dimConfig = dimensionConfigMap.get(fieldKey);
                CardDataSetDimensionBO dimensionBO = new CardDataSetDimensionBO();
                dimensionBO.setKey(fieldKey);
                if (dimConfig.getGroupFieldType() != null) {
                    dimensionBO.setDataType(dimConfig.getGroupFieldType().getNumber());
                }
                dimensionKeyList.add(dimensionBO);
            } else if (statisticConfigMap.containsKey(fieldKey)) {
                CardDataSetStatistic statConfig = statisticConfigMap.get(fieldKey);
                CardDataSetStatisticBO statisticBO = new CardDataSetStatisticBO();
                statisticBO.setKey(fieldKey);
                if (statConfig.getStatisticFieldType() != null) {
                    statisticBO.setDataType(statConfig.getStatisticFieldType().getNumber());
                }
                statisticsKeyList.add(statisticBO);
            } else {
                // 未在数据集配置中找到，默认作为维度
                CardDataSetDimensionBO dimensionBO = new CardDataSetDimensionBO();
                // Unlike the two matched branches, this branch sets no data type.
                dimensionBO.setKey(fieldKey);
                dimensionKeyList.add(dimensionBO);
            }
        }
    }

    /**
     * 从已保存的样式配置中提取所有字段key（去重，保持顺序）
     * 遍历cardDetailConfig的mainLeft/mainRight/auxiliary，或tableDetailConfig的columns
     *
     * @param content 消息内容
     * @return 字段key集合
     */
    private Set<String> extractFieldKeysFromDetailConfig(Map<String, Object> content) {
        // Insertion order is kept across mainLeft, mainRight and auxiliary, in that order, so the
        // first appearance of a key fixes its position in the dimension or statistic list.
        Set<String> fieldKeys = new LinkedHashSet<>();
        Object cardDetailConfigObj = content.get(CARD_DETAIL_CONFIG);
        Object tableDetailConfigObj = content.get(TABLE_DETAIL_CONFIG);
        // Only one configuration is read: a present cardDetailConfig hides tableDetailConfig
        // entirely, and with neither present an empty set is returned.
        if (cardDetailConfigObj != null) {
            // Serialising and re-parsing turns whatever object is stored in content, such as a Map
            // or a bean, into a fastjson JSONObject that can be navigated by key.
            JSONObject config = JSONObject.parseObject(JSONObject.toJSONString(cardDetailConfigObj));
            // 遍历mainLeft、mainRight、auxiliary数组提取field
            collectFieldKeys(fieldKeys, config.getJSONArray(MAIN_LEFT));
            collectFieldKeys(fieldKeys, config.getJSONArray(MAIN_RIGHT));
            collectFieldKeys(fieldKeys, config.getJSONArray(AUXILIARY));
        } else if (tableDetailConfigObj != null) {
            JSONObject config = JSONObject.parseObject(JSONObject.toJSONString(tableDetailConfigObj));
            // 遍历columns数组提取field
            collectFieldKeys(fieldKeys, config.getJSONArray(COLUMNS));
        }
        return fieldKeys;
    }

    /**
     * 从字段配置数组中收集字段key
     * 字段key可能是数组格式（如 ["T7Bn","T8_encrypted"]），需要展开
     *
     * @param fieldKeys     字段key集合（输出参数）
     * @param fieldConfigs  字段配置数组
     */
    private void collectFieldKeys(Set<String> fieldKeys, JSONArray fieldConfigs) {
        if (fieldConfigs == null || fieldConfigs.isEmpty()) {
            return;
        }
        for (int i = 0; i < fieldConfigs.size(); i++) {
            JSONObject fieldConfig = fieldConfigs.getJSONObject(i);
            String fieldKey = fieldConfig.getString(FIELD);
            // Entries whose field is missing or empty contribute no key.
            if (fieldKey == null || fieldKey.isEmpty()) {
                continue;
            }
            // 处理数组格式的字段key，如 ["T7Bn","T8_encrypted"]
            if (fieldKey.startsWith("[")) {
                JSONArray fieldArray = JSON.parseArray(fieldKey);
                if (fieldArray != null) {
                    for (int j = 0; j < fieldArray.size(); j++) {
                        String key = fieldArray.getString(j);
                        if (key != null && !key.isEmpty()) {
                            fieldKeys.add(key);
                        }
                    }
                }
            } else {
                fieldKeys.add(fieldKey);
            }
        }
    }

    /**
     * 重写查询完成后的更新方法
     * 根据已保存的样式配置（cardDetailConfig/tableDetailConfig），将查询数据组装为前端可直接消费的格式
     */
    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        Map<String, Object> content = context.getMessageBO().getContent();
        // 构建列名到字段索引的映射
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        // The map from header column name to its position in each body row is the only lookup the
        // card and table paths use to pull cell values.
        Map<String, Integer> fieldIndexMap = AvatarHelper.buildFieldIndexMap(dataHeadList);
        // 预取数据集 employee fields并判定是否需要生成头像
        List<List<Object>> dataBodyList = cardDataSetResult.getDataBodyList();
        // Avatars are produced only when showAvatar is true and the result headers include at
        // least one of the employee fields of the dataset named by dataSetId. When showAvatar is
        // false, the employee lookup is skipped, the empty key set makes the check false, and the
        // row avatar map stays empty.
        boolean showAvatar = MapUtils.getBooleanValue(content, SHOW_AVATAR, false);
        Set<String> employeeFieldKeys = showAvatar
                ? AvatarHelper.collectEmployeeFieldKeys(MapUtils.getLong(content, DATA_SET_ID))
                : Collections.emptySet();
        boolean hasEmployeeField = AvatarHelper.containsEmployeeField(employeeFieldKeys, fieldIndexMap.keySet());
        boolean effectiveShowAvatar = showAvatar && hasEmployeeField;
        Map<Integer, String> rowAvatarMap = effectiveShowAvatar
                ? AvatarHelper.prepareRowAvatarMap(fieldIndexMap, dataBodyList, employeeFieldKeys)
                : new HashMap<>(0);
        // Only the offset of the parsed paging settings is used here, to continue rank numbering
        // across pages.
        PaginationParam pagination = PaginationParser.parse(content);
        int rankOffset = pagination.getOffset();
        ListDataVO listDataVO = new ListDataVO();
        Object cardDetailConfigObj = content.get(CARD_DETAIL_CONFIG);
        Object tableDetailConfigObj = content.get(TABLE_DETAIL_CONFIG);
        ListStyleBuildContext buildContext = new ListStyleBuildContext(dataBodyList, fieldIndexMap, effectiveShowAvatar,
                rowAvatarMap, rankOffset);
        // The same precedence applies as in key extraction, so the card layout wins. With neither
        // configuration present, listDataVO carries only the page number, page size and total from
        // the result, and no items.
        if (cardDetailConfigObj != null) {
            buildCardStyleData(listDataVO, cardDetailConfigObj, buildContext);
        } else if (tableDetailConfigObj != null) {
            buildTableStyleData(listDataVO, tableDetailConfigObj, buildContext);
        }
        listDataVO.setPageNum(cardDataSetResult.getPageNum());
        listDataVO.setPageSize(cardDataSetResult.getPageSize());
        listDataVO.setTotal(cardDataSetResult.getTotal());
        return ResultVO.success(listDataVO);
    }

    /**
     * 构建卡片样式数据
     * 按cardDetailConfig中各配置项的field字段，从查询结果中提取数据
     */
    private void buildCardStyleData(ListDataVO listDataVO, Object cardDetailConfigObj,
                                    ListStyleBuildContext buildContext) {
        JSONObject cardDetailConfig = JSONObject.parseObject(JSONObject.toJSONString(cardDetailConfigObj));
        JSONArray mainLeftConfig = cardDetailConfig.getJSONArray(MAIN_LEFT);
        JSONArray mainRightConfig = cardDetailConfig.getJSONArray(MAIN_RIGHT);
        JSONArray auxiliaryConfig = cardDetailConfig.getJSONArray(AUXILIARY);
        List<List<Object>> dataBodyList = buildContext.getDataBodyList();
        Map<String, Integer> fieldIndexMap = buildContext.getFieldIndexMap();
        boolean showAvatar = buildContext.isShowAvatar();
        Map<Integer, String> rowAvatarMap = buildContext.getRowAvatarMap();
        int rankOffset = buildContext.getRankOffset();
        // 遍历每一行数据
        for (int rowIdx = 0; rowIdx < dataBodyList.size(); rowIdx++) {
            List<Object> rowData = dataBodyList.get(rowIdx);
            Map<String, Object> item = new HashMap<>(16);
            // Rank is offset plus row index plus one. For example, with offset 10 the third row
            // (rowIdx 2) gets rank 13.
            item.put(RANK, rankOffset + rowIdx + 1);
            if (showAvatar) {
                // The avatar key is added to every row whenever the effective flag is true, even
                // when the row has no entry in rowAvatarMap; the value comes from getRowAvatarUrl.
                item.put(AVATAR, AvatarHelper.getRowAvatarUrl(rowIdx, rowAvatarMap));
            }
            // 提取 mainLeft 字段（按配置项的 field 顺序输出，支持重复字段key）
            if (mainLeftConfig != null) {
                item.put(MAIN_LEFT, extractFieldValues(mainLeftConfig, rowData, fieldIndexMap));
            }
            // A section missing from the configuration leaves its key out of each item altogether
            // rather than mapping it to an empty list.
            if (mainRightConfig != null) {
                item.put(MAIN_RIGHT, extractFieldValues(mainRightConfig, rowData, fieldIndexMap));
            }
            // 提取 auxiliary 字段（支持重复字段key）
            if (auxiliaryConfig != null) {
                item.put(AUXILIARY, extractFieldValues(auxiliaryConfig, rowData, fieldIndexMap));
            }
            listDataVO.addSourceItem(item);
        }
    }

    /**
     * 构建表格样式数据 单列表卡片 表格样式
     * 对于columns中field为数组的情况，按数组元素逐列拆分输出，包括字段标题
     */
    private void buildTableStyleData(ListDataVO listDataVO, Object tableDetailConfigObj,
                                     ListStyleBuildContext buildContext) {
        JSONObject tableDetailConfig = JSONObject.parseObject(JSONObject.toJSONString(tableDetailConfigObj));
        JSONArray columnsConfig = tableDetailConfig.getJSONArray(COLUMNS);
        // Without a columns array, neither headers nor items are produced, so only the pagination
        // fields are filled.
        if (columnsConfig == null) {
            return;
        }
        List<List<Object>> dataBodyList = buildContext.getDataBodyList();
        Map<String, Integer> fieldIndexMap = buildContext.getFieldIndexMap();
        boolean showAvatar = buildContext.isShowAvatar();
        Map<Integer, String> rowAvatarMap = buildContext.getRowAvatarMap();
        int rankOffset = buildContext.getRankOffset();
        // 构建表格列定义
        List<Map<String, Object>> columnHeaders = buildTableColumnHeaders(columnsConfig);
        // The headers are set once for the whole page, while each row item below carries only
        // values.
        listDataVO.setColumns(columnHeaders);
        // 遍历每一行数据
        for (int rowIdx = 0; rowIdx < dataBodyList.size(); rowIdx++) {
            List<Object> rowData = dataBodyList.get(rowIdx);
            Map<String, Object> item = new HashMap<>(16);
            item.put(RANK, rankOffset + rowIdx + 1);
            if (showAvatar) {
                item.put(AVATAR, AvatarHelper.getRowAvatarUrl(rowIdx, rowAvatarMap));
            }
            // Values are read from the same columns array as the headers, so array-form fields
            // expand into consecutive value entries in the same way the headers are split.
            item.put(COLUMNS, extractFieldValues(columnsConfig, rowData, fieldIndexMap));
            listDataVO.addSourceItem(item);
        }
    }

    /**
     * 构建表格列定义
     * 将columns配置中field为数组的条目展开为多列，并为每个字段设置标题
     */
    private List<Map<String, Object>> buildTableColumnHeaders(JSONArray columnsConfig) {
        List<Map<String, Object>> columnHeaders = new ArrayList<>(columnsConfig.size());
        for (int i = 0; i < columnsConfig.size(); i++) {
            JSONObject colConfig = columnsConfig.getJSONObject(i);
            String fieldKey = colConfig.getString(FIELD);
            // 跳过field为空的列
            if (fieldKey == null || fieldKey.isEmpty()) {
                continue;
            }
            List<String> resolvedKeys = resolveFieldKey(fieldKey);
            // One alias is shared by every column expanded from the same entry, and a null or
            // empty alias yields an empty title.
            Object alias = colConfig.get(ALIAS);
            for (String key : resolvedKeys) {
                Map<String, Object> header = new HashMap<>(4);
                header.put(FIELD, key);
                if (alias == null || "".equals(alias)) {
                    header.put(TITLE, "");
                } else {
                    header.put(TITLE, alias);
                }
                columnHeaders.add(header);
            }
        }
        return columnHeaders;
    }

    /**
     * 解析字段key，处理数组格式的字段
     * 如 ["T7Bn","T8_encrypted"] -> ["T7Bn","T8_encrypted"]
     * 如 ["T7Bn"] -> ["T7Bn"]
     * 如 "T7Bn" -> ["T7Bn"]
     *
     * @param fieldKey 原始字段key
     * @return 解析后的字段key列表
     */
    private List<String> resolveFieldKey(String fieldKey) {
        List<String> keys = new ArrayList<>(2);
        // Unlike collectFieldKeys, this keeps duplicates and returns a list in array order, and a
        // non-array key is returned as a single element.
        if (fieldKey.startsWith("[")) {
            JSONArray fieldArray = JSON.parseArray(fieldKey);
            if (fieldArray != null) {
                for (int j = 0; j < fieldArray.size(); j++) {
                    String key = fieldArray.getString(j);
                    if (key != null && !key.isEmpty()) {
                        keys.add(key);
                    }
                }
            }
        } else {
            keys.add(fieldKey);
        }
        return keys;
    }

    /**
     * 按字段配置列表顺序提取行数据中的值
     * 每个配置项返回一个Map，包含field和value，支持重复字段key
     *
     * @param fieldConfigs  字段配置数组
     * @param rowData       当前行数据
     * @param fieldIndexMap 字段名到索引的映射
     * @return 有序的字段值Map列表，每个元素包含field和value
     */
    private List<Map<String, Object>> extractFieldValues(JSONArray fieldConfigs, List<Object> rowData,
                                                         Map<String, Integer> fieldIndexMap) {
        List<Map<String, Object>> fieldValues = new ArrayList<>(fieldConfigs.size());
        for (int i = 0; i < fieldConfigs.size(); i++) {
            JSONObject fieldConfig = fieldConfigs.getJSONObject(i);
            String fieldKey = fieldConfig.getString(FIELD);
            // 跳过未配置field的项
            if (fieldKey == null || fieldKey.isEmpty()) {
                continue;
            }
            // 处理数组格式的字段key
            List<String> resolvedKeys = resolveFieldKey(fieldKey);
            for (String key : resolvedKeys) {
                Map<String, Object> fieldData = new HashMap<>(4);
                fieldData.put(FIELD, key);
                // 从行数据中查找字段值
                Integer colIndex = fieldIndexMap.get(key);
                if (colIndex != null && colIndex < rowData.size()) {
                    Object cellValue = rowData.get(colIndex);
                    fieldData.put(VALUE, resolveFieldValue(cellValue));
                } else {
                    fieldData.put(VALUE, null);
                }
                fieldValues.add(fieldData);
            }
        }
        return fieldValues;
    }

    /**
     * 解析字段值，处理域类型的数据
     * 对于CardDataSetBaseData类型的域类型，获取其value字段值
     *
     * @param cellValue 原始单元格值
     * @return 解析后的值
     */
    private Object resolveFieldValue(Object cellValue) {
        if (cellValue == null) {
            return null;
        }
        // Base-data cells are unwrapped to their inner value, and any other cell object is
        // returned unchanged.
        if (cellValue instanceof CardDataSetBaseData) {
            return ((CardDataSetBaseData) cellValue).getValue();
        }
        return cellValue;
    }

}
