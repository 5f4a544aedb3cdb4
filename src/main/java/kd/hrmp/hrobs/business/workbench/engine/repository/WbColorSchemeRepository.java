/*
 * Reads enabled colour schemes from hrobs_colorscheme ordered by number. getColorSchemeList
 * reduces them to their scheme strings in that same order.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class WbColorSchemeRepository extends BaseWbRepository {
    public WbColorSchemeRepository() {
        super("hrobs_colorscheme");
    }

    public DynamicObjectCollection queryColorScheme() {
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        return this.queryOriginalCollection("id,name,number,scheme", new QFilter[] {enableFilter}, "number asc");
    }

    /**
     * Disabled schemes are excluded by the query, so the list has exactly one entry per enabled
     * row.
     */
    public List<String> getColorSchemeList() {
        DynamicObjectCollection collection = this.queryColorScheme();
        return collection.stream().map(colorScheme -> colorScheme.getString("scheme")).collect(Collectors.toList());
    }

}
