package com.jallato.landscape.memorablephotoframes.ads;

public class ColorQuantizer {

    protected byte[] pixels;
    protected int pixelCount;
    protected int sampleFactor;
    // network is a 256x4 array. Each row holds three color values and the color index.
    protected int[][] network;
    // netIndex maps a green value to the first network row to search from
    protected int[] netIndex = new int[256];
    // bias compensates for frequently winning neurons in the network
    protected int[] bias = new int[256];
    // freq holds how often each neuron wins
    protected int[] freq = new int[256];
    // radPower holds the neighbour adjustment factors for each distance within the radius
    protected int[] radPower = new int[32];
    protected int alphaDecay; // alpha decay factor

    public ColorQuantizer(byte[] givenPixels, int length, int sampleFactor) {
        pixels = givenPixels;
        pixelCount = length;
        this.sampleFactor = sampleFactor;

        network = new int[256][];
        for (int i = 0; i < 256; ++i) {
            network[i] = new int[4];
            int[] ptr = network[i];
            ptr[0] = ptr[1] = ptr[2] = (i << 12) / 256;
            freq[i] = 256;
            bias[i] = 0;
        }
    }

    /**
     * Returns the network colormap as a byte array of 256 * (r, g, b) tuples
     *
     * @return the network colormap as a 768-element byte array
     */
    public byte[] getColorMap() {
        byte[] map = new byte[256 * 3];
        int[] index = new int[256];
        for (int i = 0; i < 256; i++) index[network[i][3]] = i;
        for (int i = 0, k = 0; i < 256; i++) {
            int j = index[i];
            map[k++] = (byte) (network[j][0]);
            map[k++] = (byte) (network[j][1]);
            map[k++] = (byte) (network[j][2]);
        }
        return map;
    }

    /**
     * Builds the index and reorders colors by green value. This allows us to
     * search for color map entries by green value. You must call this method
     * between building the map and requesting colortable entries.
     */
    public void buildIndex() {
        int smallestGreen;
        int startIdx = 0;
        int smallestIdx;
        int j = 0;
        // Sort by green value
        for (int i = 0; i < 256; ++i) {
            int[] ptr = network[i];
            // find smallest green value row starting at row i
            smallestGreen = ptr[1];
            smallestIdx = i;
            for (int k = i + 1; k < 256; ++k)
                if (network[k][1] < smallestGreen) {
                    smallestGreen = network[k][1];
                    smallestIdx = k;
                }

            int[] q = network[smallestIdx];
            // Swap the entries so green values are in ascending order
            if (i != smallestIdx) {
                int swap = q[0];
                q[0] = ptr[0];
                ptr[0] = swap;
                swap = q[1];
                q[1] = ptr[1];
                ptr[1] = swap;
                swap = q[2];
                q[2] = ptr[2];
                ptr[2] = swap;
                swap = q[3];
                q[3] = ptr[3];
                ptr[3] = swap;
            }
            // Record the color row index in the position
            // For all colors that have this green value
            if (smallestGreen != startIdx) {
                netIndex[startIdx] = (j + i) >> 1;
                while (++startIdx < smallestGreen) netIndex[startIdx] = i;
                // Update for the next
                // For this green value, start at this position
                startIdx = smallestGreen;
                j = i;
            }
        }
        netIndex[startIdx] = (j + 255) >> 1;

        for (int i = startIdx + 1; i < 256; ++i) netIndex[i] = 255;
    }

    /**
     * Adjusts the color network for a single image <br>
     * If samplefac is 1, all pixels are examined, else every
     * samplefac-th pixel. Assumes that RGB values range from 1 to 255.
     * r, g, b are RGB parameter values.
     */
    public void learn() {
        // init decay factor
        if (pixelCount < 1509) sampleFactor = 1;
        alphaDecay = 30 + ((sampleFactor - 1) / 3);

        final byte[] ptr = pixels;
        final int ptrLen = pixelCount, sampleLen = pixelCount / (sampleFactor * 3);
        int dec = sampleLen / 100;

        // initialize radPower
        for (int i = 0; i < 32; ++i)
            radPower[i] = 1024
                    * (((1024 - i * i) * 256) / 1024);

        // step by three times a prime near 500 that does not divide the length
        final int step;
        if (pixelCount < 1509) step = 3;
        else if (pixelCount % 499 != 0) step = 1497;
        else if (pixelCount % 491 != 0) step = 1473;
        else if (pixelCount % 487 != 0) step = 1461;
        else step = 1509;
        // begin to do the decays
        int rad = 32, alpha = 1024, biasRadius = 2048;
        for (int pos = 0, i = 0; i < sampleLen; ++i) {
            final int r = (ptr[pos + 0] & 0xff) << 4;
            final int g = (ptr[pos + 1] & 0xff) << 4;
            final int b = (ptr[pos + 2] & 0xff) << 4;
            final int j = contest(r, g, b);
            alterSingle(alpha, j, r, g, b);
            if (rad != 0) alterNeighbors(rad, j, r, g, b);   // alter neighbor

            // next color
            pos += step;
            if (pos >= ptrLen) pos -= ptrLen;

            // with fewer than 100 samples, decay after every sample
            if (dec == 0) dec = 1;

            // It is time to do a decay
            if ((i + 1) % dec != 0) continue;

            alpha -= alpha / alphaDecay;
            biasRadius -= biasRadius / 30;
            rad = biasRadius >> 6;
            if (rad <= 1) rad = 0;
            for (int k = 0; k < rad; ++k)
                radPower[k] = alpha * (((rad * rad - k * k) * 256) / (rad * rad));
        }
    }

