package com.garmelin.ssm.common;

/**
 * One camera preset: its number (the "Index" of the preset list) and its name.
 */
public class PresetInfo {
	private int number;
	private String name;

	/**
	 * Both values are kept as given, with no range or null check.
	 */
	public PresetInfo(int number, String name) {
		super();
		this.number = number;
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
