/*
 * Creates the workbench page, its layout and its card controls. Controls are built reflectively
 * from a fully qualified class name. That name is read from the control-type record found by
 * component name, and falls back to a default custom control class when none is stored. Card-based
 * creation also stamps each control with the card id and component name.
 */
package kd.hrmp.hrobs.business.workbench.engine.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbControlTypeRepository;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;
import kd.hrmp.hrobs.business.workbench.engine.view.layout.BizWorkBenchLayout;

/**
 * @Description 人事工作台工厂
 */
public class BizWorkBenchFactory {

    private static final Log LOG = LogFactory.getLog(BizWorkBenchFactory.class);

    /**
     * 默认的控件全类名
     */
    private static final String BIZ_CUSTOM_CONTROL_CLASS = "kd.hrmp.hrobs.business.workbench.engine.view.control.BizCustomControl";

    /**
     * 创建工作台的页面实例
     *
     * @param pageId 页面Id
     * @return 工作台的页面
     */
    public static BizWorkBenchPage createBizWorkBenchPage(String pageId) {
        BizWorkBenchPage bizWorkBenchPage = new BizWorkBenchPage();
        bizWorkBenchPage.setPageId(pageId);
        return bizWorkBenchPage;
    }

    /**
     * 创建工作台的布局
     *
     * @param schemaBO Schema
     * @return 布局
     */
    public static BizWorkBenchLayout createBizWorkBenchLayout(SchemaBO schemaBO) {
        // 默认取 pc
        String layoutType = "pc";

        // A null schema or an empty layout type both give "pc".
        if (null != schemaBO && StringUtils.isNotEmpty(schemaBO.getLayoutType())) {
            layoutType = schemaBO.getLayoutType();
        }

        return new BizWorkBenchLayout(layoutType);
    }

    /**
     * 批量创建人事工作台控件
     *
     * @param cardBOList 卡片列表
     * @return 控件列表
     */
    public static List<AbstractBizWorkBenchControl> createBizWorkBenchControl(
        // @formatter:off
        List<CardBO> cardBOList
        // @formatter:on
    ) {
        // Yields one control per card, in the same order as the input. The list itself must not be
        // null.
        List<AbstractBizWorkBenchControl> controlList = new ArrayList<>(cardBOList.size());

        for (CardBO cardBO : cardBOList) {
            controlList.add(createBizWorkBenchControl(cardBO));
        }

        return controlList;
    }

    /**
     * 创建人事工作台控件
     *
     * @param cardBO 卡片
     * @return 控件
     */
    public static AbstractBizWorkBenchControl createBizWorkBenchControl(
        // @formatter:off
        CardBO cardBO
        // @formatter:on
    ) {
        String componentName = cardBO.getComponentName();
        AbstractBizWorkBenchControl control = createBizWorkBenchControl(componentName);
        control.setCardId(cardBO.getId());
        control.setComponentName(componentName);
        return control;
    }

    public static AbstractBizWorkBenchControl createBizWorkBenchControl(String componentName) {
        // A new repository is created on every call, so each control triggers its own lookup by
        // component name.
        WbControlTypeRepository controlTypeRepository = new WbControlTypeRepository();
        // 存储的是全限定名
        DynamicObject wbCtrlType = controlTypeRepository.getWbCtrlType(componentName);
        // The lookup result is read without a null check, so the component name is expected to
        // have a control-type record.
        String controlClassName = wbCtrlType.getString("class");

        // An empty stored class name falls back to BizCustomControl.
        if (HRStringUtils.isEmpty(controlClassName)) {
            controlClassName = BIZ_CUSTOM_CONTROL_CLASS;
        }

        // Any failure inside this block is rethrown as a RuntimeException. That includes an
        // unloadable class and a class that is not an AbstractBizWorkBenchControl, since the cast
        // is inside the try. The rethrown exception carries a localized message containing the
        // component name and keeps the original cause.
        try {
            AbstractBizWorkBenchControl control =
                (AbstractBizWorkBenchControl) TypesContainer.createInstance(controlClassName);
            control.setComponentName(componentName);
            return control;
        } catch (Exception e) {
            // @formatter:off
            throw new RuntimeException(String.format(Locale.ROOT,
                    ResManager.loadKDString("控件创建异常，请联系管理员，componentName:%s",
                    "BizWorkBenchFactory_1",
                    "hrmp-hrobs-business"),
                componentName),
                e);
            // @formatter:on
        }
    }
}
