// Writes the two model assets, small frozen TensorFlow 1.13.1 graphs that stand in for the trained
// models. Run from the project root with libtensorflow 1.13.1 and libtensorflow_jni 1.13.1:
//   java -cp libtensorflow-1.13.1.jar:libtensorflow_jni-1.13.1.jar tools/MakeModels.java
// Input pixels are blue, green, red in 0..1 (BitmapUtils.toFloatArray).
import java.nio.file.Files;
import java.nio.file.Paths;

import org.tensorflow.DataType;
import org.tensorflow.Graph;
import org.tensorflow.Output;
import org.tensorflow.Shape;
import org.tensorflow.Tensor;

/**
 * Builds two small TensorFlow graphs in memory and writes each serialized GraphDef to an asset
 * file, using relative paths resolved from the project root. The helpers add a Const node from a
 * Java array, a fixed-shape float placeholder and a 1x1 SAME convolution. Node names are fixed, so
 * each graph uses each helper only once and ends in a node named output.
 */
public class MakeModels {

    static Output<?> constant(Graph g, String name, Object value) {
        try (Tensor<?> t = Tensor.create(value)) {
            return g.opBuilder("Const", name).setAttr("dtype", t.dataType()).setAttr("value", t).build().output(0);
        }
    }

    static Output<?> input(Graph g, long h, long w) {
        return g.opBuilder("Placeholder", "input_1").setAttr("dtype", DataType.FLOAT)
                .setAttr("shape", Shape.make(1, h, w, 3)).build().output(0);
    }

    static Output<?> conv(Graph g, Output<?> in, Object kernel) {
        return g.opBuilder("Conv2D", "conv").addInput(in).addInput(constant(g, "kernel", kernel))
                .setAttr("strides", new long[]{1, 1, 1, 1}).setAttr("padding", "SAME").build().output(0);
    }

    public static void main(String[] args) throws Exception {
        // Mask: per pixel, class 1 (nail) is sigmoid(40 * (red - green - 0.28)), class 0 its opposite:
        // pink and red nails are nails, skin (red - green about 0.2) and grey or blue areas are not.
        try (Graph g = new Graph()) {
            float k = 40f;
            // The kernel is 1x1 with three input channels (blue, green, red) and two outputs, so
            // channel 0 is 40*(green - red) and channel 1 is 40*(red - green); the fixed 1024x576
            // shape accepts only images of that size.
            Output<?> logits = conv(g, input(g, 1024, 576), new float[][][][]{{{{0f, 0f}, {k, -k}, {-k, k}}}});
            // After the bias, channel 1 is 40*(red - green - 0.28): red 0.9 and green 0.3 give
            // 12.8, sigmoid about 1, while skin at 0.2 gives -3.2, about 0.04; channel 0 is the
            // negation, so its sigmoid is one minus that.
            Output<?> biased = g.opBuilder("BiasAdd", "bias").addInput(logits)
                    .addInput(constant(g, "bias_value", new float[]{.28f * k, -.28f * k})).build().output(0);
            g.opBuilder("Sigmoid", "output").addInput(biased).build();
            Files.write(Paths.get("src/main/assets/model"), g.toGraphDef());
        }
        // Classification: the mean brightness of the crop around the nails, in 0..1.
        try (Graph g = new Graph()) {
            float third = 1f / 3;
            // Each pixel becomes the average of its three channels.
            Output<?> grey = conv(g, input(g, 400, 200), new float[][][][]{{{{third}, {third}, {third}}}});
            // Reducing over all four axes leaves a single scalar.
            g.opBuilder("Mean", "output").addInput(grey).addInput(constant(g, "axes", new int[]{0, 1, 2, 3})).build();
            Files.write(Paths.get("src/main/assets/classification_model"), g.toGraphDef());
        }
    }
}
