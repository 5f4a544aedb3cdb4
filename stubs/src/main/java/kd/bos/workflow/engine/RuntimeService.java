// Stand-in for the host platform: the workflow runtime service.
package kd.bos.workflow.engine;

import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.runtime.IdentityLinkEntity;

public interface RuntimeService {

    List<IdentityLinkEntity> getIdentityLinksByTaskId(Long taskId);
}
