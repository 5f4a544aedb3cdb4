// Stand-in for the host platform: the talent search service of the talent application, answering
// from the store: search scenes (tdcs_searchscene: app, defcategory, defkeylogic, entry rangeentry
// with targettype, fieldkeys "a,b", searchmode), the user's search history (tdcs_searchhis: scene,
// user, text) and employees (hrpi_employee names) for annotations. Replies are {success, data, msg}.
package kd.bos.host.remote.tdcs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangeBo;

public final class ITalentSearchService {
    private ITalentSearchService() {
    }

    public static Map<String, Object> initSearch(Map<String, Object> param) {
        Object appNumber = param.get("appNumber");
        for (DynamicObject scene : Store.list("tdcs_searchscene")) {
            if (!String.valueOf(appNumber).equals(Values.str(scene.get("app")))) {
                continue;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sceneId", String.valueOf(scene.getPkValue()));
            data.put("defCategory", SearchCategoryEnum.valueOf(upper(scene.get("defcategory"), "ALL")));
            data.put("defSearchKeyLogic", SearchKeyLogicEnum.valueOf(upper(scene.get("defkeylogic"), "AND")));
            List<SearchRangeBo> ranges = new ArrayList<>();
            for (DynamicObject row : scene.getDynamicObjectCollection("rangeentry")) {
                SearchRangeBo range = new SearchRangeBo();
                range.setPrimaryKey(Values.toLong(row.getPkValue()));
                range.setSearchTargetType(SearchTargetTypeEnum.valueOf(upper(row.get("targettype"), "FIELD")));
                List<SearchRangFieldBo> fields = new ArrayList<>();
                for (String key : String.valueOf(row.get("fieldkeys")).split(",")) {
                    SearchRangFieldBo field = new SearchRangFieldBo();
                    field.setFieldKey(key.trim());
                    field.setSearchMode(SearchModeEnum.valueOf(upper(row.get("searchmode"), "FUZZY")));
                    fields.add(field);
                }
                range.setSearchRangFieldList(fields);
                ranges.add(range);
            }
            data.put("searchRangeList", ranges);
            return reply(true, data, null);
        }
        return reply(false, null, "no search scene for app " + appNumber);
    }

    public static Map<String, Object> getHisRecords(Map<String, Object> param) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (DynamicObject his : history(param)) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", String.valueOf(his.getPkValue()));
            record.put("text", his.get("text"));
            records.add(record);
        }
        return reply(true, records, null);
    }

    public static Map<String, Object> searchAnnotation(Map<String, Object> param) {
        String value = param == null || param.get("value") == null ? "" : String.valueOf(param.get("value"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (DynamicObject emp : Store.list("hrpi_employee")) {
            String name = Values.str(emp.get("name"));
            if (!value.isEmpty() && name != null && name.contains(value)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", String.valueOf(emp.getPkValue()));
                item.put("name", name);
                item.put("number", Values.str(emp.get("number")));
                found.add(item);
            }
        }
        return reply(true, found, null);
    }

    public static Map<String, Object> deleteHisRecord(Map<String, Object> param) {
        Store.delete("tdcs_searchhis", param.get("id"));
        return reply(true, null, null);
    }

    public static Map<String, Object> clearHisRecords(Map<String, Object> param) {
        for (DynamicObject his : history(param)) {
            Store.delete("tdcs_searchhis", his.getPkValue());
        }
        return reply(true, null, null);
    }

    /** Keeps the search text in the user's history and gives the result list form to show. */
    public static Map<String, Object> search(Map<String, Object> param) {
        String value = param.get("value") == null ? "" : String.valueOf(param.get("value"));
        if (value.isEmpty()) {
            return reply(false, null, "empty search text");
        }
        DynamicObject his = Store.create("tdcs_searchhis");
        his.set("scene", param.get("sceneId") == null ? null : Values.toLong(param.get("sceneId")));
        his.set("user", RequestContext.get().getCurrUserId());
        his.set("text", value);
        Store.save(his);
        FormShowParameter form = new FormShowParameter();
        form.setFormId("tdcs_searchresult");
        form.setCustomParam("searchValue", value);
        form.setCustomParam("appNum", param.get("appNum"));
        return reply(true, form, null);
    }

    private static List<DynamicObject> history(Map<String, Object> param) {
        long user = RequestContext.get().getCurrUserId();
        Object scene = param == null ? null : param.get("sceneId");
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject his : Store.list("tdcs_searchhis")) {
            if (Values.toLong(his.get("user")) == user
                    && (scene == null || Values.toLong(scene) == Values.toLong(his.get("scene")))) {
                out.add(his);
            }
        }
        return out;
    }

    private static String upper(Object value, String otherwise) {
        return value == null ? otherwise : String.valueOf(value).toUpperCase(Locale.ROOT);
    }

    private static Map<String, Object> reply(boolean success, Object data, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("data", data);
        reply.put("msg", msg);
        return reply;
    }
}
