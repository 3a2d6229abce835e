package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * Integer maths on degrees and a 1024 scale, random numbers, number formatting and text helpers.
 * sin and cos return the value times 1024, so callers divide by 1024 or shift right by 10.
 */
public final class MathUtil {

    /**
     * Seeded with the clock, so each run gives a different sequence.
     */
    public static Random random = new Random(System.currentTimeMillis());

    // Chat words "icon" and "big" toggle these.
    public static boolean showIcons = false;
    public static boolean largeText = false;

    // sin of 0..90 degrees times 1024; built by initTables or on first use.
    private static int[] sinTable;

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    public static void initTables() {
        // There are 91 entries, 0 to 90 inclusive; the + 0.5 rounds to nearest. sin 30 gives 512
        // and sin 90 gives 1024.
        sinTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            sinTable[i] = (int) (Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
        }
    }

    /**
     * Wraps any angle into 0..359.
     */
    public static int normalize(int angle) {
        // Java's % keeps the sign: -30 % 360 is -30, and adding 360 gives 330.
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * sin(angle degrees) times 1024, signed.
     */
    public static int sin(int angle) {
        if (sinTable == null) {
            initTables();
        }
        angle = normalize(angle);
        // The other quadrants reflect the 0..90 table. 150 reads entry 30 (512), 210 gives -512,
        // and 330 gives -512.
        if (angle <= 90) {
            return sinTable[angle];
        }
        if (angle <= 180) {
            return sinTable[180 - angle];
        }
        if (angle <= 270) {
            return -sinTable[angle - 180];
        }
        return -sinTable[360 - angle];
    }

    public static int cos(int angle) {
        // cos(a) equals sin(a + 90); cos 0 reads sin 90, which is 1024.
        return sin(angle + 90);
    }

    public static int sinOf(int angle) {
        return sin(angle);
    }

    public static int cosOf(int angle) {
        return cos(angle);
    }

    /**
     * The direction of (dx, dy) in degrees 0..359, measured from the positive x axis towards
     * positive y.
     */
    public static int angle(int dx, int dy) {
        // Both zero has no direction. Without this guard, atan2 would divide 0 by 0.
        if (dx == 0 && dy == 0) {
            return 0;
        }
        // The result is rounded to the nearest degree, and negatives wrap: (0, 1) gives 90 and (0,
        // -1) gives 270.
        return normalize((int) Math.floor(Math.toDegrees(atan2(dy, dx)) + 0.5));
    }

    public static int angleBetween(int dx, int dy) {
        return angle(dx, dy);
    }

    // CLDC 1.1 has no Math.atan2: a series for atan on 0..1 and the octant symmetries.
    private static double atan2(double y, double x) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double a;
        // The smaller side is divided by the larger, so atan always gets 0..1 and a zero side
        // never divides by zero.
        if (ax >= ay) {
            a = atan(ay / ax);
        } else {
            a = Math.PI / 2 - atan(ax / ay);
        }
        if (x < 0) {
            a = Math.PI - a;
        }
        if (y < 0) {
            a = -a;
        }
        return a;
    }

    // atan for 0 <= t <= 1.
    private static double atan(double t) {
        // The threshold is tan 15 degrees (2 - sqrt 3). The identity brings t below it: t = 1
        // becomes about 0.268, giving pi/6 + pi/12 = pi/4.
        if (t > 0.2679491924311227) {
            // atan(t) = pi/6 + atan((t*sqrt3 - 1) / (sqrt3 + t))
            double s = 1.7320508075688772;
            return Math.PI / 6 + atan((t * s - 1) / (s + t));
        }
        double t2 = t * t;
        // This is the Taylor series for atan up to t^9, evaluated by nesting.
        return t * (1 - t2 * (1.0 / 3 - t2 * (1.0 / 5 - t2 * (1.0 / 7 - t2 / 9))));
    }

    public static boolean inRect(int x, int y, int width, int height, int px, int py) {
        // Both edges are inclusive, so a width of 10 accepts 11 columns.
        return px >= x && px <= x + width && py >= y && py <= y + height;
    }

    /**
     * A random value from min up to, but not including, max. Returns min when the range is empty.
     */
    public static int randomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        // nextInt() % range can be negative; abs folds it into 0..range-1. For example,
        // randomInt(5, 8) gives 5, 6 or 7.
        return min + abs(random.nextInt() % (max - min));
    }

    public static int randomRange(int min, int max) {
        return randomInt(min, max);
    }

    public static int randomBetween(int min, int max) {
        return randomInt(min, max);
    }

    public static void advanceRandom() {
        random.nextInt();
    }

    /**
     * Groups the digits in threes with dots, for example 1234567 gives "1.234.567".
     */
    public static String formatNumber(long value) {
        boolean negative = value < 0;
        String digits = String.valueOf(negative ? -value : value);
        StringBuffer out = new StringBuffer();
        // The first group takes the leftover digits: 1234567 has 7 digits, so lead is 1. Six
        // digits give a lead of 3, so there is no leading dot.
        int lead = digits.length() % 3;
        if (lead == 0) {
            lead = 3;
        }
        out.append(digits.substring(0, lead));
        for (int i = lead; i < digits.length(); i += 3) {
            out.append('.').append(digits.substring(i, i + 3));
        }
        return negative ? "-" + out.toString() : out.toString();
    }

    public static String format(long value) {
        return formatNumber(value);
    }

    public static String formatAmount(long value) {
        return formatNumber(value);
    }

    public static String formatValue(long value) {
        return formatNumber(value);
    }

    /**
     * Short form for narrow columns: below 1000 the plain number, then k, M and B with one decimal
     * when it is not zero, for example 1500 gives "1,5k" and 2000000 gives "2M".
     */
    public static String formatCompact(long value) {
        long magnitude = value < 0 ? -value : value;
        String sign = value < 0 ? "-" : "";
        long unit;
        String suffix;
        if (magnitude >= 1000000000L) {
            unit = 1000000000L;
            suffix = "B";
        } else if (magnitude >= 1000000L) {
            unit = 1000000L;
            suffix = "M";
        } else if (magnitude >= 1000L) {
            unit = 1000L;
            suffix = "k";
        } else {
            return sign + magnitude;
        }
        long whole = magnitude / unit;
        // The tenth is cut, not rounded, and a comma is the decimal mark: 1599 gives "1,5k" and
        // 999999 gives "999,9k".
        long tenth = magnitude % unit * 10 / unit;
        if (tenth == 0) {
            return sign + whole + suffix;
        }
        return sign + whole + "," + tenth + suffix;
    }

    /**
     * Splits text at each separator, starting at index from. Empty parts are kept, so "a||b"
     * gives "a", "" and "b".
     */
    public static String[] split(String text, String separator, int from) {
        Vector parts = new Vector();
        int start = from;
        int index;
        // Text before from is dropped, not returned as a part.
        while ((index = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Text from the server or the data files: null becomes "", and the ends are trimmed.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return text.trim();
    }

    public static String normalizeText(String text) {
        return normalize(text);
    }

    /**
     * Drops the cached images so a new map image fits in memory.
     */
    public static void clearCache() {
        ImageLoader2.clearCache();
    }

    public static void log(String message) {
        System.out.println(message);
    }

    // Log points whose message the callers build and drop; they print nothing.
    public static void log() {
    }

    public static void logDebug() {
    }

    public static void trace() {
    }

    public static void debug() {
    }

    public static void refresh() {
    }

    public static void reset() {
    }

    public static void flush() {
    }

    public static void initialize() {
    }
}
