// Stand-in for the host platform: a workbench field type (hrobs_wbfieldtype record).
package kd.hr.hbp.common.workbench.engine.carddataset.model.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class WbFieldType {
    private Long id;
    private String number;
    private LocaleString name;

    public WbFieldType() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public static WbFieldType dynTransfer(DynamicObject dyn) {
        if (dyn == null) {
            return null;
        }
        WbFieldType type = new WbFieldType();
        Object pk = dyn.getPkValue();
        type.setId(pk == null ? null : Long.valueOf(String.valueOf(pk)));
        type.setNumber(dyn.getString("number"));
        Object name = dyn.get("name");
        type.setName(name instanceof LocaleString ? (LocaleString) name : new LocaleString(name == null ? null : String.valueOf(name)));
        return type;
    }
}
