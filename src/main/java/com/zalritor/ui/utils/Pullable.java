package com.zalritor.ui.utils;

/**
 * A content view that PullToRefreshLayout can pull: it says whether it is scrolled to its top
 * (a pull down may start) or to its bottom (a pull up may start).
 */
public interface Pullable {

    boolean isAtTop();

    boolean isAtBottom();
}
