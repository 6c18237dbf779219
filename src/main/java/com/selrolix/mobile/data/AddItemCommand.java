/*
 * Turns one tagged and chunked voice phrase into the parts of a new line item: description,
 * quantity, unit of measure and activity symbol. The constructor walks the chunks in order and
 * dispatches on the last character of each chunk type. Helpers join a chunk's tokens back into
 * text, swap spoken words for numbers and symbols, and pick the strongest activity tag. Everything
 * is computed once in the constructor, and the getters only return the results, with null where
 * the phrase had no matching chunk.
 */
package com.selrolix.mobile.data;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Doubles;
import com.selrolix.mobile.utils.search.ConvertWordToNumber;

import java.util.HashMap;
import java.util.Map;

import opennlp.tools.util.Span;

import timber.log.Timber;

/**
 * Parse the voice recognition results into the fields needed to create a LineItem
 */
public class AddItemCommand {

    /**
     * Words and fraction characters replaced in description chunks, e.g. "inch" becomes an inch symbol
     */
    private static final Map<String, String> sSymbolsAndFractions = new HashMap<>();

    /**
     * Keys are the same symbols Activity.getActivityName accepts; a tag not in this map is never
     * chosen as an activity.
     */
    private static final Map<String, Integer> sActivityPriorities = new HashMap<>();
    /**
     * The raw recognized text, returned by both toString and getQuery.
     */
    private final String mText;

    /**
     * The activity with the highest priority in a chunk wins
     */
    static {
        sActivityPriorities.put("+", 0);
        sActivityPriorities.put("-", 1);
        sActivityPriorities.put("&", 2);
        sActivityPriorities.put("R", 3);
        sActivityPriorities.put("I", 4);
        sActivityPriorities.put("M", 5);
    }

    static {
        sSymbolsAndFractions.put("inch", "\"");
        sSymbolsAndFractions.put("year", "yr");
        sSymbolsAndFractions.put("half", "1/2");
        sSymbolsAndFractions.put("quarter", "/4");
        sSymbolsAndFractions.put("fourth", "/4");
        sSymbolsAndFractions.put("third", "/3");
        sSymbolsAndFractions.put("fifth", "/5");
        sSymbolsAndFractions.put("sixth", "/6");
        sSymbolsAndFractions.put("seventh", "/7");
        sSymbolsAndFractions.put("eighth", "/8");
        sSymbolsAndFractions.put("¼", "1/4");
        sSymbolsAndFractions.put("½", "1/2");
        sSymbolsAndFractions.put("¾", "3/4");
        sSymbolsAndFractions.put("⅓", "1/3");
        sSymbolsAndFractions.put("⅔", "2/3");
        sSymbolsAndFractions.put("⅕", "1/5");
        sSymbolsAndFractions.put("⅖", "2/5");
        sSymbolsAndFractions.put("⅗", "3/5");
        sSymbolsAndFractions.put("⅘", "4/5");
        sSymbolsAndFractions.put("⅙", "1/6");
        sSymbolsAndFractions.put("⅚", "5/6");
        sSymbolsAndFractions.put("⅛", "1/8");
        sSymbolsAndFractions.put("⅜", "3/8");
        sSymbolsAndFractions.put("⅝", "5/8");
        sSymbolsAndFractions.put("⅞", "7/8");
    }

    private String mDescription;
    private String mUnitOfMeasure;
    private Double mQuantity;
    private String mActivity;

