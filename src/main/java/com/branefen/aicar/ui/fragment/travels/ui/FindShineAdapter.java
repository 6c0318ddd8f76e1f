/*
 * Shows a list of shine items and handles taps on each row, including an optimistic like. getView
 * inflates or reuses a row, binds the entity's text and counts, sizes the card image from the
 * screen width, and loads three images with Glide. The adapter is the click listener for four
 * child views of each row. onClick checks the network, recovers the row's ShineViewHolder from the
 * tapped view's tag and dispatches on the view id. A like updates the entity and the row at once
 * and sends a command through CarBabyShineManager; on failure the callback undoes the status and
 * count and redraws the list.
 */
package com.branefen.aicar.ui.fragment.travels.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.travels.TravelNoteActivity;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.libaccount.http.entity.travel.CarBabyShineManager;
import com.branefen.libaccount.http.entity.travel.ShineDoCommandCallBack;
import com.branefen.libaccount.http.entity.travel.ShineItemEntity;
import com.branefen.libaccount.login.LoginManager;

import java.util.List;

public class FindShineAdapter extends BaseAdapter implements View.OnClickListener {

    // 分享监听器
    private ShineShareListener shareListener;

    public interface ShineShareListener {
        void onShare(ShineItemEntity item);
    }

    /**
     * Used to inflate rows, read resources and display metrics, start Glide loads and show toasts;
     * sendCommand casts it to TravelNoteActivity, so a like from any other activity type throws
     * ClassCastException.
     */
    private Activity activity = null;
    /**
     * A null list is treated as empty by getCount and getView; updateItems appends to this same
     * object, so it must be mutable once later pages arrive.
     */
    private List<ShineItemEntity> shineList = null;
    /**
     * While true, the next command reply is handled as a report result (toast and reset) instead
     * of as a like result.
     */
    private boolean reportPending = false;
    /**
     * Index of the row most recently liked. The request takes the item at this index when it is
     * sent, and its callbacks use that item.
     */
    private int focusPosition = 0;
    private int type;
    private Fragment fragment;

