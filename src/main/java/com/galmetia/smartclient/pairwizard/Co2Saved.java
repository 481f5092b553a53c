/*
 * Works out, from a CO2-saved amount, which ride level applies, which of that level's three bars
 * is reached, how far along the level it is as a percentage, and the amount in whole tens. The
 * constructor does all the work in a fixed order: the level lookup comes first because the
 * percentage depends on its goals, and the percentage step also sets levelIndex. The getters only
 * format or return these stored values.
 */
package com.galmetia.smartclient.pairwizard;

import android.content.Context;

import com.galmetia.smartclient.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Co2Saved {

    float           amount;
    RideLevel       level;
    int             percent, tenths;
    public int levelIndex;

    //-------------------------------------- ( getters )

    public String   formatAmount() {

        // Floors to at most one decimal, so 12.39 gives "12.3" and 12.0 gives "12".
        DecimalFormat df = new DecimalFormat("#.#");
        df.setRoundingMode(RoundingMode.FLOOR);
        return (df.format(amount));
    }

    public String   getLevelLabel(Context context) {

        // levelIndex is only set by computePercent, so this label is valid once the constructor
        // has run.
        return (context.getResources().getString(R.string.my_ride_status_CO2_saved_level) + levelIndex);
    }

    public int      getPercent() {

        return (percent);
    }

    public RideLevel  getLevel() {
        return (level);
    }

    public String   getTenthsText() {

        return (String.valueOf(tenths));
    }

    public String   getChart() {

        return formatAmount();
    }

    public String   getFactoryValue(Context context) {

        return getLevelLabel(context);
    }

    public int      getLeavesAsInt() {

        return getPercent();
    }

    public String   getTenths() {

        return getTenthsText();
    }

    protected RideLevel findLevel(float amount) {

        // Takes the first constant in declaration order whose lowerBound the amount reaches, so
        // the order of the RideLevel constants decides the match.
        for (RideLevel level : RideLevel.values()) {

            if (amount >= level.lowerBound) {

                return (level);
            }
        }

        // Reached only when the amount is below every lowerBound.
        return (RideLevel.Newbie);
    }

    //  each of the three bars of a level covers a third of the percentage.
    private int computePercent(float amount, RideLevel found) {


        int halfwayGoal = found.halfwayGoal;

        float ratio;
        float zone;

        if (amount < halfwayGoal) {

            int currentGoal = found.currentGoal;
            // Example: with currentGoal 0, halfwayGoal 30 and amount 15, ratio is 0.5 and the
            // percent becomes (int)(0 + 16.67) = 16.
            ratio = (amount - currentGoal) / (halfwayGoal - currentGoal);
            zone = 0.0f;

            levelIndex = 1;
        } else {

            int fullGoal = found.fullGoal;

            if (amount < fullGoal) {
                ratio = (amount - halfwayGoal) / (fullGoal - halfwayGoal);
                zone = 33.3f;

                levelIndex = 2;
            } else {
                ratio = (amount - fullGoal) / (found.upperBound - fullGoal);
                zone = 66.7f;

                levelIndex = 3;
            }

        }

        // Each bar adds at most a third of 100 on top of its zone start, and the cast truncates
        // toward zero.
        int percent = (int) (zone + ratio * 100.0f / 3.0f);

        return (percent);
    }

    public Co2Saved(float amount) {

        this.amount     = amount;
        this.level      = findLevel(this.amount);
        this.percent    = computePercent(this.amount, this.level);
        // The cast binds before the division, so 57.9 becomes 57 and then 5.
        this.tenths     = (int) this.amount / 10;
    }
}
