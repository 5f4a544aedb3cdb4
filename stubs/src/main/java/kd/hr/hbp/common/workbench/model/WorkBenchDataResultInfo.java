// Stand-in for the host platform: the answer of the report service to a data request.
package kd.hr.hbp.common.workbench.model;

public class WorkBenchDataResultInfo {
    private boolean success;
    private String errorCode;
    private String message;
    private WorkBenchDataInfo data;

    public WorkBenchDataResultInfo() {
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

    public WorkBenchDataInfo getData() {
        return data;
    }

    public void setData(WorkBenchDataInfo data) {
        this.data = data;
    }
}
