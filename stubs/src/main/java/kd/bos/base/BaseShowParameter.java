// Stand-in for the host platform: parameters of a base-data page, which may name the record to show.
package kd.bos.base;

import java.util.Map;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {

    private Object pkId;

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    protected void describe(Map<String, Object> out) {
        out.put("pkId", pkId);
    }
}
