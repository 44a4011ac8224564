/*
 * Defines one permission name string inside a nested permission class.
 */
package bririza.gpscoordinates;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "exampleuser.gpscoordinates.permission.C2D_MESSAGE";
    }
}
