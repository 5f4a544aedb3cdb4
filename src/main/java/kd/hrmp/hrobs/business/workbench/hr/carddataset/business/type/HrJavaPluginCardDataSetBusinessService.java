/*
 * Adapts a card data set whose data comes from a Java business plugin. setBaseDataInfoId loads the
 * plugin record, keeps its app number and class name, and builds a result helper for that pair.
 * The design-config, preview and data calls then invoke the plugin method of the same name through
 * HREventServiceHelper, passing (cardDataSetId, cardDataSetReq), and hand the raw return to the
 * helper for conversion. The runtime config is never asked of the plugin; it is read from the
 * stored card data set configuration. setBaseDataInfoId must run before any other call, because
 * the others read appId, className and helper.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.type;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HREventServiceHelper;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hr.hbp.common.workbench.hr.carddataset.HRCardDataSetConfigUtil;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.AbstractCardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetApiResultHelper;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.repository.CardDataSetConfigRepository;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.DsJavaInfoDomainServiceImpl;

public class HrJavaPluginCardDataSetBusinessService extends AbstractCardDataSetBusinessService {
    private static final Log LOG =
            LogFactory.getLog(HrJavaPluginCardDataSetBusinessService.class);
    /**
     * Method names the plugin is invoked by; each invocation passes the two arguments
     * (cardDataSetId, cardDataSetReq) in that order.
     */
    private static final String DESIGN_CONFIG_METHOD = "getDesignConfig";
    private static final String PREVIEW_DATA_METHOD = "getPreviewData";
    private static final String RUNTIME_CONFIG_METHOD = "getRuntimeConfig";
    private static final String DATA_METHOD = "getData";

    /**
     * App number from the plugin record; null until setBaseDataInfoId has run.
     */
    private String appId;

    private String className;

    /**
     * Converts the untyped plugin return values into card data set models; rebuilt whenever the
     * base id changes.
     */
    private CardDataSetApiResultHelper helper;

    @Override
    public void setBaseDataInfoId(String baseDataInfoId) {
        // The parent call comes first so that getBasedataInfoIdToLong below reads the id just set.
        super.setBaseDataInfoId(baseDataInfoId);
        // 根据基础id获取面向对象
        DynamicObject dsJavaInfoDy =
                DsJavaInfoDomainServiceImpl.getInstance().findById(getBasedataInfoIdToLong(), "app.app.number,number");
        // "app.app.number" follows the record's app reference to its number, while "number" on the
        // next line is the plugin class name.
        appId = dsJavaInfoDy.getString("app.app.number");
        className = dsJavaInfoDy.getString("number");

        // The helper is built only after both fields are read, so it is bound to the same app and
        // class that later calls invoke.
        helper = CardDataSetApiResultHelper.create(appId, className);
    }

    @Override
    public CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("HrPluginCardDataSetBusinessService@getDesignConfig, app:{}, classname:{} cardDataSetId:{}",
                appId, className, cardDataSetId);

        // Start time for the elapsed-time log, which the finally block writes even if the plugin
        // call or parsing throws.
        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result = HREventServiceHelper.invokeBizPlugin(appId, className, DESIGN_CONFIG_METHOD,
                    new Object[] {cardDataSetId, cardDataSetReq});

            // The plugin returns a plain Object; the helper turns it into a CardDataSetConfig.
            return helper.parseCardDataSetConfig(result);
        } finally {
            LOG.info(
                    "HrPluginCardDataSetBusinessService@getDesignConfig, app:{}, classname:{} cardDataSetId:{}, use time:{}",
                    appId, className, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("HrPluginCardDataSetBusinessService@getPreviewData, app:{}, classname:{} cardDataSetId:{}",
                appId, className, cardDataSetId);

        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result = HREventServiceHelper.invokeBizPlugin(appId, className, PREVIEW_DATA_METHOD,
                    new Object[] {cardDataSetId, cardDataSetReq});

            // Preview and data share the same parser, so both plugin methods must return the same
            // result shape.
            return helper.parseCardDataSetResult(result);
        } finally {
            LOG.info("HrPluginCardDataSetBusinessService@getPreviewData, app:{}, classname:{} cardDataSetId:{},"
                    + " use time:{}", appId, className, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {

        LOG.info("HrPluginCardDataSetBusinessService@getRuntimeConfig, app:{}, classname:{} cardDataSetId:{}",
                appId, className, cardDataSetId);

        long startTime = System.currentTimeMillis();
        try {
            // 获取卡片数据集配置数据
            DynamicObject dataSetConfigDyn =
                    CardDataSetConfigRepository.getInstance().loadDynamicObject(cardDataSetId);
            return HRCardDataSetConfigUtil.dynTransModel(dataSetConfigDyn);
        } finally {
            LOG.info("HrPluginCardDataSetBusinessService@getRuntimeConfig, app:{}, classname:{} cardDataSetId:{},"
                    + " use time:{}", appId, className, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("HrPluginCardDataSetBusinessService@getData, app:{}, classname:{} cardDataSetId:{}", appId,
                className, cardDataSetId);

        long startTime = System.currentTimeMillis();
        try {
            // 调用service的方法
            Object result = HREventServiceHelper.invokeBizPlugin(appId, className, DATA_METHOD,
                    new Object[] {cardDataSetId, cardDataSetReq});
            // 适配结果
            return helper.parseCardDataSetResult(result);
        } finally {
            LOG.info("HrPluginCardDataSetBusinessService@getData, app:{}, classname:{} cardDataSetId:{},"
                    + " use time:{}", appId, className, cardDataSetId, System.currentTimeMillis() - startTime);
        }
    }
}
