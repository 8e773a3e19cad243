package com.raltalia.landlord.pages.chat.data;

/**
 * 列表中项目的基类
 * 
 */
public class ListViewItem {

}
