/*
 * Builds pie chart data in which each dimension column is paired with a measure column and each
 * pair becomes one pie series named after the dimension title. The data head is read as dimensions
 * in its first half and measures in its second, while axisMap and seriesMap, keyed by those column
 * indexes, hold the value lists the parent chart control gathered. The result also carries the
 * dimension data, sorted, and the data set's page number, page size and total.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.echarts.Option;
import kd.hr.hbp.common.workbench.engine.echarts.Pie;
import kd.hr.hbp.common.workbench.engine.echarts.charts.pie.PieDataItem;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * 饼状图实现类
 *
 */
public class BizPieChartControl extends BizChartControl {

    private static final long serialVersionUID = -890218831693805324L;

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {

        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap){

        // 每个维度与其对应的度量组成一个饼图系列
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        Pie pie = new Pie();
        int dimIdx = 0;
        // statisticIdx starts at half the head size while dimIdx starts at 0, so with 4 heads the
        // series pair column 0 with column 2 and column 1 with column 3.
        for (int statisticIdx = dataHeadList.size() / 2; statisticIdx < dataHeadList.size(); statisticIdx++) {
            List<String> dimValueList = axisMap.get(dimIdx);
            CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHeadList.get(dimIdx);
            String dimName = dimensionBO.getTitle();
            List<Object> statisticValueList = seriesMap.get(statisticIdx);
            List<PieDataItem> pieDataItemList = new ArrayList<>(dimValueList.size());
            // Slices go by row: the i-th dimension value names the i-th measure value, so both
            // lists must be of the same length.
            for (int i = 0; i < dimValueList.size(); i++) {
                String dimValue = dimValueList.get(i);
                Object statisticValue = statisticValueList.get(i);
                pieDataItemList.add(new PieDataItem().setName(dimValue).setValue(statisticValue));
            }
            pie.addSeries(dimName, pieDataItemList.toArray(new PieDataItem[0]));
            dimIdx++;
        }
        Option option = pie.getOption();
        ChartDataVO chartDataVO = new ChartDataVO();
        chartDataVO.setOption(option);
        // Sorting by the values' natural order keeps the output independent of the map's iteration
        // order.
        chartDataVO.setDimensionData(dimensionIdxDataMap.values().stream().sorted().collect(Collectors.toList()));
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return chartDataVO;
    }
}
