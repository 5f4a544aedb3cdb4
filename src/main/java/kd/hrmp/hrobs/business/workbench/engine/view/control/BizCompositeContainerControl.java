/*
 * Base class for container-type workbench controls. It adds no behaviour of its own, and only
 * declares IBizWbInstruct, a logger and a serial id.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;

/**
 * 容器类型基类
 */
public class BizCompositeContainerControl extends AbstractBizWorkBenchControl implements IBizWbInstruct {

    private static final Log LOGGER = LogFactory.getLog(BizCompositeContainerControl.class);

    private static final long serialVersionUID = -4847418027201862289L;
}
