/*
 * Exposes campaign game data by delegating to a CampaignGameSync built from the server client and
 * app session. All fetching and caching is done by that sync object.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.domain.datasync.CampaignGameSync;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.PairingStateMachine;
import com.galmetia.smartclient.webapi.response.CampaignGameResponse;

import vb.q_2;

public class CampaignGameRepo {
    public static final String TAG = "CampaignGameRepo";

    private PairingStateMachine goServer;

    private AppSession config;

    private CampaignGameSync syncCampaignGameData;

    /**
     * Takes the server client from the app's DI component and the shared AppSession.
     */
    public CampaignGameRepo() {
        this(App.getDIComponent().goServer(), AppSession.getInstance());
    }

    public CampaignGameRepo(PairingStateMachine goServer, AppSession config) {

        this.goServer = goServer;
        this.config = config;
        syncCampaignGameData = new CampaignGameSync(goServer, config);
    }

    /**
     * forceUpdate is passed straight to CampaignGameSync.fetch, which decides whether to skip its
     * cached data.
     */
    public q_2<CampaignGameResponse> getCampaignGameData(boolean forceUpdate) {
        return syncCampaignGameData.fetch(forceUpdate);
    }
}
