/*
 * Bar chart control for a workbench chart card. It turns grouped dataset columns into a Bar
 * option. Each axisMap entry, keyed by its column index in the data head, becomes a category axis
 * titled by that dimension. Each seriesMap entry becomes a series titled by its statistic. The
 * dimension data and the paging numbers are copied from the dataset result.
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
 * <p>chart下柱状图控制器</p>
 *
 */
public class BizBarChartControl extends BizChartControl {

    private static final long serialVersionUID = -7820371879940653483L;

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        // Keeps the shared chart update flow, which is expected to group the columns and call
        // doUpdateChartData below.
        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        // Map keys are column positions in this head list. An axis key must point at a
        // CardDataSetDimensionBO and a series key at a CardDataSetStatisticBO, or the casts below
        // throw.
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        Bar bar = new Bar();
        // One X axis is added without values, and the dimension values go onto Y axes as
        // categories.
        bar.addXAxis();

        for (Map.Entry<Integer, List<String>> xAxisEntry : axisMap.entrySet()) {
            Integer index = xAxisEntry.getKey();
            CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHeadList.get(index);
            bar.addYAxis(dimensionBO.getTitle(), xAxisEntry.getValue().toArray(new String[0]));
        }

        for (Map.Entry<Integer, List<Object>> seriesDataEntry : seriesMap.entrySet()) {
            Integer index = seriesDataEntry.getKey();
            CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHeadList.get(index);
            bar.addSeries(statisticBO.getTitle(), seriesDataEntry.getValue().toArray());
        }

        Option option = bar.getOption();

        ChartDataVO chartDataVO = new ChartDataVO();
        chartDataVO.setOption(option);
        // The dimension data are put in their natural order, so DimensionDataVO has to be
        // comparable for sorted() to work.
        chartDataVO.setDimensionData(dimensionIdxDataMap.values().stream().sorted().collect(Collectors.toList()));
        // Paging values are passed through so the card can page the chart the same way as the
        // dataset.
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return chartDataVO;
    }
}
