package com.lantarel.series.apps;

/**
 * Which row of the playback overlay has the focus: info, buttons, episodes.
 */
public enum FocusStatus {
    first, second, third
}
