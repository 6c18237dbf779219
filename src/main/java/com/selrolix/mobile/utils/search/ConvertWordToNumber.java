package com.selrolix.mobile.utils.search;

import com.google.common.primitives.Doubles;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns spoken numbers into values, e.g. "twenty five" into 25, "one hundred and five" into 105,
 * "one and a half" into 1.5; digits are read as they are.
 */
public class ConvertWordToNumber {

    private static final Map<String, Integer> sNumbers = new HashMap<>();
    private static final Map<String, Integer> sScales = new HashMap<>();

    static {
        String[] units = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
                "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
        for (int i = 0; i < units.length; i++) {
            sNumbers.put(units[i], i);
        }
        String[] tens = {"twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};
        for (int i = 0; i < tens.length; i++) {
            sNumbers.put(tens[i], (i + 2) * 10);
        }
        sScales.put("thousand", 1000);
        sScales.put("million", 1000000);
    }

    /**
     * @return the number the text says, or null when a word of it is not part of a number
     */
    public static Double tryParseAsDouble(String text) {
        double total = 0;
        double current = 0;
        boolean isNumber = false;
        for (String word : text.toLowerCase().trim().split("[\\s-]+")) {
            Double digits = Doubles.tryParse(word);
            if (digits != null) {
                current += digits;
            } else if (sNumbers.containsKey(word)) {
                current += sNumbers.get(word);
            } else if (word.equals("half")) {
                current += 0.5;
            } else if (word.equals("hundred")) {
                current = (current == 0 ? 1 : current) * 100;
            } else if (sScales.containsKey(word)) {
                total += (current == 0 ? 1 : current) * sScales.get(word);
                current = 0;
            } else if (word.equals("and") || word.equals("a") || word.equals("an")) {
                continue;
            } else {
                return null;
            }
            isNumber = true;
        }
        return isNumber ? total + current : null;
    }
}
