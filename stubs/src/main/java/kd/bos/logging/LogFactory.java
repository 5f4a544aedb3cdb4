// Stand-in for the host platform: loggers writing to standard error; level from -Dhrobs.log
// (error by default, so the driver's output stays readable).
package kd.bos.logging;

public final class LogFactory {
    private static final String[] LEVELS = {"debug", "info", "warn", "error"};

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new StdLog(clazz.getSimpleName());
    }

    private static final class StdLog implements Log {
        private final String name;

        StdLog(String name) {
            this.name = name;
        }

        private boolean on(int level) {
            String min = System.getProperty("hrobs.log", "error");
            for (int i = 0; i < LEVELS.length; i++) {
                if (LEVELS[i].equals(min)) {
                    return level >= i;
                }
            }
            return level >= 3;
        }

        private void write(int level, String msg, Object... args) {
            if (!on(level)) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            int a = 0;
            String m = String.valueOf(msg);
            for (int i = 0; i < m.length(); i++) {
                if (m.startsWith("{}", i) && args != null && a < args.length && !(args[a] instanceof Throwable)) {
                    sb.append(args[a++]);
                    i++;
                } else {
                    sb.append(m.charAt(i));
                }
            }
            System.err.println("[" + LEVELS[level] + "] " + name + ": " + sb);
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }

        @Override
        public void debug(String msg, Object... args) {
            write(0, msg, args);
        }

        @Override
        public void info(String msg, Object... args) {
            write(1, msg, args);
        }

        @Override
        public void warn(String msg, Object... args) {
            write(2, msg, args);
        }

        @Override
        public void error(String msg, Object... args) {
            write(3, msg, args);
        }

        @Override
        public boolean isDebugEnabled() {
            return on(0);
        }

        @Override
        public boolean isInfoEnabled() {
            return on(1);
        }
    }
}
