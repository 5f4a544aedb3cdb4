// Stand-in for the host platform: the categories of the talent search.
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchCategoryEnum {
    ALL("all"),
    PERSON("person");

    private final String value;

    SearchCategoryEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
