/*
 * Stand-in for com.daasuu.mp4compose.FillMode from the mp4compose library, which no registry
 * serves. A plain stand-in: how the picture fills the output frame.
 */
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM,
}
