/*
 * Kinds of event that Tracer.track logs by name, so renaming a constant changes the logged text.
 */
package de.mirorix.tracing;

/**
 * What the Tracer records: a detail shown, a detail opened from a QR code, a QR code that
 * could not be loaded.
 */
public enum AspectX {
    DETAIL,
    QRCODE_TOUR,
    QRCODE_POI,
    QRCODE_FAILED
}
