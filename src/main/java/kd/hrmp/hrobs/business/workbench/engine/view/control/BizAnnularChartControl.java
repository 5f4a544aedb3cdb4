/*
 * Ring chart control for a workbench chart card: it runs the parent pie chart's data building
 * unchanged and returns that ChartDataVO as is. Any ring-only chart option would have to be
 * applied to the result after the super call.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;

/**
 * <p>chart下环形图控制器</p>
 *
 */
public class BizAnnularChartControl extends BizPieChartControl {
    private static final long serialVersionUID = -386844568335158802L;

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        ChartDataVO chartDataVO = super.doUpdateChartData(context, cardDataSetResult, axisMap, dimensionIdxDataMap, seriesMap);
        return chartDataVO;
    }
}
