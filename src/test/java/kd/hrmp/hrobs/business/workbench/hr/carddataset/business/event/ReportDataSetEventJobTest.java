package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.event;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.HostDriver;
import kd.bos.host.Store;
import kd.hrmp.hrobs.testkit.Host;

/** Job 12: data sets created from report configs, and deleted with their report. */
public class ReportDataSetEventJobTest {

    private static long autoCreated() {
        return Store.list("hrobs_carddatasetreport").stream().filter(r -> r.containsProperty("autocreated")).count();
    }

    @Test
    public void createSkipsExistingThenDeleteRemovesOnlyAutoCreated() throws Exception {
        Host.seed(new String(Files.readAllBytes(Paths.get("src/test/resources/carddataset/ds-seed.json")), "UTF-8"));
        String keys = "{\"entityNumber\":\"hrptmc_reportmanage\",\"businesskeys\":[\"61\",\"62\"]}";
        HostDriver.bizEvent(CreateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        assertEquals(2, autoCreated());
        HostDriver.bizEvent(CreateDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        assertEquals(2, autoCreated());
        HostDriver.bizEvent(DeleteDSEventServicePlugin.class.getName(), JSONObject.parseObject(keys));
        assertEquals(0, autoCreated());
        assertEquals(1, Store.list("hrobs_carddatasetreport").size());
    }
}
