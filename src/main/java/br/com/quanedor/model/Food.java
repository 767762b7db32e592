/*
 * Holds a food type's id and name. It sorts by name without regard to case, and prints as its
 * name, which is what spinners show.
 */
package br.com.quanedor.model;

/**
 * A type of food served at the school. Ordered by name, ignoring case.
 */
public class Food implements Comparable<Food> {

    private String id;
    private String name;

    public Food(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows this text, so a spinner row reads the food's name.
        return name;
    }

    @Override
    public int compareTo(Food another) {
        // For example, "banana" against "Arroz" compares 'b' with 'a' and gives a positive result,
        // so Arroz sorts first.
        return name.compareToIgnoreCase(another.getName());
    }
}
