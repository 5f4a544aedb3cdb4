/*
 * Builds a history copy of a workbench page engine record. generatePageEngineHis creates an empty
 * hrobs_wbpageenginehis object and copies into it the page id (as boid), the layout fields and the
 * version. It then fills the card entry with fresh rows through getNoIdEntry.
 * getCardEntry supplies the empty entry collection bound to the new history object, and
 * loadDynamicObject fetches a single stored record.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WbPageEngineHisRepository extends BaseWbRepository {

    public WbPageEngineHisRepository() {
        super("hrobs_wbpageenginehis");
    }

    public DynamicObject generatePageEngineHis(DynamicObject page) {
        DynamicObject pageEngineHis = generateEmptyDynamicObject();
        pageEngineHis.set("boid", page.getLong("id"));
        pageEngineHis.set("layoutconfig", page.get("layoutconfig"));
        pageEngineHis.set("layoutconfig_tag", page.get("layoutconfig_tag"));
        pageEngineHis.set("enable", "1");
        pageEngineHis.set("issyspreset", "0");
        pageEngineHis.set("version", page.get("version"));
        // Every version gets fresh rows created under the history object.
        DynamicObjectCollection entryentity = getNoIdEntry(pageEngineHis, page.getDynamicObjectCollection("entryentity"));
        pageEngineHis.set("entryentity", entryentity);
        return pageEngineHis;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(getEntityName());
    }

    public DynamicObjectCollection getCardEntry(DynamicObject pageEngineHis) {
        MainEntityType mainType = (MainEntityType) pageEngineHis.getDataEntityType();
        EntityType type = (EntityType) mainType.getAllEntities().get("entryentity");
        return new DynamicObjectCollection(type, pageEngineHis);
    }

    /**
     * Each source row yields one new row via addNew, so the result keeps the input's row count and
     * order, but only wbcard and cardnodeid are carried over from each source row.
     */
    private DynamicObjectCollection getNoIdEntry(DynamicObject pageEngineHis, DynamicObjectCollection entryEntity) {
        DynamicObjectCollection cardEntry = getCardEntry(pageEngineHis);
        for (DynamicObject dym : entryEntity) {
            DynamicObject newCard = cardEntry.addNew();
            newCard.set("wbcard", dym.get("wbcard"));
            newCard.set("cardnodeid", dym.get("cardnodeid"));
        }
        return cardEntry;
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        DynamicObject[] dobjs = loadDynamicObjectArray(
                new QFilter[]{filter});
        // Returns null when nothing matches the filter; when several records match, only the first
        // is returned and the rest are ignored.
        return dobjs.length > 0 ? dobjs[0] : null;
    }


}
