package kd.hrmp.hrobs.testkit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.host.HostDriver;
import kd.bos.host.Seed;

/** Test helper: loads a seed and makes calls the way the host driver's "call" command does. */
public final class Host {
    private Host() {
    }

    /** Loads the preset and a seed: a file path, or JSON text starting with "{". */
    public static void seed(String json) {
        Seed.load(json);
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Class<?> cls, String method, Object... args) throws Exception {
        return (T) HostDriver.call(cls.getName(), method, (JSONArray) JSON.toJSON(args));
    }
}
