package kd.hrmp.hrobs.business.domain.service.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostDriver;
import kd.bos.host.Journal;
import kd.bos.host.Seed;
import kd.bos.host.Store;
import kd.hrmp.hrobs.business.domain.task.HrobsConfigSyncAndEnableTask;
import kd.hrmp.hrobs.testkit.Host;

/** Workflow models of HR apps not yet configured, and the scheduled sync task. */
public class SyncProcessJobTest {

    @Before
    public void seed() {
        Seed.load("src/test/resources/portal-seed.json");
    }

    @Test
    public void unconfiguredPublishedHrModelsAndTheTask() throws Exception {
        // leave is configured, the expense model is not of an HR app, the draft is unpublished;
        // two overtime models give one entity
        DynamicObject[] toSync = Host.call(SyncProcessService.class, "getSyncProcess");
        assertEquals(1, toSync.length);
        assertEquals("hrobs_overtimeapply", toSync[0].getString("number"));

        HostDriver.task(HrobsConfigSyncAndEnableTask.class.getName(), Collections.emptyMap());
        List<Object> ops = Journal.get("operation");
        Map<?, ?> op = (Map<?, ?>) ops.get(0);
        assertEquals("donothing_sync", op.get("operation"));
        assertEquals("hrobs_processconfig", op.get("entity"));
        assertEquals("1", ((Map<?, ?>) op.get("variables")).get("enable"));
    }

    @Test
    public void noHrAppGivesNull() throws Exception {
        for (DynamicObject app : Store.list("hbss_cloud_app")) {
            Store.delete("hbss_cloud_app", app.getPkValue());
        }
        assertNull(Host.call(SyncProcessService.class, "getSyncProcess"));
    }
}
