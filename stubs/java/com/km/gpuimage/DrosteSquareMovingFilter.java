// Stand-in for com.km.gpuimage.DrosteSquareMovingFilter, an OpenGL ES filter (the animated square droste effect):
// kept with its centre (CenterFilter), not rendered.
package com.km.gpuimage;

public class DrosteSquareMovingFilter extends CenterFilter {
}
