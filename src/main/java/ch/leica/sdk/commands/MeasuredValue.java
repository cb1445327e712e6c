/*
 * Holds a distance with its unit code, rejects an unknown code when built, and rescales the value
 * in place into the converter's target unit.
 */
package ch.leica.sdk.commands;

import ch.leica.sdk.Defines;
import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;

/**
 * A measured distance with its unit code (see {@link MeasurementConverter}).
 */
public class MeasuredValue {

    private float value;
    private short unit;

    public MeasuredValue() throws IllegalArgumentCheckedException {
        this(Defines.defaultFloatValue, MeasurementConverter.getDefaultWifiDistanceUnit());
    }

    public MeasuredValue(float value, short unit) throws IllegalArgumentCheckedException {
        // Called only for its check: an unknown unit code throws here, before any field is set.
        MeasurementConverter.metresPerUnit(unit);
        this.value = value;
        this.unit = unit;
    }

    /**
     * Converts the value into the converter's unit.
     */
    public void convertDistance() throws IllegalArgumentCheckedException {
        short target = MeasurementConverter.getDistanceUnit();
        // Converts through metres: 2 feet into metres gives 2 * 0.3048 / 1 = 0.6096.
        value = (float) (value * MeasurementConverter.metresPerUnit(unit) / MeasurementConverter.metresPerUnit(target));
        unit = target;
    }

    public float getValue() {
        return value;
    }

    public short getUnit() {
        return unit;
    }
}
