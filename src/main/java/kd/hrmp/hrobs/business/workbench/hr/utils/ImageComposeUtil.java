/*
 * Renders a PNG greeting card and returns it as a base64 data URI: a background stretched to a
 * fixed portrait canvas, a translucent rounded white panel near the bottom, a bold centered title
 * and centered body text broken into lines. compose drives the whole path. It scales the
 * background, picks fonts through getChineseFont, splits the body with wrapText, sizes and
 * truncates the panel, draws everything, then encodes it. All layout comes from the static
 * constants, and nothing is kept between calls.
 */
package kd.hrmp.hrobs.business.workbench.hr.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import kd.bos.util.StringUtils;

public class ImageComposeUtil {

    private ImageComposeUtil() {
    }

    /**
     * Every result is exactly 340 by 600 pixels whatever the input size, and all the positions
     * below are measured on this canvas.
     */
    private static final int OUTPUT_WIDTH = 340;
    private static final int OUTPUT_HEIGHT = 600;
    private static final int CARD_MARGIN = 16;
    private static final int CARD_PADDING = 16;
    private static final int TITLE_FONT_SIZE = 18;
    private static final int CONTENT_FONT_SIZE = 14;
    private static final int LINE_HEIGHT = 22;
    private static final int TITLE_GAP = 12;
    private static final int CORNER_RADIUS = 8;
    /**
     * Caps the panel at a fraction of the canvas height: (int) (600 * 0.6) = 360 pixels at most.
     */
    private static final double MAX_CARD_HEIGHT_RATIO = 0.6;

