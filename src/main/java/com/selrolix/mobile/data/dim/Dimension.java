package com.selrolix.mobile.data.dim;

/**
 * The measured shape of a form section; line items take their default quantity from its variables.
 */
public abstract class Dimension {

    /**
     * @param variable a variable name as a line item's calculation gives it
     * @return the variable's value in feet, square feet or cubic feet; 0 for an unknown variable
     */
    public abstract double getVariable(String variable);
}
