// Stand-in for the media engine's track selection parameters, fixed once built.
package tracks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class TrackParameters {
    public final Set<Integer> overrides;
    public final Set<Integer> disabledTypes;
    public final String[] languages;
    public final int ignoredFlags;
    public final int preferredFlags;
    public final int maxVideoHeight;
    public final boolean forceHighestBitrate;
    public final boolean forceLowestBitrate;

    public TrackParameters(TrackParametersBuilder builder) {
        overrides = Collections.unmodifiableSet(new HashSet<>(builder.overrides));
        disabledTypes = Collections.unmodifiableSet(new HashSet<>(builder.disabledTypes));
        languages = builder.languages.clone();
        ignoredFlags = builder.ignoredFlags;
        preferredFlags = builder.preferredFlags;
        maxVideoHeight = builder.maxVideoHeight;
        forceHighestBitrate = builder.forceHighestBitrate;
        forceLowestBitrate = builder.forceLowestBitrate;
    }
}
