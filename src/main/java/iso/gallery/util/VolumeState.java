/*
 * Two-state flag for whether sound is on or off.
 */
package iso.gallery.util;

public enum VolumeState {
    ON,
    OFF
}
