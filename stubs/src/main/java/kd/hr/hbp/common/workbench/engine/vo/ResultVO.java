// Stand-in for the host platform: the answer of a workbench instruction.
package kd.hr.hbp.common.workbench.engine.vo;

import kd.bos.exception.ErrorCode;

public class ResultVO {
    private boolean success = true;
    private String code;
    private String msg;
    private Object data;
    private Object echoData;
    private String uniqueKey;

    public ResultVO() {
    }

    public static ResultVO success() {
        return new ResultVO();
    }

    public static ResultVO success(Object data) {
        ResultVO vo = new ResultVO();
        vo.data = data;
        return vo;
    }

    public static ResultVO simpleSuccess(String msg) {
        ResultVO vo = new ResultVO();
        vo.msg = msg;
        return vo;
    }

    public static ResultVO fail(String msg) {
        ResultVO vo = new ResultVO();
        vo.success = false;
        vo.msg = msg;
        return vo;
    }

    public static ResultVO fail(ErrorCode errorCode) {
        ResultVO vo = new ResultVO();
        vo.success = false;
        if (errorCode != null) {
            vo.code = errorCode.getCode();
            vo.msg = errorCode.getMessage();
        }
        return vo;
    }

    /** A successful answer without data. */
    public static ResultVO returnNull() {
        return new ResultVO();
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getEchoData() {
        return echoData;
    }

    public void setEchoData(Object echoData) {
        this.echoData = echoData;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
}
