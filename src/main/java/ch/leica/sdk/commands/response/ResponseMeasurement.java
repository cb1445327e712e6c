package ch.leica.sdk.commands.response;

import ch.leica.sdk.ErrorHandling.IllegalArgumentCheckedException;
import ch.leica.sdk.Logging.Logs;
import ch.leica.sdk.Types;
import ch.leica.sdk.commands.MeasuredValue;
import ch.leica.sdk.commands.MeasurementConverter;

/**
 * This class contains a measured distance, see
 * {@link ResponseMeasurement#defaultWifiDistanceUnit defaultWifiDistanceUnit}.
 * 
 */
public class ResponseMeasurement extends Response
{
    /**
     * The default distance unit, taken from {@link MeasurementConverter}.
     */
    private static short defaultWifiDistanceUnit =
            MeasurementConverter.getDefaultWifiDistanceUnit();
    
    /**
     * The measured distance value.
     */
    private MeasuredValue distance;
    
    /**
     * Constructor prepares the response object by defining its commandType
     * and instantiating its distance value.
     * 
     * @param newCommandType the command type passed to {@link Response}
     * 
     */
    public ResponseMeasurement(Types.Commands newCommandType)
    {
        super(newCommandType);
    
        // If MeasuredValue cannot be created, the exception is only logged and distance stays
        // null, so getDistanceValue may return null.
        try 
        {
            distance = new MeasuredValue();
        } 
        catch (IllegalArgumentCheckedException e)
        {
            Logs.log(Types.LogTypes.exception, "Error caused by: ", e);
        }
    }

    /**
     * Sets a new {@link MeasuredValue} in the default distance unit and converts it.
     * 
     * @param newDistance the new distance value
     * 
     */
    @Override
    public void setDistance(float newDistance)
            throws IllegalArgumentCheckedException
    { 
        // The default unit is read once, when this class is initialized, and is reused for every
        // response.
        distance = new MeasuredValue(newDistance, defaultWifiDistanceUnit);
        // The field is replaced before conversion, so if convertDistance throws, the new
        // unconverted value stays stored.
        distance.convertDistance();
    }
    
    /**
     * This method sets a {@link MeasuredValue} entity for it and converts it.
     * 
     * @param newDistance the new value for the MeasuredValue.
     * 
     * @param newDistanceUnit the unit of the given value.
     * 
     * @throws IllegalArgumentCheckedException if the MeasuredValue cannot be created or converted
     * 
     */
    @Override
    public void setDistance(float newDistance, short newDistanceUnit)
            throws IllegalArgumentCheckedException
    {
        // Same order as the one-argument setter: a failed conversion still leaves the new value in
        // place.
        this.distance = new MeasuredValue(newDistance, newDistanceUnit);
        distance.convertDistance();
    }
    
    /**
     * Gets the distance value of the response.
     * 
     * @return returns the measuredValue object wrapper
     */
    public MeasuredValue getDistanceValue()
    {
        return distance;
    }
}
