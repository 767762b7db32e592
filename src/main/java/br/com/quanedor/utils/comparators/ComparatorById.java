package br.com.quanedor.utils.comparators;

import br.com.quanedor.model.ClassStudent;

import java.util.Comparator;

/**
 * Comparator Class used for List ordination and sorted Set manipulation.
 */
public class ComparatorById implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {

		ClassStudent c1 = (ClassStudent) o1;
		ClassStudent c2 = (ClassStudent) o2;

		// "null" ids are compared as "0" and restored afterwards; a real "0" stays as it is
		boolean c1WasNull = c1.getId().matches("null");
		boolean c2WasNull = c2.getId().matches("null");
		if (c1WasNull){
			c1.setId("0");
		}
		if (c2WasNull){
			c2.setId("0");
		}
		// Ids compare as strings, so "10" sorts before "9", and a "null" id, compared as "0",
		// sorts before "1".
		int result = c1.getId().compareTo(c2.getId());

    	if (c1WasNull){
    		c1.setId("null");
		}
		if (c2WasNull){
			c2.setId("null");
		}
		return result;
	}
}
