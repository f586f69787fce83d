/*
 * Turns load notifications into request reports on the tracker's ReportDispatcher. eventType 0
 * finishes a request: it looks up the RequestEvent stored under the load's task id in the
 * dispatcher state's pendingRequests, then stamps it with bytes loaded, end time, bitrate and the
 * index of the matching format, removes it and sends it. Any other eventType starts a request: it
 * builds a RequestEvent with code 21 carrying times, video size, path, host, a type label and a
 * JSON list of renditions, and stores it in pendingRequests under the task id. The two paths
 * therefore rely on a start arriving before its finish with the same loadTaskId; a finish with no
 * stored entry sends nothing.
 */
package app.callbacks;

import tracker.PlaybackTracker;
import tracker.ReportDispatcher;
import tracker.ValueProvider;

import app.media2.LoadEventInfo2;
import app.media2.MediaLoadData2;
import source.TrackGroup;
import source.TrackGroupArray;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import common.ListenerEvent;

import base.AbstractPlayer;

import events.RequestEndEvent;

import media.Format2;
import media.MediaSourceItem;
import media.Player;
import media.PlayerImpl;
import media.PlayerListener;

import payload.JsonPayload;

import reporting.ReportEvent;

import requests.Rendition;
import requests.RequestEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MetricsReporter implements ListenerEvent {
    public final int eventType;
    public final LoadEventInfo2 loadData;
    public final MediaLoadData2 sessionData;

    /**
     * The track key is ignored; only the event type and the two load records are kept.
     */
    public MetricsReporter(TrackKey trackKey, LoadEventInfo2 loadData, MediaLoadData2 sessionData, int eventType) {
        this.eventType = eventType;
        this.loadData = loadData;
        this.sessionData = sessionData;
    }

    @Override
    public final void invoke(PlayerListener listener) {
        // Only 0 is tested, so every other value, not just one, takes the request-start path.
        switch (this.eventType) {
            case 0:
                PlaybackTracker tracker = (ValueProvider) ((ActionType) listener);
                tracker.getClass();
                // Loads without a URI produce no report on either path.
                if (this.loadData.uri != null) {
                    Long requestId = this.loadData.loadTaskId;
                    this.loadData.uri.getPath();
                    Format2 format = this.sessionData.trackFormat;
                    ReportDispatcher dispatcher = tracker.dispatcher;
                    RequestEvent requestEvent = null;
                    PlaybackTracker attachedTracker = dispatcher.tracker;
                    boolean attached = false;
                    // The dispatcher acts only while its tracker has a non-null playerRef that
                    // still yields a player, plus a target; otherwise requestEvent stays null and
                    // the method ends without sending.
                    if (attachedTracker.playerRef != null && attachedTracker.playerRef.get() != null && attachedTracker.target != null) {
                        attached = true;
                    }
                    if (attached && dispatcher.state != null) {
                        HashMap hashMap = (HashMap) dispatcher.state.pendingRequests;
                        // The key is the boxed loadTaskId, and HashMap matches Long keys by value,
                        // so a start stored under 42 is found by a finish carrying another Long
                        // 42.
                        requestEvent = (RequestEvent) hashMap.get(requestId);
                        if (requestEvent != null) {
                            // Bytes loaded and the current wall-clock time in milliseconds are put
                            // as decimal strings.
                            requestEvent.putParam("qbyld", Long.valueOf(this.loadData.bytesLoaded).toString());
                            requestEvent.putParam("qrpen", Long.valueOf(System.currentTimeMillis()).toString());
                            // The state's delegate is treated as a TrackGroupArray and searched
                            // group by group for formats equal to the loaded one.
                            if (format != null && dispatcher.state.delegate != null) {
                                int i = 0;
                                while (true) {
                                    Object obj = dispatcher.state.delegate;
                                    if (i >= ((TrackGroupArray) obj).length) {
                                        break;
                                    }
                                    TrackGroup trackGroup = ((TrackGroupArray) obj).get(i);
                                    int i2 = 0;
                                    while (i2 < trackGroup.length) {
                                        Format2 candidate = trackGroup.formats[i2];
                                        // A format counts as the current one when width, height and bitrate all match.
                                        if (format.width == candidate.width && format.height == candidate.height && format.bitrate == candidate.bitrate) {
                                            // The index put is the position inside its own group,
                                            // not a count across groups; for example, a match at
                                            // group 1, index 0 puts "0".
                                            requestEvent.putParam("qcule", Integer.valueOf(i2).toString());
                                        }
                                        i2++;
                                    }
                                    i++;
                                }
                            }
                            // Removing the entry means a second finish for the same id finds
                            // nothing and sends no second report.
                            hashMap.remove(requestId);
                        }
                    }
                    if (requestEvent != null && format != null) {
                        requestEvent.putParam("qlbbi", Integer.valueOf(format.bitrate).toString());
                    }
                    if (requestEvent != null) {
                        // Load details are attached before sending, so they travel in the same
                        // report as the RequestEndEvent.
                        dispatcher.addDetails(requestEvent, this.loadData.details);
                        dispatcher.send(requestEvent, new RequestEndEvent(null));
                        return;
                    }
                    return;
                }
                return;
            default:
                LoadEventInfo2 loadInfo = this.loadData;
                MediaLoadData2 mediaData = this.sessionData;
                PlaybackTracker playbackTracker = (ValueProvider) ((ActionType) listener);
                playbackTracker.getClass();
                if (loadInfo.uri != null) {
                    Format2 trackFormat = mediaData.trackFormat;
                    // Starting from "unknown" keeps the later contains checks off a null mime
                    // type; "unknown" contains neither word, so it yields the "manifest" label.
                    String str = "unknown";
                    if (trackFormat != null) {
                        String mimeType = trackFormat.mimeType;
                        if (mimeType != null) {
                            str = mimeType;
                        }
                    }
                    ReportDispatcher reportDispatcher = playbackTracker.dispatcher;
                    Long loadId = loadInfo.loadTaskId;
                    long startMs = mediaData.mediaStartTimeMs;
                    long endMs = mediaData.mediaEndTimeMs;
                    String path = loadInfo.uri.getPath();
                    int dataType = mediaData.dataType;
                    String host = loadInfo.uri.getHost();
                    PlaybackTracker ownerTracker = reportDispatcher.tracker;
                    // This branch also needs non-null dispatcher state, because every later step
                    // reads the state's provider and pendingRequests.
                    if (ownerTracker.playerRef != null && ownerTracker.playerRef.get() != null && ownerTracker.target != null && reportDispatcher.state != null) {
                        ValueProvider provider = (ValueProvider) reportDispatcher.state.provider;
                        if (provider.playerRef != null && provider.playerRef.get() != null) {
                            // The lock is the same window object that getWindow fills, so this
                            // refresh can't interleave with other code that locks that window.
                            synchronized (provider.window) {
                                try {
                                    MediaSourceItem timeline = ((PlayerImpl) (Player) ((ValueProvider) reportDispatcher.state.provider).playerRef.get()).getCurrentTimeline();
                                    AbstractPlayer player = (AbstractPlayer) (Player) ((ValueProvider) reportDispatcher.state.provider).playerRef.get();
                                    player.getClass();
                                    timeline.getWindow(((PlayerImpl) player).getCurrentWindowIndex(), ((ValueProvider) reportDispatcher.state.provider).window);
                                } catch (Exception e) {
                                    // Failures while refreshing the window are ignored.
                                }
                            }
                        }
                        // The provider's video size fields are Integers and may be null; null
                        // sizes are left out of the report rather than written as text.
                        ReportEvent reportEvent = new RequestEvent(21);
                        reportEvent.putParam("qrpst", Long.valueOf(System.currentTimeMillis()).toString());
                        reportEvent.putParam("qmdstti", Long.valueOf(startMs).toString());
                        Integer num = ((ValueProvider) reportDispatcher.state.provider).videoWidth;
                        if (num != null) {
                            reportEvent.putParam("qviwd", num.toString());
                        }
                        Integer num2 = ((ValueProvider) reportDispatcher.state.provider).videoHeight;
                        if (num2 != null) {
                            reportEvent.putParam("qviht", num2.toString());
                        }
                        if (path != null) {
                            reportEvent.putParam("qur", path);
                        }
                        // Type 1 is labelled "media" with a duration of end minus start, for
                        // example start 4000 and end 10000 give "6000". Types 2 and 4 are labelled
                        // from the mime type: "video/mp4" gives "video_init", "audio/mp4a-latm"
                        // gives "audio_init", and anything else gives "manifest". Other types get
                        // no type label.
                        if (dataType == 1) {
                            reportEvent.putParam("qty", "media");
                            reportEvent.putParam("qmddu", Long.valueOf(endMs - startMs).toString());
                        } else if (dataType != 2) {
                            // Type 4 also clears the provider's manifestPending flag before
                            // labelling.
                            if (dataType == 4) {
                                ((ValueProvider) reportDispatcher.state.provider).manifestPending = false;
                                reportEvent.putParam("qty", str.contains("video") ? "video_init" : str.contains("audio") ? "audio_init" : "manifest");
                            }
                        } else {
                            // "video" is checked first, so a mime type containing both words is
                            // labelled "video_init".
                            reportEvent.putParam("qty", str.contains("video") ? "video_init" : str.contains("audio") ? "audio_init" : "manifest");
                        }
                        if (host != null) {
                            reportEvent.putParam("qhn", host);
                        }
                        // A null rendition list adds no rendition JSON, while an empty list still
                        // adds an empty "media" array.
                        ArrayList arrayList = ((ValueProvider) reportDispatcher.state.provider).renditions;
                        if (arrayList != null) {
                            ArrayList arrayList2 = new ArrayList();
                            JsonObject jsonObject = new JsonObject();
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                Rendition rendition = (Rendition) it.next();
                                // Each rendition becomes one entry with width, height and bitrate
                                // as strings and a null attrs value. Each put has its own catch,
                                // so one failed field doesn't stop the others or the loop.
                                JsonPayload entry = new JsonPayload();
                                int width = rendition.width;
                                try {
                                    entry.fields.put("width", String.valueOf(width));
                                } catch (JsonException e) {
                                    e.printStackTrace();
                                }
                                int height = rendition.height;
                                try {
                                    entry.fields.put("height", String.valueOf(height));
                                } catch (JsonException e2) {
                                    e2.printStackTrace();
                                }
                                long bitrate = rendition.bitrate;
                                try {
                                    entry.fields.put("bitrate", String.valueOf(bitrate));
                                } catch (JsonException e3) {
                                    e3.printStackTrace();
                                }
                                try {
                                    entry.fields.put("attrs", (Object) null);
                                } catch (JsonException e4) {
                                    e4.printStackTrace();
                                }
                                arrayList2.add(entry);
                            }
                            try {
                                JsonArray jsonArray = new JsonArray();
                                // Only each entry's fields object goes into the array, not the
                                // JsonPayload wrapper.
                                for (int i6 = 0; i6 < arrayList2.size(); i6++) {
                                    jsonArray.add(((JsonPayload) arrayList2.get(i6)).fields);
                                }
                                jsonObject.put("media", jsonArray);
                            } catch (JsonException e5) {
                                e5.printStackTrace();
                            }
                            // The event's delegate must be a JsonPayload; getClass throws on null
                            // before the rendition object is attached.
                            JsonPayload eventPayload = (JsonPayload) reportEvent.delegate;
                            eventPayload.getClass();
                            try {
                                // The object stored here has the shape {"media": [entries...]}.
                                eventPayload.fields.put("qrfls", jsonObject);
                            } catch (JsonException e6) {
                                e6.printStackTrace();
                            }
                        }
                        ((HashMap) reportDispatcher.state.pendingRequests).put(loadId, reportEvent);
                        // The start time is put a second time here, after the rendition JSON has
                        // been built; the stored event then waits in pendingRequests until the
                        // eventType 0 path finds, completes and removes it.
                        reportEvent.putParam("qrpst", Long.valueOf(System.currentTimeMillis()).toString());
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
