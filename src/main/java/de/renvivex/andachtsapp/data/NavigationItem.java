/*
 * Describes one navigation drawer entry: its kind, icon resource, label, and, for category
 * entries, the category id. The shorter constructors chain to the four-argument one, so a default
 * item is EMPTY with icon 0, an empty label and category id -1.
 */
package de.renvivex.andachtsapp.data;

public class NavigationItem {

	public static enum Type {
		EMPTY,
		SEARCH,
		HOME,
		CATEGORY,
		CATEGORIES,
		FAVORITES,
		PURCHASES,
		IMPRINT,
		SETTINGS
	}

	private Type	mType;
	/**
	 * mCatID is -1 unless a category id is given. The categories screen passes -1 as the icon when
	 * it builds CATEGORY entries.
	 */
	private int		mIcon, mCatID;
	private String	mLabel;

	public NavigationItem() {
		this(Type.EMPTY, 0, "", -1);
	}

	public NavigationItem(Type type, int icon, String label) {
		this(type, icon, label, -1);
	}

	public NavigationItem(Type type, int icon, String label, int catID) {
		mType = type;
		mIcon = icon;
		mLabel = label;
		mCatID = catID;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type mType) {
		this.mType = mType;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int mIcon) {
		this.mIcon = mIcon;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String mLabel) {
		this.mLabel = mLabel;
	}

	public int getCatID() {
		return mCatID;
	}

	public void setCatID(int mCatID) {
		this.mCatID = mCatID;
	}
}
