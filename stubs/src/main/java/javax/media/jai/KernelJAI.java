// Stand-in for JAI's KernelJAI: the error filter and dither mask constants.
package javax.media.jai;

public class KernelJAI {

    /** Spreads 7/16 of the error right, 3/16, 5/16 and 1/16 on the next row. */
    public static final KernelJAI ERROR_FILTER_FLOYD_STEINBERG =
            new KernelJAI(3, 2, 1, 0, new float[] { 0, 0, 7 / 16f, 3 / 16f, 5 / 16f, 1 / 16f });

    /** A 4x4x1 ordered dither mask (thresholds 0..15 over 16). */
    public static final KernelJAI[] DITHER_MASK_441 = { new KernelJAI(4, 4, 0, 0, new float[] {
            0, 8 / 16f, 2 / 16f, 10 / 16f, 12 / 16f, 4 / 16f, 14 / 16f, 6 / 16f,
            3 / 16f, 11 / 16f, 1 / 16f, 9 / 16f, 15 / 16f, 7 / 16f, 13 / 16f, 5 / 16f }) };

    final int width, height, xOrigin, yOrigin;
    final float[] data;

    KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
        this.width = width;
        this.height = height;
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.data = data;
    }
}
