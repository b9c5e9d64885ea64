// Stand-in for JAI's codec BMPEncodeParam: BMP is written with the javax.imageio defaults.
package com.sun.media.jai.codec;

public class BMPEncodeParam implements ImageEncodeParam {
}
