/*
 * Stand-in for the native Mosaic terminal library that com.jakewharton.mosaic.tty.Libmosaic binds
 * through FFM. That library is not served by any registry, so this small POSIX version, written
 * from the binding's signatures and its callers, does the real work of every function it binds.
 * 001_pw/pom.xml builds it with gcc into 001_pw/target/native/libmosaic.so.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <signal.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

/* What tty_setCallback's void *callback points to: four function pointers in this order. */
typedef struct MosaicTtyCallback {
	void (*onFocus)(bool focused);
	void (*onKey)(void);
	void (*onMouse)(void);
	void (*onResize)(int columns, int rows, int width, int height);
} MosaicTtyCallback;

typedef struct MosaicTestTty MosaicTestTty;

typedef struct MosaicTty {
	int inFd;
	int outFd;
	int interruptPipe[2];
	MosaicTtyCallback *callback;
	MosaicTestTty *testTty; /* the test terminal that owns this tty, or NULL for the real one */
	bool rawMode;
	struct termios savedAttributes;
} MosaicTty;

struct MosaicTestTty {
	MosaicTty tty;
	int inputPipe[2];  /* testTty_write feeds what tty_read reads */
	int outputPipe[2]; /* tty_write feeds what testTty_read reads */
	int interruptPipe[2];
	int columns, rows, width, height;
};

typedef struct MosaicTtyInitResult { MosaicTty *tty; int error; } MosaicTtyInitResult;
typedef struct MosaicTtyIoResult { int count; int error; } MosaicTtyIoResult;
typedef struct MosaicTtyIsTtyResult { bool isTty; int error; } MosaicTtyIsTtyResult;
typedef struct MosaicTtyTerminalSizeResult { int columns; int rows; int width; int height; int error; } MosaicTtyTerminalSizeResult;
typedef struct MosaicTestTtyInitResult { MosaicTestTty *testTty; int error; } MosaicTestTtyInitResult;

/* Waits for bytes on fd, or for a byte on interruptFd, which makes the read return count 0. */
static MosaicTtyIoResult readInterruptible(int fd, int interruptFd, uint8_t *buffer, int count, int timeoutMillis) {
	MosaicTtyIoResult result = {0, 0};
	struct pollfd fds[2] = {{fd, POLLIN, 0}, {interruptFd, POLLIN, 0}};
	int ready;
	do {
		ready = poll(fds, 2, timeoutMillis);
	} while (ready < 0 && errno == EINTR);
	if (ready < 0) {
		result.error = errno;
	} else if (fds[1].revents & POLLIN) {
		uint8_t drained;
		(void) read(interruptFd, &drained, 1);
	} else if (fds[0].revents) {
		ssize_t n = read(fd, buffer, count);
		if (n < 0) result.error = errno; else result.count = (int) n;
	}
	return result;
}

static MosaicTtyIoResult writeAll(int fd, const uint8_t *buffer, int count) {
	MosaicTtyIoResult result = {0, 0};
	while (result.count < count) {
		ssize_t n = write(fd, buffer + result.count, count - result.count);
		if (n < 0 && errno == EINTR) continue;
		if (n < 0) {
			result.error = errno;
			break;
		}
		result.count += (int) n;
	}
	return result;
}

static int interrupt(int interruptPipe[2]) {
	uint8_t byte = 1;
	return write(interruptPipe[1], &byte, 1) < 0 && errno != EAGAIN ? errno : 0;
}

MosaicTtyInitResult tty_init(void) {
	MosaicTtyInitResult result = {NULL, 0};
	MosaicTty *tty = calloc(1, sizeof *tty);
	if (!tty) {
		result.error = ENOMEM;
	} else if (pipe2(tty->interruptPipe, O_NONBLOCK | O_CLOEXEC)) {
		result.error = errno;
		free(tty);
	} else {
		tty->inFd = STDIN_FILENO;
		tty->outFd = STDOUT_FILENO;
		result.tty = tty;
	}
	return result;
}

void tty_setCallback(MosaicTty *tty, void *callback) {
	tty->callback = callback;
}

