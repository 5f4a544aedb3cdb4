// Stand-in for the host platform: a form's configuration (model type, entity, size, plug-ins).
package kd.bos.form;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.plugin.Plugin;

public class FormConfig {

    private final String modelType;
    private final String entityTypeId;
    private final LocaleString width;
    private final LocaleString height;
    private final List<Plugin> plugins;

    FormConfig(String modelType, String entityTypeId, LocaleString width, LocaleString height, List<Plugin> plugins) {
        this.modelType = modelType;
        this.entityTypeId = entityTypeId;
        this.width = width;
        this.height = height;
        this.plugins = plugins;
    }

    public String getModelType() {
        return modelType;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public LocaleString getWidth() {
        return width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
