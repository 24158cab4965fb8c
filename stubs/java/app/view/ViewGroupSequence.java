// Stand-in for AndroidX's descendants of a ViewGroup: every view below it, depth first.
package app.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ViewGroupSequence implements Iterable<View> {
    private final ViewGroup group;

    public ViewGroupSequence(ViewGroup group) {
        this.group = group;
    }

    @Override
    public Iterator<View> iterator() {
        // Snapshots all descendants at iteration start; AndroidX's descendants walks the tree
        // lazily.
        List<View> views = new ArrayList<>();
        collect(group, views);
        return views.iterator();
    }

    private static void collect(ViewGroup group, List<View> views) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup) {
                collect((ViewGroup) child, views);
            }
        }
    }
}
