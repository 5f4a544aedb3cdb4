/*
 * Finds workflow models that are published, not discarded, belong to an HR app and are not yet
 * covered by a process configuration, and returns the entity-object rows that match them.
 * getSyncProcess first gathers the business-object numbers already held in process configuration.
 * querySyncProcess then excludes those numbers from the wf_model query and resolves each remaining
 * model's entrabill value to a bos_entityobject row that has a business app. The class keeps no
 * mutable state, so all callers share the one instance.
 */
package kd.hrmp.hrobs.business.domain.service.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrobs.business.domain.repository.ProcessConfigRepository;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;

import org.apache.commons.lang3.ObjectUtils;

public class SyncProcessService {
    private static final Log LOGGER = LogFactory.getLog(SyncProcessService.class);
    public static final String ENTRABILL = "entrabill";
    public static final String PUBLISH = "publish";
    public static final String APPLICATIONID = "applicationid";
    public static final String WF_MODEL = "wf_model";
    public static final String BOS_ENTITYOBJECT = "bos_entityobject";

    /**
     * The single instance is created eagerly when the class loads and is handed out by
     * getInstance.
     */
    private static final SyncProcessService instance = new SyncProcessService();

    public static SyncProcessService getInstance() {
        return instance;
    }

    public DynamicObject[] getSyncProcess(){
        List<DynamicObject> existProcess = queryExistProcess();
        List<String> existProcessNumbers = new ArrayList<>();
        // Null business objects and null numbers are skipped, so the not-in filter holds only real
        // numbers. With no configuration at all, the list stays empty.
        if (ObjectUtils.isNotEmpty(existProcess)) {
            existProcessNumbers =  existProcess.stream()
                    .filter(e -> e != null && e.get("number") != null)
                    .map(e -> String.valueOf(e.get("number")))
                    .collect(Collectors.toList());
        }
        return querySyncProcess(existProcessNumbers);
    }

    private List<DynamicObject> queryExistProcess(){
        // An empty filter array loads every process-config row. A row's businessobject reference
        // may be null, and getSyncProcess drops those.
        DynamicObject[] dynamicObjects = ProcessConfigRepository.getRepository().loadDynamicObjectArray(new QFilter[0]);
        return Arrays.stream(dynamicObjects)
                .filter(Objects::nonNull)
                .map(e -> e.getDynamicObject("businessobject"))
                .collect(Collectors.toList());
    }

    private DynamicObject[] querySyncProcess(List<String> existProcessNumbers){
        List<String> appIds = IAppConfigService.getInstance().getHrAppIds();
        // With no HR app ids this returns null rather than an empty array, so callers must handle
        // null.
        if (CollectionUtils.isEmpty(appIds)){
            return null;
        }
        HRBaseServiceHelper modelServiceHelper = new HRBaseServiceHelper(WF_MODEL);
        QFilter appIdFilter = new QFilter("bizapp", "in", appIds);
        QFilter pFilter = new QFilter(PUBLISH, "=", "1");
        QFilter dFilter = new QFilter("discard", "=", "0");
        // Leaving out models whose entrabill is already configured means repeated runs only return
        // processes that are new.
        QFilter eFilter = new QFilter(ENTRABILL, "not in", existProcessNumbers);
        DynamicObject[] dynamicObjects = modelServiceHelper.loadDynamicObjectArray(new QFilter[]{appIdFilter, pFilter,
                dFilter, eFilter});

        // The set removes duplicates when several models share one entrabill. For example, three
        // models on two entities give two numbers.
        Set<String> set = Arrays.stream(dynamicObjects).map(e -> e.getString(ENTRABILL)).collect(Collectors.toSet());
        HRBaseServiceHelper entityObjectHelper = new HRBaseServiceHelper(BOS_ENTITYOBJECT);
        QFilter numFilter = new QFilter("number", "in", set);
        // Only entity objects linked to a business app are kept.
        QFilter appFilter = new QFilter("bizappid", "!=", null);
        DynamicObject[] entityObjects = entityObjectHelper.loadDynamicObjectArray(new QFilter[]{numFilter, appFilter});
        // The logged count is the number of workflow models, which can differ from the number of
        // entity objects returned.
        LOGGER.info("ProcessManagementListPlugin_wf_model list: {} ", dynamicObjects.length);

        return entityObjects;
    }
}
