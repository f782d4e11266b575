/*
 * Immutable list entry that holds its shown name in category2 and the section it belongs to in
 * category1.
 */
package com.calledor.kcc2015.adapter;

public class EntryItem implements Item
{
	public final String category2; // 보이는 이름
	public final String category1; // 속한 섹션

	public EntryItem(String category2, String category1)
	{
		this.category2 = category2;
		this.category1 = category1;
	}
}
