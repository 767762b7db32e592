/*
 * Holds the app's custom permission name as a string constant for use in code.
 */
package br.com.quanedor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.quanedor.permission.C2D_MESSAGE";
    }
}
