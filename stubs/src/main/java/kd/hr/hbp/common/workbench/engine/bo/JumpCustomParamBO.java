// Stand-in for the host platform: a custom parameter passed on a jump.
package kd.hr.hbp.common.workbench.engine.bo;

public class JumpCustomParamBO {
    private String jumpParamName;
    private String jumpParamValue;

    public JumpCustomParamBO() {
    }

    public String getJumpParamName() {
        return jumpParamName;
    }

    public void setJumpParamName(String jumpParamName) {
        this.jumpParamName = jumpParamName;
    }

    public String getJumpParamValue() {
        return jumpParamValue;
    }

    public void setJumpParamValue(String jumpParamValue) {
        this.jumpParamValue = jumpParamValue;
    }
}
