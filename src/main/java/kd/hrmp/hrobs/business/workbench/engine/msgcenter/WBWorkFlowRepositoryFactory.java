/*
 * Maps four numeric process-type ids to the shared singleton repository that serves each list. The
 * map is filled once when the class loads and is only read after that.
 * AbstractWBWorkFlowBaseRepository compares the same ids literally to derive its type strings.
 */
package kd.hrmp.hrobs.business.workbench.engine.msgcenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.AbstractWBWorkFlowBaseRepository;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.WbWorkFlowAppliedRepository;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.WbWorkFlowHandledTaskRepository;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.WbWorkFlowToApplyRepository;
import kd.hrmp.hrobs.business.workbench.engine.msgcenter.repository.WbWorkFlowToHandleTaskRepository;

/**
 * @Description 事项流程 仓库 工厂
 */
public class WBWorkFlowRepositoryFactory {

    /**
     * Keyed by process-type id. Each value is the instance returned by that repository's
     * getRepository, so every lookup for an id yields the same object.
     */
    private static final Map<Long, AbstractWBWorkFlowBaseRepository>
            PROCESS_TYPE_MAP = new ConcurrentHashMap<Long, AbstractWBWorkFlowBaseRepository>(10);

    static {
        PROCESS_TYPE_MAP.put(2144385050412592128L, WbWorkFlowToHandleTaskRepository.getRepository());
        PROCESS_TYPE_MAP.put(2144385230750886912L, WbWorkFlowHandledTaskRepository.getRepository());
        PROCESS_TYPE_MAP.put(2144385454265347072L, WbWorkFlowToApplyRepository.getRepository());
        PROCESS_TYPE_MAP.put(2144385585328958464L, WbWorkFlowAppliedRepository.getRepository());
    }

    /**
     * The id is autoboxed for the lookup. Any id other than the four registered above returns
     * null, so callers must check the result.
     */
    public static AbstractWBWorkFlowBaseRepository getWorkFlowRepository(long processTypeId) {
        return PROCESS_TYPE_MAP.get(processTypeId);
    }

}
