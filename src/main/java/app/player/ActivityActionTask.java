/*
 * Runs one of many MainActivity actions, picked by taskId in a single switch, so the same class
 * serves both as a background loader and as a main-thread callback. The network cases (0, 1, 4, 7)
 * fetch JSON from paths under baseUrl, wrap a failed fetch in a kotlin Result Failure, turn that
 * into null, and then either return early or post a follow-up Runnable to mainHandler for the UI
 * work. Case 1 also fills the shared bitmapCache and posts case 5, and cases 9 and 10 queue case 7
 * on loadExecutor. The remaining cases act on views, the player or the heart counters directly.
 * Any throwable that escapes a case leaves run unchanged through rethrow.
 */
package app.player;

import app.lambdas.AnnouncementFingerprint;
import app.media.Player;
import app.task.ResultTask;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ralvidor.app.MainActivity;

public final class ActivityActionTask implements Runnable {
    /**
     * The activity whose fields and methods every case reads or changes; several cases throw
     * UninitializedPropertyAccessException when one of its views or its player is still null.
     */
    public final MainActivity activity;
    /**
     * Selects the switch case in run: 0 to 17 have their own branch, and any other value, negative
     * ones included, falls to the default slide advance.
     */
    public final int taskId;

    public ActivityActionTask(final MainActivity activity, final int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            switch (taskId) {
                // Announcements: fetch the list, build a joined fingerprint and compare it with
                // the one stored on the activity, and only on a change download every image and
                // post the results.
                case 0: {
                    final MainActivity mainActivity = activity;
                    Object result;
                    try {
                        // Any failure here, whether a network error, invalid JSON or a missing
                        // "annonces" array, becomes a Failure and ends the case at the null check
                        // below without posting anything.
                        result = new JSONObject(mainActivity.fetchText(mainActivity.baseUrl + "/api/annonces")).getJSONArray("annonces");
                    } catch (final Throwable t) {
                        result = new Failure(t);
                    }
                    final JSONArray jsonArray;
                    if (result instanceof Failure) {
                        jsonArray = null;
                    } else {
                        jsonArray = (JSONArray) result;
                    }
                    if (jsonArray == null) {
                        return;
                    }
                    final IntRange until = RangesKt.until(0, jsonArray.length());
                    // collectionSizeOrDefault returns the range size, which is the array length,
                    // so the list is presized to the number of announcements.
                    final ArrayList<JSONObject> announcements = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(until, 10));
                    final IntIterator iterator = until.iterator();
                    while (iterator.hasNext()) {
                        announcements.add(jsonArray.getJSONObject(iterator.nextInt()));
                    }
                    final StringBuilder sb = new StringBuilder();
                    final Function1<Object, Object> fingerprint = new AnnouncementFingerprint();
                    // Prefix and postfix are both empty, so the result is just the fingerprints
                    // separated by "|". For example, fingerprints a, b and c give "a|b|c", and a
                    // single announcement gives its fingerprint with no separator.
                    final String s = "";
                    Intrinsics.checkNotNullParameter(s, "prefix");
                    Intrinsics.checkNotNullParameter(s, "postfix");
                    sb.append(s);
                    final Iterator<JSONObject> announcementIterator = announcements.iterator();
                    int n = 0;
                    while (announcementIterator.hasNext()) {
                        final JSONObject next = announcementIterator.next();
                        ++n;
                        if (n > 1) {
                            sb.append("|");
                        }
                        sb.append(fingerprint.invoke(next));
                    }
                    sb.append(s);
                    // Images are fetched only when this fingerprint differs from the last one.
                    final String joined = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(joined, "toString(...)");
                    // Nothing changed since the last refresh
                    if (joined.equals(activity.announcementsFingerprint)) {
                        return;
                    }
                    // Images are downloaded one after another on this thread. Each announcement
                    // that fails becomes null and is left out, so the posted list can be shorter
                    // than the announcement list, or empty.
                    final ArrayList<LinkItem> list = new ArrayList<>();
                    for (final JSONObject linkObject : announcements) {
                        Object item;
                        try {
                            // The "image" value is appended to baseUrl as a path. A missing key
                            // makes getString throw, which drops only this announcement.
                            final InputStream inputStream = mainActivity.openConnection(mainActivity.baseUrl + linkObject.getString("image")).getInputStream();
                            final byte[] byteArray;
                            try {
                                Intrinsics.checkNotNull(inputStream);
                                // The starting capacity is available() when that exceeds 8192, and
                                // 8192 otherwise; the output grows as needed. The loop copies
                                // chunks of up to 8192 bytes until read returns -1 at the end of
                                // the stream.
                                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
                                final byte[] buffer = new byte[8192];
                                int read = inputStream.read(buffer);
                                while (read >= 0) {
                                    byteArrayOutputStream.write(buffer, 0, read);
                                    read = inputStream.read(buffer);
                                }
                                byteArray = byteArrayOutputStream.toByteArray();
                                Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
                            } catch (final Throwable readError) {
                                // On a read error the stream is closed, with any close error
                                // attached to the read error, and the read error is rethrown to
                                // the outer catch, which turns it into a Failure.
                                try {
                                    throw readError;
                                } finally {
                                    CloseableKt.closeFinally(inputStream, readError);
                                }
                            }
                            // On the normal path the stream is closed only after the whole body is
                            // in memory.
                            CloseableKt.closeFinally(inputStream, null);
                            // Width and height default to 1080 and 1350 when the key is missing or
                            // not a number, and are clamped to at least 1; for example, "largeur"
                            // 0 or -5 becomes 1.
                            int intWidth = linkObject.optInt("largeur", 1080);
                            if (intWidth < 1) {
                                intWidth = 1;
                            }
                            int intHeight = linkObject.optInt("hauteur", 1350);
                            if (intHeight < 1) {
                                intHeight = 1;
                            }
                            String link = linkObject.optString("lien");
                            Intrinsics.checkNotNull(link);
                            // Only secure links are kept
                            if (!link.startsWith("https://")) {
                                link = null;
                            }
                            item = new LinkItem(intWidth, intHeight, link, byteArray);
                        } catch (final Throwable t) {
                            item = new Failure(t);
                        }
                        if (item instanceof Failure) {
                            item = null;
                        }
                        final LinkItem linkItem = (LinkItem) item;
                        if (linkItem != null) {
                            list.add(linkItem);
                        }
                    }
                    // joined and the image list go to the main thread in a ResultTask with mode 1.
                    // The posted list may be empty when every image failed.
                    mainActivity.mainHandler.post(new ResultTask(mainActivity, joined, list, 1));
                    return;
                }
                // Live schedule: fetch /api/direct/logos, build logo and video segments unless
                // "direct" is true, post them with the server clock offset, then download the
                // logos not yet cached.
                case 1: {
                    final MainActivity mainActivity = activity;
                    Object result;
                    try {
                        result = new JSONObject(mainActivity.fetchText(mainActivity.baseUrl + "/api/direct/logos"));
                    } catch (final Throwable t) {
                        result = new Failure(t);
                    }
                    final JSONObject jsonObject;
                    if (result instanceof Failure) {
                        jsonObject = null;
                    } else {
                        jsonObject = (JSONObject) result;
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    // When "direct" is true or "segments" is absent, logoSegments is an immutable
                    // empty list, so later code must not add to it.
                    final JSONArray segmentArray = jsonObject.optJSONArray("segments");
                    List<LogoSegment> logoSegments;
                    if (!jsonObject.optBoolean("direct") && segmentArray != null) {
                        final IntRange segmentRange = RangesKt.until(0, segmentArray.length());
                        final ArrayList<LogoSegment> segments = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(segmentRange, 10));
                        logoSegments = segments;
                        final IntIterator segmentIterator = segmentRange.iterator();
                        while (segmentIterator.hasNext()) {
                            final JSONObject segment = segmentArray.getJSONObject(segmentIterator.nextInt());
                            // getLong throws when "debut" or "fin" is missing or not numeric. That
                            // throw is outside any local catch, so it leaves run through rethrow
                            // and nothing from this fetch is posted.
                            final long start = segment.getLong("debut");
                            final long end = segment.getLong("fin");
                            final String logo = segment.optString("logo");
                            Intrinsics.checkNotNull(logo);
                            String logoPath;
                            // Only logos whose path starts with "/api/" keep a path, because the
                            // path is later appended to baseUrl to download the image. The others
                            // get null and are never fetched.
                            if (logo.startsWith("/api/")) {
                                logoPath = logo;
                            } else {
                                logoPath = null;
                            }
                            String playlist;
                            // isNull is true both for a JSON null and for a missing key, so either
                            // one gives a null playlist; any other value is read as a string.
                            if (segment.isNull("playlist")) {
                                playlist = null;
                            } else {
                                playlist = segment.optString("playlist");
                            }
                            segments.add(new LogoSegment(start, end, logoPath, playlist));
                        }
                    } else {
                        logoSegments = Collections.emptyList();
                    }
                    final JSONArray videoArray = jsonObject.optJSONArray("videos");
                    List<VideoSegment> videoSegments;
                    // Videos follow the same "direct" rule as segments. Here "id" is required
                    // through getString, while a missing "kind" gives an empty string.
                    if (!jsonObject.optBoolean("direct") && videoArray != null) {
                        final IntRange videoRange = RangesKt.until(0, videoArray.length());
                        final ArrayList<VideoSegment> videos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(videoRange, 10));
                        final IntIterator videoIterator = videoRange.iterator();
                        while (videoIterator.hasNext()) {
                            final JSONObject video = videoArray.getJSONObject(videoIterator.nextInt());
                            final long videoStart = video.getLong("debut");
                            final long videoEnd = video.getLong("fin");
                            final String id = video.getString("id");
                            Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                            final String kind = video.optString("kind");
                            Intrinsics.checkNotNullExpressionValue(kind, "optString(...)");
                            videos.add(new VideoSegment(videoStart, videoEnd, id, kind));
                        }
                        videoSegments = videos;
                    } else {
                        videoSegments = Collections.emptyList();
                    }
                    // Difference between the server clock and the local clock
                    final long clockOffset = jsonObject.optLong("maintenant", System.currentTimeMillis()) - System.currentTimeMillis();
                    // clockOffset example: a "maintenant" value 1000 ms ahead of the device clock
                    // gives +1000. When the key is missing, the default is the device time, so the
                    // offset is 0, or within a millisecond of it because the clock is read twice.
                    final boolean optBoolean = jsonObject.optBoolean("direct");
                    // StateApplier is posted before any logo download, so the schedule reaches the
                    // main thread without waiting on the network. Bitmaps fetched afterwards only
                    // trigger a cover update.
                    mainActivity.mainHandler.post(new StateApplier(mainActivity, optBoolean, logoSegments, videoSegments, clockOffset));
                    final ArrayList<String> logoPaths = new ArrayList<>();
                    for (final LogoSegment logoSegment : logoSegments) {
                        final String logoPath = logoSegment.logoPath;
                        if (logoPath != null) {
                            logoPaths.add(logoPath);
                        }
                    }
                    // LinkedHashSet drops duplicate paths but keeps first-seen order, so "/api/a",
                    // "/api/b", "/api/a" becomes "/api/a", "/api/b", and each logo is downloaded
                    // at most once per run.
                    final LinkedHashSet<String> set = new LinkedHashSet<>(logoPaths);
                    final List<String> emptyList = Collections.emptyList();
                    final int size = set.size();
                    List<String> uniquePaths;
                    // Converts the set to a list: no paths gives the empty list, one path gives a
                    // singleton list, and more give an ArrayList copy.
                    if (size != 0) {
                        if (size != 1) {
                            uniquePaths = new ArrayList<>(set);
                        } else {
                            uniquePaths = Collections.singletonList(set instanceof List ? ((List<String>) set).get(0) : set.iterator().next());
                            Intrinsics.checkNotNullExpressionValue(uniquePaths, "singletonList(...)");
                        }
                    }
                    else {
                        uniquePaths = emptyList;
                    }
                    boolean added = false;
                    for (final String key : uniquePaths) {
                        boolean containsKey;
                        // The lock on bitmapCache is held only for this lookup and for the put
                        // below, never during the download, so other threads using the same lock
                        // are not blocked by the network.
                        synchronized (mainActivity.bitmapCache) {
                            containsKey = mainActivity.bitmapCache.containsKey(key);
                        }
                        if (containsKey) {
                            continue;
                        }
                        Object decoded;
                        try {
                            final InputStream inputStream = mainActivity.openConnection(mainActivity.baseUrl + key).getInputStream();
                            final Bitmap bitmap;
                            try {
                                // decodeStream returns null for data it cannot decode. That null,
                                // like an exception, skips the key without caching it, so the key
                                // is tried again on the next run.
                                bitmap = BitmapFactory.decodeStream(inputStream);
                            }
                            catch (final Throwable decodeError) {
                                try {
                                    throw decodeError;
                                }
                                finally {
                                    CloseableKt.closeFinally(inputStream, decodeError);
                                }
                            }
                            CloseableKt.closeFinally(inputStream, null);
                            decoded = bitmap;
                        }
                        catch (final Throwable t) {
                            decoded = new Failure(t);
                        }
                        if (decoded instanceof Failure) {
                            decoded = null;
                        }
                        final Bitmap fetched = (Bitmap) decoded;
                        if (fetched == null) {
                            continue;
                        }
                        // added records whether at least one new bitmap was cached in this run.
                        synchronized (mainActivity.bitmapCache) {
                            mainActivity.bitmapCache.put(key, fetched);
                            added = true;
                        }
                    }
                    if (added) {
                        // Case 5 calls updateCurrentCover on the main thread, and it is posted
                        // only when the cache gained an entry.
                        mainActivity.mainHandler.post(new ActivityActionTask(mainActivity, 5));
                    }
                    return;
                }
                case 2: {
                    // Only non-TV devices switch to FULL_SENSOR, which lets the screen follow the
                    // sensor in all four orientations; on TV the requested orientation is left as
                    // it is.
                    if (!activity.isTv()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                    return;
                }
                case 3: {
                    // Same orientation rule as case 2.
                    if (!activity.isTv()) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    }
                    return;
                }
                case 4: {
                    final MainActivity mainActivity = activity;
                    Object result;
                    try {
                        // Stream config: StreamInfoUpdater is posted only when both the fetch and
                        // the JSON parse succeed; on failure nothing is posted.
                        result = new JSONObject(mainActivity.fetchText(mainActivity.baseUrl + "/api/direct/config"));
                    }
                    catch (final Throwable t) {
                        result = new Failure(t);
                    }
                    final JSONObject config;
                    if (result instanceof Failure) {
                        config = null;
                    }
                    else {
                        config = (JSONObject) result;
                    }
                    if (config != null) {
                        mainActivity.mainHandler.post(new StreamInfoUpdater(mainActivity, config));
                    }
                    return;
                }
                case 5: {
                    activity.updateCurrentCover();
                    return;
                }
                case 6: {
                    activity.queueHeart();
                    return;
                }
                case 7: {
                    // Same fetch as case 4, but StreamInfoUpdater is built with its arguments in
                    // the other order and gets a null config when the request failed. Cases 9 and
                    // 10 queue this case on loadExecutor.
                    final MainActivity mainActivity = activity;
                    Object result;
                    try {
                        result = new JSONObject(mainActivity.fetchText(mainActivity.baseUrl + "/api/direct/config"));
                    }
                    catch (final Throwable t) {
                        result = new Failure(t);
                    }
                    final JSONObject config;
                    if (result instanceof Failure) {
                        config = null;
                    }
                    else {
                        config = (JSONObject) result;
                    }
                    // Posted even when the request failed
                    mainActivity.mainHandler.post(new StreamInfoUpdater(config, mainActivity));
                    return;
                }
                case 8: {
                    final MainActivity mainActivity = activity;
                    // Closing sequence: resumeAfterStop is cleared, notifyLeave runs, and the
                    // player is released before finishAndRemoveTask ends the activity and removes
                    // its task. A null player throws UninitializedPropertyAccessException, and the
                    // activity is then not finished.
                    mainActivity.resumeAfterStop = false;
                    mainActivity.notifyLeave();
                    final Player player = mainActivity.player;
                    if (player != null) {
                        player.release();
                        mainActivity.finishAndRemoveTask();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                case 9: {
                    final MainActivity mainActivity = activity;
                    // Runs case 7 on loadExecutor, so the config fetch happens off the thread that
                    // ran this task.
                    mainActivity.loadExecutor.execute(new ActivityActionTask(mainActivity, 7));
                    return;
                }
                case 10: {
                    final MainActivity mainActivity = activity;
                    mainActivity.loadExecutor.execute(new ActivityActionTask(mainActivity, 7));
                    return;
                }
                case 11: {
                    final MainActivity mainActivity = activity;
                    // Skipped while the activity is finishing. Otherwise the player seeks to its
                    // own current position, and then queueHeartsRefresh is called.
                    if (!mainActivity.isFinishing()) {
                        final Player player = mainActivity.player;
                        if (player != null) {
                            player.seekTo(player.position(), -9223372036854775807L, false);
                            mainActivity.queueHeartsRefresh();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("player");
                        throw null;
                    }
                    return;
                }
                case 12: {
                    final MainActivity mainActivity = activity;
                    // Same closing sequence as case 8.
                    mainActivity.resumeAfterStop = false;
                    mainActivity.notifyLeave();
                    final Player player = mainActivity.player;
                    if (player != null) {
                        player.release();
                        mainActivity.finishAndRemoveTask();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("player");
                    throw null;
                }
                case 13: {
                    activity.queueHeart();
                    return;
                }
                case 14: {
                    activity.showHeartAnimation();
                    return;
                }
                case 15: {
                    final MainActivity mainActivity = activity;
                    // menuScroll is hidden before carouselView is checked, so a null carouselView
                    // throws after menuScroll is already GONE.
                    if (mainActivity.isLandscape()) {
                        final View menuScroll = mainActivity.menuScroll;
                        if (menuScroll != null) {
                            // GONE leaves the hidden views no layout space. This
                            // applies only in landscape.
                            menuScroll.setVisibility(View.GONE);
                            final View carousel = mainActivity.carouselView;
                            if (carousel != null) {
                                carousel.setVisibility(View.GONE);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("carouselView");
                            throw null;
                        }
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("menuScroll");
                            throw null;
                        }
                    }
                    return;
                }
                case 16: {
                    final MainActivity mainActivity = activity;
                    // Heart batch flush: clears the scheduled flag, and drops all pending hearts
                    // when no clip is current. Otherwise it sends one batch through ViewCountTask
                    // on statsExecutor.
                    mainActivity.heartFlushScheduled = false;
                    final String currentClip = mainActivity.currentClip;
                    if (currentClip == null) {
                        mainActivity.pendingHearts = 0;
                        return;
                    }
                    // Sends at most 30 pending hearts per batch
                    final int min = Math.min(mainActivity.pendingHearts, 30);
                    // For example, 45 pending hearts sends 30, leaves 15 and posts flushTask for
                    // 1000 ms later; 20 pending sends all 20 and schedules nothing; 0 pending
                    // sends nothing.
                    if (min > 0) {
                        mainActivity.pendingHearts -= min;
                        // lastHeartTime is set to the send time of each batch.
                        mainActivity.lastHeartTime = System.currentTimeMillis();
                        mainActivity.statsExecutor.execute(new ViewCountTask(mainActivity, currentClip, min, 1));
                        if (mainActivity.pendingHearts > 0 && !mainActivity.heartFlushScheduled) {
                            mainActivity.heartFlushScheduled = true;
                            mainActivity.mainHandler.postDelayed(mainActivity.flushTask, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                case 17: {
                    final MainActivity mainActivity = activity;
                    // Hides gearBtn, fullBtn and volBtn in that order. A null view throws
                    // UninitializedPropertyAccessException after the earlier ones are already
                    // hidden.
                    final ImageView gearBtn = mainActivity.gearBtn;
                    if (gearBtn != null) {
                        gearBtn.setVisibility(View.GONE);
                        final ImageView fullBtn = mainActivity.fullBtn;
                        if (fullBtn != null) {
                            fullBtn.setVisibility(View.GONE);
                            final View volBtn = mainActivity.volBtn;
                            if (volBtn != null) {
                                volBtn.setVisibility(View.GONE);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("volBtn");
                            throw null;
                        }
                        else {
                            Intrinsics.throwUninitializedPropertyAccessException("fullBtn");
                            throw null;
                        }
                    }
                    else {
                        Intrinsics.throwUninitializedPropertyAccessException("gearBtn");
                        throw null;
                    }
                }
                default: {
                    final MainActivity mainActivity = activity;
                    // Any other taskId advances to the slide after slideIndex; what happens past
                    // the last slide is left to showSlide.
                    mainActivity.showSlide(mainActivity.slideIndex + 1);
                    return;
                }
            }
        } catch (final Throwable thrown) {
            // Every throwable from a case, checked ones included, is passed on as it is rather
            // than wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the JSON and stream calls unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs and the throwable
        // keeps its type. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
