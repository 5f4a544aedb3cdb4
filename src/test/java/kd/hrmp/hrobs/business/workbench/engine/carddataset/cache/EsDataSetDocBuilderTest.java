/*
 * Round-trips values through EsDataSetDocBuilder.toEsValue and fromEsValue for the "basedata"
 * type. A CardDataSetBaseData object keeps its value, and plain text passes through unchanged.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;

/** Base-data dimension values in the data set cache read back as they were written. */
public class EsDataSetDocBuilderTest {

    @Test
    public void baseDataAndPlainTextOfABaseDataDimensionComeBackAsWritten() {
        // The object goes in with id 12 and value "Research"; only the value is compared after
        // reading it back.
        Object stored = EsDataSetDocBuilder.toEsValue(new CardDataSetBaseData(12L, "Research"), "basedata");
        assertEquals("Research", ((CardDataSetBaseData) EsDataSetDocBuilder.fromEsValue(stored, "basedata")).getValue());
        assertEquals("Unassigned", EsDataSetDocBuilder.fromEsValue(EsDataSetDocBuilder.toEsValue("Unassigned", "basedata"), "basedata"));
    }
}
