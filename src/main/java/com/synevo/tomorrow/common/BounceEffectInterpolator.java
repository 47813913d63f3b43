/*
 * Animation interpolator that starts at 0 and oscillates around 1 with shrinking swings,
 * approaching 1 as time grows.
 */
package com.synevo.tomorrow.common;

import android.view.animation.Interpolator;

/**
 * A damped bounce: the value overshoots 1 and swings around it with the given frequency, each
 * swing smaller by the given amplitude, until it settles at 1.
 */
public class BounceEffectInterpolator implements Interpolator {
    private double mAmplitude;
    private double mFrequency;

    public BounceEffectInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // Computes 1 − e^(−time/amplitude)·cos(frequency·time). At time 0 that is 1 − 1·1 = 0, and
        // a larger amplitude slows the decay of the swings.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
