/*
 * Connects the home view to its model: it forwards view calls to the model and delivers model
 * Observables back to the view on the Android main thread after a short delay. Album-list
 * subscribers are kept in subscriberList so destory can unsubscribe them. The message subscriber
 * is one-shot and unsubscribes itself on completion. Insert and delete run synchronously on the
 * caller's thread.
 */
package com.alsatec.galleryvault.home;

import android.util.Log;

import com.alsatec.galleryvault.media.Photo.bean.PrivacyAlbum;
import com.alsatec.tools.home.msg.HomeMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/*
 * 主界面使用代码，方法在M层。
 */
public class HomePresenter implements HomeMVP.IHomePresenter {
    HomeMVP.IHomeView iHomeView;
    HomeMVP.IHomeModel iHomeMode;

    private List<Subscriber> subscriberList = new ArrayList<>();

    public HomePresenter(HomeMVP.IHomeView homeView, HomeMVP.IHomeModel iHomeMode) {
        iHomeView = homeView;
        this.iHomeMode = iHomeMode;
    }

    @Override
    public void initData() {
        // Does nothing unless both the model and the view are set.
        if (iHomeMode == null | iHomeView == null) {
            return;
        }
        iHomeMode.observableNews();

    }

    public void subscibHomeMsgObservable() {//订阅消息
        // Hands each message to the view, including null when none is to be shown; errors are
        // dropped.
        Subscriber<HomeMsg> subscrib = new Subscriber<HomeMsg>() {
            @Override
            public void onCompleted() {
                unsubscribe();
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(HomeMsg homeMsgItem) {
                iHomeView.setHomeMsgItem(homeMsgItem);
            }
        };
        Observable<HomeMsg> homeMsgItemObservable = iHomeMode.getHomeMsgItemObservable();
        // delay emits after 200 ms on another scheduler, so observeOn is what brings
        // setHomeMsgItem back to the main thread.
        homeMsgItemObservable.delay(200, TimeUnit.MILLISECONDS).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(subscrib);
    }


    @Override
    public void resume() {

    }

    @Override
    public void destory() {
        if (subscriberList != null && !subscriberList.isEmpty()) {
            for (Subscriber subscriber : subscriberList) {
                subscriber.unsubscribe();
            }
            // Cleared after unsubscribing, so a second destory does nothing.
            subscriberList.clear();
        }
    }

    @Override
    public void loadAlbumset() {
        Subscriber<List<PrivacyAlbum>> sub = new Subscriber<List<PrivacyAlbum>>() {
            @Override
            public void onCompleted() {
                Log.v("GifHeaderParser", "loadAlbumset,onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                iHomeView.setAllAlbumData(null);
                Log.v("GifHeaderParser", "loadAlbumset,onError");
                e.printStackTrace();
            }

            @Override
            public void onNext(List<PrivacyAlbum> privacyalbum) {
                    Log.v("GifHeaderParser", "loadAlbumset,onNext ,albums:" + privacyalbum);
                iHomeView.displayAllAlbumset();
            }
        };
        // After a 300 ms delay, on the main thread, map first hands the list to setAllAlbumData,
        // then onNext asks the view to display it. On error the view gets null instead.
        iHomeMode.getAddedAlbumsetObservable().delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<PrivacyAlbum>, List<PrivacyAlbum>>() {
                    @Override
                    public List<PrivacyAlbum> call(List<PrivacyAlbum> privacyalbum) {
                    Log.v("GifHeaderParser", "loadAlbumset,call,privacyalbum:" + privacyalbum);
                        iHomeView.setAllAlbumData(privacyalbum);
                        return privacyalbum;
                    }
                }).subscribe(sub);
        // Kept so destory can end it when the screen goes away.
        subscriberList.add(sub);

    }

    @Override
    public int insertAlbumset(PrivacyAlbum album) {

        return iHomeMode.insertAlbumsetToDB(album);
    }

    @Override
    public void delAlbumset(int id) {
        iHomeMode.delAlbumsetFromDB(id);

    }

    @Override
    public void updateAlbumset(int id) {
    }

}
