// Stand-in for the host platform: the current request's user, org, language and time zone,
// read from the seed's "context" section; worker threads carry it over (see ThreadPools).
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Seed;
import kd.bos.lang.Lang;

public class RequestContext {
    private static volatile RequestContext shared;
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private final JSONObject ctx;

    protected RequestContext(JSONObject ctx) {
        this.ctx = ctx;
    }

    public static RequestContext get() {
        RequestContext c = CURRENT.get();
        if (c == null) {
            if (shared == null) {
                shared = new RequestContext(Seed.section("context"));
            }
            return shared;
        }
        return c;
    }

    /** The current context (EmpInfoServiceImpl). */
    public static RequestContext getOrCreate() {
        return get();
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    /** Called when a seed is loaded. */
    public static void reset() {
        shared = null;
        CURRENT.remove();
    }

    public long getCurrUserId() {
        return ctx.getLongValue("userId");
    }

    public String getUserName() {
        return ctx.getString("userName");
    }

    public long getOrgId() {
        return ctx.getLongValue("orgId");
    }

    public Lang getLang() {
        String lang = ctx.getString("lang");
        return lang == null ? Lang.zh_CN : Lang.valueOf(lang);
    }

    public String getTenantId() {
        return ctx.getString("tenantId") == null ? "tenant" : ctx.getString("tenantId");
    }

    public String getAccountId() {
        return ctx.getString("accountId") == null ? "account" : ctx.getString("accountId");
    }

    public String getTraceId() {
        return Long.toHexString(Thread.currentThread().getId()) + "-" + getCurrUserId();
    }

    public String getClient() {
        return ctx.getString("client") == null ? "web" : ctx.getString("client");
    }

    public String getLoginIP() {
        return ctx.getString("loginIP") == null ? "127.0.0.1" : ctx.getString("loginIP");
    }

    public String getTimeZone() {
        return ctx.getString("timeZone") == null ? java.util.TimeZone.getDefault().getID() : ctx.getString("timeZone");
    }

    /** A new empty context, filled by its setters (DataSetCacheWarmUpService). */
    public static RequestContext create() {
        return new RequestContext(new JSONObject(true));
    }

    public void setTenantId(String tenantId) {
        ctx.put("tenantId", tenantId);
    }

    public void setAccountId(String accountId) {
        ctx.put("accountId", accountId);
    }

    public void setUserId(String userId) {
        ctx.put("userId", userId);
    }

    public void setLang(Lang lang) {
        ctx.put("lang", lang == null ? null : lang.name());
    }
}
