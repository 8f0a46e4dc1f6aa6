/*
 * Converts between string arrays and a LatLongCoordinate in two layouts. The llh layout reads and
 * writes plain decimal numbers for latitude, longitude, altitude and direction. The olc layout
 * passes the first array entry to OpenLocationCode. Callers pick a layout by its constant and then
 * call that constant's parse or format.
 */
package solvedex.formats.units;

import solvedex.traffic.formats.LatLongCoordinate;

public enum EnumGPS {
    llh {
        @Override
        public void parse(String[] data, LatLongCoordinate result) {
            // Entries 0 and 1 are read without a length check, so the array needs at least two of
            // them. A null entry becomes 0.0, and non-numeric text makes parseDouble throw
            // NumberFormatException.
            result.setLatLng(
                    (data[0] != null)?Double.parseDouble(data[0]):0.0,
                    (data[1] != null)?Double.parseDouble(data[1]):0.0
            );
            // Altitude and direction are optional trailing entries and are read only when the
            // array is long enough. With a two-entry array, both fields keep their previous
            // values.
            if (data.length > 2) {
                result.altitude = (data[2] != null)?
                        Double.parseDouble(data[2])
                        :0.0;
            }
            if (data.length > 3) {
                result.direction = (data[3] != null)?
                        Double.parseDouble(data[3])
                        :0.0
                        ;
            }
        }

        @Override
        public String[] format(LatLongCoordinate point) {
            // Writes the four positions in the same order parse reads them, so llh output parses
            // back into the same fields.
            return new String[] {
                    Double.toString(point.getLatitude()),
                    Double.toString(point.getLongitude()),
                    Double.toString(point.altitude),
                    Double.toString(point.direction)
            };
        }
    },
    olc {
        @Override
        public void parse(String[] data, LatLongCoordinate result) {
            OpenLocationCode olc = new OpenLocationCode();
            // If the first entry is null, result is left untouched.
            if (data[0] != null) {
                olc.parse(data[0], result);
            }
        }

        @Override
        public String[] format(LatLongCoordinate point) {
            OpenLocationCode olc = new OpenLocationCode();
            String[] result = new String[3];
            result[0] = olc.format(point);
            return result;
        }
    }
    ;

    /**
     * Tries to decode data into a simple GPS coordinate.
     * @param data
     * @param result
     */
    public abstract void parse(String[] data, LatLongCoordinate result);

    /**
     * Tries to encode GPS data into a string array.
     * @param point
     * @return
     */
    public abstract String[] format(LatLongCoordinate point);
}
