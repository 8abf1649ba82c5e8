/*
 * Stateless helpers for text embeddings. fetchVectors posts texts to the server and parses one
 * float row per text. encodeVectors and decodeVectors convert float[][] to bytes and back, and
 * writeVectors and readVectors store those bytes in files. cosine scores a pair of vectors.
 * Failures in reading, writing or fetching are logged, and read and fetch then return null.
 */
package app.interaction;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import app.core3.AppUtils;
import app.core3.HttpUtils;
import app.core3.Logger;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Text embeddings: fetched from the server, kept in files and compared by cosine similarity. The
 * byte form is a count, a dimension, then the floats, all big-endian.
 */
public final class VectorStore {
    /** Server path that turns texts into embedding vectors, one per text, in request order. */
    public static final String EMBED_PATH = "/api/vector/embed";

    /**
     * Only static methods are used, so no instance is made.
     */
    private VectorStore() {
    }

    public static byte[] encodeVectors(float[][] vectors) {
        // The dimension is taken from the first row and is 0 when there are no rows or the first
        // row is null. Every row must be at least that long, and longer rows are cut. Example: two
        // rows of 3 floats give 8 + 4*3*2 = 32 bytes.
        int dim = vectors.length == 0 || vectors[0] == null ? 0 : vectors[0].length;
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 * dim * vectors.length);
        buffer.putInt(vectors.length).putInt(dim);
        for (float[] vector : vectors) {
            for (int i = 0; i < dim; i++) {
                buffer.putFloat(vector[i]);
            }
        }
        return buffer.array();
    }

    public static float[][] decodeVectors(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int count = buffer.getInt();
        int dim = buffer.getInt();
        // The array is sized from the header alone, so a truncated or corrupt buffer throws
        // instead of returning partial data.
        float[][] vectors = new float[count][dim];
        for (float[] vector : vectors) {
            for (int i = 0; i < dim; i++) {
                vector[i] = buffer.getFloat();
            }
        }
        return vectors;
    }

    /** Returns null when the file cannot be read. */
    public static float[][] readVectors(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file length is cast to int, and the whole file is read into memory at once.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return decodeVectors(bytes);
        } catch (IOException | RuntimeException e) {
            Logger.error("VectorHelper", "Reading vectors failed: " + e);
            return null;
        }
    }

    public static void writeVectors(float[][] vectors, File file) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // A write failure is only logged, so callers cannot tell from the return whether the
            // file holds valid data.
            out.write(encodeVectors(vectors));
        } catch (IOException e) {
            Logger.error("VectorHelper", "Writing vectors failed: " + e);
        }
    }

    /**
     * Asks the server for the embeddings of texts ({"texts": [...]} gives {"code": 200, "data":
     * [[...], ...]}). Blocks, so it must not run on the main thread. Returns null on any failure.
     */
    public static float[][] fetchVectors(Context context, String[] texts) {
        try {
            JSONObject body = new JSONObject();
            body.put("texts", new JSONArray(texts));
            Request request = new Request.Builder()
                    .url("https://api.example/prod-api" + EMBED_PATH)
                    .header("Authorization", AppUtils.getToken(context))
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
                    .build();
            // The shared client is copied with a 30-second limit on the whole call, including
            // reading the body.
            OkHttpClient client = HttpUtils.client.newBuilder().callTimeout(30, TimeUnit.SECONDS).build();
            try (Response response = client.newCall(request).execute()) {
                JSONObject result = new JSONObject(response.body().string());
                // Success is judged by the JSON code field, not the HTTP status. Any other code
                // returns null.
                if (result.optInt("code") != 200) {
                    return null;
                }
                JSONArray data = result.getJSONArray("data");
                float[][] vectors = new float[data.length()][];
                for (int i = 0; i < vectors.length; i++) {
                    JSONArray row = data.getJSONArray(i);
                    vectors[i] = new float[row.length()];
                    for (int j = 0; j < row.length(); j++) {
                        // JSON numbers are read as doubles and narrowed to float.
                        vectors[i][j] = (float) row.getDouble(j);
                    }
                }
                return vectors;
            }
        } catch (Exception e) {
            Logger.error("VectorHelper", "Fetching vectors failed: " + e);
            return null;
        }
    }

    public static float cosine(float[] a, float[] b) {
        double dot = 0, normA = 0, normB = 0;
        // Only the common prefix of the two vectors is compared. Example: a = (1, 0) and b = (1,
        // 1) give dot 1 and squared norms 1 and 2, so the score is 1/sqrt(2) ≈ 0.707.
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            normA += a[i] * a[i];
            normB += b[i] * b[i];
        }
        // A zero vector scores 0 instead of dividing by zero. Otherwise the score lies in [-1, 1].
        return normA == 0 || normB == 0 ? 0f : (float) (dot / Math.sqrt(normA * normB));
    }
}
