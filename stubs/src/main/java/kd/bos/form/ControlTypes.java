// Stand-in for the host platform: builds a control tree from its JSON layout text.
package kd.bos.form;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.ext.hr.metadata.form.control.Workbench;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeBaseDataFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.mcontrol.MobCommonBaseDataFilterColumn;
import kd.bos.filter.mcontrol.MobCommonDateFilterColumn;
import kd.bos.filter.mcontrol.MobCommonFilterColumn;
import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;

/**
 * Layout text: {"type": "FilterContainer", "key": "...", "items": [ ... ]}. "type" is the simple
 * class name of a control ("ListColumn" for a list column); every other entry sets the field of
 * that name: child lists ("items", "filterColumns") hold nested controls, captions are texts.
 */
public class ControlTypes {

    private static final Map<String, Supplier<Control>> TYPES = new HashMap<>();

    static {
        TYPES.put("Control", Control::new);
        TYPES.put("Container", Container::new);
        TYPES.put("Tab", Tab::new);
        TYPES.put("TabPage", TabPage::new);
        TYPES.put("Workbench", Workbench::new);
        TYPES.put("FilterContainer", FilterContainer::new);
        TYPES.put("FilterGridView", FilterGridView::new);
        TYPES.put("SchemeFilterView", SchemeFilterView::new);
        TYPES.put("FilterColumn", FilterColumn::new);
        TYPES.put("CommonBaseDataFilterColumn", CommonBaseDataFilterColumn::new);
        TYPES.put("CommonDateFilterColumn", CommonDateFilterColumn::new);
        TYPES.put("SchemeBaseDataFilterColumn", SchemeBaseDataFilterColumn::new);
        TYPES.put("MobFilterSort", MobFilterSort::new);
        TYPES.put("MobCommonFilterColumn", MobCommonFilterColumn::new);
        TYPES.put("MobCommonBaseDataFilterColumn", MobCommonBaseDataFilterColumn::new);
        TYPES.put("MobCommonDateFilterColumn", MobCommonDateFilterColumn::new);
        TYPES.put("BillList", BillList::new);
        TYPES.put("ListGridView", ListGridView::new);
        TYPES.put("ListColumn", AbstractListColumn::new);
        TYPES.put("AbstractListColumn", AbstractListColumn::new);
    }

    private ControlTypes() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return (T) build(JSON.parseObject(json));
    }

    private static Control build(JSONObject node) {
        String type = node.getString("type");
        Supplier<Control> supplier = TYPES.get(type == null ? "Control" : type);
        if (supplier == null) {
            throw new IllegalArgumentException("Unknown control type: " + type);
        }
        Control control = supplier.get();
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            if (!"type".equals(entry.getKey())) {
                set(control, entry.getKey(), entry.getValue());
            }
        }
        return control;
    }

    @SuppressWarnings("unchecked")
    private static void set(Control control, String name, Object value) {
        Field field = field(control.getClass(), name);
        if (field == null) {
            throw new IllegalArgumentException(control.getClass().getSimpleName() + " has no property " + name);
        }
        Object converted;
        if (List.class.isAssignableFrom(field.getType())) {
            List<Control> children = new ArrayList<>();
            for (Object child : (List<Object>) value) {
                children.add(build((JSONObject) child));
            }
            converted = children;
        } else if (field.getType() == LocaleString.class) {
            converted = value == null ? null : new LocaleString(String.valueOf(value));
        } else {
            converted = TypeUtils.cast(value, field.getType(), ParserConfig.getGlobalInstance());
        }
        try {
            field.setAccessible(true);
            field.set(control, converted);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return f;
                }
            }
        }
        return null;
    }
}
