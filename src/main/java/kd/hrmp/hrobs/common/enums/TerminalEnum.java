package kd.hrmp.hrobs.common.enums;

/**
 * The terminal a workbench serves: the desktop client or the mobile one.
 */
public enum TerminalEnum {
    PC,
    MOBILE
}
