/*
 * Holds the character alphabet and block sizes for a base-20 location code, and a reader that
 * walks a code string two characters at a time. Each pair of characters is stored as one level,
 * with a latitude digit and a longitude digit. The one-argument parse creates a new
 * LatLongCoordinate and passes it to the two-argument parse.
 */
package solvedex.formats.units;

import solvedex.traffic.formats.LatLongCoordinate;

public class OpenLocationCode {

    /**
     * The twenty code characters in value order, each prefixed with an underscore so it is a valid
     * Java name; their ordinals run from 0 to 19.
     */
    enum Base20CharsEnum {
        //First char row is 2:
        _2, _3, _4, _5,
        //Second char row is 6:
        _6, _7, _8, _9,
        //Third char row is C:
        _C, _F, _G, _H,
        //Fourth char row is J:
        _J, _M, _P, _Q,
        //Fifth char row is R:
        _R, _V, _W, _X
        ;

        /**
         * For example, _C has ordinal 8, so it is in row 2, column 0; _X has ordinal 19, so it is
         * in row 4, column 3.
         */
        public int getRow() {
            return this.ordinal() / 4;
        }
        public int getCol() {
            return this.ordinal() % 4;
        }
    }

    enum BlockSizeEnum {
       A, B, C, D, E;

        /**
         * Returns 20 raised to the level index: A is 1, B is 20 and C is 400. A C block is
         * therefore 1/400 = 0.0025 degrees wide.
         */
        public double getFactor() {
            return Math.pow(20.0, this.ordinal());
        }

        /**
         * Gets the resulting block size in degrees.
         * @return
         */
        public double getBlockSizeInDegrees() {
            return 1.0d / getFactor();
        }
    }

    public LatLongCoordinate parse(String line) {
        LatLongCoordinate result = new LatLongCoordinate();
        parse(line, result);
        return result;
    }

    public void parse(String line, LatLongCoordinate result) {
        int levels = 0;
        Base20CharsEnum[][] blocks = new Base20CharsEnum[5][2];
        Base20CharsEnum lastBlock = null;
        int length = 0;
        boolean firstOrSecond = true;
        // The index steps by one, so every character is read.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '+') {
                // A '+' is accepted only after exactly eight characters; a '+' anywhere else
                // rejects the whole code.
                if (length != 8) {
                    throw new RuntimeException("Cannot decode " + line);
                }
            } else {
                // A character outside the alphabet, including any lowercase letter, makes valueOf
                // throw IllegalArgumentException.
                Base20CharsEnum b = Base20CharsEnum.valueOf("_"+c);

                if (levels < 5) {
                    blocks[levels][firstOrSecond?0:1] = b;
                } else {
                    lastBlock = b;
                }
            }
            // Position parity decides whether a character is the latitude or the longitude half of
            // a level. The level count rises only after the second half is read.
            if (firstOrSecond) {
                firstOrSecond = false;
            } else {
                firstOrSecond = true;
                levels++;
            }

            length++;
        }
        for (int level = 0; level < levels; level++) {
            Base20CharsEnum lat = blocks[level][0];
            Base20CharsEnum lng = blocks[level][1];

            BlockSizeEnum bse = BlockSizeEnum.values()[level];
        }
    }

    public String format(LatLongCoordinate point) {
        return null;
    }
}
