/*
 * Lists the registration states a vehicle can hold: valid, invalid or stolen.
 */
package solvedex.traffic.rego;

public enum VehicleRegistrationStatus
{
    valid,
    invalid,
    stolen
}
