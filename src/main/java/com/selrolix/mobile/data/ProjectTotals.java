/*
 * Read-only holder for five totals; with no setters its values come only by reflection, and a
 * total missing from the source stays 0.0.
 */
package com.selrolix.mobile.data;

/**
 * The totals of a project's estimate as computed by the server.
 */
public class ProjectTotals {

    private double subTotal;
    private double salesTax;
    private double laborMinimusTotal;
    private double adjustmentsTotal;
    private double grandTotal;

    public double getSubTotal() {
        return subTotal;
    }

    public double getSalesTax() {
        return salesTax;
    }

    public double getLaborMinimusTotal() {
        return laborMinimusTotal;
    }

    public double getAdjustmentsTotal() {
        return adjustmentsTotal;
    }

    public double getGrandTotal() {
        return grandTotal;
    }
}
