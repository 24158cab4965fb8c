package app.lambdas;

import kotlin.jvm.functions.Function1;

/**
 * An announcement's fingerprint: its JSON text, so any change in an entry changes the
 * fingerprint.
 */
public final class AnnouncementFingerprint implements Function1<Object, Object> {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        return item.toString();
    }
}
