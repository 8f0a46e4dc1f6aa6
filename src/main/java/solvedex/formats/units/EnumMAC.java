/*
 * Parses MAC address text into a long, with the constant choosing the text layout: one of two
 * MACAddress hex readers, or maclong, which reads a plain decimal number with Long.parseLong.
 */
package solvedex.formats.units;

import solvedex.traffic.formats.MACAddress;

public enum EnumMAC {
    mac12 {
        @Override
        public long parse(String value) {
            return MACAddress.fromHex12(value);
        }
    },
    mac17 {
        @Override
        public long parse(String value) {
            return MACAddress.fromHex17(value);
        }
    },
    maclong {
        @Override
        public long parse(String value) {
            return Long.parseLong(value);
        }
    };

    public abstract long parse(String value);
}
