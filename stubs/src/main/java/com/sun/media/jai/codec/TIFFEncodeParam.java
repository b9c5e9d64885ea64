// Stand-in for JAI's codec TIFFEncodeParam: GROUP4 writes CCITT T.6 (bilevel images only).
package com.sun.media.jai.codec;

public class TIFFEncodeParam implements ImageEncodeParam {

    public static final int COMPRESSION_GROUP4 = 4;

    int compression;

    public void setCompression(int compression) {
        this.compression = compression;
    }
}
