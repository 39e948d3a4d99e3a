package com.jallato.landscape.memorablephotoframes.ads;

import jp.co.cyberagent.android.gpuimage.b_2;
import jp.co.cyberagent.android.gpuimage.d_2;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.i;
import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.k;

public class FilterIntensity {

    public static class IntensityApplier {

        private BaseAdjuster adjuster;

        public void setIntensity(int intensity) {
            if (adjuster != null) {
                adjuster.applyIntensity(intensity);
            }
        }

        public IntensityApplier(GPUImageFilter filter) {
            if ((filter instanceof k)) {
                adjuster = new SymmetricAdjuster().setFilter(filter);
            } else if ((filter instanceof j)) {
                adjuster = new ScaleTwoAdjuster().setFilter(filter);
            } else if ((filter instanceof d_2)) {
                adjuster = new OffsetPositiveAdjuster().setFilter(filter);
            } else if ((filter instanceof b_2)) {
                adjuster = new OffsetMixedAdjuster().setFilter(filter);
            } else if ((filter instanceof i)) {
                adjuster = new ScaleThreeAdjuster().setFilter(filter);
            } else if ((filter instanceof g)) {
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

            float scaleIntensity(int intensity, float start, float end) {
                return (end - start) * intensity / 100.0F + start;
            }

            public abstract void applyIntensity(int intensity);
        }

        private class SymmetricAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((k) getFilter())
                        .a(scaleIntensity(intensity, -4, 4));
            }
        }

        private class OffsetMixedAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((b_2) getFilter())
                        .a(scaleIntensity(intensity, -0.7f, 2));
            }
        }

        private class OffsetPositiveAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((d_2) getFilter())
                        .a(scaleIntensity(intensity, 0.7f, 2));
            }
        }

        private class ScaleTwoAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((j) getFilter())
                        .a(scaleIntensity(intensity, 0, 2));
            }
        }

        private class ScaleThreeAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((i) getFilter())
                        .a(scaleIntensity(intensity, 0, 3));
            }
        }

        private class ScaleSixAdjuster extends BaseAdjuster {

            @Override
            public void applyIntensity(int intensity) {
                ((g) getFilter())
                        .a(scaleIntensity(intensity, 0, 6));
            }
        }
    }
}
