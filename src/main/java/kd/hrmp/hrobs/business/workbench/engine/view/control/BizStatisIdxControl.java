/*
 * Turns the statistic-indicator data set of a workbench card into a single key-to-value map. It
 * returns that map, together with the data set's paging fields, as a successful result.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.carddataset.vo.StatisIdxDataVO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;

/**
 * 指标  控件
 */
public class BizStatisIdxControl extends AbstractBizDSControl {


    private static final long serialVersionUID = -5873849822635680148L;
    private static final Log LOG = LogFactory.getLog(BizStatisIdxControl.class);

    /**
     * Only the first body row is read: header i gives the key and column i of that row gives the
     * value. For example, headers [{key:a},{key:b}] with rows [[5,7],[9,9]] give {a=5, b=7}, and
     * the second row is ignored.
     */
    @Override
    protected ResultVO doUpdateData(final BizWbInstructContext context, CardDataSetResult cardDataSetResult) {

        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        List<List<Object>> dataBodyLists = cardDataSetResult.getDataBodyList();
        LOG.info("workbench dataBodyLists.size():{}", dataBodyLists.size());
        // The linked map keeps header order. A repeated key keeps the later column's value, and an
        // empty body leaves the map empty while paging is still copied.
        Map<String, Object> statisIdxMap = new LinkedHashMap<>(dataHeadList.size());
        if (HRCollUtil.isNotEmpty(dataBodyLists)) {
            List<Object> dataBodyList = dataBodyLists.get(0);
            // The first row must have at least as many entries as the header list, or get(i)
            // throws.
            for (int i = 0; i < dataHeadList.size(); i++) {
                // 这里控制接口传过来的json串转换
                if (dataHeadList.get(i) instanceof JSONObject) {
                    CardDataSetStatisticBO cardDataSetStatisticBO = ((JSONObject) dataHeadList.get(i)).toJavaObject(CardDataSetStatisticBO.class);
                    statisIdxMap.put(cardDataSetStatisticBO.getKey(), dataBodyList.get(i));
                } else {
                    statisIdxMap.put(((CardDataSetStatisticBO) dataHeadList.get(i)).getKey(), dataBodyList.get(i));
                }
            }
        }
        StatisIdxDataVO datVO = new StatisIdxDataVO();
        datVO.addSource(statisIdxMap);
        datVO.setPageNum(cardDataSetResult.getPageNum());
        datVO.setPageSize(cardDataSetResult.getPageSize());
        datVO.setTotal(cardDataSetResult.getTotal());
        return ResultVO.success(datVO);
    }

}
