/*
 * Gson-mapped pair of a short id and a long URL under the keys id and longUrl. setLongUrl returns
 * this, so a request object can be built in one chained expression.
 */
package de.renvivex.andachtsapp.data;

import com.google.gson.annotations.SerializedName;

public class ShortURL {

	@SerializedName("id")
	private String mID;

	@SerializedName("longUrl")
	private String mLongUrl;

	public String getID() {
		return mID;
	}

	public void setID(String mID) {
		this.mID = mID;
	}

	public String getLongUrl() {
		return mLongUrl;
	}

	public ShortURL setLongUrl(String longUrl) {
		mLongUrl = longUrl;
		return this;
	}

}