    /**
     * sentence and tags are parallel token arrays, and each chunk's start and end index into both.
     * A later A, Q or U chunk overwrites the value an earlier one set, while D chunks are joined
     * with single spaces, so "copper" then "pipe" gives "copper pipe".
     */
    public AddItemCommand(String text, String[] sentence, String[] tags, Span[] chunks) {
        mText = text;
        for (Span chunk : chunks) {
            // A chunk without a type throws NullPointerException here, and an empty type string
            // would throw from charAt.
            String chunkType = Preconditions.checkNotNull(chunk.getType());
            switch (chunkType.charAt(chunkType.length() - 1)) {
                case 'A':
                    mActivity = determineMostLikelyActivity(chunk, tags);
                    break;
                case 'D':
                    String description = getTextFromSpanAndReplaceNumbersFractionsAndSymbols(sentence, tags, chunk);
                    if (!description.equals("of")) { // a lone "of" is not part of the description
                        if (mDescription == null) {
                            mDescription = description;
                        } else {
                            mDescription += " " + description;
                        }
                    }
                    break;
                case 'P': // ignore preposition chunks
                    break;
                case 'Q':
                    String quantityStr = getTextFromSpan(sentence, chunk);

                    // The tag of the first token decides how the whole quantity is parsed
                    String quantityTag = tags[chunk.getStart()];
                    if (quantityTag.charAt(0) == 'W') { // word
                        mQuantity = ConvertWordToNumber.tryParseAsDouble(quantityStr);
                    } else {
                        // Doubles.tryParse returns null instead of throwing, and a quantity
                        // spanning several tokens is joined with spaces, so "1 5" does not parse
                        // and the quantity becomes null.
                        mQuantity = Doubles.tryParse(quantityStr);
                    }

                    break;
                case 'U':
                    // The unit is the tag of the chunk's first token, not its spoken text.
                    mUnitOfMeasure = tags[chunk.getStart()];
                    break;
                default:
                    Timber.e("AddItemCommand = unrecognized chunk %s", chunkType);
            }
        }
    }

    /**
     * Scans the chunk's tags and keeps the one with the highest priority; for tags "-" and "R" the
     * priorities 1 and 3 give "R". Returns null when no tag in the chunk is a known activity.
     */
    private String determineMostLikelyActivity(Span chunk, String[] tags) {
        int likelyPriority = -1;
        String likelyActivity = null;

        // Throws IndexOutOfBoundsException if the chunk ends past the tag array or starts after it
        // ends.
        Preconditions.checkPositionIndexes(chunk.getStart(), chunk.getEnd(), tags.length);
        for (int i = chunk.getStart(); i < chunk.getEnd(); i++) {
            String thisActivity = tags[i];

            if (sActivityPriorities.containsKey(thisActivity)) {
                int thisPriority = sActivityPriorities.get(thisActivity);
                if (likelyPriority < thisPriority) {
                    likelyPriority = thisPriority;
                    likelyActivity = thisActivity;
                }
            }
        }

        return likelyActivity;
    }

    /**
     * Joins the span's tokens by appending a space after each and trimming the last one. The span
     * must hold at least one token, because an empty one would make the substring end negative and
     * throw.
     */
    private String getTextFromSpan(String[] text, Span span) {
        Preconditions.checkPositionIndexes(span.getStart(), span.getEnd(), text.length);
        String string = "";
        for (int i = span.getStart(); i < span.getEnd(); i++) {
            string += text[i] + " ";
        }
        string = string.substring(0, string.length() - 1);
        return string;
    }

    /**
     * Same joining as getTextFromSpan, but each token is first looked up in sSymbolsAndFractions
     * by exact match, then, if tagged W or N and parseable, written as the whole-number part of
     * its value. For "two", "inch", "pipe" with "two" tagged W this gives "2 \" pipe"; a parsed
     * value of 2.5 would be written as 2.
     */
    private String getTextFromSpanAndReplaceNumbersFractionsAndSymbols(String[] text, String[] tags, Span span) {
        Preconditions.checkPositionIndexes(span.getStart(), span.getEnd(), text.length);
        String string = "";
        for (int i = span.getStart(); i < span.getEnd(); i++) {
            if (sSymbolsAndFractions.containsKey(text[i])) {
                string += sSymbolsAndFractions.get(text[i]) + " ";
            } else if ((tags[i].equals("W") || tags[i].equals("N")) && ConvertWordToNumber.tryParseAsDouble(text[i]) != null) {
                string += ConvertWordToNumber.tryParseAsDouble(text[i]).intValue() + " ";
            } else {
                string += text[i] + " ";
            }
        }
        string = string.substring(0, string.length() - 1);
        return string;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUnitOfMeasure() {
        return mUnitOfMeasure;
    }

    public Double getQuantity() {
        return mQuantity;
    }

    public String getActivity() {
        return mActivity;
    }

    @Override
    public String toString() {
        return mText + "{" +
                "mDescription='" + mDescription + "'" +
                ", mUnitOfMeasure='" + mUnitOfMeasure + '\'' +
                ", mQuantity=" + mQuantity +
                ", mActivity='" + mActivity + '\'' +
                '}';
    }

    public String getQuery() {
        return mText;
    }
}
