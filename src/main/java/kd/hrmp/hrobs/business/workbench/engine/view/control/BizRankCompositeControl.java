/*
 * Extends the bar chart with a rank list: it reuses the parent's option and dimension data, then
 * adds a source list with one entry per data row holding its rank and, when enabled, an avatar
 * URL. Ranks continue across pages from the offset parsed out of the content, and rows with equal
 * measure values share a rank. Avatars are used only when the card asks for them and the data set
 * has an employee field among its columns, as found through AvatarHelper.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.bo.PaginationParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.RankChartDataVO;
import kd.hr.hbp.common.workbench.engine.util.PaginationParser;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hrmp.hrobs.business.workbench.engine.utils.AvatarHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 排行柱图控制面板
 *
 */
public class BizRankCompositeControl extends BizBarChartControl {

    private static final Log LOGGER = LogFactory.getLog(BizRankCompositeControl.class);
    private static final long serialVersionUID = -4847418027201862289L;

    /**
     * 是否显示头像
     */
    private static final String SHOW_AVATAR = "showAvatar";
    private static final String DATA_SET_ID = "dataSetId";

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap){
        ChartDataVO baseChartData = super.doUpdateChartData(context, cardDataSetResult, axisMap, dimensionIdxDataMap, seriesMap);
        RankChartDataVO rankChartDataVO = new RankChartDataVO();
        rankChartDataVO.setOption(baseChartData.getOption());
        rankChartDataVO.setDimensionData(baseChartData.getDimensionData());
        Map<String, Object> content = context.getMessageBO().getContent();
        boolean showAvatar = MapUtils.getBooleanValue(content, SHOW_AVATAR, false);
        Map<String, Integer> fieldIndexMap = AvatarHelper.buildFieldIndexMap(cardDataSetResult.getDataHeadList());
        // The data set's employee fields are looked up only when avatars are asked for; otherwise
        // the empty set makes hasEmployeeField false.
        Set<String> employeeFieldKeys = showAvatar
                ? AvatarHelper.collectEmployeeFieldKeys(MapUtils.getLong(content, DATA_SET_ID))
                : Collections.emptySet();
        // 只有展示头像且确实存在人员字段时才真正启用头像。
        boolean hasEmployeeField = AvatarHelper.containsEmployeeField(employeeFieldKeys, fieldIndexMap.keySet());
        boolean effectiveShowAvatar = showAvatar && hasEmployeeField;
        PaginationParam pagination = PaginationParser.parse(content);
        int rankOffset = pagination.getOffset();
        // The first key the seriesMap iterator yields is the measure ranked by; an empty map gives
        // -1, so every row reads as null, all rows tie and all get rank offset + 1.
        int statisticIndex = seriesMap.isEmpty() ? -1 : seriesMap.keySet().iterator().next();
        List<Map<String, Object>> source = buildSourceData(cardDataSetResult, effectiveShowAvatar, fieldIndexMap, employeeFieldKeys, rankOffset, statisticIndex);
        rankChartDataVO.setSource(source);
        rankChartDataVO.setPageNum(cardDataSetResult.getPageNum());
        rankChartDataVO.setPageSize(cardDataSetResult.getPageSize());
        rankChartDataVO.setTotal(cardDataSetResult.getTotal());
        return rankChartDataVO;
    }

    /**
     * An out-of-range index or a null row gives null instead of throwing, so such rows compare
     * equal to each other.
     */
    private Object getStatisticValue(List<Object> row, int statisticIndex) {
        if (statisticIndex < 0 || row == null || statisticIndex >= row.size()) {
            return null;
        }
        return row.get(statisticIndex);
    }

    /**
     * 对统计值做空指针安全的相等判断。
     */
    private boolean isEqualStatisticValue(Object val1, Object val2) {
        if (val1 == val2) {
            return true;
        }
        if (val1 == null || val2 == null) {
            return false;
        }
        return val1.equals(val2);
    }

    /**
     * 构建排行榜图图表 source 图表数据
     */
    private List<Map<String, Object>> buildSourceData(CardDataSetResult cardDataSetResult, boolean showAvatar, Map<String, Integer> fieldIndexMap, Set<String> employeeFieldKeys, int rankOffset, int statisticIndex) {
        // Source is parallel to dataBodyList: entry i belongs to row i, which is also the index
        // used to fetch its avatar.
        List<List<Object>> dataBodyList = cardDataSetResult.getDataBodyList();
        if (dataBodyList == null || dataBodyList.isEmpty()) {
            return new ArrayList<>(0);
        }
        Map<Integer, String> rowAvatarMap = showAvatar
                ? AvatarHelper.prepareRowAvatarMap(fieldIndexMap, dataBodyList, employeeFieldKeys) : new HashMap<>(0);
        int expectedItemSize = showAvatar ? 2 : 1;
        // Sized so the item map never resizes at the default 0.75 load factor: 2 entries give 3, 1
        // entry gives 2.
        int itemCapacity = (int) (expectedItemSize / 0.75f) + 1;
        List<Map<String, Object>> source = new ArrayList<>(dataBodyList.size());
        // Competition ranking: a tied row keeps the previous rank, any other row takes its
        // position plus the offset; with offset 10 and values 90, 90, 80 the ranks are 11, 11, 13.
        int currentRank = rankOffset + 1;
        for (int i = 0; i < dataBodyList.size(); i++) {
            if (i == 0) {
                currentRank = rankOffset + 1;
            } else {
                Object currentVal = getStatisticValue(dataBodyList.get(i), statisticIndex);
                Object prevVal = getStatisticValue(dataBodyList.get(i - 1), statisticIndex);
                if (!isEqualStatisticValue(currentVal, prevVal)) {
                    currentRank = rankOffset + i + 1;
                }
            }
            Map<String, Object> item = new HashMap<>(itemCapacity);
            item.put("rank", currentRank);
            if (showAvatar) {
                item.put("avatar", AvatarHelper.getRowAvatarUrl(i, rowAvatarMap));
            }
            source.add(item);
        }
        return source;
    }
}
