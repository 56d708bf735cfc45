package unnamed;

/**
 * Numbers are ints with 12 fractional bits, so 4096 is 1.0 and 2048 is 0.5; 12868 is taken as PI,
 * making twoPi 25736 and degree 25736 / 360 = 71, the same as sineTable[1]. Static fields are set
 * in textual order, so twoPi must precede degree, and one must precede the static block that
 * divides by it.
 */
public abstract class FixedMath {
    /** 2*PI in radian mode. */
    private static int twoPi = FixedMath.multiply(12868, 2 << 12);
    /** One degree in radians. */
    public static final int degree = FixedMath.divide(FixedMath.twoPi, 360 << 12);
    /** Constant Zero. */
    public static final int zero = FixedMath.parse("0.0");
    /** Constant One/Two. */
    public static final int half = FixedMath.parse("0.5");
    /** Constant One/One. */
    public static final int one = FixedMath.parse("1.0");
    /** The square root of 3 (about 1.732). */
    private static int sqrt3;
    /** The square root of 3 divided by two (about 0.866). */
    public static final int halfSqrt3;
    /** The inverse square root of 3 (1/sqrt(3), about 0.577). */
    public static final int inverseSqrt3;
    /** Sine values for the whole degrees from 0 to 90. */
    private static final int[] sineTable;

    static {
        FixedMath.parse("1.5");

        // square root of 3 by Newton iteration
        int value = 3 << 12;
        // Newton's method, with more rounds for larger inputs. For 3 << 12 = 12288 eight rounds
        // run: 8192, 7168, then 7094 from there on, close to 1.732 * 4096.
        int intCountSqrt = 8;
        if (value > 409600) {
            intCountSqrt = 12;
        }
        if (value > 4096000) {
            intCountSqrt = 16;
        }
        if (value < 0) {
            throw new ArithmeticException("Input Error");
        }
        if (value == 0) {
            sqrt3 = 0;
        } else {
            // + binds tighter than >>, so this is (value + one) / 2.
            int startX = value + (1 << 12) >> 1;
            for (int iterator = 0; iterator < intCountSqrt; iterator++) {
                // The average of startX and value / startX, by the same precedence.
                startX = startX + FixedMath.divide(value, startX) >> 1;
            }
            if (startX < 0) {
                throw new ArithmeticException("Overflow");
            }
            sqrt3 = startX;
        }

        // With sqrt3 = 7094 these give 3547 and 2364.
        halfSqrt3 = FixedMath.divide(FixedMath.sqrt3, 2 << 12);
        inverseSqrt3 = FixedMath.divide(FixedMath.one, FixedMath.sqrt3);
        // 91 entries holding sin(0..90 degrees) in 4096ths, so index 90 is exactly 1.0. sineLookup
        // reads index degrees + 1 only while degrees < 90.
        sineTable = new int[] { 0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921,
                990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795,
                1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
                2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227,
                3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712,
                3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
                4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096 };
    }

    private FixedMath() {}

    /**
     * The shift wraps silently outside -524288..524287.
     */
    public static int fromInt(int value) {
        int retval = value << 12;

        return retval;
    }

    /**
     * Parses a fixed point number from a given string.
     * 
     * @param str
     *            a decimal number string (e.g. "-1.2223"); digits after the fourth fractional
     *            digit are ignored
     * @return a fixed point number representing the number from the string
     */
    public static int parse(String str) {
        // intPart first holds where the digits start: 1 after a leading minus. fracPart "-1" makes
        // the fraction term ((-1 + 1) << 12) / 10000 = 0 when there is no point.
        int intPart = 0;
        String fracPart = "-1";
        boolean negative = false;
        int pointPos;

        if (str.charAt(0) == '-') {
            intPart++;
            negative = true;
        }

        // Digits past the fourth are cut, not rounded.
        if ((pointPos = str.indexOf('.')) >= 0) {
            // pad or cut the fraction to four digits
            for (fracPart = str.substring(pointPos + 1, str.length()); fracPart.length() < 4; fracPart = new StringBuffer()
                    .append(fracPart).append("0").toString()) {}
            if (fracPart.length() > 4) {
                fracPart = fracPart.substring(0, 4);
            }
        } else {
            pointPos = str.length();
        }

        // + binds tighter than <<, so the fraction adds ((digits + 1) << 12) / 10000; "0.5" gives
        // (5001 << 12) / 10000 = 2048. An empty string, or no digit before the point, makes charAt
        // or parseInt throw.
        intPart = (Integer.parseInt(str.substring(intPart, pointPos)) << 12)
                + (Integer.parseInt(fracPart) + 1 << 12) / 10000;

        // The sign applies to the whole value, so "-0.5" gives -2048.
        return negative ? -intPart : intPart;
    }

