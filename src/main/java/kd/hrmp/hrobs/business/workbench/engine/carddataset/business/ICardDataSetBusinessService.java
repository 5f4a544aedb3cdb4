/*
 * Contract for card data set services: design-time and runtime configuration, designer preview
 * data and runtime data, each looked up by data set id plus a request.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business;

import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

public interface ICardDataSetBusinessService {

    CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq);

    CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq);

    CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq);

    CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq);
}
