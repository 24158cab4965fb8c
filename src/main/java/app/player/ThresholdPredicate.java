package app.player;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

import tv.ralvidor.app.MainActivity;

/**
 * Kind 0 expects Long items. Any other kind expects a Pair whose first value is a Number,
 * and any other type throws ClassCastException. The test is strict, so a value equal to the limit
 * gives false.
 */
public final class ThresholdPredicate implements Function1<Object, Object> {
    public final int kind;
    public final long limit;

    public ThresholdPredicate(int kind, long limit) {
        this.kind = kind;
        this.limit = limit;
    }

    // True when the item (or the first value of the pair) is below the limit.
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        boolean matches = false;
        long limit = this.limit;
        switch (this.kind) {
            case 0:
                long value = ((Long) item).longValue();
                if (value < limit) {
                    matches = true;
                }
                break;
            default:
                Pair pair = (Pair) item;
                if (((Number) pair.getFirst()).longValue() < limit) {
                    matches = true;
                }
                break;
        }
        return Boolean.valueOf(matches);
    }
}
