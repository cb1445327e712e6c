package ch.leica.sdk.commands;

import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;

/**
 * Distance unit codes and their conversion. Values convert into metres.
 */
public final class MeasurementConverter {

    public static final short METER = 0;
    public static final short MILLIMETER = 1;
    public static final short FOOT = 2;
    public static final short INCH = 3;

    /**
     * The unit in which the 3D device reports distances.
     */
    public static short getDefaultWifiDistanceUnit() {
        return METER;
    }

    static short getDistanceUnit() {
        return METER;
    }

    /**
     * @return how many metres one of the unit makes
     */
    static double metresPerUnit(short unit) throws IllegalArgumentCheckedException {
        switch (unit) {
            case METER:
                return 1;
            case MILLIMETER:
                return 0.001;
            case FOOT:
                return 0.3048;
            case INCH:
                return 0.0254;
            default:
                throw new IllegalArgumentCheckedException("Unknown distance unit: " + unit);
        }
    }
}
