/*
 * Formats a German IBAN for display: keeps only the digits of the input, prefixes "DE" and inserts
 * a space every four characters, counting the prefix.
 */
package de.valvono.utils;

import java.util.ArrayList;

public class IbanFormatter {

    private final int offset = 2;
    private final String countryCode = "DE";
    private final int groupSize = 4;
    private final String separator = " ";

    private ArrayList extractDigits(String value)
    {
        ArrayList<String> digits = new ArrayList<>();

        for (int i = 0; i < value.length(); i++) {

            char[] chars = {value.charAt(i)};

            String character = new String(chars);
            if (character.matches("\\d"))
            {
                digits.add(character);
            }
        }

        return digits;
    }


    public String format(String value)
    {
        StringBuilder result = new StringBuilder();
        result.append(countryCode);

        // Letters are dropped, so an input already starting with a country code still gets a
        // single "DE", and an empty input yields just "DE".
        ArrayList<String> digits = extractDigits(value);

        int digitCount = digits.size();
        for (int i = 0; i < digitCount; i++) {
            String digit = digits.get(i);
            // the country code takes the first positions of the first group
            int currentIndex = offset + i;

            // Positions count the prefix, so the first space comes before the third digit and then
            // every four digits: "12345678" becomes "DE12 3456 78".
            if (currentIndex > 0 && (currentIndex % groupSize == 0 && currentIndex / groupSize + 1 <= digitCount)) {
                result.append(separator);
            }

            result.append(digit);
        }

        return result.toString();
    }

}
