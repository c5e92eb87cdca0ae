package com.alsatec.galleryvault.peep.bean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The peep list is read again into new instances whenever the table changes; a photo deleted in
 * the viewer (an older instance of the same row) must still leave the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PeepPhotoCacheTest {

    private static PeepPhoto row(int id) {
        PeepPhoto photo = new PeepPhoto();
        photo.setId(id);
        photo.setOriginPath("/peep/" + id + ".png");
        return photo;
    }

    @After
    public void clearCache() {
        PeepCache.getInstance().removePeepPhotos();
    }

    @Test
    public void removingAnOlderInstanceOfARowRemovesItFromTheReloadedCache() {
        PeepPhoto shownInViewer = row(2);
        PeepCache.getInstance().setmPeepPhotoList(Arrays.asList(row(3), row(2), row(1)));

        PeepCache.getInstance().removePeepPhoto(shownInViewer);

        assertEquals(2, PeepCache.getInstance().getmPeepPhotoList().size());
        assertEquals(3, PeepCache.getInstance().getmPeepPhotoList().get(0).getId());
        assertEquals(1, PeepCache.getInstance().getmPeepPhotoList().get(1).getId());
    }
}
