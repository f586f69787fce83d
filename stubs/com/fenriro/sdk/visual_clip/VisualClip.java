// Stand-in for the native AR effect player's Java API (com.fenriro.sdk.effect_player and its
// companion packages), which is not served; called members only. It lets the code run without the
// native player: effects load by path, frames are taken and nothing is drawn.
package com.fenriro.sdk.visual_clip;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks themes for the music tracks of the music data and the clips. The stand-in has no analysis
 * of music or frames: the tracks are the files of the music data folder, each named after its track
 * id, and a theme is one track with the given effects laid over the clips in turn (a visual effect
 * over each clip, a transition leading into the next clip), each theme starting one effect further
 * on. It makes a theme per track while the listener lets it go on, as theme JSON:
 * {"track": id, "intervals": [{"from": s, "to": s, "effects": [{"name": n, "type": "visual"|"transition"}]}]}.
 */
public final class VisualClip {
    private static final float TRANSITION_SEC = 0.5f;

    private final File musicData;
    private final ArrayList<String> effects;
    private final ArrayList<String> transitions;
    private final VisualClipListener listener;

    private VisualClip(File musicData, ArrayList<String> effects, ArrayList<String> transitions,
                       VisualClipListener listener) {
        this.musicData = musicData;
        this.effects = effects;
        this.transitions = transitions;
        this.listener = listener;
    }

    public static VisualClip create(String musicDbPath, ArrayList<String> effects, ArrayList<String> transitions,
                                    VisualClipListener listener) {
        return new VisualClip(new File(musicDbPath), effects, transitions, listener);
    }

    public ArrayList<String> process(ArrayList<VisualClipVideo> clips, int framesAmount, int themesAmount) {
        final ArrayList<String> themes = new ArrayList<>();
        final ArrayList<String> tracks = tracks();
        for (int i = 0; i < themesAmount && i < tracks.size(); i++) {
            if (!listener.shouldContinueProcessing(i, themesAmount)) {
                break;
            }
            try {
                themes.add(theme(tracks.get(i), clips, i).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return themes;
    }

    private ArrayList<String> tracks() {
        final ArrayList<String> tracks = new ArrayList<>();
        final File[] files = musicData.listFiles(File::isFile);
        if (files == null) {
            return tracks;
        }
        Arrays.sort(files);
        for (File file : files) {
            final String name = file.getName();
            final int dot = name.lastIndexOf('.');
            tracks.add(dot > 0 ? name.substring(0, dot) : name);
        }
        return tracks;
    }

    private JSONObject theme(String track, ArrayList<VisualClipVideo> clips, int shift) throws JSONException {
        final JSONArray intervals = new JSONArray();
        float start = 0f;
        for (int i = 0; i < clips.size(); i++) {
            final float end = start + clips.get(i).duration;
            if (i > 0 && !transitions.isEmpty()) {
                final float into = Math.min(start + TRANSITION_SEC, end);
                intervals.put(interval(start, into, transitions.get((shift + i - 1) % transitions.size()), "transition"));
            }
            if (!effects.isEmpty()) {
                intervals.put(interval(start, end, effects.get((shift + i) % effects.size()), "visual"));
            }
            start = end;
        }
        return new JSONObject().put("track", track).put("intervals", intervals);
    }

    private static JSONObject interval(float from, float to, String name, String type) throws JSONException {
        final JSONObject effect = new JSONObject().put("name", name).put("type", type);
        // Seconds as written in decimal (0.7f as 0.7, not 0.69999998).
        return new JSONObject().put("from", Double.parseDouble(Float.toString(from)))
                .put("to", Double.parseDouble(Float.toString(to)))
                .put("effects", new JSONArray().put(effect));
    }
}
