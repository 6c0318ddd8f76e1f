package com.branefen.libaccount.http.entity;

/**
 * Every concrete subclass must supply its own toString; Object's version is not inherited.
 */
public abstract class BaseEntity {

    /**
     * 返回 {@link String} 格式的实体对象
     *
     * @return {@link String}
     */
    @Override
    public abstract String toString();
}
