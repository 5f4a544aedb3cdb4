// Stand-in for the host platform: workbench field types, read from the hrobs_wbfieldtype records.
package kd.hr.hbp.business.workbench.engine.carddataset.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.WbFieldType;

public class WbFieldTypeServiceHelper {

    private static final String ENTITY = "hrobs_wbfieldtype";

    /** Enabled field types, in the order of their index. */
    public static List<WbFieldType> queryAllType() {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.list(ENTITY)) {
            if (isSet(row, "enable")) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt(row -> toInt(value(row, "index"))));
        List<WbFieldType> types = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            types.add(WbFieldType.dynTransfer(row));
        }
        return types;
    }

    /** The field type with this number that may serve as a filter parameter, or null. */
    public static WbFieldType queryFilterParamByNumber(String number) {
        return queryByNumber(number, "paramtype");
    }

    /** The field type with this number that may serve as a statistic, or null. */
    public static WbFieldType queryStatisticByNumber(String number) {
        return queryByNumber(number, "statistictype");
    }

    /** The field type with this number that may serve as a grouping (dimension), or null. */
    public static WbFieldType queryGroupByNumber(String number) {
        return queryByNumber(number, "grouptype");
    }

    private static WbFieldType queryByNumber(String number, String flag) {
        for (DynamicObject row : Store.query(ENTITY, new QFilter("number", "=", number))) {
            if (isSet(row, flag)) {
                return WbFieldType.dynTransfer(row);
            }
        }
        return null;
    }

    private static Object value(DynamicObject row, String property) {
        return row.containsProperty(property) ? row.get(property) : null;
    }

    private static boolean isSet(DynamicObject row, String property) {
        return Values.toBool(value(row, property));
    }

    private static int toInt(Object v) {
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? Integer.MAX_VALUE : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
