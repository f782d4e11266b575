/*
 * Plain holder for one main-grid tile: id, shown name, event id, type, sort order and the drawable
 * resource id of its icon.
 */
package com.calledor.kcc2015.adapter;

/**
 * 메인 그리드(AtvModuleMainGrid)의 고정 모듈 타일 하나.
 */
public class MainModuleItem
{
	private int id;
	private String name;
	private int event_id;
	private String type;
	private int sort;
	/**
	 * ModuleMainGridAdapter draws this as the tile's top icon, and 0 shows no icon.
	 */
	private int img_resource;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getEvent_id()
	{
		return event_id;
	}

	public void setEvent_id(int event_id)
	{
		this.event_id = event_id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public int getImg_resource()
	{
		return img_resource;
	}

	public void setImg_resource(int img_resource)
	{
		this.img_resource = img_resource;
	}
}
