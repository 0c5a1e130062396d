package com.jakewharton.mosaic.tty;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout.OfBoolean;
import java.lang.foreign.ValueLayout.OfInt;

/**
 * {@snippet lang=c :
 * struct MosaicTtyIsTtyResult {
 *     bool isTty;
 *     int error;
 * }
 * }
 */
public class MosaicTtyIsTtyResult {

    MosaicTtyIsTtyResult() {
        // Should not be called directly
    }

    /**
     * The one-byte bool at offset 0 is followed by 3 bytes of padding, so error sits at its
     * int alignment, offset 4: an 8-byte struct, as the C compiler lays it out.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Libmosaic.C_BOOL.withName("isTty"),
        MemoryLayout.paddingLayout(3),
        Libmosaic.C_INT.withName("error")
    ).withName("MosaicTtyIsTtyResult");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final OfBoolean isTty$LAYOUT = (OfBoolean)$LAYOUT.select(MemoryLayout.PathElement.groupElement("isTty"));

    private static final long isTty$OFFSET = 0;

    /**
     * Getter for field (whether the stream is a terminal):
     * {@snippet lang=c :
     * bool isTty
     * }
     */
    public static boolean isTty(MemorySegment struct) {
        return struct.get(isTty$LAYOUT, isTty$OFFSET);
    }

    private static final OfInt error$LAYOUT = (OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("error"));

    private static final long error$OFFSET = 4;

    /**
     * Getter for field (0 when the call succeeded, else the errno it failed with):
     * {@snippet lang=c :
     * int error
     * }
     */
    public static int error(MemorySegment struct) {
        return struct.get(error$LAYOUT, error$OFFSET);
    }
}
