/*
 * Stand-in for the native iconv library of the camera scanner, which CameraScanQrActivity loads
 * with System.loadLibrary("iconv"). The scanner is replaced in Java (stubs/net/sourceforge/zbar),
 * so this library has nothing to do: it only lets the load succeed. The Maven build compiles it
 * with the machine's gcc into target/native/libiconv.so, which is on the test JVM's
 * java.library.path.
 */
