/*
 * Holds one Categories value in a field named result, with a getter and setter.
 */
package de.renvivex.andachtsapp.data;

public class CategoriesResult {
	private Categories	result;

	public Categories getResult() {
		return result;
	}

	public void setResult(Categories result) {
		this.result = result;
	}

}
