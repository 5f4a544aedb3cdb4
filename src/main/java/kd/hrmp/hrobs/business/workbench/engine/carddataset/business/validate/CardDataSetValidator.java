/*
 * Checks workbench card data set traffic in two places. validateWBCardFields loads the runtime
 * config of a data set through CardDataSetServiceHelper and reports which dimension, statistic,
 * param and auth keys a card refers to that the config does not define. validateResp checks a data
 * set result only when its body has rows. It first checks that the head and the first row have the
 * same length, and only then checks each first-row value against the type of its head column. That
 * order keeps the index into the row in range. Every failure is raised as a KDBizException
 * carrying a workbench error code.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetValidatorBo;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetDimension;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetFilterParam;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetStatistic;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.engine.constants.enums.WorkbenchErrorCodeEnum;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;

/**
 * 数据集请求响应校验器
 * 1.数据请求校验
 */
public class CardDataSetValidator {
    private static final Log LOG = LogFactory.getLog(CardDataSetValidator.class);

    /**
     * 校验数据集请求参数，当前不做校验
     */
    public static void validateReq(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
    }

    /**
     * 校验卡片配置 字段一致性
     *
     * @param cardDataSetId           校验的数据集
     * @param cardDataSetValidatorBo: 维度key、指标key、参数key、权限key
     */
    public static CardDataSetValidatorBo validateWBCardFields(Long cardDataSetId,
                                                              CardDataSetValidatorBo cardDataSetValidatorBo) {
        // The config is fetched on every call. A missing data set stops the check with an
        // exception rather than reporting every key as inconsistent.
        CardDataSetConfig cardDataSetConfig = CardDataSetServiceHelper.getRuntimeConfig(cardDataSetId);
        if (cardDataSetConfig == null) {
            throw new KDBizException(
                    new ErrorCode(WorkbenchErrorCodeEnum.DS_DATA_REQ_VALIDATE_ERROR.getErrorCode(),
                            ResManager.loadKDString("数据集不存在。", "CardDataSetValidator_6", "hrmp-hrobs-business", new Object[0])));
        }

        // A list stays empty when the card sends no keys of that kind. The result therefore
        // carries an empty list both when every key matched and when none was sent.
        List<String> inconsistentDimensions = new ArrayList<>();
        List<String> inconsistentStatistics = new ArrayList<>();
        List<String> inconsistentParams = new ArrayList<>();
        List<String> inconsistentAuths = new ArrayList<>();

        // 检测维度
        List<String> cardDataSetDimensionReqList = cardDataSetValidatorBo.getDimensionKeyList();
        if (cardDataSetDimensionReqList != null && !cardDataSetDimensionReqList.isEmpty()) {
            // The requested list itself becomes the result, with no copy made here, so removeAll
            // below changes the list object the getter returned. If the config has no dimensions,
            // every requested key is reported. Example: requested [a, b, c] against group keys [a,
            // c] leaves [b].
            inconsistentDimensions = cardDataSetDimensionReqList;
            List<CardDataSetDimension> cardDataSetDimensionList = cardDataSetConfig.getDimensionList();
            if (cardDataSetDimensionList != null && !cardDataSetDimensionList.isEmpty()) {
                List<String> cardDataSetDimensionKeys = cardDataSetDimensionList.stream()
                        .map(CardDataSetDimension::getGroupKey).collect(Collectors.toList());
                // removeAll drops every occurrence of a matched key. A repeated key that matches
                // disappears entirely, while a repeated unmatched key is reported as many times as
                // it was sent.
                inconsistentDimensions.removeAll(cardDataSetDimensionKeys);
            }
        }

        // 检测指标是否存在
        List<String> cardDataSetStatisticsReqList = cardDataSetValidatorBo.getStatisticsKeyList();
        if (cardDataSetStatisticsReqList != null && !cardDataSetStatisticsReqList.isEmpty()) {
            // Same pattern as for dimensions, matched on statistic keys. The getter's list is
            // reused and reduced in place.
            inconsistentStatistics = cardDataSetStatisticsReqList;
            List<CardDataSetStatistic> cardDataSetStatisticsList = cardDataSetConfig.getStatisticList();
            if (cardDataSetStatisticsList != null && !cardDataSetStatisticsList.isEmpty()) {
                List<String> cardDataSetStatisticsKeys = cardDataSetStatisticsList.stream()
                        .map(CardDataSetStatistic::getStatisticKey).collect(Collectors.toList());
                inconsistentStatistics.removeAll(cardDataSetStatisticsKeys);
            }
        }

        // 检测参数
        List<String> cardDataSetParamReqList = cardDataSetValidatorBo.getParamKeyList();
        if (cardDataSetParamReqList != null && !cardDataSetParamReqList.isEmpty()) {
            // Params are matched against the keys of the config's filter params.
            inconsistentParams = cardDataSetParamReqList;
            List<CardDataSetFilterParam> cardDataSetParamList = cardDataSetConfig.getFilterParamList();
            if (cardDataSetParamList != null && !cardDataSetParamList.isEmpty()) {
                List<String> cardDataSetParamKeys = cardDataSetParamList.stream()
                        .map(CardDataSetFilterParam::getParamKey).collect(Collectors.toList());
                inconsistentParams.removeAll(cardDataSetParamKeys);
            }
        }

        // 检测权限
        List<String> cardDataSetAuthReqList = cardDataSetValidatorBo.getAuthKeyList();
        if (cardDataSetAuthReqList != null && !cardDataSetAuthReqList.isEmpty()) {
            inconsistentAuths = cardDataSetAuthReqList;
            Map<String, Object> other = cardDataSetConfig.getOther();
            // Auth keys are matched against the id of each entry in the permissinConfig list kept
            // in the config's other map. Without that list, all requested auth keys stay reported.
            if (other != null && other.get("permissinConfig") != null) {
                // The value is taken to be a list of maps, and the cast is not checked here.
                List<Map<String, Object>> authList = (List<Map<String, Object>>) (cardDataSetConfig.getOther().get("permissinConfig"));
                if (authList != null && !authList.isEmpty()) {
                    // Entries without an id are ignored. Ids are compared by their toString form,
                    // so a numeric id 12 matches the requested key "12".
                    List<String> cardDataSetAuthKeys = authList.stream()
                            .filter(dyn -> dyn.get("id") != null)
                            .map(dyn -> dyn.get("id").toString())
                            .collect(Collectors.toList());
                    inconsistentAuths.removeAll(cardDataSetAuthKeys);
                }
            }
        }
        // The constructor order is dimensions, statistics, params, auths, matching the four key
        // lists of the input object.
        return new CardDataSetValidatorBo(inconsistentDimensions, inconsistentStatistics,
                inconsistentParams, inconsistentAuths);
    }

