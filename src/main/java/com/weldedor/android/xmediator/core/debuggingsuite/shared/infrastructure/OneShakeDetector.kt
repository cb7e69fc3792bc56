/*
 * Watches the accelerometer for a back-and-forth shake. When it sees one, it shows a floating
 * button in the activity currently in front, and the button's callback opens
 * DebuggingSuiteActivity. Construction registers an activity lifecycle callback that keeps a weak
 * reference to the most recently resumed activity. start seeds that reference, builds a sensor
 * listener and registers it. The listener carries the last strong reading from one sensor event to
 * the next, and isShaking compares each new reading against it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.FloatingButton
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

internal class OneShakeDetector(private val application: Application) : GestureDetector {

    /**
     * Weak so the detector does not keep an activity alive; it is replaced on every resume and by
     * start, and read only in onGesture.
     */
    private var activityWeakReference: WeakReference<Activity> = WeakReference(null)
    private val activityLifecycleCallback = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            activityWeakReference = WeakReference(activity)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    init {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallback)
    }

    override fun start(activityWeakReference: WeakReference<Activity>) {
        XMediatorLogger.info(Category.debuggingSuite) { "Shake detector started" }
        this.activityWeakReference = activityWeakReference
        val sensorManager = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val accelerometerSensorEventListener = object : SensorEventListener {

            // Magnitude of the last reading above 30. It starts at standard gravity, which is
            // below the threshold, so the first strong reading can only be stored and never
            // triggers a gesture.
            private var mAccel = SensorManager.GRAVITY_EARTH
            private var lastMAccelXDirection = 0

            override fun onSensorChanged(event: SensorEvent?) {
                event?.run {
                    val x = values[0]
                    val y = values[1]
                    val z = values[2]
                    // Sign of the x axis: 1, -1, or 0 when x is 0
                    val mAccelXDirection = (x / abs(x)).toInt()
                    val mAccelCurrent = calculateAcceleration(x, y, z)
                    if (isShaking(mAccelCurrent, mAccel, mAccelXDirection, lastMAccelXDirection)) {
                        onGesture()
                    }
                    // State is updated only after the check, and only for strong readings, so
                    // weaker readings in between neither reset nor count. Example: (25, 20, 5)
                    // gives about 32.4 with direction 1 and is stored; a later (-28, 15, 5) gives
                    // about 32.2 with direction -1, so onGesture fires.
                    if (mAccelCurrent > 30f) {
                        lastMAccelXDirection = mAccelXDirection
                        mAccel = mAccelCurrent
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

        }

        sensorManager.registerListener(
            accelerometerSensorEventListener,
            accelerometerSensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    private fun onGesture() {
        // Does nothing if the referenced activity has already been collected.
        activityWeakReference.get()?.let {
            FloatingButton().showIn(it) {
                DebuggingSuiteActivity.launch(application)
            }
        }
    }

    private fun calculateAcceleration(x: Float, y: Float, z: Float) =
        sqrt(x * x + y * y + z * z)

    // A shake is two strong accelerations in a row with opposite x directions
    private fun isShaking(
        mAccelCurrent: Float,
        mAccel: Float,
        mAccelXDirection: Int,
        lastMAccelXDirection: Int
    ): Boolean {
        val isCurrentStrong = mAccelCurrent > 30f
        val isLastStrong = mAccel > 30f
        val xDirectionDifferent = mAccelXDirection != lastMAccelXDirection
        return isCurrentStrong && isLastStrong && xDirectionDifferent
    }
}
