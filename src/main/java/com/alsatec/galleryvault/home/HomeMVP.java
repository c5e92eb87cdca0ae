/*
 * Holds the three interfaces of the home screen's model-view-presenter split. The model supplies
 * one Observable for the message to show and one for the album list, and writes albums to the
 * database. The presenter turns view and lifecycle calls into model calls, and the view receives
 * the results.
 */
package com.alsatec.galleryvault.home;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.List;

import rx.Observable;

public class HomeMVP {

    public interface IHomeModel {
        Observable<HomeMsg> getHomeMsgItemObservable();
        Observable<List<PrivacyAlbum>> getAddedAlbumsetObservable();
        /**
         * In HomeModeImpl this returns the new row id, or -1 when nothing was inserted.
         */
        int insertAlbumsetToDB(PrivacyAlbum album);
        void delAlbumsetFromDB(int id);
        void updateAlbumsetInDB(int id);
        void observableNews();
    }


    public interface IHomeView {

        void setHomeMsgItem(HomeMsg homeMsg);
        void applyThemeChange();
        void updateUI() ;
        void setAllAlbumData(List<PrivacyAlbum> privacyalbum);
        void displayAllAlbumset();
        public void renameAlbum(int index);
        public void delAlbum(int index);
        void addNewAlbum();
        public void loadAlbumset();


    }

    public interface IHomePresenter {
        void initData();
        void destory();
        void resume();
        void loadAlbumset();

        int insertAlbumset(PrivacyAlbum album);

        void delAlbumset(int id);

        void updateAlbumset(int id);
    }
}
