/*
 * Runs one workbench instruction and turns its outcome into a response on the form view.
 * invokeInstruct calls the subclass's doInvokeInstruct and then the interceptor handle's post
 * step. A runtime failure that is not a KDBizException goes to the subclass's throwException.
 * Success or a KDBizException goes to processInvokeInstructResult, which posts a failure result to
 * the front end, rethrows a KDBizException of another show type, or passes the result to
 * executeResult. executeResult shows a
 * notification and then, by the MessageBO's message type, opens a form, opens a URL or posts the
 * result to the workbench control.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.instruct.actuator;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.IFrameMessage;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.form.control.Workbench;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.constants.enums.WorkbenchErrorCodeEnum;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.view.instruct.interceptor.BizWorkBenchInstructInterceptorHandle;

/**
 * 工作台指令执行器
 *
 */
public abstract class AbstractBizWbInstructActuator {

    private static final Log LOG = LogFactory.getLog(AbstractBizWbInstructActuator.class);

    /**
     * Subclasses use this as the name of the method they call by reflection; it is separate from
     * the MessageBO message type that executeResult routes on.
     */
    protected String msgType;
    protected IBizWbInstruct instruct;

    public AbstractBizWbInstructActuator(String msgType, IBizWbInstruct instruct) {
        this.msgType = msgType;
        this.instruct = instruct;
    }

    public ResultVO invokeInstruct(BizWbInstructContext context) {
        // The handle is created before the call so that its post step can run on the result inside
        // the same try block; subclasses may override createInterceptorHandle.
        BizWorkBenchInstructInterceptorHandle handle = createInterceptorHandle(instruct);
        Exception exp = null;
        ResultVO resultVO = null;
        try {
            resultVO = this.doInvokeInstruct(context);
            // The post step runs only if doInvokeInstruct returned normally; if the post step
            // throws, resultVO keeps the value already obtained.
            handle.applyPostHandle(context, resultVO);
        } catch (RuntimeException exception) {
            LOG.error("BizWbInstructActuator@invokeInstruct has exception!", exception);
            exp = exception;
        }

        // Runtime exceptions other than KDBizException go to throwException, and both shown
        // subclasses rethrow from there.
        if (exp != null && !(exp instanceof KDBizException)) {
            LOG.error("BizWbInstructActuator@invokeInstruct fail!", exp);
            throwException(exp);
            return resultVO;
        }
        // A null exception here means success; a KDBizException is passed on so its error code can
        // be matched.
        return processInvokeInstructResult(context, resultVO, handle, (KDBizException) exp);
    }

    protected BizWorkBenchInstructInterceptorHandle createInterceptorHandle(IBizWbInstruct instruct) {
        return new BizWorkBenchInstructInterceptorHandle(instruct);
    }

    private ResultVO processInvokeInstructResult(BizWbInstructContext context, ResultVO resultVO, BizWorkBenchInstructInterceptorHandle handle, KDBizException bizException) {
        if (bizException != null) {
            // 如果是KDBizException异常，需要将错误码与异常匹配，处理结果放入ResultVO
            ErrorCode errorCode = bizException.getErrorCode();
            // Maps the error code to a show type; only "res" turns the exception into a failure
            // result that is sent to the front end and returned.
            String errorShowType = WorkbenchErrorCodeEnum.matchErrorCodeReturnShowType(errorCode);

            if (StringUtils.equals(errorShowType, "res")) {
                IFormView view = context.getViewNoPlugin();
                MessageBO messageBO = context.getMessageBO();
                ResultVO fail = ResultVO.fail(errorCode);
                // The request message's unique key is copied onto the failure result before it is
                // posted.
                fail.setUniqueKey(messageBO.getUniqueKey());
                postMessage(view, messageBO, fail);
                return fail;
            }
            throw bizException;
        }
        // Reached only on success; a KDBizException whose show type is not "res" is rethrown above.
        executeResult(context, resultVO);
        return resultVO;
    }

    /**
     * Implementations perform the actual call and either return a ResultVO or throw a
     * RuntimeException.
     */
    protected abstract ResultVO doInvokeInstruct(BizWbInstructContext context) throws RuntimeException;

    protected abstract void throwException(Exception exp);

    /**
     * A null result shows and sends nothing. A non-empty message is shown as a success
     * notification or a tip notification, according to isSuccess. The result is then routed by the
     * MessageBO type, compared ignoring case: "customEvent" opens a form when the data is a
     * FormShowParameter and otherwise posts the result. "showForm", "showDialog" and "jumpPage"
     * open a form or a URL. Every other type posts the result back.
     */
    public void executeResult(BizWbInstructContext context, ResultVO resultVO) {
        if (resultVO == null) {
            return;
        }

        IFormView view = context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();

        String dataMsg = resultVO.getMsg();
        if (StringUtils.isNotEmpty(dataMsg)) {
            if (resultVO.isSuccess()) {
                view.showSuccessNotification(dataMsg);
            } else {
                view.showTipNotification(dataMsg);
            }
        }
        LOG.info("workbench executeResult, pageId:{}, msyType:{}", context.getPageId(), messageBO.getMsgType());
        if ("customEvent".equalsIgnoreCase(messageBO.getMsgType())) {
            Object data = resultVO.getData();
            if (data instanceof FormShowParameter) {
                FormShowParameter parameter = (FormShowParameter) data;
                view.showForm(parameter);
            } else {
                // The unique key is set on the result itself, so the posted content carries the
                // key of the request.
                resultVO.setUniqueKey(messageBO.getUniqueKey());
                postMessage(view, messageBO, resultVO);
            }

        } else if ("showForm".equalsIgnoreCase(messageBO.getMsgType()) || "showDialog".equalsIgnoreCase(messageBO.getMsgType()) || "jumpPage".equalsIgnoreCase(messageBO.getMsgType())) {
            showFormOrOpenUrl(view, resultVO);
        } else {
            resultVO.setUniqueKey(messageBO.getUniqueKey());
            postMessage(view, messageBO, resultVO);
        }
    }

    /**
     * Non-form data is cast to String; a null or empty string, or one that UrlUtil.checkUrl
     * rejects, is ignored.
     */
    private void showFormOrOpenUrl(IFormView view, ResultVO resultVO) {
        Object data = resultVO.getData();
        if (data instanceof FormShowParameter) {
            FormShowParameter parameter = (FormShowParameter) data;
            view.showForm(parameter);
        } else {
            String result = (String) data;
            if (StringUtils.isNotEmpty(result) && UrlUtil.checkUrl(result)) {
                view.openUrl(result);
            }
        }
    }

    /**
     * 向前端发消息
     */
    private void postMessage(IFormView view, MessageBO messageBO, Object result) {
        // The control is looked up by the MessageBO's workbench key; if the view has no such
        // control, no message is sent.
        Workbench workbench = (Workbench) view.getControl(messageBO.getWorkbenchKey());
        if (null != workbench) {
            IFrameMessage message = new IFrameMessage();
            message.setType(messageBO.getMsgType());
            message.setOrigin("*");
            message.setContent(result);
            workbench.postMessage(message);
        }
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setInstruct(IBizWbInstruct instruct) {
        this.instruct = instruct;
    }

    public String getMsgType() {
        return msgType;
    }

    public IBizWbInstruct getInstruct() {
        return instruct;
    }
}
