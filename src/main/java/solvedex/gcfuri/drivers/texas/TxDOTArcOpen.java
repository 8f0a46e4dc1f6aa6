/*
 * Declares an empty class with no fields or methods in the Texas driver package.
 */
package solvedex.gcfuri.drivers.texas;

public class TxDOTArcOpen {}
