/*
 * Checks that Facebook sign-in sends the profile to the backend as a device user update, and that
 * a fresh DeviceUser loads the same fields back.
 */
package com.garlavia;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FacebookLoginTest extends HostTest {
    @Test
    public void facebookSignInSyncsTheDeviceUserWhichLoadsBack() throws Exception {
        login("u1");
        final List<Object> answers = new ArrayList<>();
        // The callback's first argument is the sign-in result.
        FacebookController.loginWithReadPermissions(host.top(), new Callback() {
            @Override
            public void onFinished(Object... args) {
                answers.add(args[0]);
            }
        });
        host.settle(1000);
        assertEquals("[true]", answers.toString());
        assertEquals("{\"facebook_id\":\"100000000000001\",\"facebook_name\":\"Garlavia Tester\",\"facebook_email\":\"tester@example.com\",\"facebook_gender\":\"female\"}",
                backend.lastData("device_user_info_update"));

        DeviceUser loaded = new DeviceUser();
        // load answers asynchronously, hence the settle before reading the fields.
        loaded.load();
        host.settle(1000);
        // The gender sent as female comes back as FEMALE.
        assertEquals("100000000000001 Garlavia Tester tester@example.com FEMALE", loaded.getFacebookID() + " " + loaded.getFacebookName()
                + " " + loaded.getFacebookEmail() + " " + loaded.getFacebookGender());
    }
}
