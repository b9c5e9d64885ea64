// Stand-in for JAI's codec ImageEncodeParam: the common type of the encoder parameters.
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
