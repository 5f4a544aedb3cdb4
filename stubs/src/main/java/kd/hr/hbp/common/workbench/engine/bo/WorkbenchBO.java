// Stand-in for the host platform: a workbench page: schema and validation.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;

public class WorkbenchBO {
    private ComponentBO schema;
    private List<ValidateBO> validate;

    public WorkbenchBO() {
    }

    public ComponentBO getSchema() {
        return schema;
    }

    public void setSchema(ComponentBO schema) {
        this.schema = schema;
    }

    public List<ValidateBO> getValidate() {
        return validate;
    }

    public void setValidate(List<ValidateBO> validate) {
        this.validate = validate;
    }
}
