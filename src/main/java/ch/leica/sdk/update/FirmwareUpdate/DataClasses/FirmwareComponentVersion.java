/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package ch.leica.sdk.update.FirmwareUpdate.DataClasses;

public class FirmwareComponentVersion
{
}
