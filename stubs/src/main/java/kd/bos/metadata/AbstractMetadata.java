// Stand-in for the host platform: common base of stored metadata.
package kd.bos.metadata;

public abstract class AbstractMetadata {
}
