// Stand-in for com.km.gpuimage.DrosteSquareFilter, an OpenGL ES filter (the square droste effect):
// kept with its centre (CenterFilter), not rendered.
package com.km.gpuimage;

public class DrosteSquareFilter extends CenterFilter {
}
