/*
 * Caches child-view lookups in a SparseArray stored as the parent view's tag, so repeated findView
 * calls for the same id skip findViewById.
 */
package com.zalritor.ui.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
        // Assumes the tag is either unset or this cache; a tag of any other type throws
        // ClassCastException here.
        SparseArray<View> res = (SparseArray<View>) view.getTag();
        if (res == null) {
            res = new SparseArray<View>();
            view.setTag(res);
        }
        View v = res.get(id);
        // A lookup that found nothing is stored as null, so it is searched again on the next call.
        if (v == null) {
            v = view.findViewById(id);
            res.put(id, v);
        }
        return (T)v;
    }
}
