package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * 图片加载工具
     */
    public static final Image loadImage(String name) {
        String fileName = name;
        // A missing ".png" suffix is added, and the file is looked up from the resource root. If
        // the image fails to load, a blank 50x50 mutable image is returned so that callers can
        // still draw it.
        if (name.indexOf(".png") == -1) {
            fileName = fileName + ".png";
        }

        Image image = null;

        try {
            image = Image.createImage("/" + fileName);
        } catch (IOException e) {
            image = Image.createImage(50, 50);
            System.err.println(".........Warning!can't load image file " + fileName);
        }

        return image;
    }

    /**
     * 文字宽度
     */
    public static final int stringWidth(String text, Font font) {
        int width = 0;

        // The width is the sum of each character's charWidth.
        for(int i = 0; i < text.length(); ++i) {
            width += font.charWidth(text.charAt(i));
        }

        return width;
    }

    /**
     * unicode转义工具
     */
    public static final String toUnicodeEscape(String text) {
        // Null and empty input both give an empty string.
        if (text == null) {
            return "";
        } else if (text.length() == 0) {
            return "";
        } else {
            char[] chars = text.toCharArray();
            String result = "";

            for(int i = 0; i < chars.length; ++i) {
                String hex = Integer.toHexString(chars[i]);
                if (hex.length() <= 2) {
                    hex = "00" + hex;
                }

                result = result + "\\u" + hex;
            }

            return result;
        }
    }

    /**
     * 判断是否为不超过10字节的ASCII字符串
     */
    public static final boolean isShortAscii(String text) {
        // True only when the UTF-8 form is at most 10 bytes and has no byte with the high bit set.
        // Any CJK character encodes to negative bytes and fails. If the encoding is unavailable,
        // the method returns true.
        try {
            byte[] bytes = text.getBytes("UTF-8");
            if (bytes.length > 10) {
                return false;
            } else {
                for(int i = 0; i < bytes.length; ++i) {
                    if (bytes[i] < 0 || bytes[i] > 127) {
                        return false;
                    }
                }

                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 是否字母或数字
     */
    public static final boolean isAlphanumeric(String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");

            for(int i = 0; i < bytes.length; ++i) {
                // Accepts only the byte ranges for 0-9, A-Z and a-z. The empty string passes.
                if (bytes[i] < 48 || bytes[i] > 57 && bytes[i] < 65 || bytes[i] > 90 && bytes[i] < 97 || bytes[i] > 122) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 把\\u转义串还原为字符串
     */
    public static final String fromUnicodeEscape(String str) {
        // Null or empty input gives null. Text without the doubled prefix is returned as it is.
        if (str != null && str.length() > 0) {
            if (!str.startsWith("\\\\u")) {
                return str;
            } else {
                int next = 0;
                StringBuffer buffer = new StringBuffer();

                for(int pos = 0; pos > -1; pos = next) {
                    next = str.indexOf("\\u", pos + 2);
                    String hex = null;
                    if (next == -1) {
                        if (pos == 0) {
                            hex = str.substring(pos + 3);
                        } else {
                            hex = str.substring(pos + 2, str.length());
                        }
                    } else if (pos == 0) {
                        hex = str.substring(pos + 3, next - 1);
                    } else {
                        hex = str.substring(pos + 2, next - 1);
                    }

                    try {
                        char c = (char)Integer.parseInt(hex, 16);
                        buffer.append(c);
                    } catch (Exception e) {
                    }
                }

                return buffer.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * unicode转义，不处理空串
     */
    public static final String toUnicodeEscapeRaw(String text) {
        // Same encoding as toUnicodeEscape, but the argument is not checked for null.
        char[] chars = text.toCharArray();
        String result = "";

        for(int i = 0; i < chars.length; ++i) {
            String hex = Integer.toHexString(chars[i]);
            if (hex.length() <= 2) {
                hex = "00" + hex;
            }

            result = result + "\\u" + hex;
        }

        return result;
    }

    /**
     * 将反斜杠加倍
     */
    public static final String escapeBackslashes(String text) {
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Each backslash is written twice, so a\b becomes a\\b.
            if (c == '\\') {
                buffer.append("\\");
            }

            buffer.append(c);
        }

        return buffer.toString();
    }

    /**
     * 分割字符串
     */
    public static final String[] split(String text, String separator) {
        int i = 0;
        StringList parts = new StringList();
        int start = 0;

        int pos;
        // Each separator ends a piece. For example, "a,b,,c" split on "," gives a, b, an empty
        // piece and c. Text without the separator gives one piece.
        for(pos = text.indexOf(separator); pos < text.length() && pos != -1; pos = text.indexOf(separator, pos + separator.length())) {
            parts.add(text.substring(start, pos));
            start = pos + separator.length();
        }

        // Whatever follows the last separator is always added, so a trailing separator yields a
        // final empty piece.
        parts.add(text.substring(start));
        String[] result = new String[parts.size];

        for(i = 0; i < parts.size; ++i) {
            result[i] = (String)parts.get(i);
        }

        return result;
    }
}
