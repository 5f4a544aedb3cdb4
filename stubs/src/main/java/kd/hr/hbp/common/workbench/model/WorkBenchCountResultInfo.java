// Stand-in for the host platform: the answer of the report service to a count request.
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCountResultInfo {
    private boolean success;
    private long count;

    public WorkBenchCountResultInfo() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