    public static int toInt(int value) {
        // Rounds half away from zero: 6144 (1.5) gives 2 and -6144 gives -2.
        int retval = (value >= 0) ? value + (1 << (12 - 1)) : value - (1 << (12 - 1));

        retval >>= 12;

        return retval;
    }

    /**
     * Divides two fixed point numbers.
     * 
     * @param a
     *            dividend
     * @param b
     *            divisor
     * @return a value representing the fixed point result
     */
    private static int divide(int a, int b) {
        int intResult;
        boolean aOwnSign = false;
        boolean resultNegative = false;
        int shiftFactor;

        if (b == 1 << 12) {
            return a;
        }

        // A whole divisor divides by its integer part, truncating toward zero. A zero divisor also
        // takes this path and throws ArithmeticException.
        if ((b & ((1 << 12) - 1)) == 0) {
            // the divisor is a whole number
            return a / (b >> 12);
        }

        if (a < 0) {
            a = -a;
            aOwnSign = true;
        }

        if (b < 0) {
            b = -b;
            resultNegative = !aOwnSign ? true : false;
        } else {
            resultNegative = aOwnSign ? true : false;
        }

        shiftFactor = 0;
        // the larger the dividend, the more both operands are shifted down to avoid overflow
        if (a > 413695) {
            shiftFactor = 3;
        }
        if (a > 4100095) {
            shiftFactor = 4;
        }
        if (a > 8257535) {
            shiftFactor = 6;
        }
        if (a > 32833535) {
            shiftFactor = 8;
        }
        if (a > 132120575) {
            shiftFactor = 10;
        }

        if (shiftFactor > 0) {
            int rounding = (2 << (shiftFactor - 1));

            a += rounding;
            b += rounding;
        }

        // a << (12 - s) over b >> s still equals a * 4096 / b, so the shift trades low bits for
        // range and the result keeps 12 fractional bits. 12288 / 7168 (3 / 1.75) gives 7021, about
        // 1.714.
        intResult = ((a << (12 - shiftFactor)) / (b >> shiftFactor));

        if (resultNegative) {
            intResult = -intResult;
        }

        return intResult;
    }

    /**
     * Multiplies two fixed point numbers.
     * 
     * @param a
     *            first fixed point number
     * @param b
     *            second fixed point number
     * @return an int representing the fixed point result
     */
    public static int multiply(int a, int b) {
        int signFlag = 0;
        int intResult;
        int shiftFactor;

        // Whole operands skip the split and the overflow check below. A zero operand takes this
        // path and gives 0.
        if ((a & ((1 << 12) - 1)) == 0) {
            return (a >> 12) * b;
        }
        if ((b & ((1 << 12) - 1)) == 0) {
            return a * (b >> 12);
        }

        // Compute sign of the result
        if (((a < 0) && (b > 0)) || ((a > 0) && (b < 0))) {
            signFlag = 1;
        }

        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }

        shiftFactor = 0;
        // the larger the operands, the more they are shifted down to avoid overflow
        if ((a > 413695) || (b > 413695)) {
            shiftFactor = 2;
        }
        if ((a > 4100095) || (b > 4100095)) {
            shiftFactor = 4;
        }
        if ((a > 41025535) || (b > 41025535)) {
            shiftFactor = 6;
        }

