package app.view

import android.view.View
import android.view.ViewGroup

/** Parcours complet d’un arbre de Views. */
class ViewDescendantsBuilder {
    /** Renvoie la vue elle-même, puis tous ses descendants si c’est un ViewGroup. */
    fun allViews(view: View): Sequence<View> =
        sequence {
            // The root is yielded first, so a plain View gives a one-element sequence; descendants
            // are produced lazily.
            yield(view)
            if (view is ViewGroup) {
                yieldAll(ViewGroupSequence(view))
            }
        }
}
