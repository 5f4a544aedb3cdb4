// Stand-in for the host platform: instructions of a custom card control.
package kd.hr.hbp.business.workbench.engine.view.instruct;

public interface IBizWbControlCustomInstruct extends IBizWbInstruct {

    @Override
    default String getType() {
        return "customcontrol";
    }
}
