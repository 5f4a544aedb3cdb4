// Stand-in for the host platform: the types of card data sets.
package kd.hr.hbp.common.workbench.engine.constants.enums;

public enum DataSetTypeEnum {
    JAVAPLUGIN("javaplugin"),
    MSERVICE("mservice"),
    HRREPORT("hrreport");

    private final String type;

    DataSetTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
