/*
 * Exercises CardDataSetServiceHelper against data sets seeded before each test: 901 answers
 * through a Java plug-in, 902 through a microservice and 903 through an HR report. req builds a
 * request with one dimension and one statistic, tied to page P1 and card C1. rows renders a result
 * as its total plus its JSON body, so one string comparison checks both. The cache test creates
 * the 901 index, then drives reads, a forced refresh and each EsDataSetCacheCleaner method. It
 * counts documents through docs and waitForDocs.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.host.Journal;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetCacheCtxBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetCacheCleaner;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.cache.EsDataSetMappingBuilder;
import kd.hrmp.hrobs.testkit.Host;

/** Jobs 10 and 13: data sets through their type, and the result cache in front of them. */
public class CardDataSetJobTest {

    /**
     * Every test reads its data sets from the same seed file, loaded fresh before each one.
     */
    @Before
    public void seed() throws Exception {
        Host.seed("src/test/resources/carddataset/ds-seed.json");
    }

    /**
     * The statistic is always typed "number". The caller picks the dimension's type because the
     * validation test needs a mismatched one. The P1/C1 cache context is what the later cleaner
     * calls by page and by detail match against.
     */
    private static CardDataSetReq req(String dim, String dimType, String stat) {
        CardDataSetDimensionBO d = new CardDataSetDimensionBO();
        d.setKey(dim);
        d.setDataType(dimType);
        CardDataSetStatisticBO s = new CardDataSetStatisticBO();
        s.setKey(stat);
        s.setDataType("number");
        return new CardDataSetReq().setDimensionKeyList(new ArrayList<>(Collections.singletonList(d)))
                .setStatisticsKeyList(new ArrayList<>(Collections.singletonList(s)))
                .setCacheCtx(new CardDataSetCacheCtxBO().setWbPageId("P1").setWbCardId("C1"));
    }

    /**
     * Puts the total ahead of the body rows so a single assertion covers both.
     */
    private static String rows(CardDataSetResult r) {
        return r.getTotal() + " " + JSON.toJSONString(r.getDataBodyList());
    }

    @Test
    public void eachTypeGivesConfigAndPagedData() {
        // Java plug-in: three age ranges, default page size 2 from the base config, page 1
        assertEquals("2 [[\"to 30\",2],[\"31-40\",1]]", rows(CardDataSetServiceHelper.getData(901L, req("ageRange", "string", "ageCount"))));
        // With the base page size of 2, page 2 of the three age ranges holds only the third range.
        CardDataSetReq page2 = req("ageRange", "string", "ageCount").setPageNum(2);
        assertEquals("1 [[\"over 40\",2]]", rows(CardDataSetServiceHelper.getPreviewData(901L, page2)));
        assertEquals("ageRange", CardDataSetServiceHelper.getDesignConfig(901L, new CardDataSetReq()).getDimensionList().get(0).getGroupKey());
        // This is the same base-config size of 2 that split the three ranges into pages of 2 and
        // 1.
        assertEquals(Integer.valueOf(2), CardDataSetServiceHelper.getRuntimeConfig(901L).getMaxPageSize());
        // microservice: heads per org, sliced to a page of one
        CardDataSetReq one = req("adminorg", "basedata", "headcount").setPageSize(1).setPageNum(2);
        // Page size 1 and page 2 give the second org row; a base data dimension is serialised as
        // an id/value object.
        assertEquals("2 [[{\"id\":12,\"value\":\"Research\"},2]]", rows(CardDataSetServiceHelper.getData(902L, one)));
        assertEquals(Integer.valueOf(50), CardDataSetServiceHelper.getRuntimeConfig(902L).getMaxPageSize());
        // HR report: the statistic's dependent field (number) joins the grouping
        assertEquals("3 [[{\"id\":11,\"value\":\"Head office\"},100],[{\"id\":12,\"value\":\"Research\"},200]]",
                rows(CardDataSetServiceHelper.getData(903L, req("adminorg", "basedata", "salary"))));
        // Index 0 is the adminorg dimension; index 1 is the dependent field the salary statistic
        // adds to the grouping.
        assertEquals("number", CardDataSetServiceHelper.getDesignConfig(903L, new CardDataSetReq()).getDimensionList().get(1).getGroupKey());
    }

    /**
     * The dimension is declared as base data, but plug-in 901 answers it with plain age-range
     * text, so the request must end in KDBizException.
     */
    @Test(expected = kd.bos.exception.KDBizException.class)
    public void responseNotMatchingItsHeadsIsRejected() {
        // a base data dimension answered with plain text fails the response validation
        CardDataSetServiceHelper.getData(901L, req("ageRange", "basedata", "ageCount"));
    }

    @Test
    public void secondReadComesFromTheIndexAndRefreshReplacesIt() throws Exception {
        // Creates the cache index for data set 901 from its runtime config before any read touches
        // it.
        EsDataSetMappingBuilder.buildAndCreateIndex("901", CardDataSetServiceHelper.getRuntimeConfig(901L));
        String first = JSON.toJSONString(CardDataSetServiceHelper.getData(901L, req("ageRange", "string", "ageCount")).getDataBodyList());
        // Rows reach the index asynchronously, so the test waits for both before the second read;
        // an early read could miss the cache.
        waitForDocs(2);
        // Clearing the journal means the "bizplugin" check below sees only what the second read
        // did.
        Journal.clear();
        String second = JSON.toJSONString(CardDataSetServiceHelper.getData(901L, req("ageRange", "string", "ageCount")).getDataBodyList());
        assertEquals(first, second);
        // No "bizplugin" entry shows the plug-in was not called, so the equal rows came from the
        // index.
        assertTrue(Journal.get("bizplugin").isEmpty());
        CardDataSetReq force = req("ageRange", "string", "ageCount");
        // forceRefresh makes the read go past the cached rows and write new ones.
        force.getCacheCtx().setForceRefresh(true);
        CardDataSetServiceHelper.getData(901L, force);
        Thread.sleep(300);
        // the refresh deletes the rows it replaces: a read still gives two rows, not four
        assertEquals(2, docs());
        // Cleaning page P2 must leave P1's two rows in place.
        EsDataSetCacheCleaner.getInstance().cleanByPageAndDataSets("P2", Collections.singletonList(901L));
        assertEquals(2, docs());
        EsDataSetCacheCleaner.getInstance().cleanByPageAndDataSets("P1", Collections.singletonList(901L));
        assertEquals(0, docs());
        CardDataSetServiceHelper.getData(901L, req("ageRange", "string", "ageCount"));
        waitForDocs(2);
        // Neither call removes the fresh rows, so two remain until the exact user 7, P1, C1, 901
        // detail is cleaned below.
        EsDataSetCacheCleaner.getInstance().cleanByUserId(8L);
        EsDataSetCacheCleaner.getInstance().cleanExpiredDocuments();
        assertEquals(2, docs());
        EsDataSetCacheCleaner.getInstance().cleanByDetail(7L, "P1", "C1", "901");
        assertEquals(0, docs());
    }

    /**
     * Counts every document that a query over the whole 901 cache index returns.
     */
    private static int docs() {
        List<java.util.Map<String, Object>> hits = EsStorageFactory.getStorage("hr")
                .query("hrobs_ds_cache_901", null, null, null, null, false, 0, 0).getResultData();
        return hits.size();
    }

    /**
     * Polls at most 50 times, 50 ms apart (about 2.5 s), then asserts, so a timeout fails with the
     * count actually found.
     */
    private static void waitForDocs(int n) throws InterruptedException {
        for (int i = 0; i < 50 && docs() != n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, docs());
    }
}
