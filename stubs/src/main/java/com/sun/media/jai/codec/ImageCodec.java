// Stand-in for JAI's codec ImageCodec: hands out encoders that write through javax.imageio.
package com.sun.media.jai.codec;

import java.io.OutputStream;

public abstract class ImageCodec {

    public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
        return new ImageEncoder(name, dst, param);
    }
}
