/*
 * Turns a list of Android permission names into the localized group labels shown to the user, such
 * as one calendar label for both calendar permissions. Each permission is matched against a fixed
 * set of groups, and the group's string resource is read through the given Context. A label is
 * appended only if it is not already present, so the result keeps the order in which groups first
 * appear.
 */
package com.branefen.commonres.file;

import android.Manifest;
import android.content.Context;

import com.branefen.commonres.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionLabels {

    /**
     * 将权限列表转换为用户可读的权限描述名称列表
     */
    public static List<String> getPermissionLabels(Context context, List<String> permissionsDenied) {
        // Built fresh on each call and returned to the caller; it is empty when the input is empty
        // or when no permission matches a listed group.
        List<String> permissionsDisplay = new ArrayList<>();
        // A null list makes the for-each throw NullPointerException, and a null element makes the
        // string switch throw as well.
        for (String permission : permissionsDenied) {
            switch (permission) {
                // Permissions that share one case group map to one label: denying READ_CALENDAR
                // and WRITE_CALENDAR yields a single calendar entry.
                case Manifest.permission.WRITE_CALENDAR:
                case Manifest.permission.READ_CALENDAR:
                    String name = context.getString(R.string.public_permission_transname_calendar);
                    // The contains check compares label text, not permission names, so it also
                    // merges two groups whose resources resolve to the same text. The linear scan
                    // is cheap because there are at most nine distinct labels.
                    if (!permissionsDisplay.contains(name)) {
                        permissionsDisplay.add(name);
                    }
                    break;
                case Manifest.permission.CAMERA:
                    String camera = context.getString(R.string.public_permission_transname_camera);
                    if (!permissionsDisplay.contains(camera)) {
                        permissionsDisplay.add(camera);
                    }
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    String contact = context.getString(R.string.public_permission_transname_contacts);
                    if (!permissionsDisplay.contains(contact)) {
                        permissionsDisplay.add(contact);
                    }
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    String location = context.getString(R.string.public_permission_transname_location);
                    if (!permissionsDisplay.contains(location)) {
                        permissionsDisplay.add(location);
                    }
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    String audio = context.getString(R.string.public_permission_transname_microphone);
                    if (!permissionsDisplay.contains(audio)) {
                        permissionsDisplay.add(audio);
                    }
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    String phone = context.getString(R.string.public_permission_transname_phone);
                    if (!permissionsDisplay.contains(phone)) {
                        permissionsDisplay.add(phone);
                    }
                    break;
                case Manifest.permission.BODY_SENSORS:
                    String sensor = context.getString(R.string.public_permission_transname_sensors);
                    if (!permissionsDisplay.contains(sensor)) {
                        permissionsDisplay.add(sensor);
                    }
                    break;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS:
                    String sms = context.getString(R.string.public_permission_transname_sms);
                    if (!permissionsDisplay.contains(sms)) {
                        permissionsDisplay.add(sms);
                    }
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    String storage = context.getString(R.string.public_permission_transname_storage);
                    if (!permissionsDisplay.contains(storage)) {
                        permissionsDisplay.add(storage);
                    }
                    break;
                // Any permission outside these groups is skipped without a label, so the output
                // can be shorter than the input.
                default:
                    break;
            }
        }
        return permissionsDisplay;
    }

}
