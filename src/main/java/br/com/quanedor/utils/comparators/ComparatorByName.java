/*
 * Orders students by name, ignoring case.
 */
package br.com.quanedor.utils.comparators;

import br.com.quanedor.model.Student;

import java.util.Comparator;

/**
 * Comparator Class used for List ordination and sorted Set manipulation.
 */
public class ComparatorByName implements Comparator<Object> {
	@Override
	public int compare(Object o1, Object o2) {

		Student c1 = (Student) o1;
		Student c2 = (Student) o2;
		
		// A null name is replaced by an empty string on the Student itself, so it sorts before any
		// non-empty name.
		if (c1.getName() == null){
			c1.setName("");
		}
		if (c2.getName() == null){
			c2.setName("");
		}	
        
        return c1.getName().toLowerCase().compareTo(c2.getName().toLowerCase());
	}
}
