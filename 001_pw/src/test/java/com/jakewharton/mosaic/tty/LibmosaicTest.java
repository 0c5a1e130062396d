/*
 * Tests the native mosaic library through its Java bindings, using a test terminal pair in which
 * bytes written to one end are read from the other. Each test gets a fresh pair from
 * openTestTerminal, and free releases it. Java callbacks are passed to native code as upcall
 * stubs, and every recorded call is appended to events. All buffers and returned structs live in
 * one confined arena that is closed after the test.
 */
package com.jakewharton.mosaic.tty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LibmosaicTest {
    static {
        // Runs once, when the class is initialized, before any test instance calls into the
        // library.
        System.loadLibrary("mosaic");
    }

    /**
     * A confined arena may only be used from the thread that created it; all allocations and
     * upcall stubs are freed when it closes in free().
     */
    private final Arena arena = Arena.ofConfined();
    /**
     * Callback calls in the order they happened; the first test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private MemorySegment testTty;
    private MemorySegment tty;

    public void onFocus(boolean focused) { events.add("focus " + focused); }
    public void onKey() { events.add("key"); }
    public void onMouse() { events.add("mouse"); }
    public void onResize(int columns, int rows, int width, int height) {
        events.add("resize " + columns + "x" + rows + " " + width + "x" + height);
    }

    @BeforeEach
    void openTestTerminal() {
        // The init result is a struct returned by value and allocated in the arena; an error of 0
        // means the pointers are usable.
        MemorySegment init = Libmosaic.testTty_init.makeInvoker().apply(arena);
        assertEquals(0, MosaicTestTtyInitResult.error(init));
        testTty = MosaicTestTtyInitResult.testTty(init);
        // tty is the end the program uses; testTty is the end that plays the user's terminal.
        tty = Libmosaic.testTty_getTty(testTty);
    }

    @AfterEach
    void free() {
        // The program end is freed first, then the test terminal, then the arena holding the
        // result structs.
        Libmosaic.tty_free(tty);
        Libmosaic.testTty_free(testTty);
        arena.close();
    }

    private MemorySegment callbacks() throws ReflectiveOperationException {
        Linker linker = Linker.nativeLinker();
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // descriptors[i] and names[i] describe the same method, so the two arrays must stay
        // aligned index by index.
        FunctionDescriptor[] descriptors = {
            FunctionDescriptor.ofVoid(Libmosaic.C_BOOL),
            FunctionDescriptor.ofVoid(),
            FunctionDescriptor.ofVoid(),
            FunctionDescriptor.ofVoid(Libmosaic.C_INT, Libmosaic.C_INT, Libmosaic.C_INT, Libmosaic.C_INT),
        };
        String[] names = {"onFocus", "onKey", "onMouse", "onResize"};
        // Allocates a native array of four pointers, one slot per callback, in the order focus,
        // key, mouse, resize.
        MemorySegment callback = arena.allocate(Libmosaic.C_POINTER, names.length);
        for (int i = 0; i < names.length; i++) {
            // bind finds the public instance method with the matching type, for example
            // (boolean)void for onFocus, with this as its receiver.
            var handle = lookup.bind(this, names[i], descriptors[i].toMethodType());
            // The stub lives as long as the arena, which outlives every native call in the test.
            callback.setAtIndex(Libmosaic.C_POINTER, i, linker.upcallStub(handle, descriptors[i], arena));
        }
        return callback;
    }

    private String read(MemorySegment result, MemorySegment buffer) {
        assertEquals(0, MosaicTtyIoResult.error(result));
        // Decodes only the bytes read: a count of 5 gives "typed", and a count of 0 gives "".
        return new String(buffer.asSlice(0, MosaicTtyIoResult.count(result)).toArray(Libmosaic.C_CHAR), StandardCharsets.UTF_8);
    }

    @Test
    void testTerminalCarriesBytesBothWaysAndCallsBack() throws ReflectiveOperationException {
        Libmosaic.tty_setCallback(tty, callbacks());
        MemorySegment buffer = arena.allocate(64);

        // The 5 passed excludes the NUL terminator that allocateFrom appends.
        Libmosaic.testTty_write(arena, testTty, arena.allocateFrom("typed"), 5);
        assertEquals("typed", read(Libmosaic.tty_read(arena, tty, buffer, 64), buffer));
        Libmosaic.tty_write(arena, tty, arena.allocateFrom("frame"), 5);
        assertEquals("frame", read(Libmosaic.testTty_read(arena, testTty, buffer, 64), buffer));

        // The resize is both reported by currentTerminalSize and delivered as the first callback.
        Libmosaic.testTty_resize(testTty, 80, 24, 640, 480);
        MemorySegment size = Libmosaic.tty_currentTerminalSize(arena, tty);
        assertEquals(List.of(80, 24, 640, 480, 0), List.of(
            MosaicTtyTerminalSizeResult.columns(size), MosaicTtyTerminalSizeResult.rows(size),
            MosaicTtyTerminalSizeResult.width(size), MosaicTtyTerminalSizeResult.height(size),
            MosaicTtyTerminalSizeResult.error(size)));
        Libmosaic.testTty_sendFocusEvent(testTty, true);
        Libmosaic.testTty_sendKeyEvent(testTty);
        Libmosaic.testTty_sendMouseEvent(testTty);
        // resize comes first because it was sent before the three events.
        assertEquals(List.of("resize 80x24 640x480", "focus true", "key", "mouse"), events);
    }

    @Test
    void readTimesOutWithNothingRead() {
        MemorySegment buffer = arena.allocate(8);
        long start = System.nanoTime();
        // With 100 as the timeout, the read must return nothing and must not come back sooner than
        // 90 ms, which leaves 10 ms of slack.
        assertEquals("", read(Libmosaic.tty_readWithTimeout(arena, tty, buffer, 8, 100), buffer));
        assertFalse(System.nanoTime() - start < 90_000_000L, "returned before the timeout");
        Libmosaic.testTty_write(arena, testTty, arena.allocateFrom("x"), 1);
        // Once a byte is waiting, the same timed read returns it.
        assertEquals("x", read(Libmosaic.tty_readWithTimeout(arena, tty, buffer, 8, 100), buffer));
    }

    @Test
    void blockedReadsReturnWhenInterruptedFromAnotherThread() throws InterruptedException {
        // If its sleep is interrupted, the thread returns without interrupting either read.
        Thread interrupter = Thread.ofPlatform().start(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            // Sent about 200 ms in, while the main thread is blocked in tty_read.
            Libmosaic.tty_interruptRead(tty);
            Libmosaic.testTty_interruptRead(testTty);
        });
        MemorySegment buffer = arena.allocate(8);
        // The interrupt ends the blocked read with count 0 and no error.
        assertEquals("", read(Libmosaic.tty_read(arena, tty, buffer, 8), buffer));
        // This read may begin after testTty_interruptRead has already run, so an interrupt sent
        // before a read must still end it.
        assertEquals("", read(Libmosaic.testTty_read(arena, testTty, buffer, 8), buffer));
        // Joining keeps the thread from outliving the test and the frees in free().
        interrupter.join();
    }

    @Test
    void aStreamThatIsNotATerminalHasNoSize() {
        // A tty from tty_init, separate from the test pair and freed in finally.
        MemorySegment init = Libmosaic.tty_init.makeInvoker().apply(arena);
        MemorySegment real = MosaicTtyInitResult.tty(init);
        try {
            // Under the test runner, stdout is a pipe.
            MemorySegment isTty = Libmosaic.tty_stdout_is_tty(arena, real);
            assertFalse(MosaicTtyIsTtyResult.isTty(isTty));
            assertEquals(0, MosaicTtyIsTtyResult.error(isTty));
            // A nonzero error is expected when the size is asked of a stream that is not a
            // terminal.
            assertNotEquals(0, MosaicTtyTerminalSizeResult.error(Libmosaic.tty_currentTerminalSize(arena, real)));
        } finally {
            Libmosaic.tty_free(real);
        }
    }
}
