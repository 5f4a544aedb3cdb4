package kd.hrmp.hrobs.business.workbench.engine.view.control;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** Job 20 (part): the often-used apps of two app cards are saved separately. */
public class AppCardJobTest {

    @Test
    public void eachAppCardKeepsItsOwnOftenUsedApps() throws Exception {
        CardEvents cards = new CardEvents("app-seed.json");
        String save = "{\"componentName\":\"BizApp\",\"componentId\":\"%s\",\"paramsMap\":{\"data\":[{\"%d\":true}]}}";
        cards.fire("savePersonCommonUseApp", String.format(save, "app_a", 41));
        cards.fire("savePersonCommonUseApp", String.format(save, "app_b", 42));
        cards.fire("savePersonCommonUseApp", String.format(save, "app_a", 42));
        List<DynamicObject> saved = Store.list("hrobs_personapp");
        assertEquals(2, saved.size());
        for (DynamicObject personApp : saved) {
            // card A's second save replaced its own list only
            assertEquals(42L, personApp.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("wbapp").getPkValue());
        }
    }
}
