/*
 * Declares an empty model class with no fields or methods.
 */
package br.com.quanedor.model;

public class Professor{
}
