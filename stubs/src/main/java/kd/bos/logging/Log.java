// Stand-in for the host platform: a logger.
package kd.bos.logging;

public interface Log {
    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    default void error(Throwable t) {
        error(String.valueOf(t), t);
    }

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
