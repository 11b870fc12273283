/*
 * Holds string constants for choosing text trimming: the key name "format.trim" and, in TrimType,
 * four mode names ranging from preserving values to normalizing whitespace.
 */
package hone.online.web.view.support;

public class XmlFormat
{
    public static final String KEY_TRIM_TYPE = "format.trim";

    public static class TrimType
    {
        /** 保留原值 **/
        public static final String PRESERVE = "PRESERVE";

        /** 移除前后空格 **/
        public static final String TRIM = "TRIM";

        /** 移除前后空格，以及ASCII具有的空白，包括Ascii(＜＝32)的控制符号如≤＞等，NBSP{speace}(160)，{150,151},{8232,8233}, **/
        public static final String TRIM_FULL = "TRIM_FULL";

        /** 移除前后空格，并且使白色符号转化为空格 **/
        public static final String NORMALIZE = "NORMALIZE";
    }
}
