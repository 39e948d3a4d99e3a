// Stand-in for com.km.gpuimage.DrosteSpiralFilter, an OpenGL ES filter (the spiral droste effect):
// kept with its centre (CenterFilter), not rendered.
package com.km.gpuimage;

public class DrosteSpiralFilter extends CenterFilter {
}
