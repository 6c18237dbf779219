/*
 * Box shaped dimension whose getVariable derives floor and wall areas, perimeter and volume from
 * the three sides, so a line item whose calculation names F, W, V and so on gets its quantity from
 * it.
 */
package com.selrolix.mobile.data.dim;

/**
 * A box shaped room, its sides in feet.
 */
public class BoxDimension extends Dimension {

    private double length;
    private double width;
    private double height;

    public BoxDimension(double length, double width, double height) {
        this.length = length;
        this.width = width;
        this.height = height;
    }

    public double getLength() {
        return length;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * F/C: floor/ceiling area, W: wall area, WC: walls and ceiling, PF/PC: floor/ceiling perimeter,
     * V: volume.
     */
    @Override
    public double getVariable(String variable) {
        // For 12 by 10 by 8: perimeter 44, F 120, W 44 * 8 = 352, WC 352 + 120 = 472, PF 44, V
        // 960.
        double perimeter = 2 * (length + width);
        // A null variable makes this String switch throw NullPointerException instead of returning
        // 0.
        switch (variable) {
            case "F":
            case "C":
                return length * width;
            case "W":
                return perimeter * height;
            case "WC":
                return perimeter * height + length * width;
            case "PF":
            case "PC":
                return perimeter;
            case "V":
                return length * width * height;
            default:
                return 0;
        }
    }
}
