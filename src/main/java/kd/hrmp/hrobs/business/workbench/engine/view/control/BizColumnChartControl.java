/*
 * Draws a bar chart from the inherited parsing. Each dimension column becomes a named x axis
 * carrying its labels, one default y axis is added, and each statistic column becomes a bar
 * series. The option is then wrapped with the dimension id data and the paging values.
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
import kd.hr.hbp.common.workbench.engine.echarts.Bar;
import kd.hr.hbp.common.workbench.engine.echarts.Option;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * 柱图数据控件
 */

public class BizColumnChartControl extends BizChartControl {

    private static final long serialVersionUID = -3772603985395156638L;

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        Bar bar = new Bar();
        for (Map.Entry<Integer, List<String>> xAxisEntry : axisMap.entrySet()) {
            Integer index = xAxisEntry.getKey();
            // The cast holds because only dimension header indexes are ever put into axisMap.
            CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHeadList.get(index);
            bar.addXAxis(dimensionBO.getTitle(), xAxisEntry.getValue().toArray(new String[0]));
        }
        // y坐标是默认坐标
        bar.addYAxis();
        for (Map.Entry<Integer, List<Object>> seriesDataEntry : seriesMap.entrySet()) {
            Integer index = seriesDataEntry.getKey();
            CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHeadList.get(index);
            bar.addSeries(statisticBO.getTitle(), seriesDataEntry.getValue().toArray());
        }
        Option option = bar.getOption();
        ChartDataVO chartDataVO = new ChartDataVO();
        chartDataVO.setOption(option);
        // sorted() uses the natural ordering of DimensionDataVO, so it throws ClassCastException
        // unless that type is Comparable.
        chartDataVO.setDimensionData(dimensionIdxDataMap.values().stream().sorted().collect(Collectors.toList()));
        // Paging values are copied unchanged from the data set result, so the front end can page
        // the chart.
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return chartDataVO;
    }
}
