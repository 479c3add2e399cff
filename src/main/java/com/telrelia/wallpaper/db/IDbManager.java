/*
 * Generic cache contract over an item type T: insert, delete one or many, and list all items or
 * those matching a name.
 */
package com.telrelia.wallpaper.db;

import java.util.List;

/**
 * 缓存接口
 */

public interface IDbManager <T>{
    //插入图片
    public boolean insertPic(T t);
    public boolean insertPic(String name);
    //批量删除图片
    public void deletePic(List<T> t);
    //删除单个图片
    public void deletePic(T t);
    //查询所有图片
    public List<T> query();
    //查询单个图片
    public List<T> query(String name);
}
