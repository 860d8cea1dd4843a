package kd.scm.pur.common.blueprintshare.support;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Orders version strings by the numbers in them, so "V2" comes before "V10" and "V1.2" before
 * "V1.10". "" and null are the lowest. Versions with the same numbers fall back to their text.
 */
public class VersionComparator implements Comparator<String> {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    @Override
    public int compare(String version1, String version2) {
        String left = version1 == null ? "" : version1;
        String right = version2 == null ? "" : version2;
        Matcher leftNumbers = NUMBER.matcher(left);
        Matcher rightNumbers = NUMBER.matcher(right);
        while (true) {
            boolean leftFound = leftNumbers.find();
            boolean rightFound = rightNumbers.find();
            if (!leftFound || !rightFound) {
                // The one with more numbers is higher, "V1.1" above "V1"; with equal numbers the
                // text decides, and "" stays below any other text.
                return leftFound ? 1 : rightFound ? -1 : left.compareTo(right);
            }
            int result = new BigInteger(leftNumbers.group()).compareTo(new BigInteger(rightNumbers.group()));
            if (result != 0) {
                return result;
            }
        }
    }
}