    /**
     * 合成卡片图片：背景图 + 半透明白色卡片 + 卡片内居中文字
     *
     * @param bgImage  背景图（任意尺寸，自动缩放到 OUTPUT_WIDTH x OUTPUT_HEIGHT）
     * @param title    卡片标题
     * @param content  卡片文字（自动换行）
     * @return 合成后的 data:image/png;base64,xxx
     */
    public static String compose(BufferedImage bgImage, String title, String content) {
        // 1. 背景图缩放到目标尺寸
        BufferedImage scaledBg = new BufferedImage(OUTPUT_WIDTH, OUTPUT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        // The background is stretched to fill the canvas exactly, so its aspect ratio is not kept;
        // bilinear interpolation smooths the resampling.
        Graphics2D scaleG = scaledBg.createGraphics();
        scaleG.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        scaleG.drawImage(bgImage, 0, 0, OUTPUT_WIDTH, OUTPUT_HEIGHT, null);
        scaleG.dispose();

        // 2. 计算卡片区域
        int cardWidth = OUTPUT_WIDTH - CARD_MARGIN * 2;
        // With the current constants, cardWidth = 340 - 2*16 = 308 and maxCardHeight = 360.
        int maxCardHeight = (int) (OUTPUT_HEIGHT * MAX_CARD_HEIGHT_RATIO);
        int cardX = CARD_MARGIN;

        // 3. 创建最终合成图
        BufferedImage composed = new BufferedImage(OUTPUT_WIDTH, OUTPUT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = composed.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // 绘制背景
        g2d.drawImage(scaledBg, 0, 0, null);

        // 4. 准备字体
        Font titleFont = getChineseFont(Font.BOLD, TITLE_FONT_SIZE);
        Font contentFont = getChineseFont(Font.PLAIN, CONTENT_FONT_SIZE);
        g2d.setFont(contentFont);
        // Metrics are taken from g2d after each font is set, so the widths used for wrapping and
        // centering match what drawString later renders; titleFont is left as the active font.
        java.awt.FontMetrics contentMetrics = g2d.getFontMetrics();
        g2d.setFont(titleFont);
        java.awt.FontMetrics titleMetrics = g2d.getFontMetrics();

        // 5. 文字自动换行
        int textAreaWidth = cardWidth - CARD_PADDING * 2;
        // The text area is 308 - 2*16 = 276 pixels wide, and body lines are broken against this
        // width.
        int titleHeight = titleMetrics.getHeight();
        List<String> contentLines = wrapText(content, contentMetrics, textAreaWidth);
        // Body lines advance by the fixed LINE_HEIGHT of 22 rather than the font's own height.
        int contentHeight = contentLines.size() * LINE_HEIGHT;

        // 计算卡片高度
        int naturalCardHeight = CARD_PADDING + titleHeight + TITLE_GAP + contentHeight + CARD_PADDING;
        // Natural height = 16 + titleHeight + 12 + 22 per line + 16. With a 24-pixel title, 10
        // lines give 288 and fit; 15 lines give 398 and are capped at 360.
        int cardHeight = Math.min(naturalCardHeight, maxCardHeight);

        // 内容截断
        int availableContentHeight = cardHeight - CARD_PADDING - titleHeight - TITLE_GAP - CARD_PADDING;
        // At the 360 cap with a 24-pixel title: 360 - 16 - 24 - 12 - 16 = 292, and 292 / 22 = 13
        // lines are kept.
        int maxContentLines = availableContentHeight / LINE_HEIGHT;
        if (contentLines.size() > maxContentLines) {
            contentLines = new ArrayList<>(contentLines.subList(0, maxContentLines));
            // The last kept line loses its final character and gains "..." to show truncation; a
            // one-character line is left as it is.
            String lastLine = contentLines.get(maxContentLines - 1);
            if (lastLine.length() > 1) {
                lastLine = lastLine.substring(0, lastLine.length() - 1) + "...";
            }
            contentLines.set(maxContentLines - 1, lastLine);
        }

        // 6. 卡片在底部
        int cardY = OUTPUT_HEIGHT - CARD_MARGIN - cardHeight;

        // 7. 绘制半透明白色圆角卡片（alpha=0.85）
        g2d.setColor(new Color(255, 255, 255, 217));
        // The card's bottom edge sits CARD_MARGIN above the canvas bottom, so it grows upward;
        // alpha 217 of 255 gives about 85% opacity, and both corner arcs are 8 pixels.
        g2d.fillRoundRect(cardX, cardY, cardWidth, cardHeight, CORNER_RADIUS, CORNER_RADIUS);

        // 8. 绘制标题（居中）
        g2d.setFont(titleFont);
        g2d.setColor(new Color(0x21, 0x21, 0x21));
        int titleTextWidth = titleMetrics.stringWidth(title);
        // Horizontal centering within the card is cardX + (cardWidth - textWidth) / 2. The title
        // is never wrapped, so it is always drawn on one line.
        int titleX = cardX + (cardWidth - titleTextWidth) / 2;
        // The title baseline sits one ascent below the card's top padding, so the glyph tops touch
        // the padding edge.
        int titleY = cardY + CARD_PADDING + titleMetrics.getAscent();
        g2d.drawString(title, titleX, titleY);

        // 9. 绘制文字（居中）
        g2d.setFont(contentFont);
        // The first body baseline sits TITLE_GAP plus the content ascent below the title baseline;
        // each later line is 22 pixels lower.
        int textY = titleY + TITLE_GAP + contentMetrics.getAscent();
        for (String line : contentLines) {
            int lineWidth = contentMetrics.stringWidth(line);
            int lineX = cardX + (cardWidth - lineWidth) / 2;
            g2d.drawString(line, lineX, textY);
            textY += LINE_HEIGHT;
        }

        g2d.dispose();

        // 10. 输出为 Base64
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The image is encoded in memory; an IOException is rethrown unchecked, so callers see
            // a RuntimeException.
            ImageIO.write(composed, "png", outputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(outputStream.toByteArray());
    }

    /**
     * 文字自动换行
     *
     * @param text    要换行的文本
     * @param metrics 字体度量
     * @param maxWidth 最大宽度
     * @return 换行后的行列表
     */
    private static List<String> wrapText(String text, java.awt.FontMetrics metrics, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Null or empty text gives no lines, so the card holds only the title: 16 + titleHeight +
        // 12 + 16 pixels high.
        if (StringUtils.isEmpty(text)) {
            return lines;
        }

        StringBuilder currentLine = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            currentLine.append(text.charAt(i));
            // Greedy wrapping, one character at a time with no regard for word boundaries. When
            // appending a character pushes the width past maxWidth, the line is flushed without it
            // and that character starts the next line. For example, if "ABCD" overflows at D,
            // "ABC" is emitted and the next line begins with "D".
            if (metrics.stringWidth(currentLine.toString()) > maxWidth) {
                currentLine.deleteCharAt(currentLine.length() - 1);
                lines.add(currentLine.toString());
                currentLine = new StringBuilder();
                currentLine.append(text.charAt(i));
            }
        }
        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }
        return lines;
    }

    /**
     * 获取中文字体，按优先级 fallback
     */
    private static final String[] CHINESE_FONT_NAMES = {
            "Microsoft YaHei", "SimHei", "WenQuanYi Micro Hei", "Noto Sans CJK SC", "SansSerif"
    };

    /**
     * The installed font families are queried on every call, and compose calls this twice. The
     * first name in CHINESE_FONT_NAMES that is present wins; otherwise the logical sans-serif font
     * is used.
     */
    private static Font getChineseFont(int style, int size) {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] availableFonts = ge.getAvailableFontFamilyNames();
        Set<String> fontSet = new HashSet<>(Arrays.asList(availableFonts));
        for (String fontName : CHINESE_FONT_NAMES) {
            if (fontSet.contains(fontName)) {
                return new Font(fontName, style, size);
            }
        }
        return new Font(Font.SANS_SERIF, style, size);
    }
}
