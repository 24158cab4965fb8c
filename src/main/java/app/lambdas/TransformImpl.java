package app.lambdas;

import kotlin.jvm.functions.Function1;

/**
 * Transform chosen by id. 12 gives an announcement's fingerprint: its JSON text, so any change in
 * an entry changes the fingerprint.
 */
public final class TransformImpl implements Function1<Object, Object> {
    public final int id;

    public TransformImpl(int id) {
        this.id = id;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        return item.toString();
    }
}
