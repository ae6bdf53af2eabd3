/*
 * Holds one Dioceses value in a field named result, with a getter and setter.
 */
package de.renvivex.andachtsapp.data;

public class DiocesesResult {

	private Dioceses result;

	public Dioceses getResult() {
		return result;
	}

	public void setResult(Dioceses result) {
		this.result = result;
	}
}
