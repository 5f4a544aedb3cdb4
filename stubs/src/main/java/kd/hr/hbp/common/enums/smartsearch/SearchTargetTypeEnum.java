// Stand-in for the host platform: what a talent search range targets.
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchTargetTypeEnum {
    ENTITY("entity"),
    FIELD("field");

    private final String value;

    SearchTargetTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
