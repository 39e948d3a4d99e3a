// Stand-in for com.km.gpuimage.ImageFilter, the OpenGL ES filter base of the motion camera's
// GPUImage fork: here a plain holder of the filter's settings, not rendered.
package com.km.gpuimage;

public class ImageFilter {
}
