// Stand-in for the host platform: the internationalisation service.
package kd.bos.inte.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {
    Map<String, Object> getUserFormat(long userId);

    Map<String, Object> getUserFormFormat(long userId);

    DynamicObject getUserTimezone(long userId);

    DynamicObject getSysTimezone();
}
