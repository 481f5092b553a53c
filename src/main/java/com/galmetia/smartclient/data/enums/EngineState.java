/*
 * Maps integer engine state codes to constants. fromValue checks every constant and returns
 * UNKNOWN when no code matches. For example, 1 gives OFF, 2 gives ON, and 5 gives UNKNOWN.
 */
package com.galmetia.smartclient.data.enums;

public enum EngineState
{
    LOCK         (0),
    ON           (2),
    OFF          (1),
    UNKNOWN      (-1);

    private int mValue;

    private EngineState(int value)
    {
        mValue = value;
    }

    public static EngineState fromValue(int value)
    {
        for (EngineState e : values())
        {
            if (e.mValue == value)
            {
                return e;
            }
        }
        return UNKNOWN;
    }
}