    /**
     * 校验数据集数据响应数据
     */
    public static void validateResp(Long cardDataSetId, CardDataSetResult data) {

        List<Object> dataHeadList = data.getDataHeadList();
        List<List<Object>> dataBodyLists = data.getDataBodyList();

        // When HRCollUtil reports the body as empty, nothing is checked, so the head may hold
        // anything.
        if (HRCollUtil.isNotEmpty(dataBodyLists)) {
            // The length check must run first, because the type check indexes the first row by
            // head position.
            validateRespWithLength(dataHeadList, dataBodyLists);
            validateRespWithDataType(dataHeadList, dataBodyLists);
        }

    }

    /**
     * 校验数据头和数据体长度是否一致
     *
     * @param dataHeadList  数据集头
     * @param dataBodyLists 数据集体
     */
    private static void validateRespWithLength(List<Object> dataHeadList, List<List<Object>> dataBodyLists) {
        // A body that has rows but whose head has no columns is rejected.
        if (HRCollUtil.isEmpty(dataHeadList)) {
            throw new KDBizException(new ErrorCode(
                    WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                    ResManager.loadKDString("数据头为空。",
                            "CardDataSetValidator_2", "hrmp-hrobs-business",
                            new Object[0])));
        }
        int dataHeadSize = dataHeadList.size();
        // Only the first row is measured, and later rows are not compared. Example: three head
        // columns with a first row of four values throws, whatever the other rows hold.
        int dataBodySize = dataBodyLists.get(0).size();
        LOG.info("workbench dataHead.size:{} dataBody.size:{}", dataHeadSize, dataBodySize);
        if (dataHeadSize != dataBodySize) {
            throw new KDBizException(new ErrorCode(
                    WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                    ResManager.loadKDString("数据头和数据体长度不一致。",
                            "CardDataSetValidator_0", "hrmp-hrobs-business",
                            new Object[0])));
        }
    }

