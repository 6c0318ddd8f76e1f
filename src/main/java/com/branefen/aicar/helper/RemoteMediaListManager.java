/*
 * Keeps the remote device's photo, video, locked-file and look-back lists as one shared instance
 * and tells registered listeners whenever a list changes. Photos, videos and locked files are
 * paged: a refresh clears the list and asks for page 1, while a load-more asks for the next page.
 * Each answer is turned into FileItem entries that are appended to the matching list, and then
 * listeners receive the whole list. Look-back and loop-play requests come from pushed system
 * messages over EventBus, which the manager subscribes to only while it has listeners.
 */
package com.branefen.aicar.helper;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.ui.fragment.hc.live.HCRemoteFileListView;
import com.branefen.commonres.collection.FileItem;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.entity.msg.PushJlySysMsgBean;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteLookBackListItemEntity;
import com.branefen.libaccount.http.entity.remote.RemoteMediaListAPIEntity;
import com.branefen.libaccount.http.entity.remote.RemoteMediaListPageDetail;
import com.branefen.libaccount.http.inface.dvr4G.OnRemoteFileList2Change;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoListCallBack;
import com.branefen.libaccount.http.inface.dvr4G.RemoteMediaListCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteMediaListManager implements RemoteMediaListCallBack {

    private static final String TAG = RemoteMediaListManager.class.getSimpleName();
    /**
     * Listeners receive these same list objects, so later appends and clears show through any
     * reference they keep.
     */
    public List<FileItem> lockList = new ArrayList<>();
    public List<FileItem> lookBackList = new ArrayList<>();
    public List<FileItem> photoList = new ArrayList<>();
    public List<FileItem> videoList = new ArrayList<>();

    /**
     * Items asked for per request. Each page counter holds the last page requested and is 1 right
     * after a refresh.
     */
    private int pageSize = 20;
    private int photoPage = 0;
    private int videoPage = 0;
    private int lockPage = 0;
    /**
     * Static flag that lets only one look-back request run at a time; pushes arriving while it is
     * false are dropped, not queued.
     */
    private static boolean lookBackIdle = true;

    /**
     * Duplicates are allowed: a listener added twice is notified twice and must be removed twice.
     */
    private ArrayList<OnRemoteFileList2Change> listeners = new ArrayList<>();

    public static RemoteMediaListManager getInstance() {
        return RemoteMediaListManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final RemoteMediaListManager instance = new RemoteMediaListManager();
    }


    public void addListener(OnRemoteFileList2Change listener) {

        // Subscribes on the first listener so that pushed messages reach onSysMessageEvent.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }

        if (null != listeners) {

            listeners.add(listener);
        }
    }

    public void removeListener(OnRemoteFileList2Change listener) {

        if (null != listeners) {

            listeners.remove(listener);
        }
        // Unsubscribes once the last listener is gone, so pushes stop being handled.
        if (EventBus.getDefault().isRegistered(this) && (null == listeners || listeners.isEmpty())) {

            EventBus.getDefault().unregister(this);
        }
    }

    public void notifyFileListChanged(int fileType, List<FileItem> listFile) {

        for (OnRemoteFileList2Change listener : listeners) {

            listener.onRemoteFileList2Change(fileType, listFile);
        }
    }

    public void notifyFileListNoChange() {

        for (OnRemoteFileList2Change listener : listeners) {

            listener.onRemoteFileList2NoChange();
        }
    }

    public void notifyLoopFilePlay(String filePath) {
        for (OnRemoteFileList2Change listener : listeners) {

            listener.onRemoteLoopFilePlay(filePath);
        }
    }

    /**
     * lookBackList is only cleared, not fetched again. The three paged answers arrive on their own
     * and in any order.
     */
    public void refreshAll() {

        lookBackList.clear();

        refreshPhotos();
        refreshVideos();
        refreshLocked();
    }

    public void loadMorePhotos() {
        // Incremented before the request; an empty or failed answer steps it back.
        photoPage++;

        // The int argument, 0 here, is the list type that comes back with the answer and routes it
        // to photoList.
        RemoteApiManager.getInstance().getRemoteMediaList2("1", "2", photoPage + "", pageSize + "", 0, "1", pageCallBack(0));
    }

    public void loadMoreVideos() {
        videoPage++;

        RemoteApiManager.getInstance().getRemoteMediaList2("2", "4", videoPage + "", pageSize + "", 1, "1", pageCallBack(1));
    }

    public void loadMoreLocked() {
        lockPage++;

        RemoteApiManager.getInstance().getRemoteMediaList2("", "3", lockPage + "", pageSize + "", 3, "1", pageCallBack(3));
    }

    public void refreshPhotos() {

        photoList.clear();
        // Reset to 0 and then incremented, so the request asks for page 1.
        photoPage = 0;
        photoPage++;
        RemoteApiManager.getInstance().getRemoteMediaList2("1", "2", photoPage + "", pageSize + "", 0, "1", pageCallBack(0));
    }

    public void refreshVideos() {

        videoList.clear();
        videoPage = 0;
        videoPage++;
        RemoteApiManager.getInstance().getRemoteMediaList2("2", "4", videoPage + "", pageSize + "", 1, "1", pageCallBack(1));
    }

    public void refreshLocked() {

        lockList.clear();
        lockPage = 0;
        lockPage++;
        RemoteApiManager.getInstance().getRemoteMediaList2("", "3", lockPage + "", pageSize + "", 3, "1", pageCallBack(3));
    }

    // typeShow: 0 = photos, 1 = videos, 3 = locked files
    @Override
    public void onRemoteMediaListSuccess(RemoteMediaListAPIEntity entity, int typeShow) {
        // Example: if videos page 3 comes back empty, videoPage drops to 2 and the next
        // loadMoreVideos asks for page 3 again.
        if (null == entity || null == entity.getPagination().getList() ||
                entity.getPagination().getList().size() == 0) {

            // nothing returned, step the page counter back
            stepPageBack(typeShow);
        }

        if (null != entity && null != entity.getPagination().getList()) {
            for (RemoteMediaListPageDetail listPageDetail : entity.getPagination().getList()) {
                if (null == listPageDetail) {
                    continue;
                }
                // Digits only; this string serves as the item's id, file name and parse input.
                String mediaDate = listPageDetail.getMediaDate().replaceAll("[^0-9]", "");

                FileItem fileItem = new FileItem(mediaDate, false);
                fileItem.type = listPageDetail.getMediaType();

                fileItem.time = parseMediaTime(mediaDate);

                // Locked items go under "/lock/" and others under "/capture/"; media type 1 is
                // named .jpg and any other type .mp4.
                fileItem.path = typeShow == 3 ? "/lock/" : "/capture/";
                fileItem.name = listPageDetail.getMediaType() == 1 ? (mediaDate + ".jpg") : (mediaDate + ".mp4");
                fileItem.url = listPageDetail.getMediaUrl();
                fileItem.sourceUrl = listPageDetail.getMediaUrl();
                fileItem.downloadUrl = listPageDetail.getMediaUrl();
                fileItem.thumbUrl = listPageDetail.getSmallUrl();

                fileItem.beginTime = listPageDetail.getMediaDate();
                fileItem.remote = true;
                fileItem.operateValue = listPageDetail.getOperateValue();
                if (typeShow == 0) {

                    photoList.add(fileItem);
                } else if (typeShow == 1) {

                    videoList.add(fileItem);
                } else if (typeShow == 3) {

                    lockList.add(fileItem);
                }
            }
        }

        // Listeners get the whole list rather than the new page; a typeShow other than 0, 1 or 3
        // adds nothing and notifies no one.
        if (typeShow == 0) {
            notifyFileListChanged(typeShow, photoList);
        } else if (typeShow == 1) {
            notifyFileListChanged(typeShow, videoList);
        } else if (typeShow == 3) {
            notifyFileListChanged(typeShow, lockList);
        }
    }

    @Override
    public void onRemoteMediaListFailure(int errorNo, String errorStr) {

        // Only tells listeners; page stepping for failures happens in pageCallBack.
        notifyFileListNoChange();
    }

    // Hands a list's answer on; a failed request steps that list's page counter back, as an empty
    // answer does, so the next load asks for the same page again.
    private RemoteMediaListCallBack pageCallBack(final int typeShow) {
        return new RemoteMediaListCallBack() {
            @Override
            public void onRemoteMediaListSuccess(RemoteMediaListAPIEntity entity, int currentPage) {
                // The int the API hands back is forwarded as the list type.
                RemoteMediaListManager.this.onRemoteMediaListSuccess(entity, currentPage);
            }

            @Override
            public void onRemoteMediaListFailure(int statusCode, String msg) {
                stepPageBack(typeShow);
                RemoteMediaListManager.this.onRemoteMediaListFailure(statusCode, msg);
            }
        };
    }

    // The list's page counter goes back one, so its next load asks for the same page again.
    private void stepPageBack(int typeShow) {
        if (typeShow == 0) {

            // Clamped at 0, so repeated empty answers cannot go negative.
            photoPage = photoPage > 0 ? photoPage - 1 : 0;
        } else if (typeShow == 1) {

            videoPage = videoPage > 0 ? videoPage - 1 : 0;
        } else if (typeShow == 3) {

            lockPage = lockPage > 0 ? lockPage - 1 : 0;
        }
    }

    /**
     * Needs exactly 14 digits in the yyyyMMddHHmmss layout and reads them in the default time
     * zone; an empty string, a wrong length such as 12 digits, or a parse error gives 0.
     */
    private long parseMediaTime(String dateTimeText) {
        if (TextUtils.isEmpty(dateTimeText)) {
            return 0L;
        }
        try {
            String cleanText = dateTimeText.replaceAll("[^0-9]", "");
            if (cleanText.length() != 14) {
                return 0L;
            }
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(cleanText).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessageEvent(PushJlySysMsgBean recvMsgBean) {
        LogUtils.v(TAG, "onRecvVideoPlayMsg:" + recvMsgBean.getReportReason());
        // Reason 16 with a media id starts a look-back fetch, and reason 17 hands the pushed URL
        // to listeners for loop playback; other reasons are ignored.
        if (recvMsgBean.getReportReason() == 16) {
            if (!TextUtils.isEmpty(recvMsgBean.getMediaId())) {

                if (lookBackIdle) {
                    lookBackIdle = false;
                    LogUtils.v(TAG, "onRecvVideoPlayMsg:getRemoteLookBackVideoList");
                    RemoteApiManager.getInstance().getRemoteLookBackVideoList(recvMsgBean.getMediaId(), new RemoteLookBackVideoListCallBack() {
                        @Override
                        public void onRemoteLookBackVideoListSuccess(RemoteLookBackListAPIEntity remoteLookBackListAPIEntity) {

                            LogUtils.v(TAG, "onRemoteLookBackVideoListSuccess");
                            // Cleared first, so the next push may start a request whatever this
                            // answer holds.
                            lookBackIdle = true;

                            if (null != remoteLookBackListAPIEntity && null != remoteLookBackListAPIEntity.getFileList()) {
                                // The look-back list is replaced, not appended to; a null entity
                                // or null list keeps the old entries and reports no change.
                                RemoteMediaListManager.getInstance().lookBackList.clear();
                                for (RemoteLookBackListItemEntity listItemEntity : remoteLookBackListAPIEntity.getFileList()) {
                                    if (null == listItemEntity) {
                                        continue;
                                    }
                                    String mediaDate = listItemEntity.getBeginTime().replaceAll("[^0-9]", "");

                                    FileItem fileItem = new FileItem(mediaDate, false);
                                    // Look-back items get type 2 and are reported under file type
                                    // 2.
                                    fileItem.type = 2;

                                    fileItem.time = parseMediaTime(mediaDate);

                                    fileItem.path = "/";
                                    fileItem.name = (mediaDate + ".mp4");
                                    fileItem.beginTime = listItemEntity.getBeginTime();
                                    fileItem.endTime = listItemEntity.getEndTime();
                                    fileItem.remote = true;
                                    fileItem.operateValue = listItemEntity.getOperateValue();
                                    HCRemoteFileListView.loopTimeReset = true;

                                    RemoteMediaListManager.getInstance().lookBackList.add(fileItem);
                                }

                                notifyFileListChanged(2, RemoteMediaListManager.getInstance().lookBackList);
                            } else {

                                notifyFileListNoChange();
                            }
                        }

                        @Override
                        public void onRemoteLookBackVideoListFailure(int errorNo, String errorStr) {
                            // A failure only frees the flag, and listeners are not told.
                            lookBackIdle = true;
                        }
                    });
                }
            }
        } else if (recvMsgBean.getReportReason() == 17) {

            notifyLoopFilePlay(recvMsgBean.getUrl());
        }
    }
}
