// Stand-in for the host platform: platform error codes.
package kd.bos.exception;

public final class BosErrorCode {
    public static final ErrorCode downloadFailed = new ErrorCode("bos.downloadFailed", "%s");

    private BosErrorCode() {
    }
}
