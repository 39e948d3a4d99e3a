// Stand-in for com.km.gpuimage.DrosteSpiralMovingFilter, an OpenGL ES filter (the animated spiral droste effect):
// kept with its centre (CenterFilter), not rendered.
package com.km.gpuimage;

public class DrosteSpiralMovingFilter extends CenterFilter {
}
