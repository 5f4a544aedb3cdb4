// Stand-in for the host platform: the instructions the workbench page itself handles.
package kd.hr.hbp.common.workbench.engine.view.enums;

public enum BizWbLayoutInstructEnum {
    LOAD_DATA("loadData"),
    SAVE("save"),
    PREVIEW("preview"),
    PRESET("preset"),
    SHOW_DIALOG("showDialog"),
    CLOSED_CALLBACK("closedCallBack"),
    UPLOAD_FILE("uploadFile"),
    DELETE_FILE("deleteFile");

    private final String instruct;

    BizWbLayoutInstructEnum(String instruct) {
        this.instruct = instruct;
    }

    public String getInstruct() {
        return instruct;
    }

    public static boolean matchInstruct(String msgType) {
        for (BizWbLayoutInstructEnum one : values()) {
            if (one.instruct.equals(msgType)) {
                return true;
            }
        }
        return false;
    }
}
