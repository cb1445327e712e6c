// Stand-in for GraphView 3's com.jjoe64.graphview.compatible.ScaleGestureDetector, which no
// registry serves (GraphView 4 dropped the package): only the listener type that the callable
// wrapper implements.
package com.jjoe64.graphview.compatible;

public class ScaleGestureDetector {

    public interface SimpleOnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);
    }
}
