package app.player;

import core.QualityOption;

import functions.Mapper;

import tv.ralvidor.app.MainActivity;

/**
 * Kind 0 expects Long items. Any other kind expects a QualityOption whose first value is a Number,
 * and any other type throws ClassCastException. The test is strict, so a value equal to the limit
 * gives false.
 */
public final class ThresholdPredicate implements Mapper {
    public final int kind;
    public final long limit;

    public ThresholdPredicate(int kind, long limit) {
        this.kind = kind;
        this.limit = limit;
    }

    // True when the item (or the first value of the pair) is below the limit.
    @Override // functions.Mapper
    public final Object apply(Object item) {
        boolean matches = false;
        long limit = this.limit;
        switch (this.kind) {
            case 0:
                long value = ((Long) item).longValue();
                int flag = MainActivity.DEFAULT_FLAG;
                if (value < limit) {
                    matches = true;
                }
                break;
            default:
                QualityOption qualityOption = (QualityOption) item;
                int pairFlag = MainActivity.DEFAULT_FLAG;
                if (((Number) qualityOption.first).longValue() < limit) {
                    matches = true;
                }
                break;
        }
        return Boolean.valueOf(matches);
    }
}
