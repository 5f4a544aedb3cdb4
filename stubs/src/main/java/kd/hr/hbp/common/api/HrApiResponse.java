// Stand-in for the host platform: the answer of an HR service.
package kd.hr.hbp.common.api;

public class HrApiResponse {
    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public HrApiResponse() {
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

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public static HrApiResponse success(Object data) {
        HrApiResponse response = new HrApiResponse();
        response.success = true;
        response.data = data;
        return response;
    }
}
