/*
 * Supplies one shared repository for hrobs_solutionrange records. It adds no queries of its own
 * and relies on the methods inherited from HRBaseServiceHelper.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc SolutionRange 仓库对象
 */
public class SolutionRangeRepository extends HRBaseServiceHelper {

    private static final SolutionRangeRepository REPOSITORY = new SolutionRangeRepository("hrobs_solutionrange");

    public SolutionRangeRepository(String entityName) {
        super(entityName);
    }

    public static SolutionRangeRepository getRepository() {
        return REPOSITORY;
    }


}
