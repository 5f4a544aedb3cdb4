/*
 * Workbench page contract, adding nothing to the inherited page instruction methods.
 */
package kd.hrmp.hrobs.business.workbench.engine.view;

import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbPageInstruct;

public interface IBizWorkBenchPage extends IBizWbPageInstruct {
}
