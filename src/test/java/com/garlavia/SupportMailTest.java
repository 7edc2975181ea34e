/*
 * Checks the support mail. Support opens a mail chooser whose extras hold the support address, a
 * subject and a body filled with the app, device and user details plus the three arguments. On a
 * device with no mail app, an error dialog gives the address instead.
 */
package com.garlavia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportMailTest extends HostTest {
    @Test
    public void supportOpensAMailChooserWithTheFilledTemplateOrTellsThereIsNoMailApp() throws Exception {
        call("SetUsingLanguage en_us");
        login("u7");
        // The arguments fill the name, coin and gem lines of the body.
        call("Support Bob 12 3");
        String mail = out();
        assertTrue(mail, mail.contains("Chooser: Intent { act=android.intent.action.SENDTO dat=mailto:"));
        assertTrue(mail, mail.contains("android.intent.extra.EMAIL=[support@mail.example]"));
        assertTrue(mail, mail.contains("android.intent.extra.SUBJECT=[Garlavia] Customer support "));
        assertTrue(mail, mail.contains("Package: com.garlavia\nVersion code: 1\nVersion name: 1.0\nDevice ID: " + GarlaviaSdk.deviceId));
        assertTrue(mail, mail.contains("UID: u7\n"));
        assertTrue(mail, mail.contains("name: Bob\n") && mail.contains("coin: 12\n") && mail.contains("gem: 3\n"));

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity handles, as a device without a mail app would.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device without a mail app
        call("Support Bob 12 3");
        assertTrue(out(), out().contains("Dialog: Error | No e-mail app was found. Please write to us at support@mail.example."));
    }
}
