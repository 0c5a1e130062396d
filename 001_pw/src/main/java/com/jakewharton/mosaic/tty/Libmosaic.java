/*
 * Exposes a native terminal library to Java through the Foreign Function & Memory API. Each native
 * function gets a private holder class whose static fields resolve the symbol by name through
 * SYMBOL_LOOKUP and link a downcall MethodHandle from a FunctionDescriptor. Public static methods
 * hand out that descriptor, handle and address, and a same-named wrapper optionally prints a trace
 * line, then calls the handle with invokeExact. A holder initializes only on first use, so a
 * symbol is resolved lazily and a missing one throws UnsatisfiedLinkError only for the function
 * that needs it. Functions returning a struct by value take a SegmentAllocator for the result,
 * laid out by result classes such as MosaicTtyIoResult, and C macro values and typedef names are
 * mirrored as constants and ValueLayout aliases.
 */
package com.jakewharton.mosaic.tty;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.Linker;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.PaddingLayout;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.SequenceLayout;
import java.lang.foreign.StructLayout;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfByte;
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.foreign.ValueLayout.OfLong;
import java.lang.foreign.ValueLayout.OfShort;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Every field and method of Libmosaic is static. A holder class initializes Libmosaic the moment
 * it calls findOrThrow, so SYMBOL_LOOKUP and TRACE_DOWNCALLS already hold their values before any
 * symbol is looked up.
 */
public class Libmosaic {

    /**
     * Package-private and empty. An instance carries no state, because all state here lives in
     * static fields.
     */
    Libmosaic() {
        // Should not be called directly
    }

    /**
     * An automatic arena: memory allocated from it is released by the garbage collector once no
     * segment from the arena is reachable, so it is never closed explicitly. In this class only
     * the __DARWIN_SUF_EXTSN string is allocated here.
     */
    static final Arena LIBRARY_ARENA = Arena.ofAuto();
    /**
     * Read once, when Libmosaic initializes. Boolean.getBoolean is true only when the system
     * property jextract.trace.downcalls equals "true", ignoring case, so the property must be set
     * before Libmosaic is first touched; changing it later has no effect on any wrapper.
     */
    static final boolean TRACE_DOWNCALLS = Boolean.getBoolean("jextract.trace.downcalls");

    /**
     * Builds the trace text by calling toString on each argument, joining the results with ", ",
     * and printing name(args) to standard output. For example, testTty_resize with a segment and
     * 80, 24, 640, 480 prints testTty_resize(<segment text>, 80, 24, 640, 480). Every caller
     * checks TRACE_DOWNCALLS first, so with tracing off no string is built.
     */
    static void traceDowncall(String name, Object... args) {
         String traceArgs = Arrays.stream(args)
                       .map(Object::toString)
                       .collect(Collectors.joining(", "));
         // The format ends in a literal \n rather than %n, so each trace line ends with a bare
         // line feed on every platform.
         System.out.printf("%s(%s)\n", name, traceArgs);
    }

    /**
     * Returns the zero-length segment at the symbol's address found by SYMBOL_LOOKUP; an empty
     * Optional becomes an UnsatisfiedLinkError whose message names the symbol. Holder class
     * initializers call this, so the error reaches whichever code first touches that holder,
     * including the $descriptor and $address accessors.
     */
    static MemorySegment findOrThrow(String symbol) {
        return SYMBOL_LOOKUP.find(symbol)
            .orElseThrow(() -> new UnsatisfiedLinkError("unresolved symbol: " + symbol));
    }

