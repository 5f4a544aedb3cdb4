// Stand-in for the host platform: the answer of the report service to a configuration request.
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCfgResultInfo {
    private boolean success;
    private String errorCode;
    private String message;
    private WorkBenchConfigInfo data;

    public WorkBenchCfgResultInfo() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WorkBenchConfigInfo getData() {
        return data;
    }

    public void setData(WorkBenchConfigInfo data) {
        this.data = data;
    }
}