MosaicTtyIoResult tty_read(MosaicTty *tty, uint8_t *buffer, int count) {
	return readInterruptible(tty->inFd, tty->interruptPipe[0], buffer, count, -1);
}

MosaicTtyIoResult tty_readWithTimeout(MosaicTty *tty, uint8_t *buffer, int count, int timeoutMillis) {
	return readInterruptible(tty->inFd, tty->interruptPipe[0], buffer, count, timeoutMillis);
}

int tty_interruptRead(MosaicTty *tty) {
	return interrupt(tty->interruptPipe);
}

MosaicTtyIoResult tty_write(MosaicTty *tty, const uint8_t *buffer, int count) {
	return writeAll(tty->outFd, buffer, count);
}

static MosaicTtyIsTtyResult isTty(MosaicTty *tty, int fd) {
	MosaicTtyIsTtyResult result = {true, 0};
	if (!tty->testTty && !isatty(fd)) {
		result.isTty = false;
		if (errno != ENOTTY && errno != EINVAL) result.error = errno;
	}
	return result;
}

MosaicTtyIsTtyResult tty_stdin_is_tty(MosaicTty *tty) {
	return isTty(tty, STDIN_FILENO);
}

MosaicTtyIsTtyResult tty_stdout_is_tty(MosaicTty *tty) {
	return isTty(tty, STDOUT_FILENO);
}

MosaicTtyIsTtyResult tty_stderr_is_tty(MosaicTty *tty) {
	return isTty(tty, STDERR_FILENO);
}

int tty_enableRawMode(MosaicTty *tty) {
	if (tty->testTty) return 0;
	struct termios raw;
	if (tcgetattr(tty->inFd, &tty->savedAttributes)) return errno;
	raw = tty->savedAttributes;
	cfmakeraw(&raw);
	if (tcsetattr(tty->inFd, TCSANOW, &raw)) return errno;
	tty->rawMode = true;
	return 0;
}

MosaicTtyTerminalSizeResult tty_currentTerminalSize(MosaicTty *tty) {
	MosaicTtyTerminalSizeResult result = {0, 0, 0, 0, 0};
	MosaicTestTty *testTty = tty->testTty;
	struct winsize size;
	if (testTty) {
		result = (MosaicTtyTerminalSizeResult) {testTty->columns, testTty->rows, testTty->width, testTty->height, 0};
	} else if (ioctl(tty->outFd, TIOCGWINSZ, &size)) {
		result.error = errno;
	} else {
		result = (MosaicTtyTerminalSizeResult) {size.ws_col, size.ws_row, size.ws_xpixel, size.ws_ypixel, 0};
	}
	return result;
}

/* SIGWINCH only writes a byte to resizePipe; resizeLoop, on its own thread, calls onResize. */
static pthread_mutex_t resizeLock = PTHREAD_MUTEX_INITIALIZER;
static MosaicTty *resizeTty;
static int resizePipe[2] = {-1, -1};

static void onWindowChange(int signal) {
	int savedErrno = errno;
	uint8_t byte = (uint8_t) signal;
	(void) write(resizePipe[1], &byte, 1);
	errno = savedErrno;
}

static void *resizeLoop(void *unused) {
	uint8_t byte;
	while (read(resizePipe[0], &byte, 1) > 0 || errno == EINTR) {
		pthread_mutex_lock(&resizeLock);
		if (resizeTty && resizeTty->callback) {
			MosaicTtyTerminalSizeResult size = tty_currentTerminalSize(resizeTty);
			if (!size.error) resizeTty->callback->onResize(size.columns, size.rows, size.width, size.height);
		}
		pthread_mutex_unlock(&resizeLock);
	}
	return unused;
}