    /**
     * Searches for the network color closest to the given values and returns
     * its index. The search starts at the row indexed by the green value and
     * works outwards in both directions.
     *
     * @param r red value [0-255]
     * @param g green value [0-255]
     * @param b blue value [0-255]
     * @return already-mapped color with the smallest Manhattan distance
     */
    public int findClosestColor(final int r, final int g, final int b) {
        int bestd = 1000; // biggest possible distance is 256 *  3
        int best = -1;
        int i = netIndex[g]; // index on g
        int j = i - 1;  // start at netIndex[g] and work outwards

        while ((i < 256) || (j >= 0)) {
            if (i < 256) {
                final int[] p = network[i];
                final int dist = p[1] - g; // inx key
                if (dist >= bestd) i = 256; // stop iter
                else {
                    ++i;
                    final int a = p[0] - r;
                    final int blueDiff = p[2] - b;
                    // Manhattan distance
                    final int sum = ((dist < 0 ? -dist : dist) + (a < 0 ? -a : a)) + (blueDiff < 0 ? -blueDiff : blueDiff);
                    if (sum < bestd) {
                        bestd = sum;
                        best = p[3];
                    }
                }
            }
            if (j < 0) continue;
            final int[] p = network[j];
            final int dist = g - p[1]; // inx key - reverse dif
            if (dist >= bestd) j = -1;  // stop iter
            else {
                --j;
                final int a = p[0] - r;
                final int blueDiff = p[2] - b;
                final int sum = ((dist < 0 ? -dist : dist) + (a < 0 ? -a : a)) + (blueDiff < 0 ? -blueDiff : blueDiff);
                if (sum < bestd) {
                    bestd = sum;
                    best = p[3];
                }
            }
        }
        return best;
    }

    /**
     * Trains the network on the pixels and builds the color map.
     *
     * @return the network colormap as a 768-element byte array
     */
    public byte[] quantize() {
        learn();
        unbiasNetwork();
        buildIndex();
        return getColorMap();
    }

    public void unbiasNetwork() {
        for (int i = 0; i < 256; ++i) {
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i; // record color number
        }
    }

    /**
     * Move neighbouring neurons towards the current pixel.
     *
     * @param r pixel Red value
     * @param g pixel Green value
     * @param b pixel Blue value
     * @param i neuron index to start from (already moved towards pixel)
     * @param k radius
     */
    protected void alterNeighbors(int k, int i, int r, int g, int b) {
        int lo = i - k;
        if (lo < -1) lo = -1;
        int hi = i + k;
        if (hi > 256) hi = 256;
        int j = i + 1;
        int below = i - 1;
        for (int a = 1; (j < hi) || (below > lo); ++a) {
            final int alpha = radPower[a];
            if (j < hi) {
                int[] p = network[j++];
                try {
                    p[0] -= (alpha * (p[0] - r)) / 262144;
                    p[1] -= (alpha * (p[1] - g)) / 262144;
                    p[2] -= (alpha * (p[2] - b)) / 262144;
                } catch (Exception ignored) {
                    //IGNORED
                }
            }
            if (below <= lo) continue;
            int[] q = network[below--];
            try {
                q[0] -= (alpha * (q[0] - r)) / 262144;
                q[1] -= (alpha * (q[1] - g)) / 262144;
                q[2] -= (alpha * (q[2] - b)) / 262144;
            } catch (Exception ignored) {
                //IGNORED
            }
        }
    }

    /**
     * Move neuron i towards biased (b, g, r) by factor alpha
     *
     * @param b pixel blue value
     * @param g pixel green value
     * @param r pixel red value
     * @param i neuron index
     */
    protected void alterSingle(int al, int i, int r, int g, int b) {
        final int[] n = network[i]; // alter hit neuron
        n[0] -= (al * (n[0] - r)) / 1024;
        n[1] -= (al * (n[1] - g)) / 1024;
        n[2] -= (al * (n[2] - b)) / 1024;
    }

    /**
     * Search for biased BGR values
     *
     * @param blue pixel blue value
     * @param green pixel green value
     * @param red pixel red value
     * @return index of neuron that wins
     */
    protected int contest(final int blue, final int green, final int red) {
        // finds closest neuron (min dist) and update freq
        // finds best neuron (min dist-bias) and return position
        // for frequently chosen neurons, freq[i] is high and bias[i] is negative
        // bias[i] = GAMMA * ((1 / RGB_TOTAL_SPACE_SIZE) - freq[i])

        int bestd = Integer.MAX_VALUE;
        int bestBiasDist = bestd;
        int bestPos = -1;
        int bestBiasPos = bestPos;

        for (int i = 0; i < 256; ++i) {
            final int[] n = network[i];     // alter hit neuron
            final int dist = n[0] - blue;
            // Manhattan distance
            int distance = (dist < 0 ? -dist : dist);
            final int b = n[1] - green;
            distance += (b < 0 ? -b : b);
            final int a = n[2] - red;
            distance += (a < 0 ? -a : a);

            // find winner
            if (distance < bestd) {
                bestd = distance;
                bestPos = i;
            }

            // biased by frequency
            final int biasDist = distance - (bias[i] >> 12);
            if (biasDist < bestBiasDist) {
                bestBiasDist = biasDist;
                bestBiasPos = i;
            }

            // decay every neuron's freq
            final int beta = freq[i] >> 10;
            freq[i] -= beta;
            //increase the color bias by a proportion of the freq deficit
            bias[i] += (beta << 10);
        }
        // increase freq of winner
        freq[bestPos] += 64;
        // increase penalty for winner
        bias[bestPos] -= 65536;
        return bestBiasPos;
    }

}
