// Stand-in for the host platform: instructions of the care and blessing card control.
package kd.hr.hbp.business.workbench.engine.view.instruct;

public interface IBizWbCareBlessControlInstruct extends IBizWbInstruct {

    @Override
    default String getType() {
        return "careblesscontrol";
    }
}
