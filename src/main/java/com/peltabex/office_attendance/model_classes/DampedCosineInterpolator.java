/*
 * Animation interpolator whose output swings around 1 with shrinking amplitude, giving a spring or
 * bounce effect.
 */
package com.peltabex.office_attendance.model_classes;

import android.view.animation.Interpolator;

public class DampedCosineInterpolator implements Interpolator {

    /**
     * These defaults are always replaced, because the only constructor assigns both fields.
     */
    private double damping = 1.0;
    private double frequency = 10.0;

    public DampedCosineInterpolator(double dampingP_, double frequencyP_) {
        damping = dampingP_;
        frequency = frequencyP_;
    }

    /**
     * At x=0 the result is 0. With damping 1 and frequency 10, at x=1 it is 1 - e^-1·cos(10) ≈
     * 1.31, so output can overshoot 1.
     */
    @Override
    public float getInterpolation(float x) {
        // 1 - e^(-x / damping) * cos(frequency * x)
        return (float) (-1.0 * (Math.pow(Math.E, -x / damping)) * Math.cos(frequency * x) + 1.0);
    }
}
