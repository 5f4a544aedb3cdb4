/*
 * Static entry points for fetching a card data set's design config, runtime config, preview data
 * or data. Each call builds a new CardDataSetEsCacheDecorator for the given id and forwards the
 * same arguments to the matching ICardDataSetBusinessService method. Nothing is kept between
 * calls.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.ICardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.dectrator.CardDataSetEsCacheDecorator;

public class CardDataSetServiceHelper {

    private static final Log LOG = LogFactory.getLog(CardDataSetServiceHelper.class);

    /**
     * 根据cardDataSetId获取设计配置
     *
     * @param cardDataSetId cardDataSetId
     * @param cardDataSetReq 请求参数
     * @return CardDataSetConfig
     */
    public static CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // A fresh decorator is built per call and bound to the id, and the same id is passed again
        // as the method argument.
        ICardDataSetBusinessService dectorator = new CardDataSetEsCacheDecorator(cardDataSetId);
        return dectorator.getDesignConfig(cardDataSetId, cardDataSetReq);
    }

    /**
     * 卡片预览数据获取
     *
     * @param cardDataSetId 卡片ID
     * @param cardDataSetReq 筛选条件
     * @return 卡片数据
     */
    public static CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        ICardDataSetBusinessService dectorator = new CardDataSetEsCacheDecorator(cardDataSetId);
        return dectorator.getPreviewData(cardDataSetId, cardDataSetReq);
    }

    /**
     * 根据cardDataSetId获取运行时配置
     *
     * @param cardDataSetId cardDataSetId
     * @return CardDataSetConfig
     */
    public static CardDataSetConfig getRuntimeConfig(Long cardDataSetId) {
        // Callers with no filters get the runtime config for an empty CardDataSetReq.
        return getRuntimeConfig(cardDataSetId, new CardDataSetReq());
    }

    /**
     * 根据cardDataSetId获取运行时配置
     *
     * @param cardDataSetId cardDataSetId
     * @param cardDataSetReq 请求参数
     * @return CardDataSetConfig
     */
    public static CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        ICardDataSetBusinessService dectorator = new CardDataSetEsCacheDecorator(cardDataSetId);
        return dectorator.getRuntimeConfig(cardDataSetId, cardDataSetReq);
    }

    /**
     * 卡片数据获取
     *
     * @param cardDataSetId 卡片ID
     * @param cardDataSetReq 筛选条件
     * @return 卡片数据
     */
    public static CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Data and preview data take the same route, and both differ only in which decorator
        // method is invoked.
        ICardDataSetBusinessService dectorator = new CardDataSetEsCacheDecorator(cardDataSetId);
        return dectorator.getData(cardDataSetId, cardDataSetReq);
    }

}
