package com.mpaas.cdp.biz.model;

import java.util.List;

/**
 * Text drawn over a template image, starting at (x, y) given as fractions of the image's size.
 */
public class DrawItem {
    public float x;
    public float y;
    public List<TextInfo> textInfos;

    public static class TextInfo {
        public String text;
        public String color;
        public float size;
        public boolean bold;
    }
}
