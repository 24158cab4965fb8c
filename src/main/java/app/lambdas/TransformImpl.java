package app.lambdas;

import functions.Mapper;

/**
 * Transform chosen by id. 12 gives an announcement's fingerprint: its JSON text, so any change in
 * an entry changes the fingerprint.
 */
public final class TransformImpl implements Mapper {
    public final int id;

    public TransformImpl(int id) {
        this.id = id;
    }

    @Override // functions.Mapper
    public final Object apply(Object item) {
        return item.toString();
    }
}
