/*
 * Checks that the lists the presenters put in a service Intent come back intact after the Intent
 * is written to a Parcel and rebuilt from it. One fully filled photo, one blank photo and one
 * filled video are attached under "data_list" and "video_list". Each field is then compared after
 * the round trip.
 */
package com.alsatec.galleryvault.media;

import android.content.Intent;
import android.os.Parcel;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyPhoto;
import com.alsatec.galleryvault.media.video.bean.PrivacyVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The "data_list" extra that the presenters hand to FileProcesseService: every field of each photo
 * and video survives the parcel, a null thumbnail included.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsParcelTest {

    /**
     * Writes the whole Intent into a fresh Parcel, rewinds it and rebuilds it through
     * Intent.CREATOR, as happens when an Intent crosses a process boundary. The parcel is recycled
     * once the copy exists.
     */
    private static Intent throughParcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without this rewind createFromParcel would
        // read past the data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The rebuilt extras must find PrivacyPhoto and PrivacyVideo when they are read, so the
        // test's class loader is given to them.
        back.setExtrasClassLoader(RecordsParcelTest.class.getClassLoader());
        return back;
    }

    @Test
    public void photoAndVideoListsSurviveTheServiceIntent() {
        PrivacyPhoto photo = new PrivacyPhoto();
        photo.setId(7);
        photo.setAlbumId(3);
        photo.setSourcePath("/sdcard/DCIM/a.jpg");
        photo.setPrivacyPath("/sdcard/.GalleryVault/.photo/xyz");
        photo.setTitle("a");
        photo.setDateAdded("1500000000000");
        photo.setMimeType("image/jpeg");
        photo.setThumbnailData(new byte[]{1, 2, 3});
        photo.setWidth("640");
        photo.setHeight("480");
        photo.setBucketName("DCIM");
        photo.setStorageType(10);
        ArrayList<PrivacyPhoto> photos = new ArrayList<>();
        photos.add(photo);
        // A default-constructed photo checks that unset fields, such as a null thumbnail and a
        // null source path, come back as null rather than failing or turning empty.
        photos.add(new PrivacyPhoto());

        PrivacyVideo video = new PrivacyVideo();
        video.setId(9);
        video.setSourcePath("/sdcard/Movies/b.mp4");
        video.setPrivacyPath("/sdcard/.GalleryVault/.video/abc");
        video.setTitle("b");
        video.setDisplayName("b.mp4");
        video.setMimeType("video/mp4");
        // 123456789012 is larger than Integer.MAX_VALUE (2147483647), so this value proves the
        // size is carried as a long and not cut to an int.
        video.setSize(123456789012L);
        video.setDurations(65000L);
        video.setStorageType(11);
        video.setBucketName("Movies");
        ArrayList<PrivacyVideo> videos = new ArrayList<>();
        videos.add(video);

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data_list", photos);
        intent.putParcelableArrayListExtra("video_list", videos);
        Intent back = throughParcel(intent);

        ArrayList<PrivacyPhoto> gotPhotos = back.getParcelableArrayListExtra("data_list");
        // Two entries confirm the blank photo is kept and not dropped from the list.
        assertEquals(2, gotPhotos.size());
        PrivacyPhoto p = gotPhotos.get(0);
        assertEquals(7, p.getId());
        assertEquals(3, p.getAlbumId());
        assertEquals("/sdcard/DCIM/a.jpg", p.getSourcePath());
        assertEquals("/sdcard/.GalleryVault/.photo/xyz", p.getPrivacyPath());
        assertEquals("a", p.getTitle());
        assertEquals("1500000000000", p.getDateAdded());
        assertEquals("image/jpeg", p.getMimeType());
        assertArrayEquals(new byte[]{1, 2, 3}, p.getThumbnailData());
        assertEquals("640", p.getWidth());
        assertEquals("480", p.getHeight());
        assertEquals("DCIM", p.getBucketName());
        assertEquals(10, p.getStorageType());
        assertNull(gotPhotos.get(1).getThumbnailData());
        assertNull(gotPhotos.get(1).getSourcePath());

        ArrayList<PrivacyVideo> gotVideos = back.getParcelableArrayListExtra("video_list");
        PrivacyVideo v = gotVideos.get(0);
        assertEquals(9, v.getId());
        assertEquals("/sdcard/Movies/b.mp4", v.getSourcePath());
        assertEquals("/sdcard/.GalleryVault/.video/abc", v.getPrivacyPath());
        assertEquals("b", v.getTitle());
        assertEquals("b.mp4", v.getDisplayName());
        assertEquals("video/mp4", v.getMimeType());
        assertEquals(123456789012L, v.getSize());
        assertEquals(65000L, v.getDurations());
        // The video's thumbnail was never set, so it must come back null just like the blank
        // photo's.
        assertNull(v.getThumbnailData());
        assertEquals(11, v.getStorageType());
        assertEquals("Movies", v.getBucketName());
    }
}
