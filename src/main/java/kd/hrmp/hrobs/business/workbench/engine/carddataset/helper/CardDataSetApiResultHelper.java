/*
 * Turns the raw return of a card data set call into a checked CardDataSetApiResult, then converts
 * its data payload into a CardDataSetConfig or CardDataSetResult. Results can arrive as a
 * CardDataSetApiResult, either of two WorkBench result types, or a Map. Every parse method first
 * runs getCardDataSetApiResult, which rejects unsuccessful results, and only then picks a
 * conversion by the payload's runtime type. The info text fixed at construction is used only to
 * tag error logs. Every failure is logged and rethrown wrapped in RuntimeException.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.workbench.engine.carddataset.converter.WorkBenchConfigConverter;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;

/** 
* @description cardDataSet接口返回类型转换工具，支持不同的报表引擎构建的cardDataSet配置和数据的转换
*/
public class CardDataSetApiResultHelper {

    private static final Log LOG = LogFactory.getLog(CardDataSetApiResultHelper.class);

    /**
     * Source description built by the constructor and used only in error logs, so a failed
     * conversion can be traced to the service or class that produced the result.
     */
    private final String info;

    /**
     * Describes a result that came from a microservice call, by its cloud, app and method names.
     */
    protected CardDataSetApiResultHelper(String mserviceCloud, String mserviceApp, String mserviceName) {
        info = String.format("colud:%s, app:%s, method:%s", mserviceCloud, mserviceApp, mserviceName);
    }

    /**
     * Describes a result that came from a local class call, by app id and class name.
     */
    protected CardDataSetApiResultHelper(String appId, String className) {
        info = String.format("appId:%s, className:%s", appId, className);
    }

    /**
     * The factories mirror the two protected constructors; the overload chosen only changes how
     * info reads in the logs.
     */
    public static CardDataSetApiResultHelper create(String mserviceCloud, String mserviceApp, String mserviceName) {
        return new CardDataSetApiResultHelper(mserviceCloud, mserviceApp, mserviceName);
    }

    public static CardDataSetApiResultHelper create(String appId, String className) {
        return new CardDataSetApiResultHelper(appId, className);
    }

    /**
     * The result is unwrapped and checked first, so an unsuccessful call fails before any payload
     * conversion. An existing CardDataSetConfig is returned as is, a WorkBenchConfigInfo goes
     * through WorkBenchConfigConverter, a String is parsed as text, and any other payload is
     * handed to dataFromMap. A conversion failure is logged with the payload's simple class name
     * and rethrown as RuntimeException.
     */
    public CardDataSetConfig parseCardDataSetConfig(Object result) {
        CardDataSetApiResult apiResult = getCardDataSetApiResult(result);
        Object data = apiResult.getData();
        try {
            if (data instanceof CardDataSetConfig) {
                return (CardDataSetConfig) data;
            } else if (data instanceof WorkBenchConfigInfo) {
                return WorkBenchConfigConverter.convert((WorkBenchConfigInfo) data);
            } else if (data instanceof String) {
                return (CardDataSetConfig) apiResult.dataFromString(CardDataSetConfig.class);
            } else {
                return (CardDataSetConfig) apiResult.dataFromMap(CardDataSetConfig.class);
            }
        } catch (Exception e) {
            LOG.error("CardDataSetApiResultHelper@parseCardDataSetConfig fail! {}, data type:{} ", info, data == null ? null : data.getClass().getSimpleName());
            throw new RuntimeException(e);
        }
    }

    /**
     * Same flow as parseCardDataSetConfig, but with no WorkBench branch: a CardDataSetResult
     * payload is returned unchanged, a String is parsed, and anything else goes to dataFromMap.
     */
    public CardDataSetResult parseCardDataSetResult(Object result) {
        CardDataSetApiResult apiResult = getCardDataSetApiResult(result);
        Object data = apiResult.getData();
        try {
            if (data instanceof CardDataSetResult) {
                return (CardDataSetResult) data;
            } else if (data instanceof String) {
                return (CardDataSetResult) apiResult.dataFromString(CardDataSetResult.class);
            } else {
                return (CardDataSetResult) apiResult.dataFromMap(CardDataSetResult.class);
            }
        } catch (Exception e) {
            LOG.error("CardDataSetApiResultHelper@parseCardDataSetResult fail! {}, data type:{} ", info, data == null ? null : data.getClass().getSimpleName());
            throw new RuntimeException(e);
        }
    }

