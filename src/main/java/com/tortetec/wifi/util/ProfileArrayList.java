package com.tortetec.wifi.util;

import java.util.ArrayList;

/** A list of one setting's option keys or values, as ProfileCatalog reads them from the device's menu. */
public class ProfileArrayList<E> extends ArrayList<E> {
}
