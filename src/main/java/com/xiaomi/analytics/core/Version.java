/*
 * Holds a three-part version number that defaults to 1.0.0. It can be parsed from a separated
 * string, orders by major, then minor, then micro, and prints its parts joined by a separator
 * constant.
 */
package com.xiaomi.analytics.core;

import com.valmeren.core.StringDecoder;

public class Version implements Comparable {

    public int major = 1;

    public int minor = 0;

    public int micro = 0;

    public Version(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * Parsing stops at the first missing or non-numeric part and the rest keep their defaults; a
     * two-part string leaves micro at 0, and null leaves 1.0.0.
     */
    public Version(String version) {
        try {
            String[] parts = version.split(StringDecoder.decode("O0Y="));
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            micro = Integer.parseInt(parts[2]);
        } catch (Exception e) {
        }
    }

    public boolean equalsMajorMinor(Version other) {
        if (null == other)
            return false;
        return this.major == other.major && this.minor == other.minor;
    }

    /**
     * Null ranks below any version; otherwise the first differing part's difference is returned,
     * so 2.3.1 against 2.5.0 gives -2.
     */
    public int compareVersion(Version other) {
        if (null == other)
            return 1;
        if (major != other.major)
            return major - other.major;
        if (minor != other.minor)
            return minor - other.minor;
        return micro - other.micro;
    }

    @Override
    public int compareTo(Object obj) {
        return compareVersion((Version) obj);
    }

    @Override
    public String toString() {
        return major + StringDecoder.decode("SQ==") + minor + StringDecoder.decode("SQ==") + micro;
    }
}
