// Stand-in for the host platform: an open form view that records what plug-in code does to it.
package kd.bos.form;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.ext.hr.metadata.form.control.Workbench;
import kd.bos.form.control.Control;
import kd.bos.host.Journal;

/**
 * Views register by page id, so getViewNoPlugin and getParentView find every view opened in this
 * process: those the host opens with open(...) and those the module shows with showForm. Journal
 * kinds: "form" (the shown FormShowParameter), "notification" ({type, message[, duration]}), "url"
 * (opened link), "updateView" (refreshed control key); the Workbench control adds "postMessage".
 */
public class StandInFormView implements IFormView {

    private static final Map<String, StandInFormView> VIEWS = new ConcurrentHashMap<>();

    private final FormShowParameter parameter;
    private final String pageId;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new ConcurrentHashMap<>();

    protected StandInFormView(FormShowParameter parameter) {
        this.parameter = parameter;
        this.pageId = parameter.getPageId();
        VIEWS.put(pageId, this);
    }

    /** Opens a view for the parameter: a mobile view for mobile parameters, a desktop view otherwise. */
    public static StandInFormView open(FormShowParameter parameter) {
        return parameter instanceof MobileFormShowParameter ? new Mobile(parameter) : new StandInFormView(parameter);
    }

    /** The open view with this page id, or null. */
    public static StandInFormView find(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    /** Closes this view: later lookups by its page id find nothing. */
    public void close() {
        VIEWS.remove(pageId, this);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /** The entity behind the form: the configured entity type id, or the form id itself. */
    @Override
    public String getEntityId() {
        FormConfig config = FormMetadataCache.getFormConfig(parameter.getFormId());
        return config != null ? config.getEntityTypeId() : parameter.getFormId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    /** The view keeps the live parameter object, so changes made to it are already kept. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return find(parameter.getParentPageId());
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return find(pageId);
    }

    /**
     * Controls are created on first use: a key the form's control layout declares is that control
     * (see FormMetadataCache.getControlMeta); any other key names the page's workbench control.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (key == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            Map<String, Object> layout = FormMetadataCache.getControlMeta(parameter.getFormId());
            Object declared = layout == null ? null : layout.get(k);
            Control control = declared != null ? ControlTypes.fromJsonString((String) declared) : new Workbench();
            control.setKey(k);
            return control;
        });
    }

    @Override
    public void updateView(String key) {
        Journal.add("updateView", key);
    }

    /** Records the parameter and opens a child view for it, with this view as its parent. */
    @Override
    public void showForm(FormShowParameter shown) {
        if (shown.getParentPageId() == null) {
            shown.setParentPageId(pageId);
        }
        if (shown.getParentFormId() == null) {
            shown.setParentFormId(parameter.getFormId());
        }
        Journal.add("form", shown);
        open(shown);
    }

    @Override
    public void openUrl(String url) {
        Journal.add("url", url);
    }

    @Override
    public void showMessage(String message) {
        notify("message", message, null);
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message, null);
    }

    @Override
    public void showTipNotification(String message, int duration) {
        notify("tip", message, duration);
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message, null);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message, null);
    }

    private void notify(String type, String message, Integer duration) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        record.put("message", message);
        if (duration != null) {
            record.put("duration", duration);
        }
        record.put("pageId", pageId);
        Journal.add("notification", record);
    }

    /** A view opened on the mobile terminal. */
    public static class Mobile extends StandInFormView implements IMobileView {

        protected Mobile(FormShowParameter parameter) {
            super(parameter);
        }
    }

    /** The page cache as a map; putting null removes the key. */
    private static final class PageCache implements IPageCache {

        private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<>());

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            synchronized (values) {
                return new LinkedHashMap<>(values);
            }
        }
    }
}
