// Stand-in for the host platform: collection helpers.
package kd.bos.orm.util;

public final class CollectionUtils extends kd.bos.util.CollectionUtils {
    private CollectionUtils() {
    }
}
