/*
 * Feeds each phrase in a table to CommandProcessor.parseCommand and checks the parsed activity,
 * quantity, unit and description, and that the query keeps the input.
 */
package com.selrolix.mobile.utils.search;

import com.selrolix.mobile.data.AddItemCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The phrasings users say and type, through the two models the build trains (easy_po, easy_chunk).
 */
@RunWith(RobolectricTestRunner.class)
public class CommandProcessorTest {

    @Test
    public void spokenAndTypedPhrasingsGiveActivityQuantityUnitAndDescription() {
        CommandProcessor processor = new CommandProcessor(RuntimeEnvironment.getApplication());
        // The cases show the mapping. Add and replace give +, remove and replace gives &, detach
        // and reset gives R, remove and tear out give -, material only gives M, install gives I,
        // and no verb gives null. Number words such as fifteen and two hundred become numbers,
        // unit phrases and sf become two-letter codes, half inch becomes 1/2 ", and descriptions
        // come out in lower case.
        String[][] cases = {
                // said or typed, activity, quantity, unit, description
                {"add 12 square feet of drywall", "+", "12.0", "SF", "drywall"},
                {"remove and replace 20 linear feet of baseboard", "&", "20.0", "LF", "baseboard"},
                {"detach and reset the interior door", "R", null, null, "interior door"},
                {"tear out 200 square feet of wet drywall", "-", "200.0", "SF", "wet drywall"},
                {"material only fifteen square feet of interior door", "M", "15.0", "SF", "interior door"},
                {"install two doors", "I", "2.0", null, "doors"},
                {"remove 10 square yards of carpet", "-", "10.0", "SY", "carpet"},
                {"add ten each of outlet", "+", "10.0", "EA", "outlet"},
                {"replace 4 hours of cleaning", "+", "4.0", "HR", "cleaning"},
                {"add 3 days of air mover", "+", "3.0", "DA", "air mover"},
                {"two hundred square feet of texture drywall", null, "200.0", "SF", "texture drywall"},
                {"add 12 square feet of half inch drywall", "+", "12.0", "SF", "1/2 \" drywall"},
                {"120 square feet carpet", null, "120.0", "SF", "carpet"},
                {"20 sf of carpet", null, "20.0", "SF", "carpet"},
                {"Carpet pad", null, null, null, "carpet pad"},
                {"5/8 drywall", null, null, null, "5/8 drywall"},
        };
        for (String[] c : cases) {
            AddItemCommand command = processor.parseCommand(c[0]);
            // Each assertion passes the phrase as its message, so a failure names the case.
            assertEquals(c[0], c[1], command.getActivity());
            // The quantity is compared as its string, so 12 is written 12.0, and a missing
            // quantity is compared as null.
            assertEquals(c[0], c[2], command.getQuantity() == null ? null : command.getQuantity().toString());
            assertEquals(c[0], c[3], command.getUnitOfMeasure());
            assertEquals(c[0], c[4], command.getDescription());
            // The query is the input exactly as given.
            assertEquals(c[0], command.getQuery());
        }
    }
}
