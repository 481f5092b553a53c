/*
 * Exposes reward data by delegating to a RewardsSync built from the server client and app session.
 * All fetching and caching is done by that sync object.
 */
package com.galmetia.smartclient.data.repository;

import com.galmetia.smartclient.App;
import com.galmetia.smartclient.domain.RewardsSync;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.webapi.PairingStateMachine;

import reward.RewardData;

import vb.q_2;

public class RewardRepo {
    public static final String TAG = "RewardRepo";

    private PairingStateMachine goServer;

    private AppSession config;

    private RewardsSync syncRewardsData;

    /**
     * Takes the server client from the app's DI component and the shared AppSession.
     */
    public RewardRepo() {
        this(App.getDIComponent().goServer(), AppSession.getInstance());
    }

    public RewardRepo(PairingStateMachine goServer, AppSession config) {

        this.goServer = goServer;
        this.config = config;
        syncRewardsData = new RewardsSync(goServer, config);
    }

    /**
     * forceUpdate goes straight to RewardsSync.fetch.
     */
    public q_2<RewardData> getRewardData(boolean forceUpdate) {
        return syncRewardsData.fetch(forceUpdate);
    }
}
