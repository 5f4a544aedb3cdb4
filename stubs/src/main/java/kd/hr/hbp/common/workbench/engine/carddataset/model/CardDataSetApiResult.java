// Stand-in for the host platform: the envelope a data set service answers with.
package kd.hr.hbp.common.workbench.engine.carddataset.model;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class CardDataSetApiResult {

    private boolean success;
    private String code;
    private String msg;
    private Object data;

    public CardDataSetApiResult() {
    }

    public CardDataSetApiResult(boolean success, String code, String msg, Object data) {
        this.success = success;
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static CardDataSetApiResult success(Object data) {
        return new CardDataSetApiResult(true, "0", null, data);
    }

    /** Reads success, code, msg and data from a map such as a remote service returns. */
    public static CardDataSetApiResult fromMap(Map<String, Object> map) {
        if (map == null) {
            return new CardDataSetApiResult(false, null, null, null);
        }
        Object successObj = map.get("success");
        boolean ok = successObj instanceof Boolean ? (Boolean) successObj : Boolean.parseBoolean(String.valueOf(successObj));
        Object codeObj = map.containsKey("code") ? map.get("code") : map.get("errorCode");
        Object msgObj = map.containsKey("msg") ? map.get("msg") : map.get("message");
        return new CardDataSetApiResult(ok, codeObj == null ? null : String.valueOf(codeObj),
                msgObj == null ? null : String.valueOf(msgObj), map.get("data"));
    }

    public <T> T dataFromString(Class<T> clazz) {
        return data == null ? null : JSON.parseObject(String.valueOf(data), clazz);
    }

    public <T> T dataFromMap(Class<T> clazz) {
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), clazz);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
