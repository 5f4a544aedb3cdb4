/*
 * Builds the PageInfoBO that the workbench component settings page needs. It fills the object with
 * the current language, enabled languages, workbench option lists from WorkbenchKit, the domain
 * URL and text direction. i18nFormatInit adds the current user's format settings, each with a
 * resolved time zone number and locale.
 */
package kd.hrmp.hrobs.business.workbench.engine.builder;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.workbench.engine.bo.PageInfoBO;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.collections.MapUtils;

public class PageInfoBOBuilder {
    public static PageInfoBO createWithDefaults() {
        // 解释：工作台组件设置页面依赖的页面必要基础信息封装
        PageInfoBO pageInfo = new PageInfoBO();
        // The link source is fixed, so every page built here targets the same settings form.
        pageInfo.setLinkSrc("hrobs_wbpageset");
        pageInfo.setCurLang(RequestContext.get().getLang().toString());
        pageInfo.setLangList(InteServiceHelper.getMultiLangEnabledLang());
        pageInfo.setI18nFormat(i18nFormatInit());
        pageInfo.setColorSchemes(WorkbenchKit.getColorScheme());
        pageInfo.setWbFieldTypes(WorkbenchKit.getWbFieldTypes());
        pageInfo.setOrgViewTypes(WorkbenchKit.getOrgViewType());
        pageInfo.setAvailableControls(WorkbenchKit.getAvailableControls());
        pageInfo.setUserTheme(WorkbenchKit.getUserTheme());
        pageInfo.setDomain(UrlService.getDomainContextUrl());
        pageInfo.setDirection(WorkbenchKit.getDirectionByLang());
        return pageInfo;
    }

    /**
     * Starts from the user's form format map and falls back from the user's time zone to the
     * system time zone. It then attaches that zone and the locale to both the time and date format
     * entries.
     */
    private static Map<String, Object> i18nFormatInit() {
        IInteService inteService = new InteServiceImpl();
        long currUserId = RequestContext.get().getCurrUserId();
        Map<String, Object> userFormFormat = inteService.getUserFormFormat(currUserId);
        DynamicObject userTimeArea = inteService.getUserTimezone(currUserId);
        if (userTimeArea == null) {
            userTimeArea = inteService.getSysTimezone();
        }
        // The zone number is null only when neither a user nor a system time zone record exists,
        // and that null is still written into the format maps.
        String timeArea = userTimeArea == null ? null : userTimeArea.getString("number");
        Map<String, Object> timeFormat = MapUtils.getMap(userFormFormat, "timeFormat");
        // Zone and locale are added only to a non-empty time format, so an empty map stays empty.
        if (!timeFormat.isEmpty()) {
            timeFormat.put("timeArea", timeArea);
            timeFormat.put("locale", userFormFormat.get("locale"));
        }
        String dateFormatStr = (String)userFormFormat.get("dateFormat");
        Map<String, Object> dateFormat = new HashMap<>();
        // When the date format string is empty or absent, dateFormat stays an empty map rather
        // than carrying only a zone and locale.
        if (StringUtils.isNotEmpty(dateFormatStr)) {
            dateFormat.put("dateFormat", dateFormatStr);
            dateFormat.put("timeArea", timeArea);
            dateFormat.put("locale", userFormFormat.get("locale"));
        }
        // The plain date format string is replaced by this map under the same key, so callers
        // always read dateFormat as a map.
        userFormFormat.put("dateFormat", dateFormat);
        return userFormFormat;
    }
}