int tty_enableWindowResizeEvents(MosaicTty *tty) {
	int error = 0;
	pthread_mutex_lock(&resizeLock);
	if (resizePipe[0] < 0) {
		pthread_t thread;
		struct sigaction action = {0};
		action.sa_handler = onWindowChange;
		action.sa_flags = SA_RESTART;
		if (pipe2(resizePipe, O_NONBLOCK | O_CLOEXEC) || fcntl(resizePipe[0], F_SETFL, 0)
				|| (error = pthread_create(&thread, NULL, resizeLoop, NULL))
				|| (error = pthread_detach(thread)) || sigaction(SIGWINCH, &action, NULL)) {
			error = error ? error : errno;
		}
	}
	if (!error) resizeTty = tty;
	pthread_mutex_unlock(&resizeLock);
	return error;
}

int tty_reset(MosaicTty *tty) {
	if (tty->rawMode && tcsetattr(tty->inFd, TCSANOW, &tty->savedAttributes)) return errno;
	tty->rawMode = false;
	return 0;
}

int tty_free(MosaicTty *tty) {
	pthread_mutex_lock(&resizeLock);
	if (resizeTty == tty) resizeTty = NULL;
	pthread_mutex_unlock(&resizeLock);
	tty->callback = NULL;
	/* A test terminal's tty is part of it and goes with testTty_free. */
	if (tty->testTty) return 0;
	close(tty->interruptPipe[0]);
	close(tty->interruptPipe[1]);
	free(tty);
	return 0;
}

MosaicTestTtyInitResult testTty_init(void) {
	MosaicTestTtyInitResult result = {NULL, 0};
	MosaicTestTty *testTty = calloc(1, sizeof *testTty);
	if (!testTty) {
		result.error = ENOMEM;
		return result;
	}
	if (pipe2(testTty->inputPipe, O_CLOEXEC) || pipe2(testTty->outputPipe, O_CLOEXEC)
			|| pipe2(testTty->interruptPipe, O_NONBLOCK | O_CLOEXEC)
			|| pipe2(testTty->tty.interruptPipe, O_NONBLOCK | O_CLOEXEC)) {
		result.error = errno;
		free(testTty);
		return result;
	}
	/* Room for many frames, so a program under test does not block on a full pipe. */
	(void) fcntl(testTty->outputPipe[1], F_SETPIPE_SZ, 1 << 20);
	testTty->tty.inFd = testTty->inputPipe[0];
	testTty->tty.outFd = testTty->outputPipe[1];
	testTty->tty.testTty = testTty;
	result.testTty = testTty;
	return result;
}

MosaicTty *testTty_getTty(MosaicTestTty *testTty) {
	return &testTty->tty;
}

MosaicTtyIoResult testTty_write(MosaicTestTty *testTty, const uint8_t *buffer, int count) {
	return writeAll(testTty->inputPipe[1], buffer, count);
}

MosaicTtyIoResult testTty_read(MosaicTestTty *testTty, uint8_t *buffer, int count) {
	return readInterruptible(testTty->outputPipe[0], testTty->interruptPipe[0], buffer, count, -1);
}

int testTty_interruptRead(MosaicTestTty *testTty) {
	return interrupt(testTty->interruptPipe);
}

int testTty_resize(MosaicTestTty *testTty, int columns, int rows, int width, int height) {
	MosaicTtyCallback *callback = testTty->tty.callback;
	testTty->columns = columns;
	testTty->rows = rows;
	testTty->width = width;
	testTty->height = height;
	if (callback) callback->onResize(columns, rows, width, height);
	return 0;
}

int testTty_sendFocusEvent(MosaicTestTty *testTty, bool focused) {
	if (testTty->tty.callback) testTty->tty.callback->onFocus(focused);
	return 0;
}

int testTty_sendKeyEvent(MosaicTestTty *testTty) {
	if (testTty->tty.callback) testTty->tty.callback->onKey();
	return 0;
}

int testTty_sendMouseEvent(MosaicTestTty *testTty) {
	if (testTty->tty.callback) testTty->tty.callback->onMouse();
	return 0;
}

int testTty_free(MosaicTestTty *testTty) {
	int *fds[] = {testTty->inputPipe, testTty->outputPipe, testTty->interruptPipe, testTty->tty.interruptPipe};
	for (int i = 0; i < 4; i++) {
		close(fds[i][0]);
		close(fds[i][1]);
	}
	free(testTty);
	return 0;
}
