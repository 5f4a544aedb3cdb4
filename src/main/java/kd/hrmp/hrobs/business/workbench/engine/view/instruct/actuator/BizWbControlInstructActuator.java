/*
 * Runs a workbench instruction on a component control by calling, through reflection, the
 * control's public method whose name equals msgType and whose only parameter type is the context's
 * runtime class. build gets or creates the control from the page by component name. Runtime
 * exceptions thrown by the control method are unwrapped and rethrown unchanged, so the base class
 * can still match a KDBizException by its error code. Any other failure is wrapped in a
 * KDBizException with code 500.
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
import kd.hr.hbp.business.workbench.engine.view.control.IBizWorkBenchControl;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.BizWorkBenchPage;

/**
 * 控件指令执行器
 *
 */
public class BizWbControlInstructActuator extends AbstractBizWbInstructActuator {
    private static final Log LOG = LogFactory.getLog(BizWbControlInstructActuator.class);
    private final IBizWorkBenchControl control;

    public BizWbControlInstructActuator(String msgType, IBizWbInstruct instruct) {
        super(msgType, instruct);
        // The instruct must also be an IBizWorkBenchControl or this cast fails; the same object is
        // kept in both fields.
        this.control = (IBizWorkBenchControl) instruct;
    }

    public static BizWbControlInstructActuator build(BizWorkBenchPage bizWorkBenchPage, String componentName, String msgType) {
        IBizWorkBenchControl control = bizWorkBenchPage.getOrCreateControl(componentName);
        return new BizWbControlInstructActuator(msgType, control);
    }

    @Override
    protected ResultVO doInvokeInstruct(BizWbInstructContext context) throws RuntimeException {
        // 通过反射调用control中与msgType同名的方法
        Class<? extends IBizWorkBenchControl> controlClass = this.control.getClass();
        try {
            // getMethod finds only public methods, and the parameter type must equal
            // context.getClass() exactly. For example, a method declared with a supertype
            // parameter is not found when a subclass instance is passed.
            Method method = controlClass.getMethod(this.msgType, context.getClass());
            return (ResultVO) method.invoke(this.control, context);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException exception) {
            // For an InvocationTargetException, the cause is the exception the control method
            // threw.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            // Non-runtime causes are wrapped with error code 500 and a localized message formatted
            // with msgType and the component name.
            throw new KDBizException(cause, new ErrorCode("500", String.format(Locale.ROOT, ResManager.loadKDString("控件指令执行异常，msgType:%1$s, componentName:%2$s。", "BizWbControlInstructActuator_0", "hrmp-hrobs-business", new Object[0]), this.msgType, this.control.getComponentName())));
        }
    }

    @Override
    protected void throwException(Exception exp) {
        // The base class calls this only with runtime exceptions that are not KDBizException, so
        // they are rethrown unchanged.
        if (exp instanceof RuntimeException) {
            throw (RuntimeException) exp;
        }
        throw new KDBizException(exp, new ErrorCode("500", String.format(Locale.ROOT, ResManager.loadKDString("控件指令执行异常，msgType:%1$s, componentName:%2$s。", "BizWbControlInstructActuator_0", "hrmp-hrobs-business", new Object[0]), this.msgType, this.control.getComponentName())));
    }

}
