/*
 * Stand-in for the feedback server, which cannot be had here: each feedback sent is kept, one JSON
 * object a line, in feedback.txt in the app's files folder. No network.
 */
package feedback;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class FeedbackService {
    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "feedback.txt");
    }

    public static void send(Context context, String id, String channel, List<String> images, String text) throws IOException {
        JSONObject feedback = new JSONObject();
        try {
            feedback.put("id", id);
            feedback.put("channel", channel);
            feedback.put("images", new JSONArray(images));
            feedback.put("text", text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        try (FileWriter writer = new FileWriter(getFile(context), true)) {
            writer.write(feedback + "\n");
        }
    }
}
