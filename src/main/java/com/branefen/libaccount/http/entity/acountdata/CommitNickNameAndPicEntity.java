/*
 * Declares no members, so it behaves exactly as CommonEntity under its own type name.
 */
package com.branefen.libaccount.http.entity.acountdata;

import com.branefen.libaccount.http.entity.CommonEntity;

public class CommitNickNameAndPicEntity extends CommonEntity {
}
