/*
 * Fires the create, update and delete business event plugins of report data sets through
 * HostDriver.bizEvent with report ids from ds-seed.json, then checks the hrobs_carddatasetreport
 * rows in Store. autoCreated counts the rows whose object has an autocreated property. The delete
 * test expects create to skip data sets that already exist and delete to remove only those rows.
 * The update test expects the group entries of data set 903 to follow report 61, except while a
 * card cites that data set. Each test reseeds first, so counts start from the seed.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDriver;
import kd.bos.host.Store;
import kd.hrmp.hrobs.testkit.Host;

/** Data sets created from report configs, updated with them, and deleted with their report. */
public class ReportDataSetEventJobTest {

    /**
     * Counts only rows that have the autocreated property; the seeded row without it stays out of
     * the count.
     */
    private static long autoCreated() {
        return Store.list("hrobs_carddatasetreport").stream().filter(r -> r.containsProperty("autocreated")).count();
    }

    @Test
    public void createSkipsExistingThenDeleteRemovesOnlyAutoCreated() throws Exception {
        Host.seed("src/test/resources/carddataset/ds-seed.json");
        String keys = "{\"entityNumber\":\"hrptmc_reportmanage\",\"businesskeys\":[\"61\",\"62\"]}";
        // Two report ids, so create is expected to make one data set for each.
        HostDriver.bizEvent(CreateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        assertEquals(2, autoCreated());
        // Firing create again with the same ids keeps the count at 2, so existing data sets are
        // skipped rather than duplicated.
        HostDriver.bizEvent(CreateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        assertEquals(2, autoCreated());
        HostDriver.bizEvent(DeleteDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        // Delete leaves no auto-created row, and the next line checks that the one other row
        // survives.
        assertEquals(0, autoCreated());
        assertEquals(1, Store.list("hrobs_carddatasetreport").size());
    }

    /**
     * Joins the group keys of data set 903 with spaces; trim drops the trailing space.
     */
    private static String groupKeys() {
        StringBuilder keys = new StringBuilder();
        for (DynamicObject e : Store.find("hrobs_carddatasetreport", 903L).getDynamicObjectCollection("groupentryentity")) {
            keys.append(e.getString("groupkey")).append(' ');
        }
        return keys.toString().trim();
    }

    /**
     * Adds a group entry with the given key to data set 903 and saves it, giving the next update a
     * key the report does not have.
     */
    private static void addGroup(String key) {
        DynamicObject ds = Store.find("hrobs_carddatasetreport", 903L);
        ds.getDynamicObjectCollection("groupentryentity").addNew().set("groupkey", key);
        Store.save(ds);
    }

    @Test
    public void updateFollowsTheReportButKeepsFieldsOfCitedDataSets() throws Exception {
        Host.seed("src/test/resources/carddataset/ds-seed.json");
        String keys = "{\"entityNumber\":\"hrptmc_reportmanage\",\"businesskeys\":[\"61\"]}";
        addGroup("dept");
        // Report 61 is expected to bring in its dimension and drop the added dept key.
        HostDriver.bizEvent(UpdateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        // the report's new dimension comes in, the one it no longer has goes
        assertEquals("adminorg number", groupKeys());
        assertEquals("list", Store.find("hrobs_carddatasetreport", 903L).getString("reporttype"));
        // a card citing the data set keeps the vanished field
        Store.save(Store.fromJson("hrobs_wbcard", JSONObject.parseObject("{\"id\":77,\"wbdscardinfo\":[{\"dsconfig\":903}]}")));
        addGroup("dept");
        HostDriver.bizEvent(UpdateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        // While cited, update keeps the re-added dept key, which stays last.
        assertTrue(groupKeys().endsWith("dept"));
    }
}
