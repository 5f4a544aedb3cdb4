/*
 * Decides from a User-Agent string whether the browser is accepted. identifyBrowser tries the
 * patterns in a fixed order and returns the name and major version from the first full match.
 * validate rejects IE, accepts empty or unrecognised agents, and passes everything else to
 * isVersionValid, which compares the version against a per-browser minimum. The class keeps no
 * state beyond its precompiled patterns.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 浏览器版本验证工具类
 * <p>
 * 校验浏览器版本是否满足最低要求，以及检测 IE 浏览器。
 * 1. 若检测到 IE 浏览器，则应用不兼容
 * 2. 若检测到主流浏览器，且版本达到最低要求，则兼容
 * 3. 若无法检测浏览器，则默认兼容
 * </p>
 */
public class BrowserVersionValidator
{
    private static final Log LOG = LogFactory.getLog(BrowserVersionValidator.class);

    // Chrome 浏览器
    private static final Pattern CHROME_PATTERN = Pattern.compile(".*Chrome/([0-9]+)\\..*");
    // Edge 浏览器
    private static final Pattern EDGE_PATTERN = Pattern.compile(".*Edge/([0-9]+)\\..*");
    // Firefox 浏览器
    private static final Pattern FIREFOX_PATTERN = Pattern.compile(".*Firefox/([0-9]+)\\..*");
    // IE 浏览器
    private static final Pattern IE_PATTERN = Pattern.compile(".*MSIE ([0-9]+)\\..*|.*Trident.*rv:([0-9]+)\\..*");
    // Safari 浏览器
    private static final Pattern SAFARI_PATTERN = Pattern.compile(".*Version/([0-9]+)\\..*Safari.*");
    // QQ浏览器
    private static final Pattern QQ_BROWSER_PATTERN = Pattern.compile(".*QQBrowser/([0-9]+)\\..*");
    // 360浏览器
    private static final Pattern _360_BROWSER_PATTERN = Pattern.compile(".*360SE.*|.*360EE.*|.*Qihoo_360.*");
    // 搜狗浏览器
    private static final Pattern SOGOU_BROWSER_PATTERN = Pattern.compile(".*SE ([0-9]+)\\..*|.*Sogou.*");
    // 傲游浏览器
    private static final Pattern MAXTHON_BROWSER_PATTERN = Pattern.compile(".*Maxthon/([0-9]+)\\..*");
    // UC浏览器
    private static final Pattern UC_BROWSER_PATTERN = Pattern.compile(".*UCBrowser/([0-9]+)\\..*|.*UCWEB.*");

    // 最低要求的浏览器版本
    private static final int MIN_CHROME_VERSION = 75;
    /**
     * MIN_CHROME_VERSION also serves as the default version given to QQ, Sogou, Maxthon, UC and
     * 360 when no number is captured or parsing fails, so those cases always pass.
     */
    private static final int MIN_EDGE_VERSION = 42;
    private static final int MIN_FIREFOX_VERSION = 60;
    private static final int MIN_SAFARI_VERSION = 11;

    /**
     * 浏览器版本号与名称映射
     */
    private static class BrowserInfo {
        /**
         * isVersionValid switches on this name, so each name must match one of its case labels
         * exactly.
         */
        final String name;
        final int version;

        BrowserInfo(String name, int version) {
            this.name = name;
            this.version = version;
        }
    }

    /**
     * 校验浏览器版本是否兼容
     *
     * @param userAgent HTTP请求头 User-Agent 值
     * @return true=兼容，false=不兼容
     */
    public static boolean validate(String userAgent) {
        LOG.info("BrowserVersionValidator:User-Agent: " + userAgent);
        if (userAgent == null || userAgent.isEmpty()) {
            return true; // 无法确定，降级兼容
        }

        BrowserInfo browserInfo = identifyBrowser(userAgent);
        if (browserInfo == null) {
            return true; // 无法识别的浏览器，默认兼容
        }

        // 1. 检测IE浏览器，IE返回false(不兼容)
        if ("IE".equals(browserInfo.name)) {
            return false;
        }

        // 2. 校验主流浏览器版本是否达到最低要求
        return isVersionValid(browserInfo.name, browserInfo.version);
    }