        if (shiftFactor > 0) {
            int rounding = (2 << (shiftFactor - 1));

            a += rounding;
            b += rounding;
        }

        // Each operand is split into integer part i and 12-bit fraction f. The product is (ai*bi
        // << 12) + (af*bf >> 12) + ai*bf + af*bi. For 1.5 * 1.5 (6144 each) that is 4096 + 1024 +
        // 2048 + 2048 = 9216, which is 2.25.
        intResult = (((a >> 12) * (b >> 12)) << 12)
                + (((a & ((1 << 12) - 1)) * (b & ((1 << 12) - 1))) >> 12);
        // a & ~4095 is ai << 12. Shifting each factor by s and the product by 12 - 2s still yields
        // ai*bf, losing s low bits per factor.
        intResult = intResult
                + (((a & ~((1 << 12) - 1)) >> shiftFactor) * ((b & ((1 << 12) - 1)) >> shiftFactor)
                        >> 12 - (shiftFactor << 1));
        intResult = intResult
                + (((a & ((1 << 12) - 1)) >> shiftFactor) * ((b & ~((1 << 12) - 1)) >> shiftFactor)
                        >> 12 - (shiftFactor << 1));

        // Both operands are non-negative here, so a sum that wrapped past Integer.MAX_VALUE shows
        // as negative.
        if (intResult < 0) {
            throw new ArithmeticException("Overflow");
        }

        // Fix the sign of the result
        if (signFlag == 1) {
            intResult = -intResult;
        }
        return intResult;
    }

    /**
     * Returns the sine of an angle in radians, looked up per degree and interpolated
     * in tenths of a degree.
     */
    public static int sin(int angle) {
        int degrees = 0;
        int tenths = 0;

        // An angle equal to twoPi is not reduced. It maps to 360 degrees, which the last branch
        // turns into sin 0.
        while (angle < 0) {
            angle += FixedMath.twoPi;
        }
        if (angle > FixedMath.twoPi) {
            angle = angle % FixedMath.twoPi;
        }
        // 714 is ten degrees' worth of units (about 71.4 each), so this gives whole degrees and
        // the next step tenths. For 6434: 64340 / 714 = 90.
        degrees = (angle * 10 / 714);
        // At the quarter turns 6434, 12868, 19302 and twoPi, tenths stay 0 and only the
        // whole-degree entry is read.
        if (angle != 0
                && ((angle != 6434) && (angle != 12868) && (angle != 19302) && (angle != FixedMath.twoPi))) {
            tenths = (angle * 100 / 714) - (degrees * 10);
        }

        if (degrees <= 90) {
            return FixedMath.sineLookup(degrees, tenths);
        }
        if (degrees <= 180) {
            // 120.5 degrees gives 1800 - 1205 = 595, read as 59.5 degrees.
            degrees = 1800 - degrees * 10 - tenths; // mirrored, in tenths of a degree
            return FixedMath.sineLookup(degrees / 10, degrees % 10);
        }
        if (degrees <= 270) {
            // sin(x) = -sin(x - 180) in the third quadrant.
            return -FixedMath.sineLookup(degrees - 180, tenths);
        }
        degrees = 3600 - degrees * 10 - tenths;
        return -FixedMath.sineLookup(degrees / 10, degrees % 10);
    }

    private static int sineLookup(int degrees, int tenths) {
        // Interpolates only between two entries. Tenths of 0 or below, or degree 90, read one
        // entry. The step is divided by 10 before multiplying, so from 89 to 90 (4095 to 4096)
        // nothing is added.
        if (tenths > 0 && tenths < 10) {
            if (degrees < 90) {

                return FixedMath.sineTable[degrees]
                        + (FixedMath.sineTable[degrees + 1] - FixedMath.sineTable[degrees]) / 10 * tenths;
            }
        }
        return FixedMath.sineTable[degrees];
    }

    /**
     * 6435 is one unit above the 6434 that sin treats as PI/2.
     */
    public static int cos(int angle) {
        // shift by about PI/2
        return FixedMath.sin(angle + 6435);
    }
}
