/*
 * Turns line-based tagged text into name/value pairs. Each line whose text between its first '<'
 * and the next '>' is non-empty adds one Attr to attrs, in input order.
 */
package com.branefen.aicar.live;

import java.util.ArrayList;
import java.util.List;

public class AttrParser {

    public final String source;
    public final List<Attr> attrs = new ArrayList<>();

    public AttrParser(String source) {
        this.source = source;

        // Null or empty input leaves attrs empty.
        if (source == null || source.isEmpty()) {
            return;
        }

        // \n分割字符串
        String[] lines = source.split("\\n");


        for (String line : lines) {

            // 提取<>之间的字符串
            String name = extractBetween(line, "<", ">");
            // For "<Status>1</Status>" the name is "Status" and the value is "1", which is the
            // text between the first '>' and the next '<'. A line with no tag, or with "<>", adds
            // nothing.
            if (!name.isEmpty()) {
                String value = extractBetween(line, ">", "<");
                Attr attr = new Attr(name, value);
                attrs.add(attr);
            }
        }
    }

    @Override
    public String toString() {
        return attrs.toString();
    }

    // 提取start和end之间的字符串
    private static String extractBetween(String input, String start, String end) {
        // Returns "" when start is absent or no end follows it. The end search begins at start's
        // index, so the result runs from just after start up to the first end found.
        int startIndex = input.indexOf(start);
        if (startIndex == -1) {
            return "";
        }
        int endIndex = input.indexOf(end, startIndex);
        if (endIndex == -1) {
            return "";
        }
        return input.substring(startIndex + start.length(), endIndex);
    }

    public static class Attr {
        public final String name;
        public final String value;

        public Attr(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            return "Attr(name='" + name + '\'' + ", value='" + value + '\'' + ')';
        }

    }
}
