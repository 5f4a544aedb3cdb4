/*
 * Stores the localized texts of a WorkbenchBO as hrobs_schemamulti rows keyed by page id and puts
 * them back later. save extracts the locale fields with LocaleFieldExtractor.extract and writes
 * one row per field, with the field path in number and the per-locale values in name.
 * loadDynamicObjectArray reads those rows and hands them to LocaleFieldExtractor.apply together
 * with the given object.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hrmp.hrobs.business.workbench.engine.utils.LocaleFieldExtractor;
import kd.hrmp.hrobs.business.workbench.engine.utils.LocaleFieldExtractor.LocaleField;

public class WbSchemaMultiRepository extends BaseWbRepository {

    public WbSchemaMultiRepository() {
        super("hrobs_schemamulti");
    }

    public Object[] save(WorkbenchBO workbenchBO, Long pageId) {
        //先删除原有国际化数据
        deleteByMasterId(pageId);
        List<LocaleField> LocaleFields = LocaleFieldExtractor.extract(workbenchBO);
        // The early return comes after the delete, so an object without locale fields clears every
        // stored row for the page and returns an empty array.
        if (LocaleFields.isEmpty()) {
            return new DynamicObject[0];
        }
        DynamicObject[] dobjsArray = LocaleFields.stream()
                .map(field -> {
                    DynamicObject dob = generateEmptyDynamicObject();
                    Map<String, String> localeValues = field.getLocaleValues();
                    String path = field.getPath();
                    dob.set("number", path);
                    dob.set("name", localeValues);
                    // masterid ties every row to pageId, the same key that deleteByMasterId and
                    // loadDynamicObjectArray filter on.
                    dob.set("masterid", pageId);
                    dob.set("status", "C");
                    dob.set("enable", "1");
                    return dob;
                })
                .toArray(DynamicObject[]::new);
        return SaveServiceHelper.save(dobjsArray);
    }

    public void deleteByMasterId(Long pageId) {
        QFilter filter = new QFilter("masterid", "=", pageId);
        DeleteServiceHelper.delete(getEntityName(), new QFilter[]{filter});
    }

    @SuppressWarnings("UnusedReturnValue")
    public WorkbenchBO loadDynamicObjectArray(WorkbenchBO workbenchBO, Long pageId) {
        QFilter filter = new QFilter("masterid", "=", pageId);
        String selectProperties = "id,name,number,masterid";
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(getEntityName(),
                selectProperties, new QFilter[]{filter});
        List<LocaleField> localeFields = Arrays.stream(dynamicObjects).map(dobj -> {
            ILocaleString name = dobj.getLocaleString("name");
            return new LocaleField(dobj.getString("number"), name);
        }).collect(Collectors.toList());
        // The returned object is the same instance that was passed in, after apply has run on it
        // with the loaded fields.
        LocaleFieldExtractor.apply(workbenchBO, localeFields);
        return workbenchBO;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(getEntityName());
    }


}