    /**
     * Variant for payloads that may be a WorkBenchDataInfo. The request is needed because the
     * column heads used to reshape the report rows come from the CardDataSetResult built from it.
     * String and other payloads are converted as in the one-argument overload.
     */
    public CardDataSetResult parseCardDataSetResult(Object result, CardDataSetReq cardDataSetReq) {
        CardDataSetApiResult apiResult = getCardDataSetApiResult(result);
        Object data = apiResult.getData();
        try {
            if (data instanceof WorkBenchDataInfo) {
                return dataFromWorkBenchDataInfo(cardDataSetReq, (WorkBenchDataInfo) data);
            } else if (data instanceof String) {
                return (CardDataSetResult) apiResult.dataFromString(CardDataSetResult.class);
            } else {
                return (CardDataSetResult) apiResult.dataFromMap(CardDataSetResult.class);
            }
        } catch (Exception e) {
            LOG.error("CardDataSetApiResultHelper@parseCardDataSetResult fail! {}, data type:{} ", info, data == null ? null : data.getClass().getSimpleName());
            throw new RuntimeException(e);
        }
    }

    /**
     * Reshapes WorkBench report rows into card rows ordered by the result's head list. Each report
     * row is a list of Object[] cells aligned with getHeadKeys, and each head's key is looked up
     * there. A head whose key is absent adds nothing, so a row can have fewer columns than heads,
     * while a null cell adds a null column. Example: heads [dimension org of type org, statistic
     * cnt], head keys [cnt, org] and row [[5], [Sales, 101]] give [CardDataSetBaseData(Sales,
     * 101), 5].
     */
    private CardDataSetResult dataFromWorkBenchDataInfo(CardDataSetReq cardDataSetReq, WorkBenchDataInfo workBenchDataInfo) {
        LOG.info("CardDataSetApiResultHelper@dataFromWorkBenchDataInfo workBenchDataInfo:{}", workBenchDataInfo);
        CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);

        List<Object> dataHeadList = cardDataSetResult.getDataHeadList();
        List<String> reportHeadKeyList = workBenchDataInfo.getHeadKeys();
        List<List<Object[]>> reportDataList = workBenchDataInfo.getData();