    /**
     * Finds an instance method called name on the interface fi, with the Java method type derived
     * from fdesc, so the resulting handle takes the receiver as its first parameter. The lookup
     * has Libmosaic's access rights. A missing or inaccessible method raises
     * ReflectiveOperationException, which is rethrown as AssertionError with the original as its
     * cause.
     */
    static MethodHandle upcallHandle(Class<?> fi, String name, FunctionDescriptor fdesc) {
        try {
            return MethodHandles.lookup().findVirtual(fi, name, fdesc.toMethodType());
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Returns a copy of layout in which every value layout, however deeply nested, has byte
     * alignment align; padding layouts pass through untouched because they hold no data. For
     * example, a sequence of 3 JAVA_INT aligned to 1 becomes a 12-byte sequence whose ints may
     * start at any address. The switch needs no default branch because MemoryLayout is sealed to
     * exactly these four kinds.
     */
    static MemoryLayout align(MemoryLayout layout, long align) {
        return switch (layout) {
            case PaddingLayout p -> p;
            case ValueLayout v -> v.withByteAlignment(align);
            case GroupLayout g -> {
                // Members are aligned recursively and keep their own names and order. The group
                // around them is built fresh, however, so any name set on g itself is not carried
                // over.
                MemoryLayout[] alignedMembers = g.memberLayouts().stream()
                                                 .map(m -> align(m, align)).toArray(MemoryLayout[]::new);
                // Anything that is not a StructLayout is rebuilt as a union. A struct's member
                // offsets come from summing the member sizes in order, so the padding layouts kept
                // above leave every member at its former offset.
                yield g instanceof StructLayout ?
                        MemoryLayout.structLayout(alignedMembers) : MemoryLayout.unionLayout(alignedMembers);
            }
            case SequenceLayout s -> {
                // The element layout is aligned once and then shared by every element, and the
                // element count stays as it was.
                MemoryLayout alignedElement = align(s.elementLayout(), align);
                yield MemoryLayout.sequenceLayout(s.elementCount(), alignedElement);
            }
        };
    }
    /**
     * Symbols are searched first in libraries loaded through Libmosaic's class loader, for
     * instance with System.load or System.loadLibrary, and then in the native linker's default
     * lookup. A name found in a loaded library wins over one in the default lookup.
     */
    static final SymbolLookup SYMBOL_LOOKUP = SymbolLookup.loaderLookup().or(Linker.nativeLinker().defaultLookup());
    /**
     * Maps C scalar types onto fixed-size Java layouts. C_BOOL is one byte, and C_CHAR is a signed
     * byte, so an unsigned C char of 200 reads back as -56.
     */
    public static final ValueLayout.OfBoolean C_BOOL = ValueLayout.JAVA_BOOLEAN;
    public static final ValueLayout.OfByte C_CHAR = ValueLayout.JAVA_BYTE;
    public static final ValueLayout.OfShort C_SHORT = ValueLayout.JAVA_SHORT;
    public static final ValueLayout.OfInt C_INT = ValueLayout.JAVA_INT;
    /**
     * Eight bytes wide. C_LONG further down is this same JAVA_LONG object, which fits with
     * __WORDSIZE being 64.
     */
    public static final ValueLayout.OfLong C_LONG_LONG = ValueLayout.JAVA_LONG;
    public static final ValueLayout.OfFloat C_FLOAT = ValueLayout.JAVA_FLOAT;
    public static final ValueLayout.OfDouble C_DOUBLE = ValueLayout.JAVA_DOUBLE;
    /**
     * A pointer layout whose target is a byte sequence of Long.MAX_VALUE elements. Any address
     * read through it, including a pointer returned by a downcall, comes back as a segment of that
     * size, so it can be read without reinterpret. That size says nothing about how much memory
     * actually lies behind the pointer.
     */
    public static final AddressLayout C_POINTER = ValueLayout.ADDRESS
            .withTargetLayout(MemoryLayout.sequenceLayout(java.lang.Long.MAX_VALUE, ValueLayout.JAVA_BYTE));
    public static final ValueLayout.OfLong C_LONG = ValueLayout.JAVA_LONG;
    /**
     * Each macro value becomes a private int constant returned by a public method of the same
     * name. Casting the long literal to int leaves every value in this block unchanged, because
     * all of them fit in 32 bits.
     */
    private static final int true_ = (int)1L;
    private static final int false_ = (int)0L;
    private static final int __bool_true_false_are_defined = (int)1L;
    /**
     * Word size in bits for the target these constants describe; it agrees with the 8-byte C_LONG
     * above.
     */
    private static final int __WORDSIZE = (int)64L;
    private static final int __has_safe_buffers = (int)0L;
    /**
     * These Darwin flags, down to __has_ptrcheck, are fixed numbers. Nothing in this class
     * compares them with the system it runs on.
     */
    private static final int __DARWIN_ONLY_64_BIT_INO_T = (int)1L;
    private static final int __DARWIN_ONLY_UNIX_CONFORMANCE = (int)1L;
    private static final int __DARWIN_ONLY_VERS_1050 = (int)1L;
    private static final int __DARWIN_UNIX03 = (int)1L;
    private static final int __DARWIN_64_BIT_INO_T = (int)1L;
    private static final int __DARWIN_VERS_1050 = (int)1L;
    private static final int __DARWIN_NON_CANCELABLE = (int)0L;
    private static final int __STDC_WANT_LIB_EXT1__ = (int)1L;
    private static final int __DARWIN_NO_LONG_LONG = (int)0L;
    private static final int _DARWIN_FEATURE_64_BIT_INODE = (int)1L;
    private static final int _DARWIN_FEATURE_ONLY_64_BIT_INODE = (int)1L;
    private static final int _DARWIN_FEATURE_ONLY_VERS_1050 = (int)1L;
    private static final int _DARWIN_FEATURE_ONLY_UNIX_CONFORMANCE = (int)1L;
    private static final int _DARWIN_FEATURE_UNIX_CONFORMANCE = (int)3L;
    private static final int __has_ptrcheck = (int)0L;
    private static final int __PTHREAD_SIZE__ = (int)8176L;
    private static final int __PTHREAD_ATTR_SIZE__ = (int)56L;
    private static final int __PTHREAD_MUTEXATTR_SIZE__ = (int)8L;
    private static final int __PTHREAD_MUTEX_SIZE__ = (int)56L;
    private static final int __PTHREAD_CONDATTR_SIZE__ = (int)8L;
    private static final int __PTHREAD_COND_SIZE__ = (int)40L;
    private static final int __PTHREAD_ONCE_SIZE__ = (int)8L;
    private static final int __PTHREAD_RWLOCK_SIZE__ = (int)192L;
    private static final int __PTHREAD_RWLOCKATTR_SIZE__ = (int)16L;
    /**
     * Limits of the fixed-width integer types. The unsigned 8- and 16-bit maxima, 255 and 65535,
     * fit in a signed int, unlike UINT32_MAX further down, which wraps.
     */
    private static final int INT8_MAX = (int)127L;
    private static final int INT16_MAX = (int)32767L;
    private static final int INT32_MAX = (int)2147483647L;
    private static final int UINT8_MAX = (int)255L;
    private static final int UINT16_MAX = (int)65535L;

    /**
     * {@snippet lang=c :
     * true
     * }
     */
    public static int true_() {
        // The field is a compile-time constant, so javac folds 1 directly into this return. Every
        // accessor in this group works the same way and reads nothing at run time.
        return true_;
    }
    /**
     * {@snippet lang=c :
     * false
     * }
     */
    public static int false_() {
        return false_;
    }
    /**
     * {@snippet lang=c :
     * __bool_true_false_are_defined
     * }
     */
    public static int __bool_true_false_are_defined() {
        return __bool_true_false_are_defined;
    }
    /**
     * {@snippet lang=c :
     * __WORDSIZE
     * }
     */
    public static int __WORDSIZE() {
        // Returns 64, as an int like the other macro accessors in this block.
        return __WORDSIZE;
    }
    /**
     * {@snippet lang=c :
     * __has_safe_buffers
     * }
     */
    public static int __has_safe_buffers() {
        return __has_safe_buffers;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_ONLY_64_BIT_INO_T
     * }
     */
    public static int __DARWIN_ONLY_64_BIT_INO_T() {
        return __DARWIN_ONLY_64_BIT_INO_T;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_ONLY_UNIX_CONFORMANCE
     * }
     */
    public static int __DARWIN_ONLY_UNIX_CONFORMANCE() {
        return __DARWIN_ONLY_UNIX_CONFORMANCE;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_ONLY_VERS_1050
     * }
     */
    public static int __DARWIN_ONLY_VERS_1050() {
        return __DARWIN_ONLY_VERS_1050;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_UNIX03
     * }
     */
    public static int __DARWIN_UNIX03() {
        return __DARWIN_UNIX03;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_64_BIT_INO_T
     * }
     */
    public static int __DARWIN_64_BIT_INO_T() {
        return __DARWIN_64_BIT_INO_T;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_VERS_1050
     * }
     */
    public static int __DARWIN_VERS_1050() {
        return __DARWIN_VERS_1050;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_NON_CANCELABLE
     * }
     */
    public static int __DARWIN_NON_CANCELABLE() {
        return __DARWIN_NON_CANCELABLE;
    }
    /**
     * {@snippet lang=c :
     * __STDC_WANT_LIB_EXT1__
     * }
     */
    public static int __STDC_WANT_LIB_EXT1__() {
        return __STDC_WANT_LIB_EXT1__;
    }
    /**
     * {@snippet lang=c :
     * __DARWIN_NO_LONG_LONG
     * }
     */
    public static int __DARWIN_NO_LONG_LONG() {
        return __DARWIN_NO_LONG_LONG;
    }
    /**
     * {@snippet lang=c :
     * _DARWIN_FEATURE_64_BIT_INODE
     * }
     */
    public static int _DARWIN_FEATURE_64_BIT_INODE() {
        return _DARWIN_FEATURE_64_BIT_INODE;
    }
    /**
     * {@snippet lang=c :
     * _DARWIN_FEATURE_ONLY_64_BIT_INODE
     * }
     */
    public static int _DARWIN_FEATURE_ONLY_64_BIT_INODE() {
        return _DARWIN_FEATURE_ONLY_64_BIT_INODE;
    }
    /**
     * {@snippet lang=c :
     * _DARWIN_FEATURE_ONLY_VERS_1050
     * }
     */
    public static int _DARWIN_FEATURE_ONLY_VERS_1050() {
        return _DARWIN_FEATURE_ONLY_VERS_1050;
    }
    /**
     * {@snippet lang=c :
     * _DARWIN_FEATURE_ONLY_UNIX_CONFORMANCE
     * }
     */
    public static int _DARWIN_FEATURE_ONLY_UNIX_CONFORMANCE() {
        return _DARWIN_FEATURE_ONLY_UNIX_CONFORMANCE;
    }
    /**
     * {@snippet lang=c :
     * _DARWIN_FEATURE_UNIX_CONFORMANCE
     * }
     */
    public static int _DARWIN_FEATURE_UNIX_CONFORMANCE() {
        return _DARWIN_FEATURE_UNIX_CONFORMANCE;
    }
    /**
     * {@snippet lang=c :
     * __has_ptrcheck
     * }
     */
    public static int __has_ptrcheck() {
        return __has_ptrcheck;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_SIZE__
     * }
     */
    public static int __PTHREAD_SIZE__() {
        // Returns 8176 from the private constant. Like the other pthread size accessors here, it
        // reports the number held in this class rather than asking the running system.
        return __PTHREAD_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_ATTR_SIZE__
     * }
     */
    public static int __PTHREAD_ATTR_SIZE__() {
        return __PTHREAD_ATTR_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_MUTEXATTR_SIZE__
     * }
     */
    public static int __PTHREAD_MUTEXATTR_SIZE__() {
        return __PTHREAD_MUTEXATTR_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_MUTEX_SIZE__
     * }
     */
    public static int __PTHREAD_MUTEX_SIZE__() {
        return __PTHREAD_MUTEX_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_CONDATTR_SIZE__
     * }
     */
    public static int __PTHREAD_CONDATTR_SIZE__() {
        return __PTHREAD_CONDATTR_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_COND_SIZE__
     * }
     */
    public static int __PTHREAD_COND_SIZE__() {
        return __PTHREAD_COND_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_ONCE_SIZE__
     * }
     */
    public static int __PTHREAD_ONCE_SIZE__() {
        return __PTHREAD_ONCE_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_RWLOCK_SIZE__
     * }
     */
    public static int __PTHREAD_RWLOCK_SIZE__() {
        return __PTHREAD_RWLOCK_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * __PTHREAD_RWLOCKATTR_SIZE__
     * }
     */
    public static int __PTHREAD_RWLOCKATTR_SIZE__() {
        return __PTHREAD_RWLOCKATTR_SIZE__;
    }
    /**
     * {@snippet lang=c :
     * INT8_MAX
     * }
     */
    public static int INT8_MAX() {
        return INT8_MAX;
    }
    /**
     * {@snippet lang=c :
     * INT16_MAX
     * }
     */
    public static int INT16_MAX() {
        return INT16_MAX;
    }
    /**
     * {@snippet lang=c :
     * INT32_MAX
     * }
     */
    public static int INT32_MAX() {
        return INT32_MAX;
    }
    /**
     * {@snippet lang=c :
     * UINT8_MAX
     * }
     */
    public static int UINT8_MAX() {
        // Returns 255. A byte read through uint8_t is signed and reaches only 127, so mask it
        // first: (byte)-1 & 0xFF gives 255, which equals this value.
        return UINT8_MAX;
    }
    /**
     * {@snippet lang=c :
     * UINT16_MAX
     * }
     */
    public static int UINT16_MAX() {
        // Returns 65535. A short read through uint16_t needs & 0xFFFF before the comparison:
        // (short)-1 & 0xFFFF gives 65535.
        return UINT16_MAX;
    }
    /**
     * Typedef aliases: each name points to the layout of its underlying C type, so signed and
     * unsigned variants share one layout object. uint32_t and int32_t are the same OfInt, and
     * 4000000000 stored through uint32_t reads back as -294967296.
     */
    public static final OfByte int8_t = Libmosaic.C_CHAR;
    public static final OfShort int16_t = Libmosaic.C_SHORT;
    public static final OfInt int32_t = Libmosaic.C_INT;
    public static final OfLong int64_t = Libmosaic.C_LONG_LONG;
    /**
     * The unsigned aliases carry no unsignedness. Values read through them need
     * Byte.toUnsignedInt, Short.toUnsignedInt or Integer.toUnsignedLong to recover the C value.
     */
    public static final OfByte uint8_t = Libmosaic.C_CHAR;
    public static final OfShort uint16_t = Libmosaic.C_SHORT;
    public static final OfInt uint32_t = Libmosaic.C_INT;
    public static final OfLong uint64_t = Libmosaic.C_LONG_LONG;
    /**
     * The least and fast variants of every width use the plain layout of that width, so
     * uint_fast8_t is one byte here, like uint8_t.
     */
    public static final OfByte int_least8_t = Libmosaic.C_CHAR;
    public static final OfShort int_least16_t = Libmosaic.C_SHORT;
    public static final OfInt int_least32_t = Libmosaic.C_INT;
    public static final OfLong int_least64_t = Libmosaic.C_LONG_LONG;
    public static final OfByte uint_least8_t = Libmosaic.C_CHAR;
    public static final OfShort uint_least16_t = Libmosaic.C_SHORT;
    public static final OfInt uint_least32_t = Libmosaic.C_INT;
    public static final OfLong uint_least64_t = Libmosaic.C_LONG_LONG;
    public static final OfByte int_fast8_t = Libmosaic.C_CHAR;
    public static final OfShort int_fast16_t = Libmosaic.C_SHORT;
    public static final OfInt int_fast32_t = Libmosaic.C_INT;
    public static final OfLong int_fast64_t = Libmosaic.C_LONG_LONG;
    public static final OfByte uint_fast8_t = Libmosaic.C_CHAR;
    public static final OfShort uint_fast16_t = Libmosaic.C_SHORT;
    public static final OfInt uint_fast32_t = Libmosaic.C_INT;
    public static final OfLong uint_fast64_t = Libmosaic.C_LONG_LONG;
    public static final OfByte __int8_t = Libmosaic.C_CHAR;
    public static final OfByte __uint8_t = Libmosaic.C_CHAR;
    public static final OfShort __int16_t = Libmosaic.C_SHORT;
    public static final OfShort __uint16_t = Libmosaic.C_SHORT;
    public static final OfInt __int32_t = Libmosaic.C_INT;
    public static final OfInt __uint32_t = Libmosaic.C_INT;
    public static final OfLong __int64_t = Libmosaic.C_LONG_LONG;
    public static final OfLong __uint64_t = Libmosaic.C_LONG_LONG;
    /**
     * Darwin typedefs mapped to C_LONG or C_LONG_LONG are 8 bytes wide, and those mapped to C_INT
     * are 4 bytes wide.
     */
    public static final OfLong __darwin_intptr_t = Libmosaic.C_LONG;
    public static final OfInt __darwin_natural_t = Libmosaic.C_INT;
    public static final OfInt __darwin_ct_rune_t = Libmosaic.C_INT;
    public static final OfLong __darwin_ptrdiff_t = Libmosaic.C_LONG;
    public static final OfLong __darwin_size_t = Libmosaic.C_LONG;
    /**
     * __darwin_va_list is the ordinary C_POINTER layout, so a value read through it is an address
     * segment with the large target, not a list of arguments.
     */
    public static final AddressLayout __darwin_va_list = Libmosaic.C_POINTER;
    public static final OfInt __darwin_wchar_t = Libmosaic.C_INT;
    public static final OfInt __darwin_rune_t = Libmosaic.C_INT;
    public static final OfInt __darwin_wint_t = Libmosaic.C_INT;
    public static final OfLong __darwin_clock_t = Libmosaic.C_LONG;
    public static final OfInt __darwin_socklen_t = Libmosaic.C_INT;
    public static final OfLong __darwin_ssize_t = Libmosaic.C_LONG;
    public static final OfLong __darwin_time_t = Libmosaic.C_LONG;
    public static final OfLong __darwin_blkcnt_t = Libmosaic.C_LONG_LONG;
    public static final OfInt __darwin_blksize_t = Libmosaic.C_INT;
    public static final OfInt __darwin_dev_t = Libmosaic.C_INT;
    public static final OfInt __darwin_fsblkcnt_t = Libmosaic.C_INT;
    public static final OfInt __darwin_fsfilcnt_t = Libmosaic.C_INT;
    public static final OfInt __darwin_gid_t = Libmosaic.C_INT;
    public static final OfInt __darwin_id_t = Libmosaic.C_INT;
    public static final OfLong __darwin_ino64_t = Libmosaic.C_LONG_LONG;
    public static final OfLong __darwin_ino_t = Libmosaic.C_LONG_LONG;
    public static final OfInt __darwin_mach_port_name_t = Libmosaic.C_INT;
    public static final OfInt __darwin_mach_port_t = Libmosaic.C_INT;
    /**
     * A 2-byte signed layout. Mode values with bit 0x8000 set read back negative: 0x8000 comes
     * back as -32768.
     */
    public static final OfShort __darwin_mode_t = Libmosaic.C_SHORT;
    public static final OfLong __darwin_off_t = Libmosaic.C_LONG_LONG;
    public static final OfInt __darwin_pid_t = Libmosaic.C_INT;
    public static final OfInt __darwin_sigset_t = Libmosaic.C_INT;
    public static final OfInt __darwin_suseconds_t = Libmosaic.C_INT;
    public static final OfInt __darwin_uid_t = Libmosaic.C_INT;
    public static final OfInt __darwin_useconds_t = Libmosaic.C_INT;
    public static final OfLong __darwin_pthread_key_t = Libmosaic.C_LONG;
    /**
     * A pointer layout, so a thread handle read through it is a MemorySegment address, not a
     * number.
     */
    public static final AddressLayout __darwin_pthread_t = Libmosaic.C_POINTER;
    public static final OfByte u_int8_t = Libmosaic.C_CHAR;
    public static final OfShort u_int16_t = Libmosaic.C_SHORT;
    public static final OfInt u_int32_t = Libmosaic.C_INT;
    public static final OfLong u_int64_t = Libmosaic.C_LONG_LONG;
    /**
     * register_t and the user_ and syscall_arg_t aliases are all the 8-byte long layout, whatever
     * their signedness in C.
     */
    public static final OfLong register_t = Libmosaic.C_LONG_LONG;
    public static final OfLong uintptr_t = Libmosaic.C_LONG;
    public static final OfLong user_addr_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_size_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_ssize_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_long_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_ulong_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_time_t = Libmosaic.C_LONG_LONG;
    public static final OfLong user_off_t = Libmosaic.C_LONG_LONG;
    public static final OfLong syscall_arg_t = Libmosaic.C_LONG_LONG;
    public static final OfLong intptr_t = Libmosaic.C_LONG;
    /**
     * intmax_t and uintmax_t share the 8-byte C_LONG layout, matching INTMAX_MAX and UINTMAX_MAX
     * further down.
     */
    public static final OfLong intmax_t = Libmosaic.C_LONG;
    public static final OfLong uintmax_t = Libmosaic.C_LONG;
    /**
     * Like testTty_init, and unlike the other functions, tty_init is reached through an invoker
     * object built by makeInvoker. Its descriptor has no fixed arguments, and extra variadic
     * argument layouts can be appended. The function returns a struct by value, so every call also
     * needs a SegmentAllocator for the result.
     */
    public static class tty_init {

        /**
         * Holds only the return layout. makeInvoker appends the caller's argument layouts to it,
         * and the argument count of this descriptor, zero, sets where the variadic arguments
         * begin.
         */
        private static final java.lang.foreign.FunctionDescriptor BASE_DESC = java.lang.foreign.FunctionDescriptor.of(MosaicTtyInitResult.layout());
        /**
         * Resolved when this class initializes, so a missing tty_init symbol fails on first use of
         * the class, before any invoker can exist.
         */
        private static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_init");
        public static MemorySegment address() {
            // The same zero-length symbol segment on every call.
            return ADDR;
        }
        /**
         * The linked downcall handle, including the variadic layouts this invoker was built with
         * and the leading SegmentAllocator the linker adds for the struct return.
         */
        private final java.lang.invoke.MethodHandle handle;

        /**
         * The descriptor of this function pointer
         */
        private final FunctionDescriptor descriptor;

        /**
         * Takes handle's trailing arguments as one Object[] of fixed length, so apply can receive
         * them as varargs.
         */
        private final MethodHandle spreader;

        /**
         * Private, so instances come only from makeInvoker, which keeps handle, descriptor and
         * spreader consistent with one another.
         */
        private tty_init(java.lang.invoke.MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }


        /**
         * Variadic invoker class for:
         * {@snippet lang=c :
         * MosaicTtyInitResult tty_init()
         * }
         */
        public static tty_init makeInvoker(
            java.lang.foreign.MemoryLayout... layouts
        ){
            // Fixed arguments come first (there are none), then each given layout in order.
            // makeInvoker(C_INT, C_POINTER) yields a descriptor that takes an int and then a
            // pointer.
            FunctionDescriptor desc = BASE_DESC.appendArgumentLayouts(layouts);
            // The variadic index is the fixed-argument count, zero here, so every appended layout
            // is passed using the platform's variadic calling convention.
            Linker.Option variadic = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            // Linking happens here, once per makeInvoker call, and not in apply. Reusing one
            // invoker for calls with the same layouts avoids linking again.
            MethodHandle mh = Linker.nativeLinker().downcallHandle(ADDR, desc, variadic);
            // Gathers the last layouts.length parameters into an Object[] and leaves the
            // SegmentAllocator as a separate first parameter. With two layouts, apply must get
            // exactly two arguments of matching boxed types.
            MethodHandle spreader = mh.asSpreader(Object[].class, layouts.length);
            return new tty_init(mh, desc, spreader);
        }

        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return this.descriptor;
        }

        /**
         * Spreads args over the variadic parameters and returns the struct segment that the linker
         * allocated through allocator. That segment lives as long as allocator's memory does.
         */
        public MemorySegment apply(java.lang.foreign.SegmentAllocator allocator, Object... args) {
            try {
                if (Libmosaic.TRACE_DOWNCALLS) {
                    traceDowncall("tty_init", allocator, args);
                }
                // invokeExact requires the call site's type to equal the spreader's
                // (SegmentAllocator, Object[])MemorySegment. The declared parameter types supply
                // the arguments' types, and the cast supplies the return type.
                return (MemorySegment)spreader.invokeExact(allocator, args);
            } catch (IllegalArgumentException | ClassCastException ex) {
                 throw ex;
            } catch (Throwable ex) {
                // Any other throwable from the call path is wrapped, with the original kept as the
                // cause.
                throw new AssertionError("should not reach here", ex);
            }
        }
    }

    /**
     * Private holder: its static fields are created on first access, in textual order. DESC and
     * ADDR come first because HANDLE needs both.
     */
    private static class tty_setCallback {
        /**
         * A void function taking two pointers, hence ofVoid with two C_POINTER arguments.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.ofVoid(
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_setCallback");

        /**
         * Linked with no options. The handle's Java type is (MemorySegment, MemorySegment)void.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * void tty_setCallback(const MosaicTty *tty, void *callback)
     * }
     */
    public static FunctionDescriptor tty_setCallback$descriptor() {
        // Even asking for the descriptor initializes the whole holder, so this call already
        // resolves and links tty_setCallback and can throw UnsatisfiedLinkError.
        return tty_setCallback.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * void tty_setCallback(const MosaicTty *tty, void *callback)
     * }
     */
    public static MethodHandle tty_setCallback$handle() {
        return tty_setCallback.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * void tty_setCallback(const MosaicTty *tty, void *callback)
     * }
     */
    public static MemorySegment tty_setCallback$address() {
        // The zero-length segment at the symbol's address, as returned by findOrThrow.
        return tty_setCallback.ADDR;
    }

    /**
     * {@snippet lang=c :
     * void tty_setCallback(const MosaicTty *tty, void *callback)
     * }
     */
    public static void tty_setCallback(MemorySegment tty, MemorySegment callback) {
        // Reading HANDLE initializes the holder on first use, so an unresolved symbol fails here,
        // before any trace line is printed.
        var mh$ = tty_setCallback.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_setCallback", tty, callback);
            }
            // Written as a statement, so the call site's type has a void return and matches the
            // handle exactly; any cast or assignment here would break the exact match.
            mh$.invokeExact(tty, callback);
        } catch (Throwable ex$) {
           // Every failure reaches the caller as this AssertionError with the original as its
           // cause. That includes a type mismatch and the IllegalArgumentException the linker
           // raises for a segment it cannot pass, such as one backed by a Java heap array.
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * tty_read returns a struct by value, so the linker adds a leading SegmentAllocator parameter
     * to HANDLE and uses it to allocate the MosaicTtyIoResult bytes on each call.
     */
    private static class tty_read {
        /**
         * The return layout comes first, then the tty pointer, the buffer pointer and the int
         * count, in the order of the C parameters.
         */
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIoResult.layout(),
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_read");

        /**
         * The handle's type is (SegmentAllocator, MemorySegment, MemorySegment, int)MemorySegment.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_read(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static FunctionDescriptor tty_read$descriptor() {
        return tty_read.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_read(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MethodHandle tty_read$handle() {
        // Anyone calling this handle directly must pass a SegmentAllocator first, ahead of the
        // three C arguments.
        return tty_read.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_read(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment tty_read$address() {
        return tty_read.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_read(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment tty_read(SegmentAllocator allocator, MemorySegment tty, MemorySegment buffer, int count) {
        // The returned struct is allocated from allocator, so it stays valid only as long as that
        // allocator's memory does. An arena closed before the result is read invalidates it.
        var mh$ = tty_read.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_read", allocator, tty, buffer, count);
            }
            // Arguments must follow DESC's order. Swapping buffer and count fails the exact type
            // check, because their types differ.
            return (MemorySegment)mh$.invokeExact(allocator, tty, buffer, count);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as tty_read, with one more int, timeoutMillis, after count.
     */
    private static class tty_readWithTimeout {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIoResult.layout(),
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT,
            Libmosaic.C_INT
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_readWithTimeout");

        /**
         * The handle's type is (SegmentAllocator, MemorySegment, MemorySegment, int,
         * int)MemorySegment.
         */
        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_readWithTimeout(const MosaicTty *tty, const uint8_t *buffer, int count, int timeoutMillis)
     * }
     */
    public static FunctionDescriptor tty_readWithTimeout$descriptor() {
        return tty_readWithTimeout.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_readWithTimeout(const MosaicTty *tty, const uint8_t *buffer, int count, int timeoutMillis)
     * }
     */
    public static MethodHandle tty_readWithTimeout$handle() {
        return tty_readWithTimeout.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_readWithTimeout(const MosaicTty *tty, const uint8_t *buffer, int count, int timeoutMillis)
     * }
     */
    public static MemorySegment tty_readWithTimeout$address() {
        return tty_readWithTimeout.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_readWithTimeout(const MosaicTty *tty, const uint8_t *buffer, int count, int timeoutMillis)
     * }
     */
    public static MemorySegment tty_readWithTimeout(SegmentAllocator allocator, MemorySegment tty, MemorySegment buffer, int count, int timeoutMillis) {
        var mh$ = tty_readWithTimeout.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_readWithTimeout", allocator, tty, buffer, count, timeoutMillis);
            }
            // count and timeoutMillis are adjacent ints, so swapping them still type-checks. Only
            // their position tells the native side which value is which.
            return (MemorySegment)mh$.invokeExact(allocator, tty, buffer, count, timeoutMillis);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Returns a plain int, so no allocator is involved and the handle's type is
     * (MemorySegment)int.
     */
    private static class tty_interruptRead {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_interruptRead");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int tty_interruptRead(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_interruptRead$descriptor() {
        return tty_interruptRead.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int tty_interruptRead(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_interruptRead$handle() {
        return tty_interruptRead.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int tty_interruptRead(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_interruptRead$address() {
        return tty_interruptRead.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tty_interruptRead(const MosaicTty *tty)
     * }
     */
    public static int tty_interruptRead(MemorySegment tty) {
        var mh$ = tty_interruptRead.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_interruptRead", tty);
            }
            // The (int) cast gives the call site the primitive int return the handle has. Casting
            // to Integer instead would not match invokeExact.
            return (int)mh$.invokeExact(tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Descriptor has the same shape as tty_read's; only the symbol it binds differs.
     */
    private static class tty_write {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIoResult.layout(),
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT
        );

        /**
         * Resolved separately from tty_read, so either symbol can be missing without affecting the
         * other.
         */
        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_write");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_write(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static FunctionDescriptor tty_write$descriptor() {
        return tty_write.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_write(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MethodHandle tty_write$handle() {
        return tty_write.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_write(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment tty_write$address() {
        return tty_write.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIoResult tty_write(const MosaicTty *tty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment tty_write(SegmentAllocator allocator, MemorySegment tty, MemorySegment buffer, int count) {
        var mh$ = tty_write.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_write", allocator, tty, buffer, count);
            }
            // Result memory again comes from allocator. A confined arena keeps it valid until the
            // arena closes, and an automatic one until the segment becomes unreachable.
            return (MemorySegment)mh$.invokeExact(allocator, tty, buffer, count);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Returns a MosaicTtyIsTtyResult struct by value, allocated through the caller's
     * SegmentAllocator, from a single pointer argument.
     */
    private static class tty_stdin_is_tty {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIsTtyResult.layout(),
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_stdin_is_tty");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdin_is_tty(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_stdin_is_tty$descriptor() {
        return tty_stdin_is_tty.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdin_is_tty(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_stdin_is_tty$handle() {
        return tty_stdin_is_tty.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdin_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stdin_is_tty$address() {
        return tty_stdin_is_tty.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdin_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stdin_is_tty(SegmentAllocator allocator, MemorySegment tty) {
        var mh$ = tty_stdin_is_tty.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_stdin_is_tty", allocator, tty);
            }
            // The handle's type is (SegmentAllocator, MemorySegment)MemorySegment, which the
            // declared parameter types and the cast reproduce exactly.
            return (MemorySegment)mh$.invokeExact(allocator, tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same descriptor shape as tty_stdin_is_tty, bound to its own symbol and holder.
     */
    private static class tty_stdout_is_tty {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIsTtyResult.layout(),
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_stdout_is_tty");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdout_is_tty(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_stdout_is_tty$descriptor() {
        return tty_stdout_is_tty.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdout_is_tty(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_stdout_is_tty$handle() {
        return tty_stdout_is_tty.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdout_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stdout_is_tty$address() {
        return tty_stdout_is_tty.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stdout_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stdout_is_tty(SegmentAllocator allocator, MemorySegment tty) {
        var mh$ = tty_stdout_is_tty.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_stdout_is_tty", allocator, tty);
            }
            return (MemorySegment)mh$.invokeExact(allocator, tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same descriptor shape again; the three is_tty holders initialize independently of one
     * another.
     */
    private static class tty_stderr_is_tty {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIsTtyResult.layout(),
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_stderr_is_tty");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stderr_is_tty(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_stderr_is_tty$descriptor() {
        return tty_stderr_is_tty.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stderr_is_tty(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_stderr_is_tty$handle() {
        return tty_stderr_is_tty.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stderr_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stderr_is_tty$address() {
        return tty_stderr_is_tty.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIsTtyResult tty_stderr_is_tty(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_stderr_is_tty(SegmentAllocator allocator, MemorySegment tty) {
        var mh$ = tty_stderr_is_tty.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_stderr_is_tty", allocator, tty);
            }
            return (MemorySegment)mh$.invokeExact(allocator, tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Pointer in, int out; the wrapper passes the int back without interpreting it.
     */
    private static class tty_enableRawMode {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_enableRawMode");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int tty_enableRawMode(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_enableRawMode$descriptor() {
        return tty_enableRawMode.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int tty_enableRawMode(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_enableRawMode$handle() {
        return tty_enableRawMode.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int tty_enableRawMode(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_enableRawMode$address() {
        return tty_enableRawMode.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tty_enableRawMode(const MosaicTty *tty)
     * }
     */
    public static int tty_enableRawMode(MemorySegment tty) {
        var mh$ = tty_enableRawMode.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_enableRawMode", tty);
            }
            // The native int goes to the caller unchanged. This wrapper attaches no meaning to any
            // particular value.
            return (int)mh$.invokeExact(tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same (MemorySegment)int shape as tty_enableRawMode, resolved under its own symbol name.
     */
    private static class tty_enableWindowResizeEvents {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_enableWindowResizeEvents");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int tty_enableWindowResizeEvents(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_enableWindowResizeEvents$descriptor() {
        return tty_enableWindowResizeEvents.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int tty_enableWindowResizeEvents(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_enableWindowResizeEvents$handle() {
        return tty_enableWindowResizeEvents.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int tty_enableWindowResizeEvents(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_enableWindowResizeEvents$address() {
        return tty_enableWindowResizeEvents.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tty_enableWindowResizeEvents(const MosaicTty *tty)
     * }
     */
    public static int tty_enableWindowResizeEvents(MemorySegment tty) {
        var mh$ = tty_enableWindowResizeEvents.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_enableWindowResizeEvents", tty);
            }
            // Returns the native int unchanged, like the other int-returning wrappers.
            return (int)mh$.invokeExact(tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Returns a MosaicTtyTerminalSizeResult struct by value, so this holder's handle also takes a
     * leading SegmentAllocator.
     */
    private static class tty_currentTerminalSize {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyTerminalSizeResult.layout(),
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_currentTerminalSize");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyTerminalSizeResult tty_currentTerminalSize(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_currentTerminalSize$descriptor() {
        return tty_currentTerminalSize.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyTerminalSizeResult tty_currentTerminalSize(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_currentTerminalSize$handle() {
        return tty_currentTerminalSize.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyTerminalSizeResult tty_currentTerminalSize(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_currentTerminalSize$address() {
        return tty_currentTerminalSize.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyTerminalSizeResult tty_currentTerminalSize(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_currentTerminalSize(SegmentAllocator allocator, MemorySegment tty) {
        var mh$ = tty_currentTerminalSize.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_currentTerminalSize", allocator, tty);
            }
            // The linker copies the returned struct into memory obtained from allocator and
            // returns that segment, sized to MosaicTtyTerminalSizeResult.layout().
            return (MemorySegment)mh$.invokeExact(allocator, tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Pointer in, int out, like tty_enableRawMode.
     */
    private static class tty_reset {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_reset");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int tty_reset(const MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_reset$descriptor() {
        return tty_reset.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int tty_reset(const MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_reset$handle() {
        return tty_reset.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int tty_reset(const MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_reset$address() {
        return tty_reset.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tty_reset(const MosaicTty *tty)
     * }
     */
    public static int tty_reset(MemorySegment tty) {
        var mh$ = tty_reset.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_reset", tty);
            }
            return (int)mh$.invokeExact(tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * The C parameter is a non-const MosaicTty*, unlike the const pointers the other tty_
     * functions take. In Java both are the same C_POINTER layout, so the types do not tell them
     * apart.
     */
    private static class tty_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("tty_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int tty_free(MosaicTty *tty)
     * }
     */
    public static FunctionDescriptor tty_free$descriptor() {
        return tty_free.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int tty_free(MosaicTty *tty)
     * }
     */
    public static MethodHandle tty_free$handle() {
        return tty_free.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int tty_free(MosaicTty *tty)
     * }
     */
    public static MemorySegment tty_free$address() {
        return tty_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int tty_free(MosaicTty *tty)
     * }
     */
    public static int tty_free(MemorySegment tty) {
        var mh$ = tty_free.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("tty_free", tty);
            }
            // The wrapper leaves the tty segment itself untouched; it still holds the same address
            // after the call returns.
            return (int)mh$.invokeExact(tty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Invoker for testTty_init, built exactly like tty_init's but returning a
     * MosaicTestTtyInitResult struct.
     */
    public static class testTty_init {

        /**
         * Return layout only; argument layouts are appended by makeInvoker.
         */
        private static final java.lang.foreign.FunctionDescriptor BASE_DESC = java.lang.foreign.FunctionDescriptor.of(MosaicTestTtyInitResult.layout());
        /**
         * Resolved when this class first initializes, independently of tty_init.
         */
        private static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_init");
        public static MemorySegment address() {
            return ADDR;
        }
        private final java.lang.invoke.MethodHandle handle;

        /**
         * The descriptor of this function pointer
         */
        private final FunctionDescriptor descriptor;

        private final MethodHandle spreader;

        private testTty_init(java.lang.invoke.MethodHandle handle, FunctionDescriptor descriptor, MethodHandle spreader) {
            this.handle = handle;
            this.descriptor = descriptor;
            this.spreader = spreader;
        }


        /**
         * Variadic invoker class for:
         * {@snippet lang=c :
         * MosaicTestTtyInitResult testTty_init()
         * }
         */
        public static testTty_init makeInvoker(
            java.lang.foreign.MemoryLayout... layouts
        ){
            // Fixed arguments come first (there are none), followed by the given layouts in order.
            FunctionDescriptor desc = BASE_DESC.appendArgumentLayouts(layouts);
            // Zero fixed arguments, so every appended layout is treated as variadic.
            Linker.Option variadic = Linker.Option.firstVariadicArg(BASE_DESC.argumentLayouts().size());
            // A fresh link on every makeInvoker call; apply only reuses what was linked here.
            MethodHandle mh = Linker.nativeLinker().downcallHandle(ADDR, desc, variadic);
            // The spreader expects an Object[] whose length equals the number of layouts passed to
            // makeInvoker.
            MethodHandle spreader = mh.asSpreader(Object[].class, layouts.length);
            return new testTty_init(mh, desc, spreader);
        }

        public MethodHandle handle() {
            return handle;
        }

        public FunctionDescriptor descriptor() {
            return this.descriptor;
        }

        public MemorySegment apply(java.lang.foreign.SegmentAllocator allocator, Object... args) {
            try {
                if (Libmosaic.TRACE_DOWNCALLS) {
                    traceDowncall("testTty_init", allocator, args);
                }
                // The parameter types and the cast give the call site the spreader's exact type
                // (SegmentAllocator, Object[])MemorySegment.
                return (MemorySegment)spreader.invokeExact(allocator, args);
            } catch (IllegalArgumentException | ClassCastException ex) {
                 throw ex;
            } catch (Throwable ex) {
                throw new AssertionError("should not reach here", ex);
            }
        }
    }

    /**
     * Returns a pointer rather than a struct, so HANDLE takes no allocator and its type is
     * (MemorySegment)MemorySegment.
     */
    private static class testTty_getTty {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_getTty");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTty *testTty_getTty(const MosaicTestTty *testTty)
     * }
     */
    public static FunctionDescriptor testTty_getTty$descriptor() {
        return testTty_getTty.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTty *testTty_getTty(const MosaicTestTty *testTty)
     * }
     */
    public static MethodHandle testTty_getTty$handle() {
        return testTty_getTty.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTty *testTty_getTty(const MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_getTty$address() {
        return testTty_getTty.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTty *testTty_getTty(const MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_getTty(MemorySegment testTty) {
        var mh$ = testTty_getTty.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_getTty", testTty);
            }
            // The returned segment carries C_POINTER's Long.MAX_VALUE-byte target size and belongs
            // to the global scope, so Java never invalidates it. Java does not track how long the
            // memory behind it stays valid.
            return (MemorySegment)mh$.invokeExact(testTty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same descriptor shape as tty_write, but the first pointer is a MosaicTestTty, not a
     * MosaicTty.
     */
    private static class testTty_write {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIoResult.layout(),
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_write");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_write(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static FunctionDescriptor testTty_write$descriptor() {
        return testTty_write.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_write(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MethodHandle testTty_write$handle() {
        return testTty_write.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_write(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment testTty_write$address() {
        return testTty_write.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_write(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment testTty_write(SegmentAllocator allocator, MemorySegment testTty, MemorySegment buffer, int count) {
        var mh$ = testTty_write.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_write", allocator, testTty, buffer, count);
            }
            // The struct result is allocated through allocator, exactly as in tty_write.
            return (MemorySegment)mh$.invokeExact(allocator, testTty, buffer, count);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same shape as testTty_write, bound to the testTty_read symbol.
     */
    private static class testTty_read {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            MosaicTtyIoResult.layout(),
            Libmosaic.C_POINTER,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_read");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_read(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static FunctionDescriptor testTty_read$descriptor() {
        return testTty_read.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_read(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MethodHandle testTty_read$handle() {
        return testTty_read.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_read(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment testTty_read$address() {
        return testTty_read.ADDR;
    }

    /**
     * {@snippet lang=c :
     * MosaicTtyIoResult testTty_read(const MosaicTestTty *testTty, const uint8_t *buffer, int count)
     * }
     */
    public static MemorySegment testTty_read(SegmentAllocator allocator, MemorySegment testTty, MemorySegment buffer, int count) {
        var mh$ = testTty_read.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_read", allocator, testTty, buffer, count);
            }
            // The arguments follow DESC order: allocator first, then testTty, buffer and count.
            return (MemorySegment)mh$.invokeExact(allocator, testTty, buffer, count);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Pointer in, int out; no allocator is involved.
     */
    private static class testTty_interruptRead {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_interruptRead");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_interruptRead(const MosaicTestTty *testTty)
     * }
     */
    public static FunctionDescriptor testTty_interruptRead$descriptor() {
        return testTty_interruptRead.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_interruptRead(const MosaicTestTty *testTty)
     * }
     */
    public static MethodHandle testTty_interruptRead$handle() {
        return testTty_interruptRead.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_interruptRead(const MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_interruptRead$address() {
        return testTty_interruptRead.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_interruptRead(const MosaicTestTty *testTty)
     * }
     */
    public static int testTty_interruptRead(MemorySegment testTty) {
        var mh$ = testTty_interruptRead.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_interruptRead", testTty);
            }
            return (int)mh$.invokeExact(testTty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Four int arguments follow the pointer. They share one type, so only their order, columns,
     * rows, width, height, ties each Java parameter to its C parameter.
     */
    private static class testTty_resize {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER,
            Libmosaic.C_INT,
            Libmosaic.C_INT,
            Libmosaic.C_INT,
            Libmosaic.C_INT
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_resize");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_resize(const MosaicTestTty *testTty, int columns, int rows, int width, int height)
     * }
     */
    public static FunctionDescriptor testTty_resize$descriptor() {
        return testTty_resize.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_resize(const MosaicTestTty *testTty, int columns, int rows, int width, int height)
     * }
     */
    public static MethodHandle testTty_resize$handle() {
        return testTty_resize.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_resize(const MosaicTestTty *testTty, int columns, int rows, int width, int height)
     * }
     */
    public static MemorySegment testTty_resize$address() {
        return testTty_resize.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_resize(const MosaicTestTty *testTty, int columns, int rows, int width, int height)
     * }
     */
    public static int testTty_resize(MemorySegment testTty, int columns, int rows, int width, int height) {
        var mh$ = testTty_resize.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_resize", testTty, columns, rows, width, height);
            }
            // For example, testTty_resize(t, 80, 24, 640, 480) sends 80 as columns and 24 as rows.
            // Swapping the first two ints still links and runs, but sends rows as columns.
            return (int)mh$.invokeExact(testTty, columns, rows, width, height);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * C_BOOL is the one-byte JAVA_BOOLEAN layout, so a Java boolean maps directly onto the
     * handle's second parameter.
     */
    private static class testTty_sendFocusEvent {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER,
            Libmosaic.C_BOOL
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_sendFocusEvent");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_sendFocusEvent(const MosaicTestTty *testTty, bool focused)
     * }
     */
    public static FunctionDescriptor testTty_sendFocusEvent$descriptor() {
        return testTty_sendFocusEvent.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_sendFocusEvent(const MosaicTestTty *testTty, bool focused)
     * }
     */
    public static MethodHandle testTty_sendFocusEvent$handle() {
        return testTty_sendFocusEvent.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_sendFocusEvent(const MosaicTestTty *testTty, bool focused)
     * }
     */
    public static MemorySegment testTty_sendFocusEvent$address() {
        return testTty_sendFocusEvent.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_sendFocusEvent(const MosaicTestTty *testTty, bool focused)
     * }
     */
    public static int testTty_sendFocusEvent(MemorySegment testTty, boolean focused) {
        var mh$ = testTty_sendFocusEvent.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_sendFocusEvent", testTty, focused);
            }
            // The boolean must stay a primitive at this call site. A Boolean would change the call
            // site's type and fail invokeExact.
            return (int)mh$.invokeExact(testTty, focused);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Takes only the test tty pointer; nothing describing a key is passed through this binding.
     */
    private static class testTty_sendKeyEvent {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_sendKeyEvent");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_sendKeyEvent(const MosaicTestTty *testTty)
     * }
     */
    public static FunctionDescriptor testTty_sendKeyEvent$descriptor() {
        return testTty_sendKeyEvent.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_sendKeyEvent(const MosaicTestTty *testTty)
     * }
     */
    public static MethodHandle testTty_sendKeyEvent$handle() {
        return testTty_sendKeyEvent.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_sendKeyEvent(const MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_sendKeyEvent$address() {
        return testTty_sendKeyEvent.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_sendKeyEvent(const MosaicTestTty *testTty)
     * }
     */
    public static int testTty_sendKeyEvent(MemorySegment testTty) {
        var mh$ = testTty_sendKeyEvent.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_sendKeyEvent", testTty);
            }
            return (int)mh$.invokeExact(testTty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Same single-pointer, int-returning shape as testTty_sendKeyEvent.
     */
    private static class testTty_sendMouseEvent {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_sendMouseEvent");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_sendMouseEvent(const MosaicTestTty *testTty)
     * }
     */
    public static FunctionDescriptor testTty_sendMouseEvent$descriptor() {
        return testTty_sendMouseEvent.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_sendMouseEvent(const MosaicTestTty *testTty)
     * }
     */
    public static MethodHandle testTty_sendMouseEvent$handle() {
        return testTty_sendMouseEvent.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_sendMouseEvent(const MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_sendMouseEvent$address() {
        return testTty_sendMouseEvent.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_sendMouseEvent(const MosaicTestTty *testTty)
     * }
     */
    public static int testTty_sendMouseEvent(MemorySegment testTty) {
        var mh$ = testTty_sendMouseEvent.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_sendMouseEvent", testTty);
            }
            return (int)mh$.invokeExact(testTty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * A non-const pointer in C, like tty_free. In Java it is the same C_POINTER layout as every
     * other pointer argument.
     */
    private static class testTty_free {
        public static final FunctionDescriptor DESC = FunctionDescriptor.of(
            Libmosaic.C_INT,
            Libmosaic.C_POINTER
        );

        public static final MemorySegment ADDR = Libmosaic.findOrThrow("testTty_free");

        public static final MethodHandle HANDLE = Linker.nativeLinker().downcallHandle(ADDR, DESC);
    }

    /**
     * Function descriptor for:
     * {@snippet lang=c :
     * int testTty_free(MosaicTestTty *testTty)
     * }
     */
    public static FunctionDescriptor testTty_free$descriptor() {
        return testTty_free.DESC;
    }

    /**
     * Downcall method handle for:
     * {@snippet lang=c :
     * int testTty_free(MosaicTestTty *testTty)
     * }
     */
    public static MethodHandle testTty_free$handle() {
        return testTty_free.HANDLE;
    }

    /**
     * Address for:
     * {@snippet lang=c :
     * int testTty_free(MosaicTestTty *testTty)
     * }
     */
    public static MemorySegment testTty_free$address() {
        return testTty_free.ADDR;
    }

    /**
     * {@snippet lang=c :
     * int testTty_free(MosaicTestTty *testTty)
     * }
     */
    public static int testTty_free(MemorySegment testTty) {
        var mh$ = testTty_free.HANDLE;
        try {
            if (Libmosaic.TRACE_DOWNCALLS) {
                traceDowncall("testTty_free", testTty);
            }
            // Returns the native int unchanged and leaves testTty's segment as it was.
            return (int)mh$.invokeExact(testTty);
        } catch (Throwable ex$) {
           throw new AssertionError("should not reach here", ex$);
        }
    }

    /**
     * Holder that allocates the string once, on first initialization. Every later call returns
     * that same segment.
     */
    private static class __DARWIN_SUF_EXTSN {
        public static MemorySegment segment() {
            return __DARWIN_SUF_EXTSN.SEGMENT;
        }
        private static final MemorySegment SEGMENT;
        static {
            // allocateFrom writes the string's UTF-8 bytes followed by a NUL terminator, so the 13
            // characters take 14 bytes. The segment is writable and shared, so any write to it is
            // seen by every later caller.
            SEGMENT = Libmosaic.LIBRARY_ARENA.allocateFrom("$DARWIN_EXTSN");
        }
    }
    public static MemorySegment __DARWIN_SUF_EXTSN() {
        return __DARWIN_SUF_EXTSN.segment();
    }
    /**
     * These macro values are held as long, and their accessors return long rather than int.
     */
    private static final long __DARWIN_C_ANSI = 4096L;
    /**
     * __DARWIN_C_FULL and __DARWIN_C_LEVEL hold the same number, so both accessors return 900000.
     */
    private static final long __DARWIN_C_FULL = 900000L;
    private static final long __DARWIN_C_LEVEL = 900000L;
    /**
     * {@snippet lang=c :
     * 4096
     * }
     */
    public static long __DARWIN_C_ANSI() {
        return __DARWIN_C_ANSI;
    }
    /**
     * {@snippet lang=c :
     * 900000
     * }
     */
    public static long __DARWIN_C_FULL() {
        return __DARWIN_C_FULL;
    }
    /**
     * {@snippet lang=c :
     * 900000
     * }
     */
    public static long __DARWIN_C_LEVEL() {
        return __DARWIN_C_LEVEL;
    }
    /**
     * A zero-length segment at address 0. It equals MemorySegment.NULL and can be passed wherever
     * a pointer argument is expected.
     */
    private static final MemorySegment __DARWIN_NULL = MemorySegment.ofAddress(0L);
    /**
     * The same zero as __DARWIN_NULL, but held as a plain long rather than a segment.
     */
    private static final long USER_ADDR_NULL = 0L;
    private static final long INT64_MAX = 9223372036854775807L;
    /**
     * The signed minimums fit their Java types exactly: (int)-2147483648L is Integer.MIN_VALUE.
     */
    private static final int INT8_MIN = (int)-128L;
    private static final int INT16_MIN = (int)-32768L;
    private static final int INT32_MIN = (int)-2147483648L;
    private static final long INT64_MIN = -9223372036854775808L;
    /**
     * Unsigned maxima beyond the signed range wrap to -1. UINT32_MAX is the int with all 32 bits
     * set, and Integer.toUnsignedLong(UINT32_MAX) gives 4294967295.
     */
    private static final int UINT32_MAX = (int)-1L;
    /**
     * -1L has all 64 bits set. Long.toUnsignedString(-1L) gives 18446744073709551615, and signed
     * comparison places it below every positive long, so use Long.compareUnsigned.
     */
    private static final long UINT64_MAX = -1L;
    private static final int INT_LEAST8_MIN = (int)-128L;
    private static final int INT_LEAST16_MIN = (int)-32768L;
    private static final int INT_LEAST32_MIN = (int)-2147483648L;
    private static final long INT_LEAST64_MIN = -9223372036854775808L;
    private static final int INT_LEAST8_MAX = (int)127L;
    private static final int INT_LEAST16_MAX = (int)32767L;
    private static final int INT_LEAST32_MAX = (int)2147483647L;
    private static final long INT_LEAST64_MAX = 9223372036854775807L;
    private static final int UINT_LEAST8_MAX = (int)255L;
    private static final int UINT_LEAST16_MAX = (int)65535L;
    /**
     * Same wrap as UINT32_MAX: -1 as an int, meaning 4294967295 when read unsigned.
     */
    private static final int UINT_LEAST32_MAX = (int)-1L;
    private static final long UINT_LEAST64_MAX = -1L;
    private static final int INT_FAST8_MIN = (int)-128L;
    private static final int INT_FAST16_MIN = (int)-32768L;
    private static final int INT_FAST32_MIN = (int)-2147483648L;
    private static final long INT_FAST64_MIN = -9223372036854775808L;
    private static final int INT_FAST8_MAX = (int)127L;
    private static final int INT_FAST16_MAX = (int)32767L;
    private static final int INT_FAST32_MAX = (int)2147483647L;
    private static final long INT_FAST64_MAX = 9223372036854775807L;
    private static final int UINT_FAST8_MAX = (int)255L;
    private static final int UINT_FAST16_MAX = (int)65535L;
    private static final int UINT_FAST32_MAX = (int)-1L;
    private static final long UINT_FAST64_MAX = -1L;
    /**
     * Pointer-sized limits are 64-bit longs, consistent with the 8-byte intptr_t and uintptr_t
     * aliases above.
     */
    private static final long INTPTR_MAX = 9223372036854775807L;
    private static final long INTPTR_MIN = -9223372036854775808L;
    private static final long UINTPTR_MAX = -1L;
    private static final long INTMAX_MAX = 9223372036854775807L;
    private static final long UINTMAX_MAX = -1L;
    private static final long INTMAX_MIN = -9223372036854775808L;
    private static final long PTRDIFF_MIN = -9223372036854775808L;
    private static final long PTRDIFF_MAX = 9223372036854775807L;
    /**
     * SIZE_MAX wraps to -1L like UINT64_MAX, while RSIZE_MAX holds Long.MAX_VALUE, a positive
     * number.
     */
    private static final long SIZE_MAX = -1L;
    private static final long RSIZE_MAX = 9223372036854775807L;
    /**
     * The wide-character limits span the full signed int range, matching the 4-byte C_INT used for
     * __darwin_wchar_t and __darwin_wint_t.
     */
    private static final int WCHAR_MAX = (int)2147483647L;
    private static final int WCHAR_MIN = (int)-2147483648L;
    private static final int WINT_MIN = (int)-2147483648L;
    private static final int WINT_MAX = (int)2147483647L;
    private static final int SIG_ATOMIC_MIN = (int)-2147483648L;
    private static final int SIG_ATOMIC_MAX = (int)2147483647L;
    /**
     * {@snippet lang=c :
     * ((void *)0)
     * }
     */
    public static MemorySegment __DARWIN_NULL() {
        // The same segment object on every call.
        return __DARWIN_NULL;
    }
    /**
     * {@snippet lang=c :
     * 0
     * }
     */
    public static long USER_ADDR_NULL() {
        return USER_ADDR_NULL;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long INT64_MAX() {
        // Long.MAX_VALUE, the largest value a signed 64-bit field can hold.
        return INT64_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-128)
     * }
     */
    public static int INT8_MIN() {
        return INT8_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-32768)
     * }
     */
    public static int INT16_MIN() {
        return INT16_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int INT32_MIN() {
        return INT32_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long INT64_MIN() {
        return INT64_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-1)
     * }
     */
    public static int UINT32_MAX() {
        // Returns -1. Treating it as a count or size requires Integer.toUnsignedLong first.
        return UINT32_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long UINT64_MAX() {
        // Returns -1L. Compare it against other values with Long.compareUnsigned, not with <.
        return UINT64_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-128)
     * }
     */
    public static int INT_LEAST8_MIN() {
        return INT_LEAST8_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-32768)
     * }
     */
    public static int INT_LEAST16_MIN() {
        return INT_LEAST16_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int INT_LEAST32_MIN() {
        return INT_LEAST32_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long INT_LEAST64_MIN() {
        return INT_LEAST64_MIN;
    }
    /**
     * {@snippet lang=c :
     * 127
     * }
     */
    public static int INT_LEAST8_MAX() {
        return INT_LEAST8_MAX;
    }
    /**
     * {@snippet lang=c :
     * 32767
     * }
     */
    public static int INT_LEAST16_MAX() {
        return INT_LEAST16_MAX;
    }
    /**
     * {@snippet lang=c :
     * 2147483647
     * }
     */
    public static int INT_LEAST32_MAX() {
        return INT_LEAST32_MAX;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long INT_LEAST64_MAX() {
        return INT_LEAST64_MAX;
    }
    /**
     * {@snippet lang=c :
     * 255
     * }
     */
    public static int UINT_LEAST8_MAX() {
        return UINT_LEAST8_MAX;
    }
    /**
     * {@snippet lang=c :
     * 65535
     * }
     */
    public static int UINT_LEAST16_MAX() {
        return UINT_LEAST16_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1)
     * }
     */
    public static int UINT_LEAST32_MAX() {
        // -1 as an int, like UINT32_MAX.
        return UINT_LEAST32_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long UINT_LEAST64_MAX() {
        return UINT_LEAST64_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-128)
     * }
     */
    public static int INT_FAST8_MIN() {
        return INT_FAST8_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-32768)
     * }
     */
    public static int INT_FAST16_MIN() {
        return INT_FAST16_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int INT_FAST32_MIN() {
        return INT_FAST32_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long INT_FAST64_MIN() {
        return INT_FAST64_MIN;
    }
    /**
     * {@snippet lang=c :
     * 127
     * }
     */
    public static int INT_FAST8_MAX() {
        return INT_FAST8_MAX;
    }
    /**
     * {@snippet lang=c :
     * 32767
     * }
     */
    public static int INT_FAST16_MAX() {
        return INT_FAST16_MAX;
    }
    /**
     * {@snippet lang=c :
     * 2147483647
     * }
     */
    public static int INT_FAST32_MAX() {
        return INT_FAST32_MAX;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long INT_FAST64_MAX() {
        return INT_FAST64_MAX;
    }
    /**
     * {@snippet lang=c :
     * 255
     * }
     */
    public static int UINT_FAST8_MAX() {
        return UINT_FAST8_MAX;
    }
    /**
     * {@snippet lang=c :
     * 65535
     * }
     */
    public static int UINT_FAST16_MAX() {
        return UINT_FAST16_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1)
     * }
     */
    public static int UINT_FAST32_MAX() {
        // -1 as an int, like UINT32_MAX; read it unsigned.
        return UINT_FAST32_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long UINT_FAST64_MAX() {
        // -1L, like UINT64_MAX.
        return UINT_FAST64_MAX;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long INTPTR_MAX() {
        return INTPTR_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long INTPTR_MIN() {
        return INTPTR_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long UINTPTR_MAX() {
        // -1L, meaning 18446744073709551615 when read unsigned.
        return UINTPTR_MAX;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long INTMAX_MAX() {
        return INTMAX_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long UINTMAX_MAX() {
        return UINTMAX_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long INTMAX_MIN() {
        return INTMAX_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-9223372036854775808L)
     * }
     */
    public static long PTRDIFF_MIN() {
        return PTRDIFF_MIN;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long PTRDIFF_MAX() {
        return PTRDIFF_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-1L)
     * }
     */
    public static long SIZE_MAX() {
        // -1L here. A signed check such as size > SIZE_MAX is true for every non-negative size.
        return SIZE_MAX;
    }
    /**
     * {@snippet lang=c :
     * 9223372036854775807L
     * }
     */
    public static long RSIZE_MAX() {
        // Long.MAX_VALUE, which stays positive, unlike SIZE_MAX.
        return RSIZE_MAX;
    }
    /**
     * {@snippet lang=c :
     * 2147483647
     * }
     */
    public static int WCHAR_MAX() {
        return WCHAR_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int WCHAR_MIN() {
        return WCHAR_MIN;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int WINT_MIN() {
        return WINT_MIN;
    }
    /**
     * {@snippet lang=c :
     * 2147483647
     * }
     */
    public static int WINT_MAX() {
        return WINT_MAX;
    }
    /**
     * {@snippet lang=c :
     * (-2147483648)
     * }
     */
    public static int SIG_ATOMIC_MIN() {
        return SIG_ATOMIC_MIN;
    }
    /**
     * {@snippet lang=c :
     * 2147483647
     * }
     */
    public static int SIG_ATOMIC_MAX() {
        // Like every accessor in this class, returns a compile-time constant fixed here, never a
        // value read from native code at run time.
        return SIG_ATOMIC_MAX;
    }
}
