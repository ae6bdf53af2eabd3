/*
 * Keeps an on/off switch for each content type, with all four on after construction.
 * isAnyFilterActive reports true as soon as one type has been switched off.
 */
package de.renvivex.andachtsapp.data;

import java.util.HashMap;
import java.util.Iterator;

public class Filter {
	public static enum Type {
		AUDIO, TEXT, VIDEO, PURCHASE
	}

	private HashMap<Type, Boolean> mSettings = new HashMap<Filter.Type, Boolean>();

	public Filter() {
		mSettings.put(Type.AUDIO, true);
		mSettings.put(Type.TEXT, true);
		mSettings.put(Type.VIDEO, true);
		mSettings.put(Type.PURCHASE, true);
	}

	public void set(Type type, boolean enabled) {
		mSettings.put(type, enabled);
	}

	public boolean isSet(Type type) {
		// The constructor puts every Type and set stores only primitives, so get never returns
		// null and unboxing cannot fail.
		return mSettings.get(type);
	}

	public boolean isAnyFilterActive() {
		for (Iterator<Type> it = mSettings.keySet().iterator(); it.hasNext();){
			Type type = it.next();

			if (!mSettings.get(type)) {
				return true;
			}
		}

		return false;
	}
}
