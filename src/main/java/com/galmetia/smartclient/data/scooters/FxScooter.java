/*
 * Describes the F series with series name "fx", keeping every BaseScooter firmware-and-feature
 * check except dashboard navigation, which is reported off whatever the firmware or features say.
 */
package com.galmetia.smartclient.data.scooters;

public class FxScooter extends BaseScooter
{
    private static FxScooter sInstance;

    private FxScooter()
    {

    }

    static FxScooter getInstance()
    {
        if(sInstance == null)
        {
            synchronized (FxScooter.class)
            {
                sInstance = new FxScooter();
            }
        }

        return sInstance;
    }

    @Override
    public String getSeriesName()
    {
        return "fx";
    }

    @Override
    public boolean isDashboardNavigationSupported()
    {
        //F series don't support dashboard navigation.
        return false;
    }
}
