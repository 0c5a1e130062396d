package com.jakewharton.mosaic.tty;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout.OfInt;

/**
 * {@snippet lang=c :
 * struct MosaicTtyIoResult {
 *     int count;
 *     int error;
 * }
 * }
 */
public class MosaicTtyIoResult {

    MosaicTtyIoResult() {
        // Should not be called directly
    }

    /**
     * Two C ints at offsets 0 and 4: an 8-byte struct with no padding.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Libmosaic.C_INT.withName("count"),
        Libmosaic.C_INT.withName("error")
    ).withName("MosaicTtyIoResult");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final OfInt count$LAYOUT = (OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("count"));

    private static final long count$OFFSET = 0;

    /**
     * Getter for field (bytes read or written; 0 when a read timed out or was interrupted):
     * {@snippet lang=c :
     * int count
     * }
     */
    public static int count(MemorySegment struct) {
        return struct.get(count$LAYOUT, count$OFFSET);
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
