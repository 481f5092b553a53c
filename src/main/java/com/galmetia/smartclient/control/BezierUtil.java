package com.galmetia.smartclient.control;

import android.graphics.PointF;

import java.util.ArrayList;

import app.log.AppLog;

public class BezierUtil {

    public static String TAG = "BezierUtil";

    /**
     * Appends n = knots.length − 1 control points to each list, one pair per segment. This gives a
     * cubic Bezier spline through the knots whose first and second derivatives match at each inner
     * knot.
     */
    public static void computeControlPoints(PointF[] knots, ArrayList<PointF> firstControlPoints, ArrayList<PointF> secondControlPoints) {
        PointF[] firstControlPoint, secondControlPoint;
        int n;

        if (knots == null) {
            AppLog.error(TAG + "knots is null");
            return;
        } else {
            n = knots.length - 1;
        }
        // Fewer than two knots only logs an error; nothing is added to either list.
        if (n < 1) {
            AppLog.error(TAG + "At least two knot points required");
            return;
        } else if (n == 1) // Special case: Bezier curve should be a straight line.
        {
            // 3P1 = 2P0 + P3
            PointF point = new PointF();
            // For knots (0,0) and (3,6) this gives a first control point of (1,2) and a second of
            // (2,4): one third and two thirds along the line.
            point.x = (2 * knots[0].x + knots[1].x) / 3;
            point.y = (2 * knots[0].y + knots[1].y) / 3;

            firstControlPoints.add(point);

            // P2 = 2P1 - P0
            PointF point2 = new PointF();
            point2.x = (2 * point.x - knots[0].x);
            point2.y = (2 * point.y - knots[0].y);
            secondControlPoints.add(point2);

            return;
        }

        // Calculate first Bezier control points
        // Right hand side vector
        double[] rhs = new double[n];

        // Set right hand side X values
        for (int i = 1; i < n - 1; ++i)
            rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
        // The first row is 2·P1₀ + P1₁ = K₀ + 2·K₁. Inner rows are P1ᵢ₋₁ + 4·P1ᵢ + P1ᵢ₊₁ = 4·Kᵢ +
        // 2·Kᵢ₊₁.
        rhs[0] = knots[0].x + 2 * knots[1].x;
        // The last row 2·P1ₙ₋₂ + 7·P1ₙ₋₁ = 8·Kₙ₋₁ + Kₙ is halved, so its diagonal is the 3.5 used
        // by the solver.
        rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0;
        // Get first control points X-values
        double[] x = solveTridiagonal(rhs);

        // Set right hand side Y values
        for (int i = 1; i < n - 1; ++i)
            rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
        rhs[0] = knots[0].y + 2 * knots[1].y;
        rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0;
        // Get first control points Y-values
        double[] y = solveTridiagonal(rhs);

        // Fill output arrays.
        firstControlPoint = new PointF[n];
        secondControlPoint = new PointF[n];
        for (int i = 0; i < n; ++i) {
            // First control point
            firstControlPoint[i] = new PointF((float) x[i], (float) y[i]);
            // Second control point
            if (i < n - 1)
                secondControlPoint[i] = new PointF((float) (2 * knots[i + 1].x - x[i + 1]), (float) (2 * knots[i + 1].y - y[i + 1]));
            else
                secondControlPoint[i] = new PointF((float) ((knots[n].x + x[n - 1]) / 2), (float) ((knots[n].y + y[n - 1]) / 2));
        }

        for (int i = 0; i < n; ++i) {
            firstControlPoints.add(firstControlPoint[i]);
        }
        for (int i = 0; i < n; ++i) {
            secondControlPoints.add(secondControlPoint[i]);
        }
    }

    /**
     * Thomas algorithm for the matrix with diagonal 2, 4, …, 4, 3.5 and 1 above and below it. Here
     * rhs always has at least two entries.
     */
    private static double[] solveTridiagonal(double[] rhs) {
        int n = rhs.length;
        double[] x = new double[n]; // Solution vector.
        double[] tmp = new double[n]; // Temp workspace.
        double b;

        b = 2.0;
        x[0] = rhs[0] / b;

        // Decomposition and forward substitution.
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }

        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i]; // Backsubstitution.
        }

        return x;
    }
}
