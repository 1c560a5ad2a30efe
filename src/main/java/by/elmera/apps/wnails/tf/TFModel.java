/*
 * Wraps a TensorFlow 1.x graph with a feed, run and fetch cycle. Subclasses fill the graph through
 * getGraph() before the first run(), which creates the session lazily. Callers feed() each input,
 * run() once for the named outputs, then fetch() each output into a float array. Fed tensors live
 * until the end of the next run, and fetched ones until the run after, so results must be fetched
 * before running again.
 */
package by.elmera.apps.wnails.tf;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One TensorFlow graph and its session: feed the inputs, run, then fetch the outputs, as
 * TensorFlowInferenceInterface does.
 */
public abstract class TFModel {

    private final Graph graph = new Graph();
    private Session session;

    /**
     * Parallel lists: the name at index i belongs to the tensor at the same index.
     */
    private final List<String> feedNames = new ArrayList<>();
    private final List<Tensor<?>> feedTensors = new ArrayList<>();
    private final List<String> fetchNames = new ArrayList<>();
    private final List<Tensor<?>> fetchTensors = new ArrayList<>();

    public abstract String getModelName();

    public Graph getGraph() {
        return graph;
    }

    /**
     * dims is the tensor shape, and its product must equal src.length; for example, dims {1, 224,
     * 224, 3} needs 150528 floats.
     */
    public void feed(String inputName, float[] src, long... dims) {
        feedNames.add(inputName);
        feedTensors.add(Tensor.create(dims, FloatBuffer.wrap(src)));
    }

    /**
     * Runs the graph for the given outputs with the fed inputs; the inputs are released after.
     */
    public void run(String[] outputNames, boolean enableStats) {
        if (session == null) {
            session = new Session(graph);
        }
        // The previous run's results are closed first, so fetch() can no longer read them after
        // this.
        closeFetches();
        try {
            Session.Runner runner = session.runner();
            for (int i = 0; i < feedNames.size(); i++) {
                runner.feed(feedNames.get(i), feedTensors.get(i));
            }
            for (String outputName : outputNames) {
                runner.fetch(outputName);
                fetchNames.add(outputName);
            }
            // runner.run() returns outputs in fetch order, so fetchTensors lines up with
            // fetchNames.
            fetchTensors.addAll(runner.run());
        } finally {
            // This is in finally, so a failing run still releases and forgets the fed inputs, and
            // the next run starts with none.
            for (Tensor<?> tensor : feedTensors) {
                tensor.close();
            }
            feedNames.clear();
            feedTensors.clear();
        }
    }

    /**
     * Looks the name up among the last run's outputs; dst must have room for the tensor's
     * elements.
     */
    public void fetch(String outputName, float[] dst) {
        int index = fetchNames.indexOf(outputName);
        if (index < 0) {
            throw new IllegalArgumentException("Node '" + outputName + "' was not fetched by the last run");
        }
        fetchTensors.get(index).writeTo(FloatBuffer.wrap(dst));
    }

    private void closeFetches() {
        for (Tensor<?> tensor : fetchTensors) {
            tensor.close();
        }
        fetchNames.clear();
        fetchTensors.clear();
    }
}
