/*
 * Reads the device's option table once per process and splits it into static, parallel key and
 * value lists, one pair of lists per numeric setting code. Building an instance starts the load,
 * and a shared flag stops later instances from loading again once a table has been received. The
 * table maps each code to an inner map of key to value. Each inner entry is appended to the
 * matching pair of lists in iteration order, and callers then read the lists through the static
 * fields after at least one instance has been built.
 */
package com.tortetec.wifi.util;

import com.blankj.utilcode.util.LogUtils;
import com.tortetec.nvtkit.NvtKitFacade;

import java.util.Set;
import java.util.TreeMap;

public class ProfileCatalog {

    /**
     * Tag passed as the first element of every log call made while loading.
     */
    String logTag = "ProfileItem";
    /**
     * Holds the outer table from the last query; it is a raw type, so codes, inner maps and values
     * are cast as they are read.
     */
    TreeMap profileTable = null;

    /**
     * Static, so every instance shares these lists and they are filled at most once after a
     * successful load.
     */
    public static ProfileArrayList<String> list1002Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list1002Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2002Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2002Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2003Values = new ProfileArrayList<>(); // 循环录像
    public static ProfileArrayList<String> list2003Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2004Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2004Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2005Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2005Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2006Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2006Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2007Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2007Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2008Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2008Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2011Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2011Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2012Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list2012Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3007Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3007Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3008Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3008Keys = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3009Values = new ProfileArrayList<>();
    public static ProfileArrayList<String> list3009Keys = new ProfileArrayList<>();
    /**
     * Set only when a query returns a non-null table, and shared by all instances.
     */
    private static boolean loaded = false;

    /**
     * The guard checks a shared flag set once a table has been read, so later instances do
     * not append to the lists again.
     */
    public ProfileCatalog(){
        if (!loaded) {
            load();
        }
    }

    // Splits the device's option table into value and key lists per setting code
    private void load() {
        profileTable = NvtKitFacade.queryTreeMap();
        // A null result leaves the flag false and the lists empty, so the next construction
        // queries again.
        if (profileTable != null) {
            loaded = true;
            // A TreeMap visits keys in ascending string order, so inner keys "0", "1", "10", "2"
            // are appended in that sequence rather than in numeric order.
            for (String kCategory : (Set<String>) profileTable.keySet()) {
                TreeMap typeTable = (TreeMap) profileTable.get(kCategory);
                for (String key : (Set<String>) typeTable.keySet()) {
                    // Values are cast to String, so a non-String value would throw
                    // ClassCastException here.
                    String value = (String) typeTable.get(key);
                    LogUtils.e(new Object[]{logTag, key + "  " + value});
                    // Each case appends the value and its key together, so index i of a Values
                    // list always pairs with index i of the matching Keys list; codes without a
                    // case are logged but not stored.
                    switch (kCategory) {
                        case "1002":
                            list1002Values.add(value);
                            list1002Keys.add(key);
                            break;
                        case "2002":
                            list2002Values.add(value);
                            list2002Keys.add(key);
                            break;
                        case "2003":
                            list2003Values.add(value);
                            list2003Keys.add(key);
                            // Code 2003 gets an extra debug line for each key and value.
                            LogUtils.d(new Object[]{logTag, "list_cyclic_rec 循环录像----》  " + key + "  " + value});
                            break;
                        case "2004":
                            list2004Values.add(value);
                            list2004Keys.add(key);
                            break;
                        case "2005":
                            list2005Values.add(value);
                            list2005Keys.add(key);
                            break;
                        case "2006":
                            list2006Values.add(value);
                            list2006Keys.add(key);
                            break;
                        case "2007":
                            list2007Values.add(value);
                            list2007Keys.add(key);
                            break;
                        case "2008":
                            list2008Values.add(value);
                            list2008Keys.add(key);
                            break;
                        case "2011":
                            list2011Values.add(value);
                            list2011Keys.add(key);
                            break;
                        case "2012":
                            list2012Values.add(value);
                            list2012Keys.add(key);
                            break;
                        case "3007":
                            list3007Values.add(value);
                            list3007Keys.add(key);
                            break;
                        case "3008":
                            list3008Values.add(value);
                            list3008Keys.add(key);
                            break;
                        case "3009":
                            list3009Values.add(value);
                            list3009Keys.add(key);
                            break;
                    }

                }

            }
        }

    }


}
