/*
 * Offers one shared instance through a lazily loaded holder class. doCheckDbUpdate is the entry
 * point and delegates to the private car-key step doUpdateOfCarKeyData.
 */
package com.branefen.dao;

public class DbUpdateManager {

    //内部类静态类，这个类加载的时候还没有被调用，不会占用内存，在外部类被使用的时候才初始化
    //实现了lazyLoad 懒加载
    private static class Holder {
        private static final DbUpdateManager INSTANCE = new DbUpdateManager();

    }

    public static DbUpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    public DbUpdateManager() {
    }

    public void doCheckDbUpdate() {
        doUpdateOfCarKeyData();
    }

    private void doUpdateOfCarKeyData() {
    }
}
