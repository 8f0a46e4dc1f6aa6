/*
 * Error messages shared by the operators, held as public constants so the same wording is reported
 * wherever a check fails.
 */
package solvedex.traffic.formats.operators;

/** Common strings used in Operators
 * 
 */
public final class OpStrings {
    
    /**
     * Messages about splitting a field and about the distance between detectors.
     */
    public final static String
            ERR_CANNOTSPLITFIELD = "You cannot split this field",
            ERR_INVALIDDETDIST = "Invalid distance between detectors"
            ;
    
    /**
     * Messages about tally periods and records, hourly coverage, channels, individual
     * observations, multi-file use of one station, a null receiver, and monthly count and MADT
     * checks; each is a fixed sentence with no placeholders.
     */
    public final static String
            ERR_TLY15 = "Tally period must be 15 minutes",
            ERR_ATLEAST1HR = "File does not contain at least 1 hourly tally record",
            ERR_ALREADY1HR = "File already contains at least 1 hourly tally record",
            ERR_ATLEAST1TLY = "File does not contain at least 1 tally record",
            ERR_ALREADY1TLY = "File already contains at least 1 tally record",
            ERR_TLYPERIOD1HR = "Tally period must be no more than 1 hour",
            ERR_TLYPERIOD1MIN = "Tally period must be 1 minute",
            ERR_TOOMANYDAYS = "Too many days to create tallies for",
            ERR_ALREADYPART = "The new channel is already part of an existing set",
            ERR_NOINDOBS = "File must not contain any individual observations",
            ERR_CONTAINSCHANNEL = "File already contains the channel ID",
            ERR_NOTENOUGHHRS = "Not enough hours recorded",
            ERR_MULTIFILES1STN = "This operation works on multiple files from 1 station",
            ERR_RECEIVERNULL = "Receiver is null",
            ERR_TOOMANYCOUNTSMONTH = "Too many counts for month",
            ERR_INVALIDMADT = "Invalid MADT"
            ;
    
    
}
