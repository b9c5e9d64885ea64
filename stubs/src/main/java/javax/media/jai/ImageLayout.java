// Stand-in for JAI's ImageLayout: the colour and sample model an operation's result takes.
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {

    ColorModel colorModel;
    SampleModel sampleModel;

    public void setColorModel(ColorModel colorModel) {
        this.colorModel = colorModel;
    }

    public void setSampleModel(SampleModel sampleModel) {
        this.sampleModel = sampleModel;
    }
}
