// Stand-in for JAI's LookupTableJAI: a colour map, one byte array per band, entries from offset.
package javax.media.jai;

import java.awt.image.IndexColorModel;

public class LookupTableJAI {

    final byte[][] data;
    final int offset;

    public LookupTableJAI(byte[] data) {
        this(new byte[][] { data }, 0);
    }

    LookupTableJAI(byte[][] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    // the map as an 8-bit palette: grey levels for one band, else the first three bands as RGB
    IndexColorModel toColorModel() {
        int n = offset + data[0].length;
        byte[][] rgb = new byte[3][n];
        for (int b = 0; b < 3; b++)
            System.arraycopy(data[data.length == 1 ? 0 : b], 0, rgb[b], offset, data[0].length);
        return new IndexColorModel(8, n, rgb[0], rgb[1], rgb[2]);
    }
}
