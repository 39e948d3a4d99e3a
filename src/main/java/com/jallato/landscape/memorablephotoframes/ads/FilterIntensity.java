/*
 * Turns a 0–100 intensity value into the parameter of a GPUImage filter. The IntensityApplier
 * constructor picks an adjuster by the filter's runtime type and binds the filter to it.
 * setIntensity then maps the value linearly onto that filter's own range and sets it. Filters of
 * any other type get no adjuster, so setIntensity on them does nothing. The adjusters are inner
 * classes, so each one belongs to the applier that built it.
 */
package com.jallato.landscape.memorablephotoframes.ads;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;

public class FilterIntensity {

    public static class IntensityApplier {

        private BaseAdjuster adjuster;

        /**
         * Each call pushes a new value straight into the filter; nothing is stored here.
         */
        public void setIntensity(int intensity) {
            if (adjuster != null) {
                adjuster.applyIntensity(intensity);
            }
        }

        public IntensityApplier(GPUImageFilter filter) {
            if ((filter instanceof GPUImageSharpenFilter)) {
                // setFilter returns the adjuster itself, so creating and binding it fit in one
                // expression.
                adjuster = new SymmetricAdjuster().setFilter(filter);
            } else if ((filter instanceof GPUImageSepiaFilter)) {
                adjuster = new ScaleTwoAdjuster().setFilter(filter);
            } else if ((filter instanceof GPUImageContrastFilter)) {
                adjuster = new OffsetPositiveAdjuster().setFilter(filter);
            } else if ((filter instanceof GPUImageBrightnessFilter)) {
                adjuster = new OffsetMixedAdjuster().setFilter(filter);
            } else if ((filter instanceof GPUImageSaturationFilter)) {
                adjuster = new ScaleThreeAdjuster().setFilter(filter);
            } else if ((filter instanceof GPUImageGaussianBlurFilter)) {
                adjuster = new ScaleSixAdjuster().setFilter(filter);
            } else {
                adjuster = null;
            }
        }

        private abstract class BaseAdjuster {

            private GPUImageFilter filter;

            public GPUImageFilter getFilter() {
                return filter;
            }

            public BaseAdjuster setFilter(GPUImageFilter filter) {
                this.filter = filter;
                return this;
            }

            /**
             * Linear interpolation: 0 gives start and 100 gives end. For the sepia range 0 to 2,
             * intensity 25 gives 0.5. Values outside 0–100 are not clamped and extrapolate past
             * the ends.
             */
            float scaleIntensity(int intensity, float start, float end) {
                return (end - start) * intensity / 100.0F + start;
            }

            public abstract void applyIntensity(int intensity);
        }

        /**
         * Sharpness runs from -4 to 4, so intensity 50 leaves it at 0.
         */
        private class SymmetricAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageSharpenFilter) getFilter())
                        .setSharpness(scaleIntensity(intensity, -4, 4));
            }
        }

        /**
         * Brightness runs from -0.7 to 2; intensity 50 gives 2.7 * 0.5 - 0.7 = 0.65.
         */
        private class OffsetMixedAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageBrightnessFilter) getFilter())
                        .setBrightness(scaleIntensity(intensity, -0.7f, 2));
            }
        }

        /**
         * Contrast runs from 0.7 to 2: intensity 0 gives 0.7 and 100 gives 2.
         */
        private class OffsetPositiveAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageContrastFilter) getFilter())
                        .setContrast(scaleIntensity(intensity, 0.7f, 2));
            }
        }

        private class ScaleTwoAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageSepiaFilter) getFilter())
                        .setIntensity(scaleIntensity(intensity, 0, 2));
            }
        }

        /**
         * Saturation runs from 0 to 3; intensity 0 gives 0.
         */
        private class ScaleThreeAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageSaturationFilter) getFilter())
                        .setSaturation(scaleIntensity(intensity, 0, 3));
            }
        }

        /**
         * Blur size runs from 0 to 6; intensity 50 gives 3.
         */
        private class ScaleSixAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((GPUImageGaussianBlurFilter) getFilter())
                        .setBlurSize(scaleIntensity(intensity, 0, 6));
            }
        }
    }
}