        List<List<Object>> dataBodyList = new ArrayList<>();
        if (reportDataList != null) {
            for (List<Object[]> reportData : reportDataList) {
                List<Object> convertedList = new ArrayList<>();

                for (Object dataHead : dataHeadList) {
                    if (dataHead instanceof CardDataSetDimensionBO) {
                        CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHead;
                        String headKey = dimensionBO.getKey();
                        String dataType = dimensionBO.getDataType();
                        if (reportHeadKeyList.contains(headKey)) {
                            // indexOf returns the first match, so if head keys repeat, only the
                            // first matching column is read.
                            int index = reportHeadKeyList.indexOf(headKey);
                            Object[] array = reportData.get(index);
                            if (array == null) {
                                convertedList.add(null);
                                continue;
                            }
                            // basedata、adminorg、org字段类型，返回的数据是1组value和id，[value,id]
                            // 把[value,id]转成CardDataSetBaseData(基础资料value,基础资料ID)
                            // 基础资料value/id都是非必录属性
                            Object valueObj = array.length > 0 ? array[0] : null;
                            if ("basedata".equalsIgnoreCase(dataType) || "adminorg".equalsIgnoreCase(dataType) || "org".equalsIgnoreCase(dataType)) {
                                Object idObj = array.length > 1 ? array[1] : null;
                                CardDataSetBaseData dsBaseData = new CardDataSetBaseData();
                                // A non-null value is stored as text through String.valueOf, while
                                // the id keeps its original object type.
                                dsBaseData.setValue(valueObj == null ? null : String.valueOf(valueObj));
                                dsBaseData.setId(idObj);
                                convertedList.add(dsBaseData);
                            } else {
                                convertedList.add(valueObj);
                            }
                        }
                    } else if (dataHead instanceof CardDataSetStatisticBO) {
                        CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHead;
                        String headKey = statisticBO.getKey();
                        if (reportHeadKeyList.contains(headKey)) {
                            int index = reportHeadKeyList.indexOf(headKey);
                            Object[] array = reportData.get(index);
                            if (array == null) {
                                convertedList.add(null);
                                continue;
                            }
                            // 统计字段取[value]中的原始值value作为column数据
                            Object valueObj = array.length > 0 ? array[0] : null;
                            convertedList.add(valueObj);
                        }
                    }
                }

                dataBodyList.add(convertedList);
            }
        }
        cardDataSetResult.setDataBodyList(dataBodyList);
        // A total already above zero is kept. Otherwise the row count is used, for example 3
        // converted rows give 3 and no rows give 0.
        if (cardDataSetResult.getTotal() <= 0) {
            cardDataSetResult.setTotal(dataBodyList.size());
        }
        LOG.info("CardDataSetApiResultHelper@dataFromWorkBenchDataInfo result:{}", cardDataSetResult);
        return cardDataSetResult;
    }

    /**
     * Only unsuccessful results are rejected. A blank code becomes 0 and a blank message becomes a
     * fixed default, so the ErrorCode is never built from empty text.
     */
    private void checkResult(CardDataSetApiResult apiResult) {
        if (!apiResult.isSuccess()) {
            String errorCode = apiResult.getCode();
            String message = apiResult.getMsg();
            if (StringUtils.isEmpty(errorCode)) {
                errorCode = "0";
            }
            if (StringUtils.isEmpty(message)) {
                message = "CardDataSetApiResultHelper@getCardDataSetApiResult fail!";
            }
            throw new KDBizException(new ErrorCode(errorCode, message));
        }
    }

    /**
     * An already built CardDataSetApiResult is used directly. The two WorkBench result types are
     * adapted by copying their success flag, error code, message and data. Anything else is cast
     * to a Map for fromMap, so a non-Map input fails at the cast. Every failure, including the
     * KDBizException from checkResult, is logged with info and the input's class name and rethrown
     * wrapped in RuntimeException.
     */
    public CardDataSetApiResult getCardDataSetApiResult(Object result) {
        try {
            CardDataSetApiResult apiResult = null;
            if (result instanceof CardDataSetApiResult) {
                apiResult = (CardDataSetApiResult) result;
            } else if (result instanceof WorkBenchCfgResultInfo) {
                WorkBenchCfgResultInfo workBenchCfgResultInfo = (WorkBenchCfgResultInfo) result;
                apiResult = new CardDataSetApiResult(workBenchCfgResultInfo.isSuccess(),
                        workBenchCfgResultInfo.getErrorCode(),
                        workBenchCfgResultInfo.getMessage(),
                        workBenchCfgResultInfo.getData());
            } else if (result instanceof WorkBenchDataResultInfo) {
                WorkBenchDataResultInfo workBenchDataResultInfo = (WorkBenchDataResultInfo) result;
                apiResult = new CardDataSetApiResult(workBenchDataResultInfo.isSuccess(),
                        workBenchDataResultInfo.getErrorCode(),
                        workBenchDataResultInfo.getMessage(),
                        workBenchDataResultInfo.getData());
            } else {
                Map<String,Object> resultMap = (Map<String,Object>)result;
                apiResult = CardDataSetApiResult.fromMap(resultMap);
            }

            checkResult(apiResult);

            return apiResult;
        } catch (Exception e) {
            LOG.error("CardDataSetApiResultHelper@getCardDataSetApiResult fail! {}, data type:{} ", info, result == null ? null : result.getClass().getSimpleName());
            throw new RuntimeException(e);
        }
    }

}
