// Stand-in for the host platform: instructions of the app card control.
package kd.hr.hbp.business.workbench.engine.view.instruct;

public interface IBizWbAppControlInstruct extends IBizWbInstruct {

    @Override
    default String getType() {
        return "appcontrol";
    }
}
