// Stand-in for JAI's ParameterBlockJAI: a ParameterBlock whose parameters are set by name.
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;
import java.util.List;

public class ParameterBlockJAI extends ParameterBlock {

    private final List<String> names;

    public ParameterBlockJAI(String opName) {
        // Only errordiffusion is accepted; JAI takes any registered operation and fills in its
        // defaults.
        if (!opName.equalsIgnoreCase("errordiffusion"))
            throw new IllegalArgumentException("no operation " + opName);
        names = Arrays.asList("colormap", "errorkernel");
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        int i = names.indexOf(name.toLowerCase());
        if (i < 0)
            throw new IllegalArgumentException("no parameter " + name);
        while (getNumParameters() <= i)
            add((Object) null);
        set(value, i);
        return this;
    }
}
