// Stand-in for the host platform: the operation log service; each log entry is kept in Journal "oplog".
package kd.bos.log.impl;

import java.util.Date;

import kd.bos.host.Journal;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;

public class JournalLogService implements ILogService {

    @Override
    public void addLog(OpLogAppInfo appLogInfo) {
        if (appLogInfo == null) {
            throw new IllegalArgumentException("log entry is null");
        }
        if (appLogInfo.getOpTime() == null) {
            appLogInfo.setOpTime(new Date());
        }
        Journal.add("oplog", appLogInfo);
    }
}
