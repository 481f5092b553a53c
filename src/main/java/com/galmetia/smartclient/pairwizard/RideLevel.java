/*
 * Defines the five CO2-saved ride levels, listed from highest to lowest. Each level bundles a
 * title string, share and background drawables, Lottie asset paths built from a folder code, and a
 * kg range with two goal marks that lie inside it. The ranges chain together: each level's lower
 * bound equals the next lower level's upper bound (0, 30, 250, 2000, 6000, 12000).
 */
package com.galmetia.smartclient.pairwizard;

import com.galmetia.smartclient.R;

public enum RideLevel {
    Guru(R.string.my_ride_status_CO2_saved_title_16000kg, R.drawable.smartcard_my_ride_status_share_5, "05", 6000, 12000, 8000, 10000, R.drawable.smartcard_my_ride_status_bk_5),
    Hero(R.string.my_ride_status_CO2_saved_title_2000kg15999kg, R.drawable.smartcard_my_ride_status_share_4, "04", 2000, 6000, 3000, 4000, R.drawable.smartcard_my_ride_status_bk_4),
    Expert(R.string.my_ride_status_CO2_saved_title_250kg1999kg, R.drawable.smartcard_my_ride_status_share_3, "03", 250, 2000, 500, 1000, R.drawable.smartcard_my_ride_status_bk_3),
    Talent(R.string.my_ride_status_CO2_saved_title_30kg249kg, R.drawable.smartcard_my_ride_status_share_2, "02", 30, 250, 60, 120, R.drawable.smartcard_my_ride_status_bk_2),
    Newbie(R.string.my_ride_status_CO2_saved_title_0kg29kg, R.drawable.smartcard_my_ride_status_share_1, "01", 0, 30, 8, 16, R.drawable.smartcard_my_ride_status_bk_1);

    public int titleRes;
    /** The title under the name the CO2 share binding reads. */
    public int textRes;
    public int shareImageRes;
    protected String imageAssetsFolder;
    protected String animationFile;
    protected int lowerBound;
    protected int upperBound;
    public int currentGoal;
    public int halfwayGoal;
    public int fullGoal;
    public int backgroundRes;

    RideLevel(
            int titleRes,
            int shareImageRes,
            String assetsFolderName,
            int lowerBound,
            int upperBound,
            int halfwayGoal,
            int fullGoal,
            int backgroundRes) {

        // textRes starts as the same string resource as titleRes.
        this.titleRes = titleRes;
        this.textRes = titleRes;
        this.shareImageRes = shareImageRes;
        // For Talent's "02" this gives "my_ride_status/02/images" and
        // "my_ride_status/02/my_ride_status.json", which bindLevelAnimation passes to the Lottie
        // view.
        imageAssetsFolder = "my_ride_status/" + assetsFolderName + "/images";
        animationFile = "my_ride_status/" + assetsFolderName + "/my_ride_status.json";
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        // Enum constants are singletons, so these public fields are shared app-wide and any write
        // lasts for the process; currentGoal starts at the range's lower bound.
        currentGoal = lowerBound;
        this.halfwayGoal = halfwayGoal;
        this.fullGoal = fullGoal;
        this.backgroundRes = backgroundRes;
    }
}
