// Stand-in for the host platform: the error codes of the workbench and how each is shown.
package kd.hr.hbp.common.workbench.engine.constants.enums;

import kd.bos.exception.ErrorCode;

public enum WorkbenchErrorCodeEnum {
    DS_DATA_REQ_VALIDATE_ERROR("hrobs.wb.ds.req.invalid", "res"),
    DS_DATA_RESP_VALIDATE_ERROR("hrobs.wb.ds.resp.invalid", "res"),
    DS_DATA_TIMEOUT("hrobs.wb.ds.timeout", "res");

    private final String errorCode;
    private final String showType;

    WorkbenchErrorCodeEnum(String errorCode, String showType) {
        this.errorCode = errorCode;
        this.showType = showType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getShowType() {
        return showType;
    }

    /** The show type of the constant with the error's code; null for any other code. */
    public static String matchErrorCodeReturnShowType(ErrorCode errorCode) {
        if (errorCode == null) {
            return null;
        }
        for (WorkbenchErrorCodeEnum one : values()) {
            if (one.errorCode.equals(errorCode.getCode())) {
                return one.showType;
            }
        }
        return null;
    }
}
