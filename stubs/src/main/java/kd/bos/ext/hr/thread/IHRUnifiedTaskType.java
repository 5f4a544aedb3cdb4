// Stand-in for the host platform: a task type of the unified HR thread pool.
package kd.bos.ext.hr.thread;

public interface IHRUnifiedTaskType {
    String getTaskType();
}
