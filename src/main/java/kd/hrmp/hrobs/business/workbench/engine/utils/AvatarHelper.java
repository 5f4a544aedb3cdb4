/*
 * Resolves avatar image URLs for the rows of a card dataset whose dimensions group by the employee
 * entity. collectEmployeeFieldKeys or collectEmployeeFieldKeysFromConfig picks out the employee
 * group keys. buildFieldIndexMap and findEmployeeColumnIndexes turn those keys into column
 * positions. buildRowAvatarMap reads one person id per row, fetches all avatars with a single
 * batched query, and returns a map from row index to URL, which getRowAvatarUrl reads. All methods
 * are static and share no mutable state. Every failure or empty input degrades to an empty result,
 * so the caller renders no avatar instead of failing.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;

/**
 * 头像工具 Helper
 * <p>
 * 封装头像相关的所有逻辑：
 * - 判断数据集是否包含人员字段
 * - 查询人员头像 URL
 * - 构建行与头像 URL 的映射
 * </p>
 */
public final class AvatarHelper
{

    private static final Log LOGGER = LogFactory.getLog(AvatarHelper.class);

    /**
     * Used in two roles: as the group field that marks a dimension as an employee column, and as
     * the entity queried for the headsculpture value.
     */
    private static final String EMPLOYEE_ENTITY = "hrpi_employee";

    private AvatarHelper()
    {
    }

    /**
     * 收集人员分组字段标识集合
     * 检查数据集是否包含人员分组字段，并收集这些字段的标识
     *
     * @param datasetId 数据集ID
     * @return 人员分组字段标识集合，如果不包含返回空集合
     */
    public static Set<String> collectEmployeeFieldKeys(Long datasetId)
    {
        // A null or zero id counts as "no dataset". The set returned here is immutable, while the
        // one from collectEmployeeFieldKeysFromConfig is a mutable HashSet, so callers must not
        // add to the result.
        if (datasetId == null || datasetId == 0L) {
            return Collections.emptySet();
        }
        try {
            CardDataSetConfig dataSetConfig = CardDataSetServiceHelper.getRuntimeConfig(datasetId);
            return collectEmployeeFieldKeysFromConfig(dataSetConfig);
        } catch (Exception e) {
            LOGGER.warn("AvatarHelper.collectEmployeeFieldKeys load config failed, datasetId:{}", datasetId, e);
            return Collections.<String>emptySet();
        }
    }

    /**
     * 从配置对象中收集人员分组字段标识集合
     *
     * @param dataSetConfig 数据集配置
     * @return 人员分组字段标识集合
     */
    public static Set<String> collectEmployeeFieldKeysFromConfig(CardDataSetConfig dataSetConfig)
    {
        if (dataSetConfig == null || dataSetConfig.getDimensionList() == null) {
            return Collections.emptySet();
        }
        Set<String> employeeFieldKeys = new HashSet<>(8);
        for (CardDataSetDimension dim : dataSetConfig.getDimensionList()) {
            // Null dimensions are skipped, and a null group field simply fails the comparison.
            // Duplicate group keys collapse into one entry, and a null group key would be stored
            // as a null element.
            if (dim != null && EMPLOYEE_ENTITY.equals(dim.getGroupBDField())) {
                employeeFieldKeys.add(dim.getGroupKey());
            }
        }
        return employeeFieldKeys;
    }

