package com.calledor.kcc2015.adapter;

/**
 * EntryAdapter 목록의 한 줄: SectionItem(머리줄) 또는 EntryItem.
 */
public interface Item
{
}
