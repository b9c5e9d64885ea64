// Stand-in for JAI's RenderedOp: the result of JAI.create, computed at once.
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

    RenderedOp(BufferedImage image) {
        super(image);
    }

    // The image is computed already; the operations that follow take their hints from JAI.create.
    public void setRenderingHints(RenderingHints hints) {
    }
}
