/*
 * Maps each event name to at most one listener and calls that listener when the event is fired;
 * all state sits in the companion, so registrations are shared across the whole process.
 */
package com.syvitia.tsh.util

import java.util.LinkedHashMap

class EventBus {
    interface EventListener {
        fun onEvent()
    }

    companion object {
        const val notificationAction = "ACTION_TSH_NOTIFICATION"
        val listeners: MutableMap<String, EventListener?> = LinkedHashMap()

        fun addListener(eventName: String, listener: EventListener) {
            // Registering again under the same name replaces the earlier listener.
            listeners[eventName] = listener
        }

        fun removeListener(eventName: String) {
            if (listeners.containsKey(eventName)) {
                listeners.remove(eventName)
            }
        }

        fun fireEvent(eventName: String) {
            if (listeners.containsKey(eventName)) {
                listeners[eventName]?.onEvent()
            }
        }

    }
}
