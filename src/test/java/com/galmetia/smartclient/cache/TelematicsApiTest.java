/*
 * Checks the telematics calls of the app's status repository against the replacement web service.
 * setUp points the app at the service and logs in, and the single test then loads the scooter's
 * status, its location and a remote unlock with that login's access token, waiting on each before
 * checking its result.
 */
package com.galmetia.smartclient.cache;

import static com.galmetia.smartclient.AppStart.waitFor;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.BX_SCOOTER;
import static com.galmetia.smartclient.cache.WebServiceTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.scooter.cache.ScooterStatusViewModel;
import app.util.Outcome;

/** The telematics (GTU) API as the app's status repository calls it. */
@RunWith(RobolectricTestRunner.class)
public class TelematicsApiTest {
    /**
     * Set again before each test; its access token string goes with every repository call.
     */
    private OAuth2TokenData token;

    @Before
    public void setUp() {
        WebServiceTestSupport.pointAppAtServer();
        token = login();
    }

    @Test
    public void statusLocationAndRemoteUnlock() throws Exception {
        ScooterStatusViewModel repository = App.getDIComponent().gtuRepository();
        repository.loadScooterInfo(BX_SCOOTER.toString(), token.accessTokenString());
        // The load answers later through live data, so waitFor polls until a value is there.
        waitFor(() -> repository.getScooterInfo().getValue() != null);
        assertEquals(78, repository.getScooterInfo().getValue().getBatteryCapacity());
        assertEquals(Boolean.TRUE, repository.getConnected().getValue());

        repository.loadLocation(BX_SCOOTER.toString(), token.accessTokenString());
        waitFor(() -> repository.getLocationResult().getValue() instanceof Outcome.Success);
        assertNotNull(repository.getLocationResult().getValue().getValue());

        // blockingGet waits for the single outcome of the unlock, so no polling is needed here.
        Object result = repository.unlock(token.accessTokenString(), BX_SCOOTER.toString()).blockingGet();
        assertTrue(result instanceof Outcome.Success);
        assertEquals(1, ((Outcome.Success<com.galmetia.shared.data.remote.responses.ScooterCommandDetail>) result)
                .getValue().getScooterState());
    }
}
