/*
 * Checks that one permission result becomes a single JSON string, holding the request code and a
 * map from each permission to whether it was granted. That same string must reach every listener
 * added.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    @Test
    public void eachListenerGetsTheResultAsJson() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        Permissions.addListener(first::add);
        Permissions.addListener(second::add);

        Permissions.onRequestPermissionsResult(201119, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // GRANTED maps to true and DENIED to false; the map keeps the order of the permissions
        // array.
        String expected = "{\"requestCode\":201119,\"permissions\":{\"android.permission.CAMERA\":true,\"android.permission.RECORD_AUDIO\":false}}";
        assertEquals(List.of(expected), first);
        assertEquals(List.of(expected), second);
    }
}
