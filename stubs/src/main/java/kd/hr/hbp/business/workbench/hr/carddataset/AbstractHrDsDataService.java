// Stand-in for the host platform: base of an HR card data set plug-in, called by method name.
package kd.hr.hbp.business.workbench.hr.carddataset;

import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;

public abstract class AbstractHrDsDataService {

    /** The data set's dimensions, statistics, filter parameters and permission items. */
    public abstract CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq);

    /** The rows for the request's dimensions, statistics, filters and page. */
    public abstract CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq);

    /** The designer's preview runs the same query as the runtime data. */
    public CardDataSetApiResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        return getData(cardDataSetId, cardDataSetReq);
    }
}