    public FindShineAdapter(Activity activity, List<ShineItemEntity> newList, int type, Fragment fragment) {
        this.activity = activity;
        this.shineList = newList;
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * Page 0 replaces the list reference and any other page appends in place, so the list supplied
     * for page 0 is itself extended; for example, 10 items on page 0 then 10 on page 1 leave 20
     * rows. A later page while the list is null throws.
     */
    public void updateItems(List<ShineItemEntity> newList, int pageIndex) {
        if (pageIndex == 0) {
            this.shineList = newList;
        } else {
            this.shineList.addAll(newList);
        }
        this.notifyDataSetChanged();
    }

    // 替换列表
    public void setItems(List<ShineItemEntity> newList) {
        this.shineList = newList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reporting zero rows for a null list keeps getView from being asked for any position.
        if (null == shineList) {
            return 0;
        }
        return shineList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the ShineItemEntity, so callers cannot get the
        // entity through this method.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShineViewHolder holder = null;
        // A fresh row gets a new holder, and that holder is set as the tag on the row and on each
        // clickable child so onClick can find the row from whichever view was tapped.
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.find_shine_adapter_lay, parent, false);
            holder = new ShineViewHolder();
            holder.themeTag = (ImageView) convertView.findViewById(R.id.iv_shine_theme_tag);
            holder.cardImage = (ImageView) convertView.findViewById(R.id.find_shine_img);
            holder.headImage = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.find_shine_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.find_shine_name_tx);
            holder.timeText = (TextView) convertView.findViewById(R.id.find_shine_time);
            holder.carIcon = (XCRoundImageViewByXfermode) convertView.findViewById(R.id.find_shine_car_icon);
            holder.contentText = (TextView) convertView.findViewById(R.id.find_shine_content);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.find_shine_assi_icon);
            holder.likeLayout = convertView.findViewById(R.id.find_shine_assi_lay);
            holder.likeText = (TextView) convertView.findViewById(R.id.find_shine_assi_tv);
            holder.commentText = (TextView) convertView.findViewById(R.id.find_shine_say_tv);
            holder.commentLayout = convertView.findViewById(R.id.find_shine_say_lay);
            holder.shareLayout = convertView.findViewById(R.id.find_shine_share_lay);
            holder.adapterDivider = convertView.findViewById(R.id.find_adpter_v);
            holder.shineDivider = convertView.findViewById(R.id.find_shine_v);
            holder.likeLayout.setOnClickListener(this);
            holder.commentLayout.setOnClickListener(this);
            holder.shareLayout.setOnClickListener(this);
            holder.cardImage.setOnClickListener(this);
            holder.headImage.setTag(holder);
            holder.carIcon.setTag(holder);
            holder.cardImage.setTag(holder);
            holder.likeText.setTag(holder);
            holder.likeIcon.setTag(holder);
            holder.likeLayout.setTag(holder);
            holder.commentLayout.setTag(holder);
            holder.shareLayout.setTag(holder);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder, so the lookups and listener wiring above
            // are skipped.
            holder = (ShineViewHolder) convertView.getTag();
        }
        if (null == shineList) {
            return convertView;
        }

        final ShineItemEntity entity = shineList.get(position);
        // item and position are rebound on every call, so a recycled row's click handlers act on
        // the entity now shown and not on the one first bound to it.
        holder.item = entity;
        holder.position = position;
        // A subject id of 1 or more shows the theme tag; INVISIBLE keeps the tag's space so the
        // row layout does not shift.
        if (entity.getSubjectId() >= 1) {
            holder.themeTag.setVisibility(View.VISIBLE);
        } else {
            holder.themeTag.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(entity.getUserName());
        holder.timeText.setText(entity.getSendCardTime());
        // getContent() is trimmed before the check, so it must not be null; content of only spaces
        // counts as empty and swaps the text for the divider.
        if (TextUtils.isEmpty(entity.getContent().trim())) {
            holder.shineDivider.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.shineDivider.setVisibility(View.GONE);
            holder.contentText.setText(entity.getContent());
            holder.contentText.setVisibility(View.VISIBLE);
        }
        String comentNumber = entity.getCommentNum();
        // A missing or "0" comment count shows the label 评论 instead of a number.
        if (TextUtils.isEmpty(comentNumber) || comentNumber.equals("0")) {
            comentNumber = "评论";
        } else {
            comentNumber = String.valueOf(entity.getCommentNum());
        }
        holder.commentText.setText(comentNumber);
        // Status 0 means the item is already liked: the like layout is disabled so it delivers no
        // clicks, and the selected icon is shown.
        if (entity.getCurCommentStatus() == 0) {
            holder.likeLayout.setEnabled(false);
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_travels_like_select));
        } else {
            holder.likeLayout.setEnabled(true);
            holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_travels_like_normal));
        }
        // 设置赞的数量
        String interestNumber = String.valueOf(entity.getInterestNum());
        // A like count of 0 shows the label 赞 instead of the digit.
        if (TextUtils.isEmpty(interestNumber) || (entity.getInterestNum() == 0)) {
            interestNumber = "赞";
        } else {
            interestNumber = String.valueOf(entity.getInterestNum());
        }

        holder.likeText.setText(interestNumber);
        //获取分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        ViewGroup.LayoutParams params = holder.cardImage.getLayoutParams();
        // A pixel proportion up to 1.1 gets a square image; anything larger gets a 16:9 height
        // computed with integer division first, so a width of 1080 gives 1080 / 16 = 67, then 67 *
        // 9 = 603 instead of 607.5.
        if (entity.getPixelProportion() <= 1.1) {
            params.height = widthPixels;
        } else {
            params.height = widthPixels / (16) * (9);
        }
        holder.cardImage.setLayoutParams(params);

        // Each load result writes loadPhoto on the entity, and the avatar and logo loads below
        // write the same flag, so whichever of the requests finishes last decides its value.
        Glide.with(activity).load(entity.getSmailUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean
                    isFirstResource) {
                entity.loadPhoto = false;
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                    dataSource, boolean isFirstResource) {
                entity.loadPhoto = true;
                return false;
            }
        }).placeholder(activity.getResources().getDrawable(R.drawable.icon_network_error)).into(holder.cardImage);
        // An empty avatar URL skips Glide and shows the default drawable directly; a failed load
        // falls back to the same drawable through error().
        if (!TextUtils.isEmpty(entity.getUserImg())) {
            Glide.with(activity).load(entity.getUserImg()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                 boolean isFirstResource) {
                    entity.loadPhoto = false;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    entity.loadPhoto = true;
                    return false;
                }
            }).error(R.drawable.icon_user_default).into(holder.headImage);
        } else {
            holder.headImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_user_default));
        }
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The brand logo follows the same pattern, showing the default drawable while loading and
        // when no URL is set.
        if (!TextUtils.isEmpty(entity.getBrandLogo())) {
            Glide.with(activity).load(entity.getBrandLogo()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                 boolean isFirstResource) {
                    entity.loadPhoto = false;
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                 DataSource dataSource, boolean isFirstResource) {
                    entity.loadPhoto = true;
                    return false;
                }
            }).placeholder(R.drawable.icon_user_default).into(holder.carIcon);
        } else {
            holder.carIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_user_default));
        }
        return convertView;
    }

    /**
     * One holder is made per inflated row; getView rebinds item and position on every call, so
     * they always describe the entity the row currently shows.
     */
    static class ShineViewHolder {
        // 晒图
        ImageView cardImage;
        // 用户头像
        XCRoundImageViewByXfermode headImage;
        // 用户名
        TextView nameText;
        // 创建时间
        TextView timeText;
        // 车品牌logo
        XCRoundImageViewByXfermode carIcon;
        // 内容
        TextView contentText;
        // 赞图标
        ImageView likeIcon;
        // 赞布局
        View likeLayout;
        // 赞文本
        TextView likeText;
        // 评论文本
        TextView commentText;
        // 评论布局
        View commentLayout;
        // 分享布局
        View shareLayout;
        // 分割线
        View adapterDivider;
        // 分割线
        View shineDivider;
        // 晒图实体
        ShineItemEntity item;
        // 位置
        int position;
        // 主题标签
        ImageView themeTag;
    }

    @Override
    public void onClick(View v) {
        // The network check runs before the view id is read, so no row action of any kind happens
        // while offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            showToast("网络已断开，请重新连接网络后重试...");
            return;
        }
        // Every view wired to this listener carries its row's holder as its tag, so this cast
        // holds for all four ids.
        ShineViewHolder holder = (ShineViewHolder) v.getTag();
        switch (v.getId()) {
            case R.id.find_shine_say_lay:
                handlePosition(holder.position);
                break;
            case R.id.find_shine_img:
                handlePosition(holder.position);
                break;
            case R.id.find_shine_assi_lay:
                likeItem(holder);
                break;
            case R.id.find_shine_share_lay:
                shareItem(holder);
                break;
            default:
                break;
        }
    }

    /**
     * Sharing needs a card image URL; with none, a toast is shown and the listener is not called.
     * Repeated fast taps are dropped by ClickUtils.
     */
    private void shareItem(ShineViewHolder holder) {
        ShineItemEntity entity = holder.item;
        if (TextUtils.isEmpty(entity.getCardImg())) {
            showToast("图片不存在,不能分享!");
            return;
        }
        if (shareListener != null) {
            if (!ClickUtils.isFastClickShort()) {
                shareListener.onShare(entity);
            }
        }
    }

    private void handlePosition(int pos) {
    }

    /**
     * 赞操作
     */
    private void likeItem(ShineViewHolder holder) {
        // Rows already liked (status 0) return early. Otherwise the UI updates without waiting for
        // the reply: the status becomes 0 and the count rises, for example from 4 to 5.
        focusPosition = holder.position;
        // Guards the list lookup below; focusPosition was already set from the holder, so an empty
        // list leaves it pointing at a row that does not exist.
        if (null == shineList || shineList.size() <= 0) {
            return;
        }
        ShineItemEntity shineItem = shineList.get(focusPosition);
        if (shineItem.getCurCommentStatus() == 0) {
            return;
        }
        String cardId = holder.item.getCardId();
        // sendCommand runs before the status is set to 0 because it reads the item's current
        // status to restore on failure; moving it after the update would make a failed like
        // restore 0. This path passes 0 as the command type.
        sendCommand(cardId, 0);
        holder.likeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_travels_like_select));
        holder.item.setCurCommentStatus(0);
        holder.item.setInterestNum(holder.item.getInterestNum() + 1);
        holder.likeText.setText(String.valueOf(holder.item.getInterestNum()));
    }

    /**
     * The callbacks may run after other rows are liked, so they must not read focusPosition again.
     */
    private void sendCommand(String cardId, int type) {
        TravelNoteActivity mActivity = (TravelNoteActivity) activity;
        // The item and its status are captured when the request is sent, so a later tap that moves
        // focusPosition does not redirect this reply to another row.
        final ShineItemEntity likedItem = shineList.get(focusPosition);
        final int previousStatus = likedItem.getCurCommentStatus();
        ShineDoCommandCallBack mCallBack = new ShineDoCommandCallBack() {
            @Override
            public void onGetShineDoCommandSuccess(String result) {
                // When reportPending is set, either result shows a report toast and clears the
                // flag. Otherwise success marks the item the request was sent for as liked.
                if (reportPending) {
                    showToast(result);
                    reportPending = false;
                } else {
                    likedItem.setCurCommentStatus(0);
                }
            }

            @Override
            public void onGetShineDoCommandFailure(int code, String result) {
                // A failed like undoes the optimistic update, for example status 0 back to the
                // earlier value and a count of 5 back to 4. The row's holder is not kept, so
                // notifyDataSetChanged is what redraws it.
                if (reportPending) {
                    showToast(activity.getString(R.string.public_toast_report_card_failed));
                    reportPending = false;
                } else {
                    likedItem.setCurCommentStatus(previousStatus);
                    likedItem.setInterestNum(likedItem.getInterestNum() - 1);
                    notifyDataSetChanged();
                    showToast(result);
                }
            }
        };
        // The request carries the current session id from LoginManager and the activity cast
        // above.
        CarBabyShineManager.getInstance().getCommand(cardId, type, LoginManager.getInstance().getSessionId(), mCallBack, mActivity);
    }

    public void showToast(String content) {
        // Toasts are tied to the adapter's activity and use the short duration.
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    // 设置Listener
    public void setShareListener(ShineShareListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (listener != null) {
            shareListener = listener;
        }
    }
}
