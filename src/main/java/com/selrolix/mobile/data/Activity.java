/*
 * Maps a one-character activity symbol to a display name and builds Activity values from it.
 * createActivity is the only way to construct one outside the class, and it fills the name from
 * getActivityName, so an unknown symbol throws there. Equality and hash use only the symbol.
 */
package com.selrolix.mobile.data;

public class Activity {
    private String symbol;
    private String name;

    private Activity() {
    }

    public String getSymbol() {
        return symbol;
    }

    private void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return symbol + "  " + name;
    }

    /**
     * Only the first character decides, so "+x" gives "Replace". A null symbol returns null, and
     * an empty string throws StringIndexOutOfBoundsException from charAt.
     */
    public static String getActivityName(String symbol) {
        if (symbol == null)
            return null;

        switch (symbol.charAt(0)) {
            case '+':
                return "Replace";
            case '-':
                return "Remove";
            case '&':
                return "Remove and Replace";
            case 'R':
                return "Reset";
            case 'I':
                return "Install";
            case 'M':
                return "Material";
            default:
                throw new IllegalArgumentException("Invalid activity symbol");
        }
    }

    public static Activity createActivity(String symbol) {
        Activity activity = new Activity();
        activity.setSymbol(symbol);
        activity.setName(getActivityName(symbol));

        return activity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Activity activity = (Activity) o;

        // Two activities are equal when both symbols are null or both are equal strings; the name
        // is not compared.
        return !(symbol != null ? !symbol.equals(activity.symbol) : activity.symbol != null);

    }

    @Override
    public int hashCode() {
        return symbol != null ? symbol.hashCode() : 0;
    }
}
