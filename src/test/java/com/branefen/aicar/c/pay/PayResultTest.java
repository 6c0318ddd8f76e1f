/*
 * Checks that PayResult reads the status and the result from a 'key={value};...' answer by taking
 * the text between each key's outer braces, and that it leaves both null when there is no answer.
 */
package com.branefen.aicar.c.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusAndResultOfAlipaysAnswer() {
        // Only the outer pair of braces is stripped, so the result's own JSON braces remain.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={{\"code\":\"10000\"}}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"code\":\"10000\"}", paid.getResult());

        PayResult cancelled = new PayResult("resultStatus={6001};memo={user cancelled};result={}");
        assertEquals("6001", cancelled.getResultStatus());
        // An empty '{}' gives an empty string, not null.
        assertEquals("", cancelled.getResult());
    }

    @Test
    public void noAnswerLeavesBothNull() {
        PayResult none = new PayResult(null);
        assertNull(none.getResultStatus());
        assertNull(none.getResult());
    }
}
