/*
 * Collects the ids of the page solutions that WbPageSolutionRepository returns for a form id, in
 * the repository's order.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSolutionRepository;

public class WbSolutionServiceHelper {

    public static List<Long> getSolutionIds(String formId) {
        WbPageSolutionRepository solutionRepository = new WbPageSolutionRepository();
        DynamicObjectCollection solutions = solutionRepository.getSolutions(formId);
        // Each row's id is read with getLong; an empty collection gives an empty list.
        return solutions.stream().map(solution -> solution.getLong("id")).collect(Collectors.toList());
    }
}
