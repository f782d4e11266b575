/*
 * Immutable header row for EntryAdapter that holds only its title text.
 */
package com.calledor.kcc2015.adapter;

public class SectionItem implements Item
{
	public final String title;

	public SectionItem(String title)
	{
		this.title = title;
	}
}
