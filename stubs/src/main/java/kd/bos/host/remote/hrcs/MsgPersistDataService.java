// Stand-in for the host platform: the warning message service of the HR common service app,
// answering from hrcs_msgpersistdata (warnscheme, warnscene, objtpl, receiver, channel, createtime,
// headfields and rowdata as JSON text).
package kd.bos.host.remote.hrcs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;
import kd.bos.host.remote.Records;
import kd.hr.hbp.common.model.warn.MsgDataBo;
import kd.hr.hbp.common.model.warn.MsgDataHeadFieldBo;

public final class MsgPersistDataService {
    private MsgPersistDataService() {
    }

    /** Records up to the create time, from start, at most limit (0: all); null or 0 ids do not filter. */
    public static List<MsgDataBo> queryWarnMsgData(Object schemeId, Object sceneId, Object objTplId, Object receiverId,
            Object channel, Date createTime, Integer start, Integer limit) {
        String[] keys = {"warnscheme", "warnscene", "objtpl", "receiver", "channel"};
        Object[] wanted = {schemeId, sceneId, objTplId, receiverId, channel};
        List<DynamicObject> found = Records.list("hrcs_msgpersistdata", r -> {
            for (int i = 0; i < keys.length; i++) {
                Object want = wanted[i];
                if (want != null && !(want instanceof Number && ((Number) want).longValue() == 0L)
                        && !String.valueOf(Records.plain(r.get(keys[i]), false)).equals(String.valueOf(want))) {
                    return false;
                }
            }
            return createTime == null || r.get("createtime") == null || Values.compare(r.get("createtime"), createTime) <= 0;
        });
        found.sort(Comparator.comparing(r -> Values.toLong(r.getPkValue())));
        int from = start == null ? 0 : start;
        int max = limit == null ? 0 : limit;
        List<MsgDataBo> result = new ArrayList<>();
        for (int i = Math.max(from, 0); i < found.size() && (max <= 0 || result.size() < max); i++) {
            DynamicObject record = found.get(i);
            MsgDataBo bo = new MsgDataBo();
            bo.setWarnSchemeId(Values.toLong(record.get("warnscheme")));
            bo.setCreateTime(Values.toDate(record.get("createtime")));
            List<MsgDataHeadFieldBo> heads = new ArrayList<>();
            JSONArray headJson = parseArray(record.get("headfields"));
            for (int h = 0; h < headJson.size(); h++) {
                JSONObject head = headJson.getJSONObject(h);
                MsgDataHeadFieldBo field = new MsgDataHeadFieldBo();
                field.setEntityNumber(head.getString("entityNumber"));
                field.setFieldNumber(head.getString("fieldNumber"));
                heads.add(field);
            }
            bo.setHeadFieldBos(heads);
            List<Map<String, Object>> rows = new ArrayList<>();
            JSONArray rowJson = parseArray(record.get("rowdata"));
            for (int r = 0; r < rowJson.size(); r++) {
                rows.add(new LinkedHashMap<>(rowJson.getJSONObject(r)));
            }
            bo.setRowData(rows);
            result.add(bo);
        }
        return result;
    }

    private static JSONArray parseArray(Object text) {
        if (text == null || String.valueOf(text).trim().isEmpty()) {
            return new JSONArray();
        }
        return JSON.parseArray(String.valueOf(text));
    }
}
