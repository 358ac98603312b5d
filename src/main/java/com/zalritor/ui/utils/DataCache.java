package com.zalritor.ui.utils;

/**
 * Per-screen cache object that the list screens create next to their PinyinUtils; they keep
 * their loaded lists in their own fields, so it holds nothing of its own.
 */
public class DataCache {

    public DataCache() {
    }
}
