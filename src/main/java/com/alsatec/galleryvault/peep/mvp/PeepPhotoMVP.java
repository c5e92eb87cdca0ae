/*
 * Declares the three contracts of a model-view-presenter split for stored photos. The model reads
 * and writes the photo table and returns Rx observables, or a plain list for loadMsgPhotos. The
 * presenter subscribes to those and pushes results into the view, whose three callbacks are the
 * only way results and errors reach the screen.
 */
package com.alsatec.galleryvault.peep.mvp;

import android.widget.ImageView;

import com.alsatec.galleryvault.peep.bean.PeepPhoto;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResult;
import com.pushtorefresh.storio.sqlite.operations.delete.DeleteResults;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;

import java.util.List;

import rx.Observable;
import rx.Subscription;

public interface PeepPhotoMVP {
    interface PeepPhotoModel{
        Observable<List<PeepPhoto>> loadPeepPhotos();
        /**
         * Returns its list directly, unlike the other model reads, which hand back observables.
         */
        List<PeepPhoto> loadMsgPhotos(int state);
        Observable<DeleteResult> deletePeepPhoto(PeepPhoto peepPhoto);
        Observable<DeleteResults<PeepPhoto>> deletePeepPhotos(List<PeepPhoto> peepPhotos);
        Observable<PutResult> addPeepPhoto(PeepPhoto peepPhoto);
        Observable<PutResult> updatePeepPhotos(int state);
    }
    interface PeepPhotoView{
        void setPeepPhotos(List<PeepPhoto> peepPhotos);
        void showError(String msg);
        void showComplete(String msg);
    }
    interface PeepPhotoPresenter{
        Subscription loadPeepPhotos();
        Subscription loadPeepPhotos(int state);
        void updatePeepPhotos(int state);
        List<PeepPhoto> loadMsgPhotos(int state);
        void deletePeepPhoto(PeepPhoto peepPhoto);
        void deletePeepPhotos(List<PeepPhoto> peepPhotos);
        void addPeepPhoto(PeepPhoto peepPhoto);
        void displayPeepPhoto(String path, ImageView imageView, int width, int height);
    }
}
