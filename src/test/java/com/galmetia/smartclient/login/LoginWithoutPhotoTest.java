/*
 * Signs a second account into a fresh install through the login walk-through that
 * LoginFragmentTest shares, then checks that the stored profile holds an empty photo address. The
 * account is a copy of the replacement server's first user with its PhotoUrl field removed. The
 * copy is added to the live server state after pointAtServer and before the login, so the login
 * meets it.
 */
package com.galmetia.smartclient.login;

import static org.junit.Assert.assertEquals;

import com.galmetia.smartclient.AppStart;
import com.galmetia.smartclient.model.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/** An account whose profile has no photo signs in from a fresh install (its photo address is empty). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginWithoutPhotoTest {

    @After
    public void stop() {
        ReplacementServer.stop();
    }

    @Test
    public void anAccountWithoutAProfilePhotoSignsIn() throws Exception {
        AppStart.pointAtServer();
        JsonArray users = ReplacementServer.state().getAsJsonArray("users");
        // deepCopy leaves the first user untouched. The copy gets a new UserId and EMail so the
        // server sees a separate account whose only other difference is the missing photo field.
        JsonObject account = users.get(0).getAsJsonObject().deepCopy();
        account.remove("PhotoUrl");
        account.addProperty("UserId", "2a4c6e80-1b3d-4f5a-8c7e-9d0f1a2b3c4d");
        account.addProperty("EMail", "new.rider@example.com");
        users.add(account);
        LoginFragmentTest.signInAndReachTheMainPage("new.rider@example.com");
        // The missing field reaches the profile as an empty string, not null.
        assertEquals("", AppConfig.getInstance().getUserProfile().PhotoUrl);
    }
}
