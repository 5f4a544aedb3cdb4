/*
 * Runs a workbench instruction against the page itself. The page's public method named by msgType,
 * with the context's runtime class as its only parameter, is called through reflection, and its
 * ResultVO is returned. build passes the page object as the instruct. Runtime exceptions from the
 * page method are rethrown unwrapped so the base class can match KDBizException error codes. Other
 * failures become a KDBizException with code 500 whose localized message includes msgType.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.instruct.actuator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchPage;
import kd.hrmp.hrobs.business.workbench.engine.view.IBizWorkBenchPage;

/**
 * 工作台页面指令执行器
 *
 */
public class BizWbPageInstructActuator extends AbstractBizWbInstructActuator {
    private static final Log LOG = LogFactory.getLog(BizWbPageInstructActuator.class);
    private final IBizWorkBenchPage bizWorkBenchPage;


    public BizWbPageInstructActuator(String msgType, IBizWbInstruct instruct) {
        super(msgType, instruct);
        // The instruct must also implement IBizWorkBenchPage or this cast fails.
        this.bizWorkBenchPage = (IBizWorkBenchPage) instruct;
    }

    public static BizWbPageInstructActuator build(BizWorkBenchPage bizWorkBenchPage, String msgType) {
        return new BizWbPageInstructActuator(msgType, bizWorkBenchPage);
    }

    @Override
    protected ResultVO doInvokeInstruct(BizWbInstructContext context) throws RuntimeException {
        Class<? extends IBizWorkBenchPage> bizWorkBenchPageClass = this.bizWorkBenchPage.getClass();
        try {
            // Lookup needs a public method whose parameter type matches context.getClass()
            // exactly; if none exists, NoSuchMethodException is raised and handled below.
            Method method = bizWorkBenchPageClass.getMethod(this.msgType, context.getClass());
            return (ResultVO) method.invoke(this.bizWorkBenchPage, context);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException exception) {
            // For an InvocationTargetException, this unwraps the page method's own exception so
            // the base class sees its original type.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDBizException(cause, new ErrorCode("500", String.format(Locale.ROOT, ResManager.loadKDString("页面指令执行异常，msgType:%s。", "BizWbPageInstructActuator_0", "hrmp-hrobs-business", new Object[0]), this.msgType)));
        }
    }

    @Override
    protected void throwException(Exception exp) {
        // The base class passes only runtime exceptions that are not KDBizException, so they are
        // rethrown unchanged.
        if (exp instanceof RuntimeException) {
            throw (RuntimeException) exp;
        }
        throw new KDBizException(exp, new ErrorCode("500", String.format(Locale.ROOT, ResManager.loadKDString("页面指令执行异常，msgType:%s。", "BizWbPageInstructActuator_0", "hrmp-hrobs-business", new Object[0]), this.msgType)));
    }
}
