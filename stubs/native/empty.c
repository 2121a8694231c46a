/* Stand-in for one of the game's ffmpeg libraries (libavutil, libswresample, libswscale,
 * libavcodec, libavformat): an empty library, so that GameActivity's System.loadLibrary calls
 * succeed. Nothing in the Java layer calls into these libraries. */
