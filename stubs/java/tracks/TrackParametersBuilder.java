// Stand-in for the media engine's track selection parameters builder.
package tracks;

import java.util.HashSet;
import java.util.Set;

public final class TrackParametersBuilder {
    /** Track types that have a manual override. */
    public final Set<Integer> overrides = new HashSet<>();
    public final Set<Integer> disabledTypes = new HashSet<>();
    public String[] languages = new String[0];
    public int ignoredFlags;
    public int preferredFlags;
    public int maxVideoHeight = Integer.MAX_VALUE;
    public boolean forceHighestBitrate;
    public boolean forceLowestBitrate;

    public TrackParametersBuilder(TrackParameters parameters) {
        if (parameters != null) {
            overrides.addAll(parameters.overrides);
            disabledTypes.addAll(parameters.disabledTypes);
            languages = parameters.languages;
            ignoredFlags = parameters.ignoredFlags;
            preferredFlags = parameters.preferredFlags;
            maxVideoHeight = parameters.maxVideoHeight;
            forceHighestBitrate = parameters.forceHighestBitrate;
            forceLowestBitrate = parameters.forceLowestBitrate;
        }
    }

    public void clearOverrides(int trackType) {
        overrides.remove(trackType);
    }

    public void setTypeDisabled(int trackType, boolean disabled) {
        if (disabled) {
            disabledTypes.add(trackType);
        } else {
            disabledTypes.remove(trackType);
        }
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }
}
