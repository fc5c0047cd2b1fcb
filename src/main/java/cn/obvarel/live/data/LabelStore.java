package cn.obvarel.live.data;


import android.support.v4.util.ArrayMap;
import android.util.Pair;
import cn.obvarel.live.AnotherWriter;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The tags (also shown as labels), the folders and the per-note values, kept as JSON files in the
 * app's files directory. A missing or broken file reads as empty; a save writes a temporary file
 * and renames it over the old one, so a failed save leaves the old file as it was.
 */
public final class LabelStore {
    private static final String TAGS = "tags.json";
    private static final String DIRS = "dirs.json";
    private static final String NOTES = "notes.json";

    private LabelStore() {
    }

    /** The tags in saved order: id to (name, "#RRGGBB"). */
    public static synchronized ArrayMap<String, Pair<String, String>> loadTags() {
        ArrayMap<String, Pair<String, String>> tags = new ArrayMap<String, Pair<String, String>>();
        try {
            JSONArray array = new JSONArray(read(TAGS));
            for (int i = 0; i < array.length(); i++) {
                JSONObject tag = array.getJSONObject(i);
                tags.put(tag.getString("id"), Pair.create(tag.optString("name"), tag.optString("color")));
            }
        } catch (IOException | JSONException e) {
            tags.clear();
        }
        return tags;
    }

    /** Saves all the tags in their order; false if they could not be written. */
    public static synchronized boolean saveTags(ArrayMap<String, Pair<String, String>> tags) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, Pair<String, String>> entry : tags.entrySet()) {
                array.put(new JSONObject()
                        .put("id", entry.getKey())
                        .put("name", entry.getValue().first)
                        .put("color", entry.getValue().second));
            }
        } catch (JSONException e) {
            return false;
        }
        return write(TAGS, array.toString());
    }

    /** The folders, each a map with "_id" and "cKey" (its name); the list may be changed. */
    public static synchronized List<Map<String, String>> loadDirs() {
        List<Map<String, String>> dirs = new ArrayList<Map<String, String>>();
        try {
            JSONArray array = new JSONArray(read(DIRS));
            for (int i = 0; i < array.length(); i++) {
                JSONObject dir = array.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = dir.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, dir.getString(key));
                }
                dirs.add(map);
            }
        } catch (IOException | JSONException e) {
            dirs.clear();
        }
        return dirs;
    }

    /** Saves all the folders in their order; false if they could not be written. */
    public static synchronized boolean saveDirs(List<Map<String, String>> dirs) {
        JSONArray array = new JSONArray();
        try {
            for (Map<String, String> map : dirs) {
                JSONObject dir = new JSONObject();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        dir.put(entry.getKey(), entry.getValue());
                    }
                }
                array.put(dir);
            }
        } catch (JSONException e) {
            return false;
        }
        return write(DIRS, array.toString());
    }

    /** Sets one value of a note (such as its "label_id"); false if it could not be saved. */
    public static synchronized boolean putValue(String binName, String key, String value) {
        JSONObject notes;
        try {
            notes = new JSONObject(read(NOTES));
        } catch (IOException | JSONException e) {
            notes = new JSONObject();
        }
        try {
            JSONObject note = notes.optJSONObject(binName);
            if (note == null) {
                note = new JSONObject();
                notes.put(binName, note);
            }
            note.put(key, value);
        } catch (JSONException e) {
            return false;
        }
        return write(NOTES, notes.toString());
    }

    private static File file(String name) {
        return new File(AnotherWriter.instance.getFilesDir(), name);
    }

    /** The file's text; throws if it is missing or cannot be read. */
    private static String read(String name) throws IOException {
        return FileUtils.readFileToString(file(name), "UTF-8");
    }

    private static boolean write(String name, String text) {
        File target = file(name);
        File temp = new File(target.getPath() + ".tmp");
        try {
            FileUtils.writeStringToFile(temp, text, "UTF-8");
            if (temp.renameTo(target)) {
                return true;
            }
        } catch (IOException e) {
            // reported below
        }
        temp.delete();
        return false;
    }
}
