/*
 * Checks how spoken numbers are parsed and how AddItemCommand turns tagged words and labeled
 * chunks into line item fields. The command() helper joins the words with single spaces to form
 * the text, then passes the words, tags and chunk spans to the constructor. Each span covers word
 * indexes from its start up to, but not including, its end.
 */
package com.selrolix.mobile.data;

import com.selrolix.mobile.utils.search.ConvertWordToNumber;

import org.junit.Test;

import opennlp.tools.util.Span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AddItemCommandTest {

    @Test
    public void spokenNumbersBecomeValues() {
        // Number words joined with "and" or hyphens parse, as do "a half" and plain digits. A word
        // with no number in it, even "a", gives null.
        assertEquals(25.0, ConvertWordToNumber.tryParseAsDouble("twenty five"), 0);
        assertEquals(105.0, ConvertWordToNumber.tryParseAsDouble("one hundred and five"), 0);
        assertEquals(2300.0, ConvertWordToNumber.tryParseAsDouble("two thousand three hundred"), 0);
        assertEquals(1.5, ConvertWordToNumber.tryParseAsDouble("one and a half"), 0);
        assertEquals(42.0, ConvertWordToNumber.tryParseAsDouble("forty-two"), 0);
        assertEquals(12.5, ConvertWordToNumber.tryParseAsDouble("12.5"), 0);
        assertNull(ConvertWordToNumber.tryParseAsDouble("drywall"));
        assertNull(ConvertWordToNumber.tryParseAsDouble("a"));
    }

    @Test
    public void commandChunksBecomeLineItemFields() {
        // "remove and replace twenty five linear feet of two inch pipe"
        AddItemCommand command = command(
                new String[]{"remove", "and", "replace", "twenty", "five", "linear", "feet", "of", "two", "inch", "pipe"},
                new String[]{"-", "&", "&", "W", "W", "LF", "LF", "P", "W", "D", "D"},
                new Span(0, 3, "B-A"), new Span(3, 5, "B-Q"), new Span(5, 7, "B-U"), new Span(7, 8, "B-P"),
                new Span(8, 11, "B-D"));
        // The first chunk covers three words and yields the activity &. "twenty five" gives
        // quantity 25 and "linear feet" gives LF. In "two inch pipe" two becomes 2 and inch
        // becomes the quote mark.
        assertEquals("&", command.getActivity());
        assertEquals(25.0, command.getQuantity(), 0);
        assertEquals("LF", command.getUnitOfMeasure());
        assertEquals("2 \" pipe", command.getDescription());

        // digits are read as they are; a lone "of" is dropped and description chunks are joined
        command = command(new String[]{"12", "half", "drywall", "of", "ceiling"},
                new String[]{"N", "D", "D", "D", "D"},
                new Span(0, 1, "Q"), new Span(1, 3, "D"), new Span(3, 4, "D"), new Span(4, 5, "D"));
        // "12" is read as digits, and "half" in the description becomes 1/2. With no activity
        // chunk the activity stays null.
        assertEquals(12.0, command.getQuantity(), 0);
        assertEquals("1/2 drywall ceiling", command.getDescription());
        assertNull(command.getActivity());

        command = command(new String[]{"some", "paint"}, new String[]{"W", "D"},
                new Span(0, 1, "Q"), new Span(1, 2, "D"));
        // "some" is not a number, so the quantity is null and the query keeps both words.
        assertNull(command.getQuantity());
        assertEquals("some paint", command.getQuery());
    }

    private static AddItemCommand command(String[] words, String[] tags, Span... chunks) {
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            // Only the first word is added without a leading space.
            text.append(text.length() == 0 ? "" : " ").append(word);
        }
        return new AddItemCommand(text.toString(), words, tags, chunks);
    }
}
