/*
 * Resolves which self-service portal scheme applies to the current person, and lists the
 * system-preset schemes. matchPortalScheme tries each source in order. First comes a scheme id
 * chosen by extension plugins from the person's model ids. Next is a scheme number stored in the
 * hrobs_rendering_ext_scheme config record, and last the fixed DEFAULT_ID scheme.
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.extpoint.PortalSchemeExtCommon;
import kd.hrmp.hrobs.business.domain.service.portal.IEmpInfoService;

/**
 * @desc PortalScheme 仓储对象类
 */
public class PortalSchemeRepository extends HRBaseServiceHelper {
    /**
     * Fallback scheme id, used only when neither plugins nor configuration name a scheme.
     */
    private static final Long DEFAULT_ID = 1687103547591653376L;
    private static final  PortalSchemeRepository REPOSITORY = new PortalSchemeRepository("hrobs_portalscheme");
    private static final Log LOGGER = LogFactory.getLog(PortalSchemeRepository.class);

    public PortalSchemeRepository(String entityName) {
        super(entityName);
    }

    public static PortalSchemeRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * 按照用户&任职，查询 自助门户方案
     *
     * @return PortalScheme
     */
    public DynamicObject matchPortalScheme() {
        LOGGER.info("matchPortalScheme().start=====================");
        Map<String, Long> personModelId = IEmpInfoService.getInstance().getPersonModelId();
        Long portalSchemeId = PortalSchemeExtCommon.matchPortalSchemeId(personModelId);
        LOGGER.info("matchPortalScheme().portalSchemeId:{}", portalSchemeId);
        // A zero id is handled the same as null and falls through to the configuration lookup.
        if (portalSchemeId != null && portalSchemeId != 0) {
            return REPOSITORY.queryOne(portalSchemeId);
        }
        QFilter filter = new QFilter("number", "=","hrobs_rendering_ext_scheme");
        DynamicObject dynamicObject = ConfigRepository.getRepository().loadDynamicObject(filter);
        String confval = dynamicObject.getString("confval");
        // A non-empty confval is read as a scheme number, not an id, so the scheme is looked up by
        // its number field.
        if(HRStringUtils.isNotEmpty(confval)){
                return REPOSITORY.loadDynamicObject(new QFilter("number","=",confval));
        }else {
            return REPOSITORY.queryOne(DEFAULT_ID);
        }
    }

    /**
     * 查询系统预置方案
     * @return PortalScheme
     */
    public DynamicObject[] findIssyspreset() {
        // Matches on the issyspreset flag and returns every preset scheme as an array.
        QFilter filter = new QFilter("issyspreset","=",true);
        return getRepository().query(new QFilter[]{filter});

    }
}
