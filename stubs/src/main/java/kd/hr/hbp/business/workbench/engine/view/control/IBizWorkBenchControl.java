// Stand-in for the host platform: a card control on a workbench page.
package kd.hr.hbp.business.workbench.engine.view.control;

import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbInstruct;

public interface IBizWorkBenchControl extends IBizWbInstruct {

    String getComponentName();
}
