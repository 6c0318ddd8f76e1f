/*
 * Sends car key actions to the server one at a time and queues any action whose send fails. The
 * queue is kept in offlineActionList and persisted as a JSON array under the MMKV key
 * pref_carkey_offline_actions. uploadCarKeyAction posts through AccountManager, and its failure
 * callback calls createOfflineAction, which reloads stored actions if the list is empty, appends
 * the new item with the current time and rewrites the whole stored array. uploadCarKeyActions
 * later sends the stored JSON in one request; success empties both the stored string and the list,
 * while failure reloads the list from storage.
 */
package com.branefen.libaccount;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.CommonUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.http.entity.devices.CarKeyActionListItem;
import com.branefen.libaccount.http.inface.carkey.CarKeyUploadActionCallback;
import com.branefen.libaccount.http.inface.carkey.CarKeyUploadActionsCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarKeyActionUploadManager {

    private static final String TAG = CarKeyActionUploadManager.class.getSimpleName();

    List<CarKeyActionListItem> offlineActionList = new ArrayList<>();

    public static CarKeyActionUploadManager getInstance() {
        return CarKeyActionUploadManager.Holder.INSTANCE;
    }

    // Maps the auto-sense mode "1"/"2"/"3" to action id "5"/"6"/"7", anything else to "8"
    public void uploadCarKeyActionSwitchAutoSense(String crepCode, String action) {

        int actions = -1;
        // A switch on a String throws NullPointerException for null, so action must not be null.
        switch (action) {
            case "1":
                actions = 0;
                break;
            case "2":
                actions = 1;
                break;
            case "3":
                actions = 2;
                break;
        }

        String actionId = "7";

        // Every branch overwrites the initial "7": action "2" gives actions 1 and id "6", while
        // "9" leaves -1 and gives "8".
        switch (actions) {
            case 0:
                actionId = "5";
                break;
            case 1:
                actionId = "6";
                break;
            case 2:
                actionId = "7";
                break;
            default:
                actionId = "8";
                break;
        }

        uploadCarKeyAction(crepCode, actionId);
    }

    public void uploadCarKeyAction(String crepCode, String actionId) {
        // crepCode must be non-null for trim; the trimmed code is sent, but the untrimmed one is
        // queued on failure and trimmed only when createJsonStr writes it.
        AccountManager.getInstance().uploadCarKeyActionPost(crepCode.trim(), actionId, new CarKeyUploadActionCallback() {
            @Override
            public void onCarKeyUploadActionSuccess(boolean resultPostExecute) {
                LogUtils.d("-------onCarKeyUploadActionSuccess");
            }

            @Override
            public void onCarKeyUploadActionFailure(int code, String message) {
                LogUtils.d("-------onCarKeyUploadActionFailure");
                // Only failures reported through the callback are queued; a success leaves the
                // queue untouched.
                createOfflineAction(crepCode, actionId);
            }
        });
    }

    private void createOfflineAction(String crepCode, String actionId) {

        LogUtils.d("-------createOfflineAction.crep  = " + crepCode + ",actionId=" + actionId);

        CarKeyActionListItem item = new CarKeyActionListItem();
        item.setCrepCode(crepCode);
        item.setKeyCommand(actionId);

        String createTime = CommonUtils.getCurrentTime();
        item.setCreateTime(createTime);

        // An empty list is first refilled from storage so that earlier stored actions survive the
        // rewrite below; a non-empty list is taken as already holding them.
        if (offlineActionList.isEmpty()) {
            loadActionListFromDb();
        }
        offlineActionList.add(item);

        String jsData = createJsonStr(offlineActionList);

        MmkvStore.putString("pref_carkey_offline_actions", jsData);

    }

    /**
     * Builds a JSON array text such as [{"createTime":"...","crepCode":"A1","keyCommand":"6"}],
     * which loadActionListFromDb reads back with Gson as CarKeyActionListItem objects.
     */
    private String createJsonStr(List<CarKeyActionListItem> actions) {

        JSONObject jsonObjectKey = new JSONObject();

        try {
            JSONArray jsonArrayList = new JSONArray();

            for (CarKeyActionListItem k : actions) {
                JSONObject obj = new JSONObject();
                obj.put("createTime", k.getCreateTime());
                obj.put("crepCode", k.getCrepCode().trim());
                obj.put("keyCommand", k.getKeyCommand());
                jsonArrayList.put(obj);
            }

            LogUtils.d("-----CarKeyActionListEntity.toString() = " + jsonObjectKey.toString());

            return jsonArrayList.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers may receive null.
        return null;
    }

    private String getUploadActionsJsonString() {

        String save = MmkvStore.getString("pref_carkey_offline_actions");
        return save;
    }

    private void loadActionListFromDb() {
        String save = getUploadActionsJsonString();
        LogUtils.d("------- loadActionListFromDb-----save = \n" + save);

        // Empty stored text clears the list; a null Gson result leaves it unchanged, and malformed
        // text is not caught here.
        if (TextUtils.isEmpty(save)) {
            offlineActionList.clear();
        } else {

            List<CarKeyActionListItem> storedActions = new Gson().fromJson(save, new TypeToken<List<CarKeyActionListItem>>() {
            }.getType());

            if (null != storedActions) {

                offlineActionList.clear();
                offlineActionList.addAll(storedActions);

            }
        }

    }

    public void uploadCarKeyActions() {

        String actions = getUploadActionsJsonString();

        LogUtils.d("-------uploadCarKeyActions-----actions = \n" + actions);

        // With nothing stored no request is sent and the list is only synced with storage, which
        // clears it.
        if (TextUtils.isEmpty(actions)) {

            loadActionListFromDb();

        } else {


            // The stored JSON text is sent unchanged as one batch.
            AccountManager.getInstance().requestCarKeyUploadActions(actions, new CarKeyUploadActionsCallback() {
                @Override
                public void onCarKeyUploadActionsSuccess() {
                    LogUtils.d("-------onCarKeyUploadActionsSuccess");

                    uploadActionsSuccess();
                }

                @Override
                public void onCarKeyUploadActionsFailure(int code, String message) {
                    LogUtils.d("-------onCarKeyUploadActionsFailure");
                    // On failure the stored text is kept, and reloading lets the next
                    // createOfflineAction append to the full queue.
                    loadActionListFromDb();
                }
            });


        }

    }

    private void uploadActionsSuccess() {
        LogUtils.d("-------uploadActionsSuccess");

        // The empty string makes the next uploadCarKeyActions skip the request and the next
        // createOfflineAction start a fresh array.
        MmkvStore.putString("pref_carkey_offline_actions", "");

        offlineActionList.clear();

    }

    private static class Holder {
        private static final CarKeyActionUploadManager INSTANCE = new CarKeyActionUploadManager();
    }
}