    /**
     * 从 UA 字符串识别浏览器信息
     * 注意：Chrome/Edge/Safari/Firefox 的 Pattern 中用括号捕获版本号
     * IE 的 Pattern 有两个捕获组（MSIE 或 Trident rv）
     */
    private static BrowserInfo identifyBrowser(String userAgent) {
        // Each pattern is applied with matches(), which must cover the whole string, and each
        // starts with ".*", so a pattern hits if its token appears anywhere. The first hit wins,
        // so an agent containing "Chrome/N." is classified as Chrome even if it also carries
        // "Safari", "Edge/" or "QQBrowser/".
        Matcher matcher;

        // Chrome 检测 - 捕获组1为版本号
        matcher = CHROME_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                // After a match, group 1 holds only digits and is never null. Parsing fails only
                // when the number overflows int, which yields version 0 and fails the minimum. For
                // example, "Chrome/74.0.3729" gives 74, which is below 75 and rejected.
                int version = versionStr != null ? Integer.parseInt(versionStr) : 0;
                return new BrowserInfo("Chrome", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Chrome", 0);
            }
        }

        // Safari 检测 - 捕获组1为版本号
        matcher = SAFARI_PATTERN.matcher(userAgent);
        // The version comes from "Version/N.", which must appear before "Safari". For example,
        // "Version/11.1 ... Safari/605" gives 11, which passes.
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : 0;
                return new BrowserInfo("Safari", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Safari", 0);
            }
        }

        // Edge 检测 - 捕获组1为版本号
        matcher = EDGE_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : 0;
                return new BrowserInfo("Edge", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Edge", 0);
            }
        }

        // Firefox 检测 - 捕获组1为版本号
        matcher = FIREFOX_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : 0;
                return new BrowserInfo("Firefox", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Firefox", 0);
            }
        }

        // IE 检测 - 两个捕获组（MSIE 和 Trident rv），取非null的版本
        matcher = IE_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            // The MSIE alternative fills group 1 and the Trident alternative fills group 2, so
            // exactly one of them is non-null after a match.
            String versionStr = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            if (versionStr != null) {
                try {
                    int version = Integer.parseInt(versionStr);
                    return new BrowserInfo("IE", version);
                } catch (NumberFormatException e) {
                    return new BrowserInfo("IE", 0);
                }
            }
            return new BrowserInfo("IE", 0);
        }

        // QQ浏览器检测
        matcher = QQ_BROWSER_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                // When a version is captured, it is still checked against the Chrome minimum, so
                // "QQBrowser/10." is rejected (10 < 75). Alternatives without a group, such as
                // "Sogou" or "UCWEB", leave the group null and take the passing default.
                int version = versionStr != null ? Integer.parseInt(versionStr) : MIN_CHROME_VERSION;
                return new BrowserInfo("QQBrowser", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("QQBrowser", MIN_CHROME_VERSION);
            }
        }

        // 搜狗浏览器检测
        matcher = SOGOU_BROWSER_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : MIN_CHROME_VERSION;
                return new BrowserInfo("Sogou", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Sogou", MIN_CHROME_VERSION);
            }
        }

        // 傲游浏览器检测
        matcher = MAXTHON_BROWSER_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : MIN_CHROME_VERSION;
                return new BrowserInfo("Maxthon", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("Maxthon", MIN_CHROME_VERSION);
            }
        }

        // UC浏览器检测
        matcher = UC_BROWSER_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            String versionStr = matcher.group(1);
            try {
                int version = versionStr != null ? Integer.parseInt(versionStr) : MIN_CHROME_VERSION;
                return new BrowserInfo("UCBrowser", version);
            } catch (NumberFormatException e) {
                return new BrowserInfo("UCBrowser", MIN_CHROME_VERSION);
            }
        }

        // 360浏览器检测
        matcher = _360_BROWSER_PATTERN.matcher(userAgent);
        if (matcher.matches()) {
            // The 360 pattern captures no version, so every 360 match passes.
            return new BrowserInfo("360Browser", MIN_CHROME_VERSION); // 默认视为高版本
        }

        // A null result makes validate accept the browser.
        return null; // 无法识别
    }

    /**
     * 判断浏览器版本是否满足最低要求
     */
    private static boolean isVersionValid(String browserName, int version) {
        // The default branch accepts any name not listed here. IE never reaches this method,
        // because validate returns false for it first.
        switch (browserName) {
            case "Chrome":
                return version >= MIN_CHROME_VERSION;
            case "Edge":
                return version >= MIN_EDGE_VERSION;
            case "Firefox":
                return version >= MIN_FIREFOX_VERSION;
            case "Safari":
                return version >= MIN_SAFARI_VERSION;
            case "QQBrowser":
            case "360Browser":
            case "Sogou":
            case "Maxthon":
            case "UCBrowser":
                return version >= MIN_CHROME_VERSION; // 与 Chrome 使用相同的最低版本
            default:
                return true;
        }
    }
}
