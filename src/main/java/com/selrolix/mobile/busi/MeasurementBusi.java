/*
 * Converts between feet plus inches and decimal feet, rounding back to whole inches when splitting
 * a value.
 */
package com.selrolix.mobile.busi;

public class MeasurementBusi {

    public static double convertToImperialDouble(int feet, int inches) {
        double feetValue = feet;
        double inchesValue = inches;

        // Example: 1 foot 18 inches gives 1 + 18/12 = 2 feet, plus (18 % 12)/12.0 = 0.5, so 2.5.
        if (inches > 12) {
            feetValue += (inches / 12);
            inchesValue = ((inches % 12) / 12.0);
        } else {
            inchesValue /= 12;
        }

        return feetValue + inchesValue;
    }

    public static String getFeet(double value) {
        // Example: 2.5 becomes 30 inches, and 30/12 in long division gives 2, while getInches
        // gives 30 % 12 = 6.
        return String.valueOf(Math.round(value * 12) / 12);
    }

    public static String getInches(double value) {
        long inches = Math.round(value * 12) % 12;
        return String.valueOf(inches);
    }
}
