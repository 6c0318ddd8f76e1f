/*
 * Lets the user change their nickname. onCreateView fills the edit box from the cached
 * "pref_nickname" value, or from the logged-in user's mobile number when nothing is cached. Saving
 * checks the trimmed text before sending it through LoginManager. On success the name is cached in
 * MmkvStore, AccountManager.notifyUpdateNickName is called and the fragment pops back; on failure
 * the returned message is shown. savedNickName holds the value loaded at start and is used to
 * reject an unchanged name.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.inface.account.AccountNickNameCallBack;
import com.branefen.libaccount.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class EditNickNameFragment extends BaseFragment implements View.OnClickListener, AccountNickNameCallBack {

    private LinearLayout backLayout;
    private ImageView backButton;
    private TextView titleText, saveText;
    private EditText nickNameEdit;
    /**
     * Stays "" when nothing is cached. In that case any valid entry, including the prefilled
     * mobile number, counts as a change.
     */
    private String savedNickName = "";
    private static final String TAG = EditNickNameFragment.class.getSimpleName();

    public static EditNickNameFragment newInstance() {
        Bundle args = new Bundle();
        EditNickNameFragment fragment = new EditNickNameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_edit_nickname, null);
        initViews(rootView);
        loadNickName();
        initListeners();
        return rootView;
    }

    private void initViews(View rootView) {
        backLayout = rootView.findViewById(R.id.ll_return_view);
        backLayout.setOnClickListener(this);
        backButton = rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.tv_common_title_name);
        titleText.setText(R.string.public_account_edit_nickname_title);
        nickNameEdit = rootView.findViewById(R.id.et_nickname);
        saveText = rootView.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);
    }

    private void loadNickName() {
        // The cached nickname takes priority. The mobile number is only a fallback, and
        // savedNickName stays "" in that case.
        savedNickName = MmkvStore.getString("pref_nickname", "");
        if (!TextUtils.isEmpty(savedNickName)) {
            nickNameEdit.setText(savedNickName);
        } else {
            String phoneNumber =  LoginManager.getInstance().getLoginUserInfo().getMobile();
            if (!TextUtils.isEmpty(phoneNumber)) {
                nickNameEdit.setText(phoneNumber);
            }
        }
    }

    private void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_return_view:
            case R.id.iv_common_back:{
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            }
            case R.id.tv_save:{
                submitNickName();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks run in this order on the trimmed text, and the first failure shows its own toast and
     * stops. Example: "  ab  " becomes "ab" and passes. "a" fails the length check, "ab cd" fails
     * the space check, and text equal to savedNickName is rejected as unchanged.
     */
    private void submitNickName() {
        String nickName = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickName)) {
            ToastHelper.showShortResId(R.string.public_account_edit_nickname_empty);
            return;

        }
        // length() counts UTF-16 chars, and 2 to 12 inclusive is allowed, so 12 passes and 13 is
        // rejected.
        if (nickName.length() < 2 || nickName.length() > 12) {
            ToastHelper.showShortResId(R.string.public_account_edit_nickname_length_invalid);
            return;
        }
        // Trimming has already removed spaces at the ends, so this catches only inner spaces. The
        // check tests the plain space character only.
        if (nickName.contains(" ")) {
            ToastHelper.showShortResId(R.string.public_account_edit_nickname_char_invalid);
            return;
        }
        if (nickName.equals(savedNickName)) {
            ToastHelper.showShortResId(R.string.public_account_edit_nickname_the_same);
            return;
        }
        LoadingDialog.getInstance().showLoadingDialog("");
        // The fragment is passed twice, the second time as the callback. Both callbacks close the
        // loading dialog opened above.
        LoginManager.getInstance().updateAccountNickName(nickName, this, this);
    }

    @Override
    public void onUpdateNicknameSuccess() {
        LoadingDialog.getInstance().closeLoadingDialog();
        // The text saved here is what loadNickName shows the next time this screen opens.
        MmkvStore.putString("pref_nickname", nickNameEdit.getText().toString().trim());
        AccountManager.getInstance().notifyUpdateNickName();
        ToastHelper.showShortResId(R.string.public_account_edit_nickname_success);
        if (getActivity() != null) {
            ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onUpdateNicknameFailure(int errorCode, String errorMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // errorCode is ignored and only the message reaches the user.
        ToastHelper.showShortText(errorMsg);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
