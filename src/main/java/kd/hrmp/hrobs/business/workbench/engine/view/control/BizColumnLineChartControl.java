/*
 * Draws a combined bar and line chart. buildDataSetStatisticsParam reads the leftIndicator and
 * rightIndicator content values and tags the left statistics "bar" and the right ones "line".
 * After the inherited parsing, doUpdateChartData builds one category x axis per dimension column.
 * For each statistic column it adds one value y axis and one series bound to that axis, which is a
 * bar or a line depending on the statistic header's type. The result also carries the sorted dimension id data
 * and the paging values.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.ChartDataVO;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.DimensionDataVO;
import kd.hr.hbp.common.workbench.engine.echarts.Option;
import kd.hr.hbp.common.workbench.engine.echarts.charts.bar.BarSeries;
import kd.hr.hbp.common.workbench.engine.echarts.charts.line.LineSeries;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.CategoryAxis;
import kd.hr.hbp.common.workbench.engine.echarts.components.coord.cartesian.ValueAxis;
import kd.hr.hbp.common.workbench.engine.echarts.origin.coord.cartesian.AxisOption;
import kd.hr.hbp.common.workbench.engine.echarts.origin.util.SeriesOption;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

public class BizColumnLineChartControl extends BizChartControl {

    private static final long serialVersionUID = 7670946837401025758L;

    @Override
    protected ResultVO doUpdateData(BizWbInstructContext context, CardDataSetResult cardDataSetResult) {
        return super.doUpdateData(context, cardDataSetResult);
    }

    @Override
    protected ChartDataVO doUpdateChartData(BizWbInstructContext context, CardDataSetResult cardDataSetResult, Map<Integer, List<String>> axisMap, Map<Integer, DimensionDataVO> dimensionIdxDataMap, Map<Integer, List<Object>> seriesMap) {
        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        Option option = new Option();
        // 构造x轴
        List<AxisOption> xAxisOptionList = new ArrayList<>(dataHeadList.size());
        for (Map.Entry<Integer, List<String>> xAxisEntry : axisMap.entrySet()) {
            Integer index = xAxisEntry.getKey();
            CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHeadList.get(index);
            CategoryAxis categoryAxis = new CategoryAxis().setName(dimensionBO.getTitle()).setData(xAxisEntry.getValue().toArray(new String[0]));
            xAxisOptionList.add(categoryAxis);
        }
        option.setXAxis(xAxisOptionList.toArray(new AxisOption[0]));
        // 构造y轴
        List<AxisOption> yAxisOptionList = new ArrayList<>(10);
        List<SeriesOption> seriesOptionList = new ArrayList<>(10);
        for (Map.Entry<Integer, List<Object>> seriesDataEntry : seriesMap.entrySet()) {
            Integer index = seriesDataEntry.getKey();
            CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHeadList.get(index);
            // Each statistic gets its own y axis, so one left and one right indicator produce two
            // y axes, and its series is bound to that axis below.
            yAxisOptionList.add(new ValueAxis().setName(statisticBO.getTitle()));
            String type = statisticBO.getType();
            // Only the type "bar", ignoring case, gives a bar series. Any other type, including
            // null, gives a line.
            SeriesOption seriesObj = "bar".equalsIgnoreCase(type) ? new BarSeries() : new LineSeries();
            seriesObj.setName(statisticBO.getTitle());
            seriesObj.setData(seriesDataEntry.getValue().toArray());
            seriesObj.setYAxisIndex(yAxisOptionList.size() - 1);
            seriesOptionList.add(seriesObj);
        }
        option.setYAxis(yAxisOptionList.toArray(new AxisOption[0]));
        option.setSeries(seriesOptionList.toArray(new SeriesOption[0]));
        ChartDataVO chartDataVO = new ChartDataVO();
        chartDataVO.setOption(option);
        chartDataVO.setDimensionData(dimensionIdxDataMap.values().stream().sorted().collect(Collectors.toList()));
        chartDataVO.setPageNum(cardDataSetResult.getPageNum());
        chartDataVO.setPageSize(cardDataSetResult.getPageSize());
        chartDataVO.setTotal(cardDataSetResult.getTotal());
        return chartDataVO;
    }

    @Override
    protected List<CardDataSetDimensionBO> buildDataSetDimensionParam(Map<String, Object> content) {
        return super.buildDataSetDimensionParam(content);
    }

    @Override
    protected List<CardDataSetStatisticBO> buildDataSetStatisticsParam(Map<String, Object> content) {
        // The returned list holds the left indicators first and then the right ones.
        List<CardDataSetStatisticBO> statisticList = new ArrayList<>(10);
        Object leftStatisticsObj = content.get("leftIndicator");
        // A missing value, or one whose text is empty, adds nothing for that side.
        if (leftStatisticsObj != null && StringUtils.isNotEmpty(leftStatisticsObj.toString())) {
            // The content value is written out as JSON and parsed back as a typed list, which
            // turns a list of maps into a list of CardDataSetStatisticBO.
            List<CardDataSetStatisticBO> statisticBOList = JSONArray.parseArray(JSONObject.toJSONString(leftStatisticsObj), CardDataSetStatisticBO.class);
            // Any type given in the content is overwritten here, so the side alone decides bar or
            // line.
            statisticBOList.forEach(statisticBO -> statisticBO.setType("bar"));

            statisticList.addAll(statisticBOList);
        }
        Object rightStatisticsObj = content.get("rightIndicator");
        if (rightStatisticsObj != null && StringUtils.isNotEmpty(rightStatisticsObj.toString())) {
            List<CardDataSetStatisticBO> statisticBOList = JSONArray.parseArray(JSONObject.toJSONString(rightStatisticsObj), CardDataSetStatisticBO.class);
            // Right-side indicators are always drawn as line series.
            statisticBOList.forEach(statisticBO -> statisticBO.setType("line"));

            statisticList.addAll(statisticBOList);
        }
        return statisticList;
    }
}
