/*
 * Builds the HR workbench person card. getConfigs returns the card's field configuration and
 * updateData returns the card's data for the message content; both come from PersonInfoService,
 * and then whatever the extension helper supplies is laid over the result. Extension entries are
 * merged with putAll, so an extension key replaces a built-in entry of the same name. Form display
 * is left to the parent control.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.control;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.control.BizPersonInfoControl;
import kd.hrmp.hrobs.business.workbench.hr.extpoint.HrWorkBenchExtPluginHelper;
import kd.hrmp.hrobs.business.workbench.hr.personinfo.PersonInfoService;

public class BizHRPersonInfoControl extends BizPersonInfoControl {

    private static final long serialVersionUID = 9110625360437470891L;

    private static final Log LOG = LogFactory.getLog(BizHRPersonInfoControl.class);

    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        // 获取人员卡片字段配置
        Map<String, Object> personCardFieldConfig = PersonInfoService.getInstance().getPersonCardFields();
        // 读取扩展配置
        Map<String, Object> extConfigMap = HrWorkBenchExtPluginHelper.afterGetConfigs();
        // Extension fields go into the nested "fields" map rather than the top level of the
        // configuration. They are skipped entirely when the helper returns an empty map.
        if (HRMapUtils.isNotEmpty(extConfigMap)) {
            Map<String, Object> fieldsMap = (Map<String, Object>) personCardFieldConfig.get("fields");
            LOG.info("workbench BizHRPersonInfoControl.extConfig:{}", extConfigMap);
            fieldsMap.putAll(extConfigMap);
        }
        return ResultVO.success(personCardFieldConfig);
    }

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        Map<String, Object> content = context.getMessageBO().getContent();
        Map<String, Object> personInfoForCardData = PersonInfoService.getInstance().getPersonInfoForCard(content);
        // 读取扩展数据
        Map<String, Object> extDataMap = HrWorkBenchExtPluginHelper.afterUpdateData();
        LOG.info("workbench BizHRPersonInfoControl.extData:{}", extDataMap);
        // Extension data is laid over the service result, so an extension value for a key the
        // service already filled replaces the service's value.
        if (HRMapUtils.isNotEmpty(extDataMap)) {
            personInfoForCardData.putAll(extDataMap);
        }
        return ResultVO.success(personInfoForCardData);
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {

        return super.showForm(context);
    }
}
