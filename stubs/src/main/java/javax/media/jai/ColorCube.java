// Stand-in for JAI's ColorCube: a colour map with evenly spaced levels on each band, the first
// band varying fastest.
package javax.media.jai;

public class ColorCube extends LookupTableJAI {

    /** 4 red x 9 green x 6 blue levels: 216 colours. */
    public static final ColorCube BYTE_496 = createColorCube(java.awt.image.DataBuffer.TYPE_BYTE, 0, new int[] { 4, 9, 6 });

    private ColorCube(byte[][] data, int offset) {
        super(data, offset);
    }

    // only byte data is made
    public static ColorCube createColorCube(int dataType, int offset, int[] dimensions) {
        int n = 1;
        for (int d : dimensions)
            n *= d;
        byte[][] data = new byte[dimensions.length][n];
        for (int e = 0; e < n; e++)
            for (int b = 0, rest = e; b < dimensions.length; rest /= dimensions[b], b++)
                data[b][e] = (byte) Math.round(255f * (rest % dimensions[b]) / (dimensions[b] - 1));
        return new ColorCube(data, offset);
    }
}
