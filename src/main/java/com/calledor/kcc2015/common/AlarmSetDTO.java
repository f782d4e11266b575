/*
 * Holds one alarm choice as a number, a label and a relative time text. It also builds the fixed
 * list of four choices, numbered 0 to 3, where each entry's list position equals its number.
 */
package com.calledor.kcc2015.common;

import java.util.ArrayList;

public class AlarmSetDTO {
	
	int no;
	String name;
	String time;
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Builds a new list on each call, so a caller may change it without affecting other callers.
	 * Entries 1 to 3 carry the offsets "-5 minute", "-15 minute" and "-30 minute", in that order.
	 */
	public static ArrayList<AlarmSetDTO> getAlarmSetList(){
		
		ArrayList<AlarmSetDTO> lst = new ArrayList<AlarmSetDTO>();
		
		AlarmSetDTO dto = new AlarmSetDTO();
		dto.setNo(0);
		dto.setName("없음");
		dto.setTime("");
		lst.add(dto);
		
		dto = new AlarmSetDTO();
		dto.setNo(1);
		dto.setName("5분전");
		dto.setTime("-5 minute");
		lst.add(dto);
		
		dto = new AlarmSetDTO();
		dto.setNo(2);
		dto.setName("15분전");
		dto.setTime("-15 minute");
		lst.add(dto);
		
		dto = new AlarmSetDTO();
		dto.setNo(3);
		dto.setName("30분전");
		dto.setTime("-30 minute");
		lst.add(dto);
		
		return lst;
	}

}
