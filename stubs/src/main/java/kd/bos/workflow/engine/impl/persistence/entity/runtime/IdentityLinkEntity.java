// Stand-in for the host platform: a link between a running task and a user (store entity wf_participant).
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class IdentityLinkEntity {

    private final Long userId;
    private final String type;

    public IdentityLinkEntity(Long userId, String type) {
        this.userId = userId;
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }
}