    /**
     * 判断输入字段集合中是否包含人员字段
     *
     * @param employeeFieldKeys 人员字段标识集合
     * @param inputFieldKeys    输入的字段标识集合
     * @return 如果包含人员字段返回 true
     */
    public static boolean containsEmployeeField(Set<String> employeeFieldKeys, Collection<String> inputFieldKeys)
    {
        if (employeeFieldKeys == null || employeeFieldKeys.isEmpty() || inputFieldKeys == null || inputFieldKeys.isEmpty()) {
            return false;
        }
        // Stops at the first input key found in the employee set; null input keys are ignored.
        for (String key : inputFieldKeys) {
            if (key != null && employeeFieldKeys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构建字段 key -> 数据源列索引的映射
     *
     * @param dataHeadList 数据头信息列表
     * @return 字段key到列索引的映射
     */
    public static Map<String, Integer> buildFieldIndexMap(List<Object> dataHeadList)
    {
        if (dataHeadList == null || dataHeadList.isEmpty()) {
            return new LinkedHashMap<>(0);
        }
        // A LinkedHashMap keeps header order. Heads of other types get no entry but still use up
        // an index, so each value always equals the column position in a body row. For example,
        // heads [dimA, "x", statB] give {A=0, B=2}. If a key repeats, its last position wins.
        Map<String, Integer> fieldIndexMap = new LinkedHashMap<>(dataHeadList.size());
        for (int i = 0; i < dataHeadList.size(); i++) {
            Object head = dataHeadList.get(i);
            if (head instanceof CardDataSetDimensionBO) {
                fieldIndexMap.put(((CardDataSetDimensionBO) head).getKey(), i);
            } else if (head instanceof CardDataSetStatisticBO) {
                fieldIndexMap.put(((CardDataSetStatisticBO) head).getKey(), i);
            }
        }
        return fieldIndexMap;
    }

    /**
     * 查找人员字段在数据源中的列索引位置
     *
     * @param employeeFieldKeys 人员字段标识集合
     * @param fieldIndexMap  字段key到列索引的映射（来自 buildFieldIndexMap）
     * @return 人员字段列索引列表
     */
    public static List<Integer> findEmployeeColumnIndexes(Collection<String> employeeFieldKeys,
                                                          Map<String, Integer> fieldIndexMap)
    {
        if (employeeFieldKeys == null || employeeFieldKeys.isEmpty() || fieldIndexMap == null || fieldIndexMap.isEmpty()) {
            return Collections.emptyList();
        }
        List<Integer> employeeColIndexes = new ArrayList<>(employeeFieldKeys.size());
        // 遍历所有人员字段，查找其列索引
        for (String fieldKey : employeeFieldKeys) {
            Integer colIndex = fieldIndexMap.get(fieldKey);
            if (colIndex != null) {
                employeeColIndexes.add(colIndex);
            }
        }
        return employeeColIndexes;
    }

    /**
     * 根据人员ID批量查询头像URL列表（使用 QueryServiceHelper）
     *
     * @param personIds 人员ID集合
     * @return Map<personId, avatarUrl> 人员ID到头像URL的映射
     */
    public static Map<Long, String> queryAvatarByPersonIds(Collection<Long> personIds)
    {
        try {
            // The empty-input result is a mutable HashMap, unlike the immutable empties returned
            // elsewhere in this class.
            if (personIds == null || personIds.isEmpty()) {
                return new HashMap<>(2);
            }
            // 构建查询过滤器：当前版本 + ID在集合中
            QFilter filter = new QFilter("iscurrentversion", "=", "1");
            QFilter idFilter = new QFilter("id", "in", personIds);
            // 查询字段：id 和 headsculpture
            DynamicObjectCollection results = QueryServiceHelper.query(EMPLOYEE_ENTITY, "id,headsculpture", new QFilter[]{filter, idFilter});
            if (results == null || results.isEmpty()) {
                return new HashMap<>(2);
            }
            Map<Long, String> avatarMap = new HashMap<>(results.size());
            for (DynamicObject obj : results) {
                String headsculpture = obj.getString("headsculpture");
                // Employees without a headsculpture get no entry, so their rows end up without an
                // avatar, and getRowAvatarUrl gives "" for them.
                if (StringUtils.isNotEmpty(headsculpture)) {
                    // 使用 HRImageUrlUtil 将相对路径转换为完整 URL
                    avatarMap.put(obj.getLong("id"), HRImageUrlUtil.getImageFullUrl(headsculpture));
                }
            }
            return avatarMap;
        } catch (Exception e) {
            // Any query or conversion failure is logged and yields an empty map, and
            // buildRowAvatarMap then returns an empty map as well.
            LOGGER.error("AvatarHelper.queryAvatarByPersonIds error, personIds:{}", personIds, e);
            return new HashMap<>(2);
        }
    }

    /**
     * 从单元格值中提取人员ID
     *
     * @param cellValue 单元格值
     * @return 人员ID，提取失败返回 null
     */
    public static Long extractPersonId(Object cellValue)
    {
        // Only CardDataSetBaseData cells yield an id; a bare number or string in the cell returns
        // null. Conversion examples: Integer 42 becomes 42L, Double 12.9 is truncated to 12L,
        // "123" becomes 123L, and "abc" logs a warning and returns null.
        if (cellValue instanceof CardDataSetBaseData) {
            Object id = ((CardDataSetBaseData) cellValue).getId();
            if (id instanceof Long) {
                return (Long) id;
            } else if (id instanceof Number) {
                return ((Number) id).longValue();
            } else if (id instanceof String && !((String) id).isEmpty()) {
                try {
                    return Long.parseLong((String) id);
                } catch (NumberFormatException e) {
                    LOGGER.warn("AvatarHelper.extractPersonId parse failed: {}", id);
                }
            }
        }
        return null;
    }

    /**
     * 查询结果准备完成后，从 dataBodyList 中提取人员ID列表，批量查询头像，
     * 构建 rowIdx -> avatarUrl 的映射。
     *
     * @param dataHeadList      数据头信息列表
     * @param dataBodyList      数据主体列表
     * @param employeeFieldKeys 人员字段标识集合
     * @return Map<rowIdx, avatarUrl> 行索引到头像URL的映射
     */
    public static Map<Integer, String> prepareRowAvatarMap(List<Object> dataHeadList,
                                                           List<List<Object>> dataBodyList,
                                                           Collection<String> employeeFieldKeys)
    {
        // This guard repeats the one in the overload so that the header map is not built when
        // there are no rows or keys.
        if (dataBodyList == null || dataBodyList.isEmpty() || employeeFieldKeys == null || employeeFieldKeys.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<String, Integer> fieldIndexMap = buildFieldIndexMap(dataHeadList);
        return prepareRowAvatarMap(fieldIndexMap, dataBodyList, employeeFieldKeys);
    }

    /**
     * Takes a prebuilt field index map, so one result of buildFieldIndexMap can serve several
     * calls.
     */
    public static Map<Integer, String> prepareRowAvatarMap(Map<String, Integer> fieldIndexMap,
                                                           List<List<Object>> dataBodyList,
                                                           Collection<String> employeeFieldKeys)
    {
        if (dataBodyList == null || dataBodyList.isEmpty() || employeeFieldKeys == null || employeeFieldKeys.isEmpty()) {
            return new HashMap<>(0);
        }
        // If no employee key appears in the header, the index list is empty and buildRowAvatarMap
        // returns an empty map without querying.
        List<Integer> employeeColIndexes = findEmployeeColumnIndexes(employeeFieldKeys, fieldIndexMap);
        return buildRowAvatarMap(dataBodyList, employeeColIndexes);
    }

    /**
     * 构建 rowIdx -> avatarUrl 的映射
     * 使用已找到的人员字段列索引
     *
     * @param dataBodyList        数据主体列表
     * @param employeeColIndexes  人员字段列索引列表
     * @return Map<rowIdx, avatarUrl> 行索引到头像URL的映射
     */
    public static Map<Integer, String> buildRowAvatarMap(List<List<Object>> dataBodyList,
                                                         List<Integer> employeeColIndexes)
    {
        if (dataBodyList == null || dataBodyList.isEmpty() || employeeColIndexes == null || employeeColIndexes.isEmpty()) {
            return new HashMap<>(0);
        }

        // 收集所有唯一的人员ID
        Set<Long> allPersonIds = new HashSet<>();
        // Holds at most one person id per row. allPersonIds removes duplicates across rows, so
        // each person is queried only once.
        Map<Integer, Long> rowPersonIdMap = new HashMap<>(dataBodyList.size());
        for (int rowIdx = 0; rowIdx < dataBodyList.size(); rowIdx++) {
            List<Object> rowData = dataBodyList.get(rowIdx);
            for (Integer colIndex : employeeColIndexes) {
                // Skips columns past the end of a short row. Indexes from buildFieldIndexMap are
                // never negative.
                if (colIndex >= rowData.size()) {
                    continue;
                }
                Long personId = extractPersonId(rowData.get(colIndex));
                if (personId != null) {
                    allPersonIds.add(personId);
                    rowPersonIdMap.put(rowIdx, personId);
                    // The first column, in employeeColIndexes order, that yields an id wins. For
                    // example, with columns [3, 5], a row with no id at 3 and id 42 at 5 maps to
                    // 42.
                    break; // 只取第一个找到的人员ID
                }
            }
        }

        if (allPersonIds.isEmpty()) {
            return new HashMap<>(0);
        }

        // 批量查询头像
        Map<Long, String> avatarUrlMap = queryAvatarByPersonIds(allPersonIds);
        if (avatarUrlMap.isEmpty()) {
            return new HashMap<>(0);
        }

        // 构建行索引到头像URL的映射
        Map<Integer, String> rowAvatarMap = new HashMap<>(rowPersonIdMap.size());
        // Rows whose person has no avatar are left out. For example, rows {0→42, 1→7, 2→42} and
        // avatars {42→u} give {0→u, 2→u}.
        for (Map.Entry<Integer, Long> entry : rowPersonIdMap.entrySet()) {
            String avatarUrl = avatarUrlMap.get(entry.getValue());
            if (avatarUrl != null) {
                rowAvatarMap.put(entry.getKey(), avatarUrl);
            }
        }
        return rowAvatarMap;
    }

    /**
     * Returns "" instead of null, both for a null map and for a row without an avatar, so callers
     * can use the value directly.
     */
    public static String getRowAvatarUrl(int rowIdx, Map<Integer, String> rowAvatarMap)
    {
        if (rowAvatarMap == null) {
            return "";
        }
        String url = rowAvatarMap.get(rowIdx);
        return url != null ? url : "";
    }

}
