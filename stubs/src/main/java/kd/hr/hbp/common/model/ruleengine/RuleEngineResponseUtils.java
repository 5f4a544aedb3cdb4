// Stand-in for the host platform: reads a rule engine response.
package kd.hr.hbp.common.model.ruleengine;

import com.alibaba.fastjson.JSON;
import java.util.Map;

public class RuleEngineResponseUtils {
    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        if (response == null) {
            return null;
        }
        return JSON.parseObject(JSON.toJSONString(response), SceneResult.class);
    }
}
