package com.branefen.libaccount.http.entity.person;

import com.branefen.libaccount.http.entity.CommonEntity;

/**
 * 关注/取消关注
 */
public class ToOrCancelAttentionEntity extends CommonEntity {
}
