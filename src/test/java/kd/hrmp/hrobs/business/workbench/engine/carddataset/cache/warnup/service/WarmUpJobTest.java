package kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.warnup.service;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import kd.bos.host.Threads;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.helper.CardDataSetServiceHelper;
import kd.hrmp.hrobs.testkit.Host;

/** Warm-up as the users of the preheat roles fills the cache of the published page's data set cards (warm-seed.json). */
public class WarmUpJobTest {

    @Test
    public void usersOfThePreheatRolesGetTheCardsTheyMaySee() throws Exception {
        Host.seed("src/test/resources/cards/warm-seed.json");
        EsDataSetMappingBuilder.buildAndCreateIndex("951", CardDataSetServiceHelper.getRuntimeConfig(951L));
        Host.call(DataSetCacheWarmUpService.class, "warmUpCache");
        Threads.awaitAll();
        TreeSet<String> cached = new TreeSet<>();
        for (Map<String, Object> doc : EsStorageFactory.getStorage("hr")
                .query("hrobs_ds_cache_951", null, null, null, null, false, 0, 0).getResultData()) {
            cached.add(doc.get("user_id") + ":" + doc.get("wbcard_id"));
        }
        // roles HR01 (7, 8) and HR02 (8): user 8 may not see the employee column chart; the link card has no data set
        assertEquals("[7:c_col, 7:c_pie, 8:c_pie]", cached.toString());
    }
}
