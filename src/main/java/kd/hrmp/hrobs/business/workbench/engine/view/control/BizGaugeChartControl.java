/*
 * Draws a gauge chart by replacing doUpdateData entirely, so the inherited header and body parsing
 * does not run. The first header is the main statistic, and the first cell of the first row is the
 * gauge value. The remaining cells of that row are collected as auxiliary data, keyed by their
 * statistic keys. The option, the auxiliary data and the paging values go into a GuageChartDataVO.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.GuageChartDataVO;
import kd.hr.hbp.common.workbench.engine.echarts.Gauge;
import kd.hr.hbp.common.workbench.engine.echarts.Option;
import kd.hr.hbp.common.workbench.engine.echarts.charts.gauge.GaugeDataItem;
import kd.hr.hbp.common.workbench.engine.echarts.charts.gauge.GaugeSeries;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 仪表图数据控件
 */
public class BizGaugeChartControl extends BizChartControl {

    private static final long serialVersionUID = 893448037972861883L;

    private static final Log LOG = LogFactory.getLog(BizGaugeChartControl.class);

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        List<List<Object>> dataBodyLists = cardDataSetResult.getDataBodyList();
        LOG.info("workbench dataBodyLists.size():{}", dataBodyLists.size());
        Gauge gauge = new Gauge();
        // Column 0 must be a statistic header. An empty header list throws
        // IndexOutOfBoundsException, and a dimension header in that position throws
        // ClassCastException.
        int mainIdx = 0;
        CardDataSetStatisticBO mainStatisticBO = (CardDataSetStatisticBO) dataHeadList.get(mainIdx);
        Object mainStatisticValue = null;
        Map<String, Object> auxiliaryDataMap = new LinkedHashMap<>(10);
        // With no rows, the value stays null and the auxiliary map stays empty, but a gauge with
        // only the title is still returned.
        if (HRCollUtil.isNotEmpty(dataBodyLists)) {
            // Only the first row is read, and any further rows are ignored.
            List<Object> dataBodyList = dataBodyLists.get(0);
            mainStatisticValue = dataBodyList.get(mainIdx);
            if (dataHeadList.size() > 1) {
                for (int i = 1; i < dataHeadList.size(); i++) {
                    // Every header after the first is also cast to a statistic. For example, with
                    // headers done, target and rate and the row [30, 50, 0.6], the gauge value is
                    // 30 and the auxiliary map holds the target and rate keys with 50 and 0.6.
                    auxiliaryDataMap.put(((CardDataSetStatisticBO) dataHeadList.get(i)).getKey(), dataBodyList.get(i));
                }
            }
        }
        // The cell text is parsed by NumberUtils.createNumber, so "30" gives the Integer 30, and
        // text that is not numeric throws NumberFormatException.
        GaugeDataItem gaugeDataItem = new GaugeDataItem().setName(mainStatisticBO.getTitle()).setValue(mainStatisticValue == null ? null : NumberUtils.createNumber(mainStatisticValue.toString()));
        gauge.addSeries(new GaugeSeries().setData(new GaugeDataItem[]{gaugeDataItem}));
        Option option = gauge.getOption();
        GuageChartDataVO chartDataVO = new GuageChartDataVO();
        chartDataVO.setOption(option);
        chartDataVO.addAuxiliaryData(auxiliaryDataMap);
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return ResultVO.success(chartDataVO);
    }
}
