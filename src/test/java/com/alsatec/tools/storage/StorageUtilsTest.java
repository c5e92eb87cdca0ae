/*
 * Checks that StorageUtils stores paths on the primary external storage relative to its root and
 * expands them back, that paths elsewhere stay absolute, and that a folder gets a .nomedia file.
 */
package com.alsatec.tools.storage;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilsTest {

    @Test
    public void pathsOnPrimaryStorageAreStoredRelativeAndExpandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String photo = root + "/DCIM/Camera/a.jpg";
        // The type tells which storage root a path belongs to, and the same type has to be passed
        // back when the stored form is expanded.
        int type = StorageUtils.getStorageType(photo);

        String stored = StorageUtils.getRemovedStorageTypePath(app, photo, type);
        // For root/DCIM/Camera/a.jpg, the root and the slash after it are cut, leaving
        // DCIM/Camera/a.jpg.
        assertEquals("DCIM/Camera/a.jpg", stored);
        assertEquals(photo, StorageUtils.getFullPathByType(app, stored, type));
        assertEquals(root, StorageUtils.getStoragePath(app, type));

        // The vault's relative file names land in its private photo folder.
        assertEquals(StorageUtils.getPrivatePhotoDir() + "/x1",
                StorageUtils.getFullPathByType(app, ".GalleryVault/.photo/x1", type));
    }

    @Test
    public void pathsOffTheStorageRootStayAbsolute() {
        Application app = RuntimeEnvironment.getApplication();
        String other = "/storage/1A2B-3C4D/DCIM/b.jpg";
        int type = StorageUtils.getStorageType(other);

        // A card path such as /storage/1A2B-3C4D/... gets a different type from the primary
        // storage that holds the private photo folder.
        assertTrue(type != StorageUtils.getStorageType(StorageUtils.getPrivatePhotoDir()));
        String stored = StorageUtils.getRemovedStorageTypePath(app, other, type);
        // Whatever form is stored, expanding it gives the same absolute path back, and a null
        // stored path gives null.
        assertEquals(other, StorageUtils.getFullPathByType(app, stored, type));
        assertEquals(null, StorageUtils.getFullPathByType(app, null, type));
    }

    @Test
    public void nomediaFileIsCreatedWithItsFolder() {
        String dir = StorageUtils.getPrivateLockDir();
        // Only checks that afterwards a regular file named .nomedia sits in the private lock
        // folder.
        StorageUtils.tryCreateNomediaFile(dir);
        assertTrue(new File(dir, ".nomedia").isFile());
    }
}
