// Small stand-in for the media picker library's PermissionUtil, written for this project.
package com.quexin.pickmedialib.util;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionUtil {

    public interface Callback {
        void onGranted();
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private PermissionUtil() {
    }

    /**
     * Calls back at once when every permission is already granted; otherwise asks for them and
     * calls back when all were granted, or shows "&lt;name&gt;需要权限" when any was refused.
     */
    public static void requestPermission(final ComponentActivity activity, final String name,
                                         final Callback callback, final String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            callback.onGranted();
            return;
        }
        String key = "pickmedia_permission_" + NEXT_KEY.getAndIncrement();
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    if (holder[0] != null) {
                        holder[0].unregister();
                    }
                    boolean granted = true;
                    for (String permission : permissions) {
                        Boolean value = result.get(permission);
                        if (value == null || !value) {
                            granted = false;
                            break;
                        }
                    }
                    if (granted) {
                        callback.onGranted();
                    } else {
                        Toast.makeText(activity, name + "需要权限", Toast.LENGTH_SHORT).show();
                    }
                });
        holder[0] = launcher;
        launcher.launch(permissions);
    }
}
