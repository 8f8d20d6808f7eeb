package garterio.royagaran.com.util;

public class NumberUtil {

    /**
     * Positive numbers get a leading "+", negative ones keep their "-" and zero has no sign.
     */
    public static String withSign(int number) {
        // For example, 5 gives "+5", -5 gives "-5" and 0 gives "0".
        if (number > 0) {
            return "+" + number;
        }
        return String.valueOf(number);
    }
}
