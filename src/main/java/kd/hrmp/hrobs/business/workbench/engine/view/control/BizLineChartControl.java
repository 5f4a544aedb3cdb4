/*
 * Turns a card data set result into line chart data. Map keys are column indexes into the result's
 * head list: axis entries point at dimension columns, which become x axes, and series entries
 * point at statistic columns, which become lines. The built option is returned together with the
 * dimension data and the paging values.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.echarts.Line;
import kd.hr.hbp.common.workbench.engine.echarts.Option;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * @description: 卡片折线图tab
 */
public class BizLineChartControl extends BizChartControl {

    private static final long serialVersionUID = 8533406417780547310L;

    /**
     * Only delegates to BizChartControl, so the parent's update flow is what calls
     * doUpdateChartData.
     */
    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        Line line = new Line();
        for (Map.Entry<Integer, List<String>> xAxisEntry : axisMap.entrySet()) {
            Integer index = xAxisEntry.getKey();
            // The key must index a CardDataSetDimensionBO in dataHeadList; any other head type
            // fails the cast at runtime.
            CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHeadList.get(index);
            line.addXAxis(dimensionBO.getTitle(), xAxisEntry.getValue().toArray(new String[0]));
        }
        // A single y axis is added after all x axes, so every series shares it.
        line.addYAxis();
        for (Map.Entry<Integer, List<Object>> seriesDataEntry : seriesMap.entrySet()) {
            Integer index = seriesDataEntry.getKey();
            // Series keys must index CardDataSetStatisticBO heads; the head's title names the
            // line.
            CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO)dataHeadList.get(index);
            line.addSeries(statisticBO.getTitle(), seriesDataEntry.getValue().toArray());
        }
        Option option = line.getOption();
        ChartDataVO chartDataVO = new ChartDataVO();
        chartDataVO.setOption(option);
        // Sorting with natural order requires DimensionDataVO to be comparable; otherwise the
        // stream throws ClassCastException.
        chartDataVO.setDimensionData(dimensionIdxDataMap.values().stream().sorted().collect(Collectors.toList()));
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return chartDataVO;
    }
}
