// Stand-in for wseemann's FFmpegMediaMetadataRetriever, whose native FFmpeg libraries load only on
// Android ABIs: the called members only. jcodec (pure Java) does the work on MP4/H.264 files:
// duration, frame size and rotation from the container, a frame decoded from the stream.
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_CLOSEST_SYNC = 2;
    public static final String METADATA_KEY_DURATION = "duration";
    public static final String METADATA_KEY_VIDEO_WIDTH = "video_width";
    public static final String METADATA_KEY_VIDEO_HEIGHT = "video_height";

    private File file;
    private DemuxerTrackMeta meta;

    /** Like the real one, refuses a file it cannot open as a video. */
    public void setDataSource(String path) throws IllegalArgumentException {
        // Only MP4 containers open in this stub; the library, through FFmpeg, opens most audio and
        // video formats.
        try (FileChannelWrapper channel = NIOUtils.readableChannel(new File(path))) {
            meta = MP4Demuxer.createMP4Demuxer(channel).getVideoTrack().getMeta();
            file = new File(path);
        } catch (Exception e) {
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
    }

    /** The value for key, or null when the file has none. */
    public String extractMetadata(String key) {
        // Only these four keys give a value here; the library also answers keys such as title,
        // artist and bitrate, which give null in this stub.
        switch (key) {
            case METADATA_KEY_DURATION:
                return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
            case METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getWidth());
            case METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(meta.getVideoCodecMeta().getSize().getHeight());
            case "rotate":
                DemuxerTrackMeta.Orientation o = meta.getOrientation();
                return o == null || o == DemuxerTrackMeta.Orientation.D_0 ? null : o.name().substring(2);
            default:
                return null;
        }
    }

    /**
     * The sync frame at or before timeUs (negative: the first frame), scaled to width x height;
     * null when no frame can be decoded.
     */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        try (FileChannelWrapper channel = NIOUtils.readableChannel(file)) {
            FrameGrab grab = FrameGrab.createFrameGrab(channel);
            // The option argument is ignored here, where the library uses it to choose which frame
            // near timeUs to return; this stub seeks to a key frame.
            if (timeUs > 0) {
                grab.seekToSecondSloppy(timeUs / 1000000.0);
            }
            Picture frame = grab.getNativeFrame();
            if (frame == null) {
                return null;
            }
            frame = frame.cropped();
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // jcodec keeps samples as byte value - 128
                pixels[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
        file = null;
        meta = null;
    }
}
