package app.lambdas;

import kotlin.jvm.functions.Function1;

/**
 * An announcement's fingerprint: its JSON text, so any change in an entry changes the
 * fingerprint. The id is the one its caller passes (12).
 */
public final class AnnouncementFingerprint implements Function1<Object, Object> {
    public final int id;

    public AnnouncementFingerprint(int id) {
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        return item.toString();
    }
}
