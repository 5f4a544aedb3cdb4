// Stand-in for the host platform: the side a drawer page slides in from.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
