// Stand-in for JAI's codec JPEGEncodeParam: quality, per-band subsampling factors (1 = full
// resolution) and the JFIF header, applied by ImageEncoder through javax.imageio.
package com.sun.media.jai.codec;

public class JPEGEncodeParam implements ImageEncodeParam {

    float quality = 0.75f;
    int[] hSub = { 1, 2, 2 };
    int[] vSub = { 1, 2, 2 };
    boolean jfif = true;

    public void setQuality(float quality) {
        this.quality = quality;
    }

    public void setHorizontalSubsampling(int band, int factor) {
        hSub[band] = factor;
    }

    public void setVerticalSubsampling(int band, int factor) {
        vSub[band] = factor;
    }

    public void setWriteJFIFHeader(boolean write) {
        jfif = write;
    }
}
