// Stand-in for the host platform: base of metadata objects.
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
