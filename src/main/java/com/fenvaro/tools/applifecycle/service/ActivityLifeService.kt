/*
 * Exposes a Messenger, backed by LifeHandler on the main looper, as the binder bound clients send
 * messages into. notifyClient resends a message's data bundle to clientMessenger with what set to
 * MSG_SERVICE.
 */
package com.fenvaro.tools.applifecycle.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

@SuppressLint("HandlerLeak")
internal class ActivityLifeService : Service() {

    /**
     * While this is null, notifyClient sends nothing.
     */
    var clientMessenger: Messenger? = null

    // The target of the message
    val messenger: Messenger = Messenger(LifeHandler(this, Looper.getMainLooper()))

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }


    companion object {
        const val MSG_SERVICE = 1

        // Forwards the received message's data to the connected client
        fun notifyClient(service: ActivityLifeService, message: Message) {
            // The message is taken from the platform pool with no target Handler.
            val messageSend = Message.obtain(null, MSG_SERVICE)
            messageSend.data = message.data
            try {
                service.clientMessenger?.send(messageSend)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

}
