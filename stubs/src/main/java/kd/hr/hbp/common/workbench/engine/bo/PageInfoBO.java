// Stand-in for the host platform: the page info sent with a workbench page.
package kd.hr.hbp.common.workbench.engine.bo;

import java.util.List;
import java.util.Map;

public class PageInfoBO {
    private String id;
    private String name;
    private String pageStatus;
    private String applyApp;
    private String linkSrc;
    private String curLang;
    private Object langList;
    private String direction;
    private String domain;
    private List<String> availableControls;
    private List<String> colorSchemes;
    private Object globalCustomParams;
    private Map<String, Object> i18nFormat;
    private Map<String, Object> userTheme;
    private List<UniversalBO> orgViewTypes;
    private List<UniversalBO> wbFieldTypes;
    private List<UniversalBO> wbGlobalParamFieldTypes;

    public PageInfoBO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageStatus() {
        return pageStatus;
    }

    public void setPageStatus(String pageStatus) {
        this.pageStatus = pageStatus;
    }

    public String getApplyApp() {
        return applyApp;
    }

    public void setApplyApp(String applyApp) {
        this.applyApp = applyApp;
    }

    public String getLinkSrc() {
        return linkSrc;
    }

    public void setLinkSrc(String linkSrc) {
        this.linkSrc = linkSrc;
    }

    public String getCurLang() {
        return curLang;
    }

    public void setCurLang(String curLang) {
        this.curLang = curLang;
    }

    public Object getLangList() {
        return langList;
    }

    public void setLangList(Object langList) {
        this.langList = langList;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<String> getAvailableControls() {
        return availableControls;
    }

    public void setAvailableControls(List<String> availableControls) {
        this.availableControls = availableControls;
    }

    public List<String> getColorSchemes() {
        return colorSchemes;
    }

    public void setColorSchemes(List<String> colorSchemes) {
        this.colorSchemes = colorSchemes;
    }

    public Object getGlobalCustomParams() {
        return globalCustomParams;
    }

    public void setGlobalCustomParams(Object globalCustomParams) {
        this.globalCustomParams = globalCustomParams;
    }

    public Map<String, Object> getI18nFormat() {
        return i18nFormat;
    }

    public void setI18nFormat(Map<String, Object> i18nFormat) {
        this.i18nFormat = i18nFormat;
    }

    public Map<String, Object> getUserTheme() {
        return userTheme;
    }

    public void setUserTheme(Map<String, Object> userTheme) {
        this.userTheme = userTheme;
    }

    public List<UniversalBO> getOrgViewTypes() {
        return orgViewTypes;
    }

    public void setOrgViewTypes(List<UniversalBO> orgViewTypes) {
        this.orgViewTypes = orgViewTypes;
    }

    public List<UniversalBO> getWbFieldTypes() {
        return wbFieldTypes;
    }

    public void setWbFieldTypes(List<UniversalBO> wbFieldTypes) {
        this.wbFieldTypes = wbFieldTypes;
    }

    public List<UniversalBO> getWbGlobalParamFieldTypes() {
        return wbGlobalParamFieldTypes;
    }

    public void setWbGlobalParamFieldTypes(List<UniversalBO> wbGlobalParamFieldTypes) {
        this.wbGlobalParamFieldTypes = wbGlobalParamFieldTypes;
    }
}
