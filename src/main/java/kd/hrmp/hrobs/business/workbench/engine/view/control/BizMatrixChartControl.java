/*
 * Declares the pivot chart control, which adds nothing beyond its base workbench control.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

/**
 * 透视图组件Control
 */
public class BizMatrixChartControl extends AbstractBizWorkBenchControl{


    private static final long serialVersionUID = 1668744501210646958L;
}
