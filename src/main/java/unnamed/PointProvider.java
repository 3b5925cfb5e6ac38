/*
 * Supplies a point as x and y coordinates in double precision.
 */
package unnamed;

public interface PointProvider {

    public double getX();

    public double getY();
}
