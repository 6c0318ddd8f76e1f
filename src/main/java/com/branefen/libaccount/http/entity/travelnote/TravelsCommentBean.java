package com.branefen.libaccount.http.entity.travelnote;

import java.io.Serializable;

public class TravelsCommentBean implements Serializable {
}
