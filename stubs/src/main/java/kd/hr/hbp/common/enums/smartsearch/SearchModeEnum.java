// Stand-in for the host platform: how a talent search field is matched.
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchModeEnum {
    EXACT("exact"),
    FUZZY("fuzzy");

    private final String value;

    SearchModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
