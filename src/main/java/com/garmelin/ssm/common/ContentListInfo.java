package com.garmelin.ssm.common;

import android.graphics.Bitmap;

/**
 * One row of the list screens. An image id of 0 means no image; intItem is a text colour resource
 * id (0 = white) or a preset number; object is the item the row stands for.
 */
public class ContentListInfo {
	/**
	 * Every field starts at its empty value: 0 ids, empty strings, a null object and bitmap, false
	 * flags.
	 */
	private int image1 = 0;
	private int image2 = 0;
	private String item1 = "";
	private String item2 = "";
	private String item3 = "";
	private String item4 = "";
	private int intItem = 0;
	private Object object = null;
	private boolean flag = false;
	private boolean checkBox = false;
	private Bitmap bitmap = null;

	public int getImage1() {
		return image1;
	}

	public void setImage1(int image1) {
		this.image1 = image1;
	}

	/**
	 * image2 has no setter here, so it stays 0, which means no image.
	 */
	public int getImage2() {
		return image2;
	}

	public String getItem1() {
		return item1;
	}

	public void setItem1(String item1) {
		this.item1 = item1;
	}

	public String getItem2() {
		return item2;
	}

	public void setItem2(String item2) {
		this.item2 = item2;
	}

	public String getItem3() {
		return item3;
	}

	public void setItem3(String item3) {
		this.item3 = item3;
	}

	public String getItem4() {
		return item4;
	}

	public void setItem4(String item4) {
		this.item4 = item4;
	}

	public int getIntItem() {
		return intItem;
	}

	public void setIntItem(int intItem) {
		this.intItem = intItem;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Stores the reference itself, so later changes to the item show through getObject.
	 */
	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isCheckBox() {
		return checkBox;
	}

	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
