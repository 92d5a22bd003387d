package com.garmelin.ssm.util;

/**
 * Measures time elapsed since construction or the last reset(). It uses wall-clock time, so
 * changing the device clock skews the result.
 */
public class TimeDelta
{
    // timer
    private long mlLastTime;

    // constructor
    public TimeDelta()
    {
        reset();
    }
    
    // reset time
    public void reset()
    {
    	mlLastTime = System.currentTimeMillis();
    }

    // get time delta in seconds
    public float getTimeDelta()
    {
        // Milliseconds to seconds, e.g. 1500 ms gives 1.5.
        return (System.currentTimeMillis() - mlLastTime) * 0.001f;
    }
}
