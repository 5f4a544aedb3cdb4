/*
 * Deletes the auto-created card datasets bound to the report ids carried by the event, and then
 * returns the default handleEvent result.
 */
package kd.hrmp.hrobs.business.workbench.hr.carddataset.business.event;

import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class DeleteDSEventServicePlugin implements IEventServicePlugin {

    private static final Log LOG = LogFactory.getLog(DeleteDSEventServicePlugin.class);


    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOG.info("DeleteDSEventServicePlugin start.KDBizEvent={}", evt);
        List<String> businessKeys = ((EntityEvent) evt).getBusinesskeys();
        //删除当前报表已自动构建的数据集
        EntityMetadataCache.getDataEntityType("hrobs_carddatasetreport");
        // Matches every dataset whose binddatainfo equals any of the event's report ids.
        QFilter reportIdFilter = new QFilter("binddatainfo",QCP.in,businessKeys);
        QFilter autoCreatedFilter = new QFilter("autocreated",QCP.equals,'1');
        // The two filters apply together, so datasets created by hand for the same reports, which
        // lack the autocreated flag, are kept.
        DeleteServiceHelper.delete("hrobs_carddatasetreport",new QFilter[]{reportIdFilter,autoCreatedFilter},1);
        return IEventServicePlugin.super.handleEvent(evt);
    }
}
