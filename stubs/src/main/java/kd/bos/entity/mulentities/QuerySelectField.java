// Stand-in for the host platform: a selected field of a query entity, with its alias and display name.
package kd.bos.entity.mulentities;

import kd.bos.dataentity.entity.LocaleString;

public class QuerySelectField {

    private final String alias;
    private final LocaleString localeDisplayName;

    public QuerySelectField(String alias, LocaleString localeDisplayName) {
        this.alias = alias;
        this.localeDisplayName = localeDisplayName;
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getLocaleDisplayName() {
        return localeDisplayName;
    }
}
