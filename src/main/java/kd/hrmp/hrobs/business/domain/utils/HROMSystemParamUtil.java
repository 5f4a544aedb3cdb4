/*
 * Reads this app's parameters from the parameter cache for the current org and exposes the
 * data-cache flag and the preheat role numbers. When the request has no org (id 0), the HR root
 * org is used instead.
 */
package kd.hrmp.hrobs.business.domain.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;

public class HROMSystemParamUtil {

    public static boolean getDsCardCacheEnabled(){
        Map<String, Object> systemParam = getConfigParams();
        boolean enabled = false;
        // A missing key yields false. The cast expects a Boolean to be stored.
        if (!Objects.isNull(systemParam.get("dacache"))) {
            enabled = (boolean) systemParam.get("dacache");
        }
        return enabled;
    }

    public static String getCachePreheatRoleNums(){
        Map<String, Object> systemParam = getConfigParams();
        String roleIds = "";
        // A missing key yields an empty string, which the list method turns into an empty list.
        if (!Objects.isNull(systemParam.get("permrolenums"))) {
            roleIds = (String) systemParam.get("permrolenums");
        }
        return roleIds;
    }

    public static List<String> getCachePreheatRoleNumList(){
        String roleIds = getCachePreheatRoleNums();
        if(roleIds == null || roleIds.isEmpty()){
            return Collections.emptyList();
        }
        // The value is split on commas without trimming, so "a,b" gives ["a","b"] and "a, b" gives
        // ["a"," b"]. The returned list has a fixed size.
        return Arrays.asList(roleIds.split(","));
    }


    private static Map<String, Object> getConfigParams(){
        long orgId = RequestContext.get().getOrgId() == 0 ? OrgServiceUtil.getHRRootOrgId() : RequestContext.get().getOrgId();
        AppParam appParam = new AppParam("3+JJD4IUAS56", orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
    }

}
