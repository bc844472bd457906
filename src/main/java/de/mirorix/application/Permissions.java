/*
 * Asks for Android runtime permissions grouped by kind and sends each answer to the listener given
 * with the request. request checks every permission of the kind; if all are granted the listener
 * is told at once, else the listener is kept in a static map under the kind's request code and the
 * system dialog is shown. The activity must pass its onRequestPermissionsResult arguments to the
 * static method here, which takes the listener out of the map. It reports granted only if every
 * result was granted. Because the map is static, a listener stays there until its answer arrives.
 */
package de.mirorix.application;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

/**
 * Runtime permissions by kind. A request that is already granted answers at once; otherwise the
 * system asks the user and the answer arrives through the activity's onRequestPermissionsResult,
 * which hands it on to {@link #onRequestPermissionsResult(int, String[], int[])}.
 */
public class Permissions {
    /**
     * Keyed by request code, so at most one listener per kind waits at a time.
     */
    private static final SparseArray<PermissionListener> pending = new SparseArray<>();

    public enum PermissionType {
        /**
         * Both location permissions must be granted for LOCATION to count as granted.
         */
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        private final String[] permissions;

        PermissionType(String... permissions) {
            this.permissions = permissions;
        }

        /**
         * Example: LOCATION is ordinal 0 and gets 7100, EXTERNAL_STORAGE gets 7101; reordering the
         * constants changes the codes.
         */
        private int getRequestCode() {
            // A FragmentActivity accepts request codes of 16 bits only.
            return 7100 + ordinal();
        }
    }

    public static class PermissionResult {
        private final boolean granted;

        private PermissionResult(boolean granted) {
            this.granted = granted;
        }

        public boolean isGranted() {
            return granted;
        }
    }

    /**
     * Told the outcome of a request, granted or not. Callers override onPermissionResult or its
     * other name onResult; onPermissionResult is the one called and hands on to onResult.
     */
    public abstract static class PermissionListener {
        /**
         * Passes the result on to onResult, so overriding onResult alone is enough; a subclass
         * that overrides this method skips onResult unless it calls super.
         */
        public void onPermissionResult(PermissionResult result) {
            onResult(result);
        }

        public void onResult(PermissionResult result) {
        }
    }

    /**
     * Told only when the permission is granted.
     */
    public abstract static class PermissionCallback extends PermissionListener {
        public abstract void onPermissionGranted();

        @Override
        public void onPermissionResult(PermissionResult result) {
            // A denial calls nothing, so a subclass never learns of it.
            if (result.isGranted()) {
                onPermissionGranted();
            }
        }
    }

    /**
     * Granted only when every permission of the kind is granted.
     */
    private static boolean isGranted(Context context, PermissionType type) {
        for (String permission : type.permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A newer request of the same kind replaces a pending one, whose listener is not told.
     */
    public static void request(Activity activity, PermissionType type, PermissionListener listener) {
        if (isGranted(activity, type)) {
            listener.onPermissionResult(new PermissionResult(true));
        } else {
            // Stored before the request, so the answer, which arrives later through
            // onRequestPermissionsResult, finds the listener.
            pending.put(type.getRequestCode(), listener);
            ActivityCompat.requestPermissions(activity, type.permissions, type.getRequestCode());
        }
    }

    /**
     * Returns false for a request code not made here. An empty answer (the request was
     * interrupted) counts as not granted.
     */
    public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionListener listener = pending.get(requestCode);
        if (listener == null) {
            return false;
        }
        // Removed before the listener runs, so a listener that asks again is registered afresh.
        pending.remove(requestCode);

        // Starts true only if there is at least one result, and any entry that is not granted
        // makes it false; example: {GRANTED, DENIED} gives false, and an empty array gives false.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        listener.onPermissionResult(new PermissionResult(granted));
        return true;
    }
}
