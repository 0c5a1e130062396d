package com.jakewharton.mosaic.tty;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout.OfInt;

/**
 * {@snippet lang=c :
 * struct MosaicTtyInitResult {
 *     MosaicTty *tty;
 *     int error;
 * }
 * }
 */
public class MosaicTtyInitResult {

    MosaicTtyInitResult() {
        // Should not be called directly
    }

    /**
     * The pointer takes bytes 0-7 and error bytes 8-11; 4 bytes of tail padding round the
     * struct up to 16 bytes, the pointer's alignment, as the C compiler lays it out.
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        Libmosaic.C_POINTER.withName("tty"),
        Libmosaic.C_INT.withName("error"),
        MemoryLayout.paddingLayout(4)
    ).withName("MosaicTtyInitResult");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final AddressLayout tty$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("tty"));

    private static final long tty$OFFSET = 0;

    /**
     * Getter for field (the terminal, NULL on error):
     * {@snippet lang=c :
     * MosaicTty *tty
     * }
     */
    public static MemorySegment tty(MemorySegment struct) {
        return struct.get(tty$LAYOUT, tty$OFFSET);
    }

    private static final OfInt error$LAYOUT = (OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("error"));

    private static final long error$OFFSET = 8;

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
