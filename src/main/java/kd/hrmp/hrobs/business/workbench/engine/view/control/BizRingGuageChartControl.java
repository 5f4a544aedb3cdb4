/*
 * Ring gauge chart control that adds nothing to the gauge chart it extends. Both overrides call
 * the parent with the same arguments, so data loading and chart building follow the gauge chart
 * unchanged.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * 环形仪表盘
 *
 */
public class BizRingGuageChartControl extends BizGaugeChartControl {

    private static final long serialVersionUID = -3533765456675828015L;

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {

        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context,CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        return super.doUpdateChartData(context, cardDataSetResult, axisMap, dimensionIdxDataMap, seriesMap);
    }
}
