/*
 * Stand-in for the Facebook SDK's Graph request: it answers on the main looper from the Graph data
 * that only a test's own call puts in; a path with none completes as a failed request.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, JSONObject> graph = new HashMap<>();

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static void putGraphData(String graphPath, JSONObject data) {
        graph.put(graphPath, data);
    }

    /**
     * The token is ignored here; the Facebook SDK sends it with the request.
     */
    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public void executeAsync() {
        GraphResponse response = new GraphResponse(graph.get(graphPath));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
