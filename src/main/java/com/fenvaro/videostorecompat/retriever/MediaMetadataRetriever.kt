/*
 * Wraps a native media-metadata library through JNI calls that all take a handle created when an
 * instance is constructed. Each public method locks on the class object, so calls from any
 * instance run one at a time. Callers set a data source by path or descriptor, then read metadata
 * or a frame, then close, which releases the native side and sets the handle to -1. The static
 * frame method turns the native byte array into a Bitmap and rotates it by the stream's rotate
 * tag.
 */
package com.fenvaro.videostorecompat.retriever

import android.graphics.Bitmap
import android.graphics.Matrix

import java.io.FileDescriptor
import java.nio.ByteBuffer

class MediaMetadataRetriever {
    companion object {
        // Decodes a scaled ARGB frame at time 0 and applies the stream's rotation metadata.
        @JvmStatic
        fun getFrameAtTime(mediaMetaRetriever: MediaMetadataRetriever, width: Int, height: Int): Bitmap? {
            synchronized(MediaMetadataRetriever::class.java) {
                // Zero or negative dimensions skip decoding and fall through to return null.
                if (width > 0 && height > 0) {
                    var bitmap: Bitmap? = null
                    val array = mediaMetaRetriever.getScaledFrameAtTime(
                        mediaMetaRetriever.nativeContext,
                        0,
                        2,
                        width,
                        height
                    )
                    // A null array from native code leaves bitmap null, so null is returned.
                    if (array != null) {
                        val buffer = ByteBuffer.wrap(array)
                        var frame: Bitmap? = null
                        if (buffer != null) {
                            // copyPixelsFromBuffer needs at least width × height × 4 bytes, so a
                            // 320×240 request needs 307200 bytes or it throws.
                            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            frame.copyPixelsFromBuffer(buffer)
                        }
                        val rotate = mediaMetaRetriever.getMetadata("rotate")
                        // The tag is parsed with toInt, so a non-numeric value throws
                        // NumberFormatException, while 0 or a missing tag keeps the unrotated
                        // frame.
                        if (rotate != null && rotate.toInt() != 0) {
                            val degrees = rotate.toInt()
                            if (frame != null) {
                                val matrix = Matrix()
                                matrix.reset()
                                matrix.postRotate(degrees.toFloat())
                                // This makes a filtered copy through the matrix, so a 90-degree
                                // turn of a 320×240 frame gives a 240×320 bitmap.
                                bitmap = Bitmap.createBitmap(
                                    frame,
                                    0,
                                    0,
                                    frame.width,
                                    frame.height,
                                    matrix,
                                    true
                                )
                                // The unrotated source is freed because only the rotated copy is
                                // returned.
                                if (!frame.isRecycled)
                                    frame.recycle()
                            }
                        } else {
                            bitmap = frame
                        }
                    }
                    return bitmap
                }
            }
            return null
        }
    }

    /**
     * This handle is passed to every native call, and close sets it to -1.
     */
    @JvmField
    var nativeContext: Long

    init {
        System.loadLibrary("fenvaro-retriever")
        nativeContext = init()
    }


    private external fun extractMetadata(nativeContext: Long, keyCode: String?): String?

    private external fun getScaledFrameAtTime(
        nativeContext: Long,
        timeUs: Long,
        option: Int,
        dstWidth: Int,
        dstHeight: Int
    ): ByteArray?

    private external fun init(): Long

    private external fun release(nativeContext: Long)

    private external fun setDataSource(nativeContext: Long, path: String?)

    private external fun setDataSourceFD(nativeContext: Long, descriptor: FileDescriptor?)

    fun getMetadata(keyCode: String?): String? {
        synchronized(MediaMetadataRetriever::class.java) {
            return extractMetadata(this.nativeContext, keyCode)
        }
    }

    fun close() {
        synchronized(MediaMetadataRetriever::class.java) {
            release(nativeContext)
            nativeContext = -1L
        }
    }

    fun setDataSourceFd(descriptor: FileDescriptor?) {
        synchronized(MediaMetadataRetriever::class.java) {
            setDataSourceFD(nativeContext, descriptor)
        }
    }

    fun setDataSourcePath(path: String) {
        synchronized(MediaMetadataRetriever::class.java) {
            setDataSource(nativeContext, path)
        }
    }
}