    /**
     * 按第一行数据校验字段类型和数据类型是否一致
     * 1.指标为文本时，值必须是字符
     * 2.指标为数值时，值必须是数字
     * 3.维度为【基础资料、行政组织、业务单元】时，值必须是基础资料数据，其他维度的值不能是基础资料数据
     */
    private static void validateRespWithDataType(List<Object> dataHeadList, List<List<Object>> dataBodyLists) {
        // Only the first row is type-checked. Position i in that row corresponds to head column i.
        List<Object> dataBodyList = dataBodyLists.get(0);
        for (int i = 0; i < dataHeadList.size(); i++) {
            Object dataHead = dataHeadList.get(i);
            // Head entries that are neither dimension nor statistic objects are passed over
            // without a check.
            if (dataHead instanceof CardDataSetDimensionBO) {
                CardDataSetDimensionBO dimensionBO = (CardDataSetDimensionBO) dataHead;
                String dataType = dimensionBO.getDataType();
                Object dataBody = dataBodyList.get(i);
                // A null value passes for any type, since there is no value whose type could be
                // checked.
                if (dataBody == null) {
                    LOG.info("workbench dataBodyList.get({}) is null", i);
                    continue;
                }
                boolean matchType = dataBody instanceof CardDataSetBaseData;
                // Type names compare case-insensitively. For basedata, adminorg and org dimensions
                // the value must be a CardDataSetBaseData. For every other dimension type,
                // including a null type, a CardDataSetBaseData value is rejected.
                if ("basedata".equalsIgnoreCase(dataType)
                        || "adminorg".equalsIgnoreCase(dataType) || "org".equalsIgnoreCase(dataType)) {
                    if (!matchType) {
                        throw new KDBizException(new ErrorCode(
                                WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                                ResManager.loadKDString("维度字段类型【基础资料、行政组织、业务单元】的字段值类型不正确，字段：%1$s。",
                                        "CardDataSetValidator_1", "hrmp-hrobs-business",
                                        new Object[]{dimensionBO.getKey()})));
                    }
                } else if (matchType) {
                    throw new KDBizException(new ErrorCode(
                            WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                            ResManager.loadKDString("维度字段值类型不正确，字段：%1$s。",
                                    "CardDataSetValidator_3", "hrmp-hrobs-business",
                                    new Object[]{dimensionBO.getKey()})));
                }
            } else if (dataHead instanceof CardDataSetStatisticBO) {
                CardDataSetStatisticBO statisticBO = (CardDataSetStatisticBO) dataHead;
                String dataType = statisticBO.getDataType();
                Object dataBody = dataBodyList.get(i);
                if (dataBody == null) {
                    LOG.info("workbench dataBodyList.get({}) is null", i);
                    continue;
                }
                // A number statistic accepts any Number subtype, such as Integer or BigDecimal. A
                // numeric string such as "5" is rejected.
                if ("number".equalsIgnoreCase(dataType)) {
                    if (!(dataBody instanceof Number)) {
                        throw new KDBizException(new ErrorCode(
                                WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                                ResManager.loadKDString("指标字段类型【数值】的字段值类型不正确，字段：%1$s。",
                                        "CardDataSetValidator_4", "hrmp-hrobs-business",
                                        new Object[]{statisticBO.getKey()})));
                    }
                } else if ("string".equalsIgnoreCase(dataType)) {
                    // A string statistic needs an actual String, so a Number value is rejected.
                    // Statistic types other than number and string are not checked at all.
                    if (!(dataBody instanceof String)) {
                        throw new KDBizException(new ErrorCode(
                                WorkbenchErrorCodeEnum.DS_DATA_RESP_VALIDATE_ERROR.getErrorCode(),
                                ResManager.loadKDString("指标字段类型【文本】的字段值类型不正确，字段：%1$s。",
                                        "CardDataSetValidator_5", "hrmp-hrobs-business",
                                        new Object[]{statisticBO.getKey()})));
                    }
                }
            }
        }
    }

}
