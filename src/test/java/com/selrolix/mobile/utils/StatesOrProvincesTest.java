/*
 * Checks the static lookups that turn state or province names into two-letter codes and tell a
 * country from a postal code, including unknown and null input.
 */
package com.selrolix.mobile.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StatesOrProvincesTest {
    @Test
    public void stateNamesAndAbbreviationsBecomeTheTwoLetterCode() {
        assertEquals("NY", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("New York"));
        assertEquals("NY", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("new york"));
        assertEquals("NY", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("NY"));
        assertEquals("NY", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("NY - New York"));
        assertEquals("QC", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("Québec"));
        // Unknown names and null give an empty string, not null.
        assertEquals("", StatesOrProvinces.getStateOrProvinceAbbreviationFromString("Atlantis"));
        assertEquals("", StatesOrProvinces.getStateOrProvinceAbbreviationFromString(null));
        // A full name in any case counts as valid, not only a two-letter code.
        assertTrue(StatesOrProvinces.validStateOrProvinceAbbreviation("texas"));
        assertFalse(StatesOrProvinces.validStateOrProvinceAbbreviation("XX"));
    }

    @Test
    public void zipCodesTellTheCountry() {
        assertEquals("USA", StatesOrProvinces.getCountryFromZipCode("10001"));
        // A Canadian-style code with a space is recognised; this one starting with W is not.
        assertEquals("CAN", StatesOrProvinces.getCountryFromZipCode("K1A 0B1"));
        assertNull(StatesOrProvinces.getCountryFromZipCode("W1A 0B1"));
        // Four digits and null both give null.
        assertNull(StatesOrProvinces.getCountryFromZipCode("1000"));
        assertNull(StatesOrProvinces.getCountryFromZipCode(null));
    }
}
