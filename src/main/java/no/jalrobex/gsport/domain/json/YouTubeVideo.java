/*
 * Reads a video's title, duration and high-quality thumbnail URL from JSON text that nests them
 * under a data object.
 */
package no.jalrobex.gsport.domain.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class YouTubeVideo {

    private String title;
    private int duration;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Fills this instance and returns it. Keys missing inside data give an empty string or 0, and
     * a missing data object leaves the fields as they were. Malformed JSON only prints a stack
     * trace, and the object comes back unchanged.
     */
    public YouTubeVideo parse(String jsonc) {
        try {
            JSONObject data = new JSONObject(jsonc).optJSONObject("data");
            if (data != null) {
                title = data.optString("title");
                duration = data.optInt("duration");
                JSONObject thumbnails = data.optJSONObject("thumbnail");
                if (thumbnails != null) {
                    thumbnail = thumbnails.optString("hqDefault");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
