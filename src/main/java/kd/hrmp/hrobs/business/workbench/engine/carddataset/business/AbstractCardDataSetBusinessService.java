/*
 * Base class for card data set services; it holds the bound base data info id as a string.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business;

public abstract class AbstractCardDataSetBusinessService implements ICardDataSetBusinessService{

    private String baseDataInfoId;

    public void setBaseDataInfoId(String baseDataInfoId) {
        this.baseDataInfoId = baseDataInfoId;
    }

    public String getBaseDataInfoId() {
        return baseDataInfoId;
    }

    /**
     * Long.valueOf throws NumberFormatException when the stored id is null or not numeric.
     */
    public Long getBasedataInfoIdToLong() {
        return Long.valueOf(baseDataInfoId);
    }
}
