/*
 * Subclasses Video without adding members, so only its runtime type differs.
 */
package com.hd.videoplayer.video.vo

import com.fenvaro.videostorecompat.po.Video

class VideoHeaderItem : Video() {
}
