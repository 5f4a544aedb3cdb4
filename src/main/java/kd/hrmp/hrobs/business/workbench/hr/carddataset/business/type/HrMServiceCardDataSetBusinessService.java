/*
 * Adapts a card data set whose data comes from a microservice. setBaseDataInfoId loads the service
 * record, keeps its factory prefix, cloud number, app number and service name (cloud and app
 * lowercased, empty ones turned into null), and builds a result helper from cloud, app and name.
 * For the design config, preview and data, a non-empty factory prefix routes the call through
 * DispatchServiceHelper.invokeService with prefix, app and name; otherwise invokeBizService is
 * used with cloud, app and name. In both cases the helper converts the raw return. The runtime
 * config is read from the stored card data set configuration. setBaseDataInfoId must run first.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.type;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.hr.carddataset.HRCardDataSetConfigUtil;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.AbstractCardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetConfigRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.DsMserviceInfoDomainServiceImpl;

public class HrMServiceCardDataSetBusinessService extends AbstractCardDataSetBusinessService {

    private static final Log LOG = LogFactory.getLog(HrMServiceCardDataSetBusinessService.class);
    private static final String DESIGN_CONFIG_METHOD = "getDesignConfig";
    private static final String PREVIEW_DATA_METHOD = "getPreviewData";
    private static final String RUNTIME_CONFIG_METHOD = "getRuntimeConfig";
    private static final String DATA_METHOD = "getData";

    /**
     * Decides the dispatch route: non-empty means invokeService with this prefix, empty or null
     * means invokeBizService with the cloud. It is read from the record field spelled
     * "factroyprefix".
     */
    private String factoryQualifiedPrefix;
    /**
     * Cloud and app numbers are kept lowercase, or null when the record leaves them empty.
     */
    private String mserviceCloud;
    private String mserviceApp;
    /**
     * Service name, taken from the record's "number" field.
     */
    private String mserviceName;

    /**
     * Built from cloud, app and name only, so conversion is the same whichever dispatch route a
     * call takes.
     */
    private CardDataSetApiResultHelper helper;

    @Override
    public void setBaseDataInfoId(String baseDataInfoId) {
        // The parent call comes first so that getBasedataInfoIdToLong reads the id just set.
        super.setBaseDataInfoId(baseDataInfoId);
        // 根据基础id获取面向对象
        DynamicObject dsMserviceInfoDy = DsMserviceInfoDomainServiceImpl.getInstance().findById(
            getBasedataInfoIdToLong(), "factroyprefix,mservicecloud.number,mserviceapp.number,number");
        factoryQualifiedPrefix = dsMserviceInfoDy.getString("factroyprefix");
        String cloudStr = dsMserviceInfoDy.getString("mservicecloud.number");
        String appStr = dsMserviceInfoDy.getString("mserviceapp.number");
        // Example: a cloud number "HR" is stored as "hr"; an empty value leaves mserviceCloud null
        // rather than an empty string.
        if (StringUtils.isEmpty(cloudStr)) {
            mserviceCloud = null;
        } else {
            mserviceCloud = cloudStr.toLowerCase();
        }
        if (StringUtils.isEmpty(appStr)) {
            mserviceApp = null;
        } else {
            mserviceApp = appStr.toLowerCase();
        }
        mserviceName = dsMserviceInfoDy.getString("number");
        // Created after lowercasing, so the helper sees the same cloud and app values the dispatch
        // calls use.
        helper = CardDataSetApiResultHelper.create(mserviceCloud, mserviceApp, mserviceName);
    }

    @Override
    public CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("MServiceCardDataSetBusinessService@getDesignConfig, colud:{}, app:{}, service:{} cardDataSetId:{}",
            mserviceCloud, mserviceApp, mserviceName, cardDataSetId);

        // Start time for the elapsed-time log, which the finally block writes even if dispatch or
        // parsing throws.
        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result;
            // On the prefix path the cloud is not passed at all; on the other path the prefix is
            // not used.
            if (StringUtils.isNotEmpty(factoryQualifiedPrefix)) {
                result = DispatchServiceHelper.invokeService(factoryQualifiedPrefix, mserviceApp, mserviceName,
                    DESIGN_CONFIG_METHOD, new Object[] {cardDataSetId, cardDataSetReq});
            } else {
                // 调用mservice的方法
                result = DispatchServiceHelper.invokeBizService(mserviceCloud, mserviceApp, mserviceName,
                    DESIGN_CONFIG_METHOD, new Object[] {cardDataSetId, cardDataSetReq});
            }
            // The raw service return is converted into a CardDataSetConfig by the helper.
            return helper.parseCardDataSetConfig(result);
        } finally {
            LOG.info(
                "MServiceCardDataSetBusinessService@getDesignConfig, colud:{}, app:{}, service:{} cardDataSetId:{},"
                    + " use time:{}",
                mserviceCloud, mserviceApp, mserviceName, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("MServiceCardDataSetBusinessService@getPreviewData, colud:{}, app:{}, service:{} cardDataSetId:{}",
            mserviceCloud, mserviceApp, mserviceName, cardDataSetId);

        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result;
            // Same route choice as getDesignConfig, invoking the service's getPreviewData method.
            if (StringUtils.isNotEmpty(factoryQualifiedPrefix)) {
                result = DispatchServiceHelper.invokeService(factoryQualifiedPrefix, mserviceApp, mserviceName,
                    PREVIEW_DATA_METHOD, new Object[] {cardDataSetId, cardDataSetReq});
            } else {
                // 调用mservice的方法
                result = DispatchServiceHelper.invokeBizService(mserviceCloud, mserviceApp, mserviceName,
                    PREVIEW_DATA_METHOD, new Object[] {cardDataSetId, cardDataSetReq});
            }

            // Preview and data share the same parser, so both service methods must return the same
            // result shape.
            return helper.parseCardDataSetResult(result);
        } finally {
            LOG.info(
                "MServiceCardDataSetBusinessService@getPreviewData, colud:{}, app:{}, service:{} cardDataSetId:{},"
                    + " use time:{}",
                mserviceCloud, mserviceApp, mserviceName, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("MServiceCardDataSetBusinessService@getRuntimeConfig, colud:{}, app:{}, service:{} cardDataSetId:"
            + "{}", mserviceCloud, mserviceApp, mserviceName, cardDataSetId);
        long startTime = System.currentTimeMillis();
        // The runtime config comes from the repository by cardDataSetId; no service is called, and
        // the service fields appear here only in the logs.
        try {
            // 获取卡片数据集配置数据
            DynamicObject dataSetConfigDyn =
                CardDataSetConfigRepository.getInstance().loadDynamicObject(cardDataSetId);
            return HRCardDataSetConfigUtil.dynTransModel(dataSetConfigDyn);
        } finally {
            LOG.info(
                "MServiceCardDataSetBusinessService@getRuntimeConfig, colud:{}, app:{}, service:{} cardDataSetId:"
                    + "{}, use time:{}",
                mserviceCloud, mserviceApp, mserviceName, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("MServiceCardDataSetBusinessService@getData, colud:{}, app:{}, service:{} cardDataSetId:{}",
            mserviceCloud, mserviceApp, mserviceName, cardDataSetId);

        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result;
            // Same route choice again, now invoking the service's getData method with the same two
            // arguments.
            if (StringUtils.isNotEmpty(factoryQualifiedPrefix)) {
                result = DispatchServiceHelper.invokeService(factoryQualifiedPrefix, mserviceApp, mserviceName,
                    DATA_METHOD, new Object[] {cardDataSetId, cardDataSetReq});
            } else {
                // 调用mservice的方法
                result = DispatchServiceHelper.invokeBizService(mserviceCloud, mserviceApp, mserviceName, DATA_METHOD,
                    new Object[] {cardDataSetId, cardDataSetReq});
            }

            // Uses the same conversion as the preview, so a result that parses in preview parses
            // here too.
            return helper.parseCardDataSetResult(result);
        } finally {
            // Runs whether the call returned or threw, so every request logs its elapsed
            // milliseconds.
            LOG.info("MServiceCardDataSetBusinessService@getData, colud:{}, app:{}, service:{} cardDataSetId:{},"
                + " use time:{}", mserviceCloud, mserviceApp, mserviceName, cardDataSetId,
                System.currentTimeMillis() - startTime);
        }
    }
}
