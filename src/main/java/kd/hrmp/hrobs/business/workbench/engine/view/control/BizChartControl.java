/*
 * Turns a card data set result, which is a header list plus rows of cells, into chart data for the
 * front end. doUpdateData creates three insertion-ordered maps keyed by header column index and
 * shares them across three steps. parseDataHeadList sorts each header into an axis column or a
 * series column, and gives id lists to the basedata, adminorg and org dimensions.
 * parseDataBodyToDimenion then fills those lists row by row. doUpdateChartData shapes the maps
 * into the returned value, and subclasses override it because the base version returns an empty
 * ChartDataVO.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * 图表数据控件基类
 */
public class BizChartControl extends AbstractBizDSControl {

    private static final long serialVersionUID = -4723638577178051026L;
    
    private static final Log LOG = LogFactory.getLog(BizChartControl.class);

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        return super.updateData(context);
    }

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        // LinkedHashMap keeps the header column order, so axes and series come out in the same
        // order as their headers.
        Map<Integer, List<String>> axisMap = new LinkedHashMap<>(16);
        Map<Integer, DimensionDataVO> dimensionIdxDataMap = new LinkedHashMap<>(16);
        Map<Integer, List<Object>> seriesMap = new LinkedHashMap<>(16);
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        List<List<Object>> dataBodyLists = cardDataSetResult.getDataBodyList();

        // x坐标轴和y坐标轴的定义
        parseDataHeadList(dataHeadList, axisMap, seriesMap, dimensionIdxDataMap);
        //解析数据
        parseDataBodyToDimenion(dataBodyLists, axisMap, seriesMap, dimensionIdxDataMap);
        // 构造返回给前端的数据结构
        ChartDataVO chartDataVO = doUpdateChartData(context, cardDataSetResult, axisMap, dimensionIdxDataMap, seriesMap);
        return ResultVO.success(chartDataVO);
    }

    /**
     * 构造返回给前端的数据结构
     *
     * @param context            上下文
     * @param cardDataSetResult  数据集结果
     * @param axisMap            x轴坐标定义
     * @param dimensionIdxDataMap 维度数据
     * @param seriesMap          y轴坐标定义
     * @return ECharts 图表数据
     */
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap,
                                            Map<Integer, List<Object>> seriesMap) {
        // Ignores all its inputs, so a subclass that does not override this method returns an
        // empty chart.
        return new ChartDataVO();
    }

    /**
     * 解析数据头
     *
     * @param dataHeadList        数据列表
     * @param axisMap            x轴
     * @param seriesMap          y轴
     * @param dimensionIdxDataMap 存储需处理id的维度数据
     */
    protected void parseDataHeadList(List<Object> dataHeadList, Map<Integer, List<String>> axisMap, Map<Integer, List<Object>> seriesMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap) {
        // Header position i is also used as the cell index in every body row, so each row must
        // follow the header layout.
        for (int i = 0; i < dataHeadList.size(); i++) {
            Object dataHead = dataHeadList.get(i);
            if (dataHead instanceof CardDataSetDimensionBO) {
                CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHead;
                String dataType = dimensionBO.getDataType();
                // Only these three types, compared without regard to case, collect ids. Other
                // dimension types still become axis columns but get no DimensionDataVO.
                if ("basedata".equalsIgnoreCase(dataType) || "adminorg".equalsIgnoreCase(dataType) || "org".equalsIgnoreCase(dataType)) {
                    dimensionIdxDataMap.put(i, new DimensionDataVO(i, dimensionBO.getKey()));
                }
                axisMap.put(i, new ArrayList<>(10));
            }
            // A header that is neither a dimension nor a statistic gets no map entry, and its body
            // cells are never read.
            if (dataHead instanceof CardDataSetStatisticBO) {
                CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHead;
                seriesMap.put(i, new ArrayList<>(10));
            }
        }
    }

    /**
     * 解析数据
     *
     * @param dataBodyLists        数据列表
     * @param axisMap             x轴
     * @param seriesMap           y轴
     * @param dimensionIdxDataMap 存储需处理id的维度数据
     */
    protected void parseDataBodyToDimenion(List<List<Object>> dataBodyLists, Map<Integer, List<String>> axisMap, Map<Integer, List<Object>> seriesMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap) {
        LOG.info("workbench axisMap.key():{}, seriesMap.key():{}, dimensionIdxDataMap.key():{}", axisMap.keySet(), seriesMap.keySet(), dimensionIdxDataMap.keySet());
        // 解析维度
        for (Map.Entry<Integer, List<String>> axisEntry : axisMap.entrySet()) {
            Integer columnIndex = axisEntry.getKey();
            for (List<Object> dataBodyList : dataBodyLists) {
                // A row shorter than the header makes get throw IndexOutOfBoundsException.
                Object dataBody = dataBodyList.get(columnIndex);
                if (dataBody instanceof CardDataSetBaseData) {
                    CardDataSetBaseData baseData = (CardDataSetBaseData) dataBody;
                    axisEntry.getValue().add(baseData.getValue());
                    DimensionDataVO dimensionDataVO = dimensionIdxDataMap.get(columnIndex);
                    if (dimensionDataVO != null) {
                        // An empty id is stored as 0, so the ids stay one per row and aligned with
                        // the axis labels. For example, ids 5, empty and 7 give [5, 0, 7].
                        dimensionDataVO.addId(ObjectUtils.isEmpty(baseData.getId()) ? 0 : baseData.getId());
                    }
                } else {
                    // Null cells are kept as null so label positions still match row positions.
                    axisEntry.getValue().add(dataBody == null ? null : dataBody.toString());
                }
            }
        }
        // 解析指标
        for (Map.Entry<Integer, List<Object>> seriesEntry : seriesMap.entrySet()) {
            Integer columnIndex = seriesEntry.getKey();
            for (List<Object> dataBodyList : dataBodyLists) {
                Object dataBody = dataBodyList.get(columnIndex);
                // Statistic cells are added unconverted, one per row, in row order.
                seriesEntry.getValue().add(dataBody);
            }
        }
    }
}
