/*
 * Runs under Robolectric to check how ErrorMessages turns numeric codes into text followed by the
 * code in brackets.
 */
package com.lanvelor.jni;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorMessagesTest {

    @Test
    public void codesMapToTheirTextsAndHints() {
        Context context = RuntimeEnvironment.getApplication();
        // A known code gives its text and then "(code)". Code 10 gives only "(10)" and 999 the
        // unknown-error text, so unlisted codes are handled differently.
        assertEquals("No network connection,check the network and try again(101)",
                ErrorMessages.getErrorMessage(context, 101));
        assertEquals("The password is incorrect(206)", ErrorMessages.getErrorMessage(context, 206));
        assertEquals("(10)", ErrorMessages.getErrorMessage(context, 10));
        assertEquals("An unknown error occurred,please contact your agent(999)",
                ErrorMessages.getErrorMessage(context, 999));
    }
}
