/*
 * Declares the contract for a user's workbench app data: reading app groups from a raw parameter
 * map or from a BizWbInstructContext, reading personal groups and often-used apps, saving a
 * personal common-app choice under an instruction id, looking apps up by id, and checking a
 * permission id against a workbench record and form view.
 */
package kd.hrmp.hrobs.business.workbench.engine.appinfo.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;

public interface IMyUsedAppDomainService {
    Map<String, Object> getAppGroupInfo(Map<String, Object> paramMap);

    Map<String, Object> getAppGroupInfo(BizWbInstructContext bizWbInstructContext);

    Map<String, Object> getPersonAppGroupInfo(BizWbInstructContext bizWbInstructContext);

    List<Map<String, Object>> getOftenUseAppInfo(BizWbInstructContext bizWbInstructContext);

    void savePersonCommonUseApp(Map<String, Object> payload, String instructId);

    Map<String, Object> getAppInfoReturnType(BizWbInstructContext bizWbInstructContext);

    List<Map<String, Object>> getAppInfoById(List<Long> appIdList);

    boolean checkPermission(DynamicObject workbench, String permId, IFormView iFormView);
}
