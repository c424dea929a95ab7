/*
 * The filter kinds a Filter can be tagged with, from NONE through WHITE_BALANCE.
 */
package iso.gallery.util;

public enum FilterType {
    NONE,
    CONTRAST,
    BRIGHTNESS,
    BLUR,
    GRAY,
    COLOR,
    VIGNETTE,
    INVERT,
    PIXELATION,
    SEPIA,
    SKETCH,
    TOON,
    SWIRL,
    GAMMA,
    SATURATION,
    LUMINANCE,
    HUE,
    CROSSHATCH,
    SOBE,
    FALSE_COLOR,
    HALFTONE,
    KUWAHARA,
    WHITE_BALANCE
}
