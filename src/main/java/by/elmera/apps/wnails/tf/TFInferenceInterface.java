/*
 * Loads the TensorFlow native library and both models, and exposes the models through static
 * getters. load returns a Completable on the computation scheduler. It checks the TensorFlow
 * natives, creates the two models and then imports each graph. For each model, resolveModelFile
 * copies the named asset or file into app storage and passes it to nativeReadGraph, which writes
 * the graph into "new_model". loadModel then reads that file into bytes and imports them into the
 * model's graph. The getters return null until the load action has run.
 */
package by.elmera.apps.wnails.tf;

import android.content.Context;
import android.os.Trace;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.tensorflow.Graph;
import org.tensorflow.TensorFlow;
import org.tensorflow.contrib.android.RunStats;

public class TFInferenceInterface {

    static {
        // Native library that provides nativeReadGraph; it is loaded once, when the class is
        // initialised.
        System.loadLibrary("wnb-cryptool");
    }

    private static NailsClassificationModel mNailsModel;
    private static FullMaskModel mFullMaskModel;

    public static NailsClassificationModel getNailsModel() {
        return mNailsModel;
    }

    public static FullMaskModel getFullMaskModel() {
        return mFullMaskModel;
    }

    /**
     * Both models are assigned before their graphs are imported, so the getters already return
     * non-null models while loading is still in progress.
     */
    public static Completable load(Context context) {
        return Completable.fromAction(() -> {
            loadTensorFlowNatives();
            mNailsModel = new NailsClassificationModel();
            mFullMaskModel = new FullMaskModel();
            loadModel(context, mNailsModel);
            loadModel(context, mFullMaskModel);
        }).subscribeOn(Schedulers.computation());
    }

    private static void loadTensorFlowNatives() {
        Timber.i("Checking to see if TensorFlow native methods are already loaded");
        try {
            // Constructing RunStats serves as a probe: an UnsatisfiedLinkError means the
            // TensorFlow native code is not yet loaded.
            new RunStats();
            Timber.i("TensorFlow native methods already loaded");
        }
        catch (UnsatisfiedLinkError e1) {
            Timber.i("TensorFlow native methods not found, attempting to load via tensorflow_inference");
            try {
                System.loadLibrary("tensorflow_inference");
                Timber.i("Successfully loaded TensorFlow native methods (RunStats error may be ignored)");
            }
            catch (UnsatisfiedLinkError e2) {
                throw new RuntimeException("Native TF methods not found; check that the correct native libraries"
                        + " are present in the APK.");
            }
        }
    }

    private static void loadModel(Context context, TFModel tfModel) {
        String modelPath = tfModel.getModelName();
        try {
            Trace.beginSection("initializeTensorFlow");

            Trace.beginSection("readGraphDef");
            // This is the "new_model" file produced by nativeReadGraph, not the copied model file.
            File file = resolveModelFile(context, modelPath);
            FileInputStream fis = new FileInputStream(file);
            // available() is taken as the whole file size. A single read must fill the buffer, or
            // an IOException is thrown and rethrown below as a RuntimeException.
            byte[] graphDef = new byte[fis.available()];

            int numBytes = fis.read(graphDef);
            if (numBytes != graphDef.length) {
                throw new IOException("read error: read only " + numBytes + " of the graph, expected to read " + graphDef.length);
            }
            Trace.endSection();

            // An invalid graph surfaces here as an IOException and is rethrown by the catch below
            // as a RuntimeException.
            importGraph(graphDef, tfModel.getGraph());

            fis.close();
            // Both models write the same "new_model" path, so the file lives only between
            // nativeReadGraph and this import for one model.
            file.delete();

            Timber.i("Successfully loaded model from '" + modelPath + "'");

            Trace.endSection();
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + modelPath + "'", e);
        }
    }

    private static File resolveModelFile(Context context, String modelFilename) {
        // Names with the asset prefix are read only from assets. Other names are tried as assets
        // first and then as a file path. For "model" and "classification_model" the unprefixed
        // asset lookup is used.
        boolean isAsset = modelFilename.startsWith("file:///android_asset/");
        InputStream is;
        try {
            String assetName = isAsset ? modelFilename.split("file:///android_asset/")[1] : modelFilename;
            is = context.getAssets().open(assetName);
        } catch (IOException e) {
            if (isAsset) {
                throw new RuntimeException("Failed to load model from '" + modelFilename + "'", e);
            }

            try {
                is = new FileInputStream(modelFilename);
            } catch (IOException e2) {
                throw new RuntimeException("Failed to load model from '" + modelFilename + "'", e);
            }
        }

        // The copy keeps the given name under the files directory, for example files/model, and is
        // deleted after nativeReadGraph.
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + modelFilename);
        // Try-with-resources closes both the source stream and the copy, whether the copy succeeds
        // or fails.
        try (InputStream in = is; FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                fos.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load model from '" + modelFilename + "'", e);
        }
        File graphFile = new File(context.getFilesDir().getAbsolutePath() + "/new_model");
        // Reads the copied file and writes the graph to import into graphFile.
        nativeReadGraph(file.getAbsolutePath(), graphFile.getAbsolutePath());
        file.delete();
        return graphFile;
    }

    /**
     * Imports the given graph definition into {@code graph}.
     *
     * @param graphDef the TensorFlow graph definition
     */
    private static void importGraph(byte[] graphDef, Graph graph) throws IOException {
        final long startMs = System.currentTimeMillis();

        Trace.beginSection("importGraphDef");

        // Use the graph definition protocol buffer to initialize the graph.
        try {
            graph.importGraphDef(graphDef);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a valid TensorFlow Graph serialization: " + e.getMessage());
        }

        Trace.endSection();

        Timber.i("Model load took "
                + (System.currentTimeMillis() - startMs)
                + "ms, TensorFlow version: "
                + TensorFlow.version());
    }

    // Reads the model file at name and writes the graph to load into fname.
    private static native void nativeReadGraph(String name, String fname);
}
