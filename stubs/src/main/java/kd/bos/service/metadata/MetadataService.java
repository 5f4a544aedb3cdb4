// Stand-in for the host platform: the form metadata service.
package kd.bos.service.metadata;

public interface MetadataService {

    /**
     * The runtime metadata of a form for one runtime type, as text; only the part under key when a
     * key is given. Empty text when the form has none.
     */
    String loadFormRuntimeMeta(String formId, int runtimeType, String key);
}
