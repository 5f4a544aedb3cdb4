// Stand-in for the host platform: how talent search keywords are joined.
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchKeyLogicEnum {
    AND("and"),
    OR("or");

    private final String value;

    SearchKeyLogicEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
