// Stand-in for the host platform: constants of the message center card.
package kd.hr.hbp.common.workbench.engine.msgcenter.constants;

public interface WbMsgCenterConstants {

}
