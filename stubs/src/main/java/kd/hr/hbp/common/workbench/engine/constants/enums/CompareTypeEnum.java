// Stand-in for the host platform: the quick date kinds of a date filter.
package kd.hr.hbp.common.workbench.engine.constants.enums;

public enum CompareTypeEnum {
    TODAY("today"),
    THIS_WEEK("thisWeek"),
    THIS_MONTH("thisMonth"),
    FUTURE_THREE_DAY("future3Days"),
    FUTURE_SEVEN_DAY("future7Days"),
    FUTURE_THIRTY_DAY("future30Days"),
    FUTURE_FORTY_FIVE_DAY("future45Days"),
    CUSTOMIZE("customize");

    private final String value;

    CompareTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The kind whose value (or name) equals the given text, ignoring case; null when none does. */
    public static CompareTypeEnum createCompareTypeEnum(String value) {
        if (value == null) {
            return null;
        }
        for (CompareTypeEnum one : values()) {
            if (one.value.equalsIgnoreCase(value.trim()) || one.name().equalsIgnoreCase(value.trim())) {
                return one;
            }
        }
        return null;
    }
}
