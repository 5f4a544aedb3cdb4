// Stand-in for the host platform: operation options used internally by the platform.
package kd.bos.dataentity;

public class OperateOptionPrivate extends OperateOption {
}
