package unnamed;

/**
 * Text for numbers shown to the player, and plain text replacement.
 */
public final class TimeFormat {

    /**
     * Amounts, HP, levels and seconds are shown with grouped digits, for example "12.500".
     */
    public static String format(long value) {
        return MathUtil.formatNumber(value);
    }

    /**
     * Another name for format.
     */
    public static String a(long value) {
        return format(value);
    }

    /**
     * Replaces every occurrence of target in text with replacement. A null text gives "".
     */
    public static String replace(String text, String target, String replacement) {
        if (text == null) {
            return "";
        }
        // An empty target would match at every position, so the text comes back unchanged.
        if (target == null || target.length() == 0) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        int start = 0;
        int index;
        while ((index = text.indexOf(target, start)) >= 0) {
            out.append(text.substring(start, index)).append(replacement);
            // The search resumes after the match, so inserted text is never rescanned: replacing a
            // with aa in aa gives aaaa.
            start = index + target.length();
        }
        out.append(text.substring(start));
        return out.toString();
    }
}
